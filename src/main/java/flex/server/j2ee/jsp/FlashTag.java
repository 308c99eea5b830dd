package flex.server.j2ee.jsp;

/**
 * Writes the object/embed element for a SWF file.
 */
public interface FlashTag
{
}
