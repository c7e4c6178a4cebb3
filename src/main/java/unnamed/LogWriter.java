package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {
  /**
   * Logcat tag
   */
  public final String tag;

  /**
   * Buffer,until a newline is encountered,flush to log
   */
  public StringBuilder buffer;

  /**
   * Create a new instance
   *
   * @param tag The tag
   */
  public LogWriter(String tag) {
    this.buffer = new StringBuilder(128);
    this.tag = tag;
  }

  /**
   * Flush the buffer if it is non-zero length
   */
  public final void flushBuffer() {
    // Skipping empty buffers means blank lines from consecutive newlines are never logged.
    if (this.buffer.length() > 0) {
      Log.d(this.tag, this.buffer.toString());
      this.buffer.delete(0, this.buffer.length());
    }
  }

  @Override
  public void close() {
    flushBuffer();
  }

  @Override
  public void flush() {
    flushBuffer();
  }

  @Override
  public void write(char[] cbuf, int off, int len) {
    for (int i = 0; i < len; i++) {
      char c = cbuf[off + i];
      if (c == '\n') {
        flushBuffer();
      } else {
        this.buffer.append(c);
      }
    }
  }
}
