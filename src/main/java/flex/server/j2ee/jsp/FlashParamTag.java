package flex.server.j2ee.jsp;

/**
 * Hands one param to the enclosing ObjectEmbedTag.
 */
public interface FlashParamTag
{
}
