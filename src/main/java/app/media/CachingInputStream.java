/*
 * Copies every byte read from source into sink as it passes, so reading the stream also writes a
 * file. Reaching the end of source calls finish(true), and closing early calls finish(false).
 * finish closes sink and reports the outcome to callback once, whichever happens first.
 */
package app.media;

import app.chat.UploadTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CachingInputStream extends InputStream {
   public final InputStream source;
   public final FileOutputStream sink;
   public final UploadTask callback;
   public boolean finished;

   public CachingInputStream(InputStream source, FileOutputStream sink, UploadTask callback) {
      this.source = source;
      this.sink = sink;
      this.callback = callback;
   }

   @Override
   public final int read() throws IOException {
      int value = this.source.read();
      if (value >= 0) {
         this.sink.write(value);
      } else {
         this.finish(true);
      }

      return value;
   }

   @Override
   public final int read(byte[] b, int off, int len) throws IOException {
      int count = this.source.read(b, off, len);
      // A zero or negative count is treated as end of input.
      if (count > 0) {
         this.sink.write(b, off, count);
      } else {
         this.finish(true);
      }

      return count;
   }

   @Override
   public final void close() {
      // If end of input was already reached, the flag in finish keeps the earlier true result and
      // this reports nothing.
      this.finish(false);

      try {
         this.source.close();
      } catch (Exception e) {
      }
   }

   public final void finish(boolean success) {
      FileOutputStream sink = this.sink;
      // Both end of input and close reach here, so this flag makes the callback run once only.
      if (this.finished) {
         return;
      }

      this.finished = true;

      try {
         sink.flush();
         sink.close();
      } catch (Exception e) {
      }

      this.callback.invoke(Boolean.valueOf(success));
   }
}
