/*
 * Tests TagDecoder on the example movie, on a compressed copy built in the test, on a bad
 * signature and on a truncated file.
 */
package macromedia.swf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class TagDecoderTest
{
  // The example movie: FWS, 11000 x 8000 twips.
  private final byte[] movie = readMovie();

  private static byte[] readMovie()
  {
    try
    {
      return Files.readAllBytes(Paths.get("src/main/webapp/apps/movie.swf"));
    }
    catch(IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static Header decode(byte[] swf) throws Exception
  {
    return new TagDecoder(new ByteArrayInputStream(swf)).decodeHeader();
  }

  @Test
  public void decodesThePlainAndTheCompressedFrameSize() throws Exception
  {
    ByteArrayOutputStream compressed = new ByteArrayOutputStream();
    // The copy keeps bytes 1 to 7 but starts with C, making CWS, and only the bytes from 8 on are
    // deflated, which matches where decodeHeader starts inflating.
    compressed.write('C');
    compressed.write(movie, 1, 7);
    // Closing the deflater finishes the zlib stream before toByteArray is read.
    try(DeflaterOutputStream deflater = new DeflaterOutputStream(compressed))
    {
      deflater.write(movie, 8, movie.length - 8);
    }
    // Both forms must decode to the same 11000 x 8000 twips.
    for(byte[] swf : new byte[][] { movie, compressed.toByteArray() })
    {
      Header header = decode(swf);
      assertEquals(11000, header.size.getWidth());
      assertEquals(8000, header.size.getHeight());
    }
  }

  @Test
  public void refusesABadSignatureAndAFileCutShort() throws Exception
  {
    byte[] bad = movie.clone();
    // Changing only the first signature byte is enough to fail the check.
    bad[0] = 'X';
    try
    {
      decode(bad);
      fail();
    }
    catch(TagDecoder.FatalParseException e)
    {
    }
    try
    {
      // Ten bytes hold the 8-byte prefix and just two rectangle bytes, too few for four fields
      // wide enough for 11000, so readUnsignedByte throws EOFException, which is an IOException.
      decode(Arrays.copyOf(movie, 10));
      fail();
    }
    catch(IOException e)
    {
    }
  }
}
