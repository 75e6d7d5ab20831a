package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utilities for streams.
 *
 */
public class StreamUtils {

  /**
   * Read all data from the given input stream and close the stream.
   *
   * The contents will be decoded according to the platform's default encoding.
   *
   * @return the contents as a string
   * @throws IOException on error
   */
  public static String readAll(InputStream inputStream) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
    StringBuilder sb = new StringBuilder();
    boolean endOfStream = false;
    try {
      while (!endOfStream) {
        String line = in.readLine();
        if (line == null) {
          endOfStream = true;
        }
        if (line != null) {
          // Every line gets "\n", so CR or CRLF endings become LF and a last line without a
          // terminator gains one. An empty stream yields "".
          sb.append(line).append("\n");
        }
      }
    } finally {
      // Closing the reader also closes the wrapped stream.
      in.close();
      inputStream.close();
    }
    return sb.toString();
  }
}
