package flex.server.j2ee.jsp;

/**
 * Compiles MXML and writes the object/embed element for the result.
 */
public interface MxmlTag
{
}
