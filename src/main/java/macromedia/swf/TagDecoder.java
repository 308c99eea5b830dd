/*
 * Decodes just enough of a SWF stream to build a Header: it checks the signature, skips to the
 * frame rectangle and reads that rectangle bit by bit. For CWS files the stream is replaced by an
 * inflating one after the first 8 bytes, so every later read goes through decompression. The bit
 * reader keeps a partly used byte in bitBuffer and bitsLeft across calls, so the rectangle's
 * fields must be read in order on one decoder.
 */
package macromedia.swf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads a SWF file. Only the header is decoded.
 */
public class TagDecoder
{
  private DataInputStream in;
  private int bitBuffer;
  private int bitsLeft;

  public TagDecoder(InputStream in)
  {
    this.in = new DataInputStream(in);
  }

  /**
   * The signature is "FWS", or "CWS" when everything after the first 8 bytes is zlib-compressed.
   * Then come the version byte, the 32-bit file length and the frame-size rectangle. A file cut
   * short ends in an EOFException.
   */
  public Header decodeHeader() throws IOException, FatalParseException
  {
    byte[] signature = new byte[3];
    in.readFully(signature);
    // ISO-8859-1 maps each byte to one char, so the three bytes compare exactly as read.
    String s = new String(signature, "ISO-8859-1");
    if(!s.equals("FWS") && !s.equals("CWS"))
      throw new FatalParseException("Not a SWF file: bad signature " + s);
    // The version and the file length are skipped.
    in.readFully(new byte[5]);
    if(s.equals("CWS"))
      in = new DataInputStream(new InflaterInputStream(in));

    // The rectangle is a 5-bit field width n, then xMin, xMax, yMin, yMax as signed n-bit fields.
    int n = readBits(5);
    Header header = new Header();
    header.size = new Rect(readSignedBits(n), readSignedBits(n), readSignedBits(n), readSignedBits(n));
    return header;
  }

  // Bits are read most significant first.
  private int readBits(int n) throws IOException
  {
    int value = 0;
    for(int i = 0; i < n; i++)
    {
      if(bitsLeft == 0)
      {
        bitBuffer = in.readUnsignedByte();
        bitsLeft = 8;
      }
      bitsLeft--;
      // For example, bitBuffer 0x78 (01111000) with bitsLeft 8 gives 01111 = 15 for readBits(5)
      // and leaves 3 bits for the next call.
      value = (value << 1) | ((bitBuffer >> bitsLeft) & 1);
    }
    return value;
  }

  private int readSignedBits(int n) throws IOException
  {
    // Shifting the top bit of the field up to bit 31 and back extends its sign.
    return (readBits(n) << (32 - n)) >> (32 - n);
  }

  public static class FatalParseException extends Exception
  {
    public FatalParseException(String message)
    {
      super(message);
    }
  }
}
