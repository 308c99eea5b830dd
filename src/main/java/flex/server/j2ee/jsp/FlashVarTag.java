package flex.server.j2ee.jsp;

/**
 * Hands one flashvar to the enclosing ObjectEmbedTag.
 */
public interface FlashVarTag
{
}
