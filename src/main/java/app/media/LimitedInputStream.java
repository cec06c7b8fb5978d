/*
 * Exposes at most remaining bytes of file and then reports end of stream, even if the file holds
 * more. Both read methods lower remaining by the bytes actually returned.
 */
package app.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {
   public final FileInputStream file;
   public long remaining;

   public LimitedInputStream(FileInputStream file, long remaining) {
      this.file = file;
      this.remaining = remaining;
   }

   @Override
   public final int read() throws IOException {
      if (this.remaining <= 0L) {
         return -1;
      } else {
         int value = this.file.read();
         if (value >= 0) {
            // Counts only a byte actually read; -1 from the file leaves remaining unchanged.
            --this.remaining;
         }

         return value;
      }
   }

   @Override
   public final int read(byte[] b, int off, int len) throws IOException {
      if (this.remaining <= 0L) {
         return -1;
      } else {
         // Example: with remaining at 100 and len at 4096, only 100 bytes are requested. A short
         // read lowers remaining by the count returned.
         int toRead = (int) Math.min((long) len, this.remaining);
         int count = this.file.read(b, off, toRead);
         if (count > 0) {
            this.remaining -= (long) count;
         }

         return count;
      }
   }

   @Override
   public final void close() {
      try {
         this.file.close();
      } catch (Exception e) {
      }
   }
}
