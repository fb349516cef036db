/*
 * Turns a file into MIME base64 text by reading it in blocks of 64 lines' worth of bytes and
 * encoding each 57-byte slice on its own. Every full line is therefore exactly 76 characters, and
 * only the file's last line can be shorter.
 */
package zaltevo.dmv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Writes a file's bytes as MIME base64 text (RFC 2045): lines of at most 76 characters, each
 * ended by CRLF, as an e-mail attachment part needs.
 */
public class Base64MIMEEncoder
{
  /** Bytes that encode to exactly one 76-character line. */
  private static final int BYTES_PER_LINE = 57;
  /** Lines encoded per read. */
  private static final int LINES_PER_BLOCK = 64;
  private static final String CRLF = "\r\n";

  private Base64MIMEEncoder()
  {
  }

  /**
   * Encodes the whole file and writes it to the writer, one line at a time; the writer is
   * flushed at the end but not closed.
   * @param file the file to encode
   * @param writer where the encoded lines go
   * @throws IOException if the file cannot be read or the writer fails
   */
  public static void encode(File file, BufferedWriter writer) throws IOException
  {
    Base64.Encoder encoder = Base64.getEncoder();
    // 57 × 64 = 3648 bytes per read.
    byte[] block = new byte[BYTES_PER_LINE * LINES_PER_BLOCK];
    InputStream in = new FileInputStream(file);
    try
    {
      int filled;
      // An empty file gives no lines, only the flush.
      while ((filled = readFully(in, block)) > 0)
      {
        // Example: a 100-byte file fills one block of 100 bytes, which becomes a 57-byte line (76
        // characters) and a 43-byte line (60 characters with padding).
        for (int offset = 0; offset < filled; offset += BYTES_PER_LINE)
        {
          int length = Math.min(BYTES_PER_LINE, filled - offset);
          byte[] line = new byte[length];
          System.arraycopy(block, offset, line, 0, length);
          writer.write(encoder.encodeToString(line));
          writer.write(CRLF);
        }
      }
      writer.flush();
    }
    finally
    {
      // The file stream is closed even when writing fails; the writer stays open for the caller.
      in.close();
    }
  }

  /**
   * Reads until the buffer is full or the stream ends, so that only the last block can hold a
   * partial line.
   */
  private static int readFully(InputStream in, byte[] buffer) throws IOException
  {
    int total = 0;
    int count;
    // Stops when the buffer is full or read returns -1 at the end of the stream, so a short read
    // in the middle of a file never splits a line.
    while (total < buffer.length && (count = in.read(buffer, total, buffer.length - total)) > 0)
    {
      total += count;
    }
    return total;
  }
}
