/*
 * Keeps one current log writer, which starts as a shared no-op writer that ignores writes and
 * reads back null. setLogName closes the current writer and, for a non-null name, opens a
 * FileLogWriter with size argument 65536 on a file that the directory provider resolves under the
 * "userlog" key. flush, the reads and write all go to whichever writer is current.
 */
package unnamed;

import java.io.File;

public class UserLogManager {

    public final LogDirectoryProvider dirProvider;

    /**
     * Shared by all instances; its close does nothing, so closing it again is harmless.
     */
    public static final NoOpWriter noOpWriter = new NoOpWriter();

    public LogWriter writer;

    public UserLogManager(LogDirectoryProvider dirProvider) {
        this.dirProvider = dirProvider;
        this.writer = noOpWriter;
    }

    public UserLogManager(LogDirectoryProvider dirProvider, String suffix) {
        this(dirProvider);
        setLogName(suffix);
    }

    public void flush() {
        writer.flush();
    }

    public byte[] readBytes() {
        return writer.readBytes();
    }

    public String readText() {
        return writer.readText();
    }

    public final File resolveLogFile(String str) {
        return dirProvider.getLogFile(str, "userlog");
    }

    public final void setLogName(String str) {
        // The old writer is closed before any switch, and a null name leaves logging on the no-op
        // writer.
        writer.close();
        writer = noOpWriter;
        if (str == null) {
            return;
        }
        openWriter(resolveLogFile(str), 65536);
    }

    public void openWriter(File file, int i) {
        writer = new FileLogWriter(file, i);
    }

    public void write(long j, String str) {
        writer.write(j, str);
    }

    public static final class NoOpWriter implements LogWriter {
        @Override // unnamed.LogWriter
        public void close() {
        }

        @Override // unnamed.LogWriter
        public void flush() {
        }

        /**
         * While no log name is set, readBytes and readText return null through these methods.
         */
        @Override // unnamed.LogWriter
        public byte[] readBytes() {
            return null;
        }

        @Override // unnamed.LogWriter
        public String readText() {
            return null;
        }

        @Override // unnamed.LogWriter
        public void write(long j, String str) {
        }

        public NoOpWriter() {
        }
    }
}
