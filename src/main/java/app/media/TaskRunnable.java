/*
 * Runs a background job selected by kind; only kind 0 has work, which trims a MediaCache
 * directory. It sums the sizes of regular files whose names do not end in ".tmp". When the total
 * passes the limit, it deletes them in KeyComparator(1) order until the rest fits. Any exception
 * ends the pass silently.
 */
package app.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class TaskRunnable implements Runnable {
   public final int kind;
   public final Object owner;

   public TaskRunnable(int kind, Object owner) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.kind) {
      case 0: {
         MediaCache cache = (MediaCache) this.owner;

         try {
            File[] files = cache.cacheDir.listFiles();
            // listFiles returns null when cacheDir is not a readable directory, and then nothing
            // is done.
            if (files != null) {
               ArrayList list = new ArrayList<>();
               for (File file : files) {
                  if (file.isFile()) {
                     String name = file.getName();
                     // The match is case-sensitive, and ".tmp" files are neither counted nor
                     // deleted.
                     if (!StringsKt.endsWith(name, ".tmp", false)) {
                        list.add(file);
                     }
                  }
               }

               Iterator iterator = list.iterator();
               long total = 0L;
               while (iterator.hasNext()) {
                  total += ((File) iterator.next()).length();
               }

               // Above 600 MB, delete files in comparator order until the cache fits again.
               if (total > 629145600L) {
                  // Example: at 650 MB, with files of 30 MB and 40 MB first in order, both are
                  // removed and the loop stops at 580 MB.
                  KeyComparator comparator = new KeyComparator(1);
                  Iterable sorted;
                  // Short lists are copied as they are; longer ones are sorted as an array.
                  if (list.size() <= 1) {
                     sorted = CollectionsKt.toList(list);
                  } else {
                     Object[] array = list.toArray(new Object[0]);
                     if (array.length > 1) {
                        Arrays.sort(array, comparator);
                     }

                     sorted = ArraysKt.asList(array);
                  }

                  for (File file : (Iterable<File>) sorted) {
                     if (total <= 629145600L) {
                        return;
                     }

                     // total is lowered before the delete call, using the size measured while the
                     // file still exists.
                     total -= file.length();
                     file.delete();
                  }

                  return;
               }
            }
         } catch (Exception e) {
         }

         return;
      }
      }
   }
}
