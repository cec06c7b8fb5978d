package app.media;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cache files for trimming; kind 1 puts the least recently used (oldest modified) first.
 */
public final class KeyComparator implements Comparator<Object> {
   public final int kind;

   public KeyComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object a, Object b) {
      // kind is not read: every instance sorts the oldest modified file first. Both arguments must
      // be File.
      return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
   }
}
