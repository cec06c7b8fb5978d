/*
 * Serves two roles picked by how it is built. Built from a Room configuration and open-helper
 * delegate, it runs the create, upgrade and open steps. These validate pre-existing schemas, walk
 * migration paths, fall back to drop-and-recreate where the configuration allows, and stamp
 * room_master_table with the identity hash that onOpen later checks. Built with the four-argument
 * constructor, it holds an arbitrary configuration, a code and a message: protocol 2 makes
 * toString render an HTTP status line, and handleCorruption reads configuration as a
 * ConnectionManager.
 */
package app.media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DatabaseSchemaCallback {
   /**
    * Selects the toString behaviour; only 2 gives the status line.
    */
   public int protocol;
   /**
    * Holds the schema version in the Room role, otherwise a status code or coroutine argument.
    */
   public final int code;
   /**
    * Holds the Room configuration until the first onOpen clears it, or any object passed to the
    * four-argument constructor.
    */
   public Object configuration;
   public final Object openDelegate;

   public DatabaseSchemaCallback(Object configuration, int code, String openDelegate, int protocol) {
      this.protocol = protocol;
      this.configuration = configuration;
      this.code = code;
      this.openDelegate = openDelegate;
   }

   public DatabaseSchemaCallback(DatabaseConfiguration configuration, RoomOpenHelper.Delegate delegate) {
      protocol = 1;
      // code keeps the delegate's schema version.
      int version = delegate.version;
      protocol = 1;
      this.code = version;
      this.configuration = configuration;
      this.openDelegate = delegate;
   }

   public void onCreate(SupportSQLiteDatabase db) {
      SupportSQLiteDatabase database = db;
      // Counts schema objects other than android_metadata; a non-zero count means the file was
      // already populated.
      Cursor cursor = database.query("SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'");
      boolean empty;
      try {
         // If the query yields no row, the file counts as not empty and its schema is validated.
         empty = cursor.moveToFirst() && cursor.getInt(0) == 0;
      } catch (Throwable e) {
         // Closes the cursor while keeping the original error, then rethrows it.
         CloseableKt.closeFinally(cursor, e);
         throw e;
      }

      CloseableKt.closeFinally(cursor, null);
      RoomOpenHelper.Delegate delegate = (RoomOpenHelper.Delegate) this.openDelegate;
      // Tables are created first. On a populated file, a check follows that its schema matches
      // what the delegate expects.
      delegate.createAllTables(db);
      if (!empty) {
         RoomOpenHelper.ValidationResult validation = delegate.onValidateSchema(db);
         if (!validation.isValid) {
            throw new IllegalStateException("Pre-packaged database has an invalid schema: " + validation.expectedFoundMsg);
         }
      }

      // Stores the identity hash under the fixed id 42, the row onOpen reads to detect schema
      // changes made without a version bump.
      database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3a23a5e727fb9a34846a9c4e3e69c21')");
      delegate.onCreate(db);
   }

   public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
      DatabaseConfiguration configuration = (DatabaseConfiguration) this.configuration;
      RoomOpenHelper.Delegate delegate = (RoomOpenHelper.Delegate) this.openDelegate;
      // Once onOpen has cleared configuration, no migration search runs and the method ends in the
      // exception below.
      if (configuration != null) {
         RoomDatabase.MigrationContainer container = configuration.migrationContainer;
         container.getClass();
         Iterable migrations;
         findPath: {
            // Equal versions give an empty path, which is applied as a no-op followed by
            // validation.
            if (oldVersion != newVersion) {
               boolean upgrade = newVersion > oldVersion;
               ArrayList list = new ArrayList<>();
               int current = oldVersion;
               // Builds the path step by step from current toward newVersion. The container maps
               // each start version to a sorted map of target versions.
               while (upgrade ? current < newVersion : current > newVersion) {
                  TreeMap targets = (TreeMap) container.getMigrations().get(current);
                  if (targets != null) {
                     // Upgrades scan targets from highest down, so the largest jump not past
                     // newVersion wins; downgrades scan from lowest up. Example: upgrading 1 to 4
                     // with targets {2, 3, 5} from 1 skips 5, takes 3 and continues from 3.
                     Iterator keys = (upgrade ? targets.descendingKeySet() : targets.keySet()).iterator();
                     boolean found;
                     while (true) {
                        if (!keys.hasNext()) {
                           found = false;
                           break;
                        }

                        Integer targetVersion = (Integer) keys.next();
                        if (upgrade) {
                           int target = targetVersion;
                           // Upgrade targets must lie in current+1 through newVersion.
                           if (current + 1 > target || target > newVersion) {
                              continue;
                           }
                        } else {
                           int target = targetVersion;
                           // Downgrade targets must lie in newVersion through current-1.
                           if (newVersion > target || target >= current) {
                              continue;
                           }
                        }

                        Object migration = targets.get(targetVersion);
                        Intrinsics.checkNotNull(migration);
                        list.add(migration);
                        current = targetVersion;
                        found = true;
                        break;
                     }

                     if (found) {
                        continue;
                     }
                  }

                  // No migration path leads on from the current version.
                  migrations = null;
                  break findPath;
               }

               migrations = list;
            } else {
               migrations = CollectionsKt.emptyList();
            }
         }

         // A complete path was found. The delegate brackets it with pre- and post-migrate hooks,
         // and the result is validated before the hash is rewritten.
         if (migrations != null) {
            delegate.onPreMigrate(db);
            Iterator iterator = migrations.iterator();
            if (iterator.hasNext()) {
               iterator.next().getClass();
               throw new ClassCastException();
            }

            // Throws if the migrated schema differs from the expected one, leaving the hash row
            // untouched.
            RoomOpenHelper.ValidationResult validation = delegate.onValidateSchema(db);
            if (!validation.isValid) {
               throw new IllegalStateException("Migration didn't properly handle: " + validation.expectedFoundMsg);
            }

            delegate.onPostMigrate(db);
            SupportSQLiteDatabase database = db;
            database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3a23a5e727fb9a34846a9c4e3e69c21')");
            return;
         }
      }

      DatabaseConfiguration config = (DatabaseConfiguration) this.configuration;
      if (config != null) {
         // Chooses destructive recreation for a downgrade with
         // allowDestructiveMigrationOnDowngrade set, or whenever requireMigration is false; &&
         // binds tighter than ||.
         if (oldVersion > newVersion && config.allowDestructiveMigrationOnDowngrade || !config.requireMigration) {
            delegate.dropAllTables(db);
            delegate.createAllTables(db);
            return;
         }

         // Otherwise the configuration decides per version pair. If no migration is required,
         // tables are dropped and recreated.
         if (!config.isMigrationRequired(oldVersion, newVersion)) {
            delegate.dropAllTables(db);
            delegate.createAllTables(db);
            return;
         }
      }

      // Reached when migrations are required but no path exists, or when configuration is null.
      throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
   }

   public void onOpen(SupportSQLiteDatabase db) {
      SupportSQLiteDatabase database = db;
      // Checks whether room_master_table exists, to choose between hash verification and
      // first-time adoption.
      Cursor cursor = database.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name='room_master_table'");
      boolean hasMasterTable;
      try {
         hasMasterTable = cursor.moveToFirst() && cursor.getInt(0) != 0;
      } catch (Throwable e) {
         CloseableKt.closeFinally(cursor, e);
         throw e;
      }

      CloseableKt.closeFinally(cursor, null);
      RoomOpenHelper.Delegate delegate = (RoomOpenHelper.Delegate) this.openDelegate;
      if (hasMasterTable) {
         Cursor identityCursor = database.query(new ResourceHandler("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1"));
         String identityHash;
         try {
            // A missing row leaves the hash null, which fails the comparison below.
            if (identityCursor.moveToFirst()) {
               identityHash = identityCursor.getString(0);
            } else {
               identityHash = null;
            }
         } catch (Throwable e) {
            CloseableKt.closeFinally(identityCursor, e);
            throw e;
         }

         CloseableKt.closeFinally(identityCursor, null);
         // Either of the two listed hashes is accepted; any other value stops the open with an
         // exception.
         if (!"f3a23a5e727fb9a34846a9c4e3e69c21".equals(identityHash) && !"0640aaf7f9f9a161a39f68cf1da9c096".equals(identityHash)) {
            throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed schema but forgot to update the version number. You can simply fix this by increasing the version number. Expected identity hash: f3a23a5e727fb9a34846a9c4e3e69c21, found: " + identityHash);
         }
      } else {
         // A file without room_master_table is adopted: its schema is validated, post-migrate runs
         // and the hash is written, so later opens take the verification branch.
         RoomOpenHelper.ValidationResult validation = delegate.onValidateSchema(db);
         if (!validation.isValid) {
            throw new IllegalStateException("Pre-packaged database has an invalid schema: " + validation.expectedFoundMsg);
         }

         delegate.onPostMigrate(db);
         database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
         database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3a23a5e727fb9a34846a9c4e3e69c21')");
      }

      delegate.onOpen(db);
      // With configuration dropped after the first open, a later onUpgrade on this object cannot
      // find migrations.
      this.configuration = null;
   }

   /**
    * Needs configuration to hold a ConnectionManager, which only the four-argument constructor can
    * supply. It launches UpdateCoroutine with code in that manager's scope.
    */
   public void handleCorruption(String dbPath, okhttp3.WebSocket trace) {
      ConnectionManager manager = (ConnectionManager) this.configuration;
      BuildersKt.launch(manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCoroutine(this.code, manager, null));
   }

   @Override
   public String toString() {
      switch (this.protocol) {
      case 2:
         StringBuilder builder = new StringBuilder();
         // Example: HTTP_1_0, code 404 and message "Not Found" give "HTTP/1.0 404 Not Found"; any
         // other configuration is written as HTTP/1.1.
         if (this.configuration == okhttp3.Protocol.HTTP_1_0) {
            builder.append("HTTP/1.0");
         } else {
            builder.append("HTTP/1.1");
         }

         String statusLine = builder.append(' ').append(this.code).append(' ').append((String) this.openDelegate).toString();
         return statusLine;
      default:
         return super.toString();
      }
   }

   public static void deleteDatabaseFile(String path) {
      // In-memory databases have no file to delete.
      if (!path.equalsIgnoreCase(":memory:")) {
         // Trim leading and trailing characters up to ' ' before checking for an empty path.
         int end = path.length() - 1;
         int start = 0;
         boolean startFound = false;
         while (start <= end) {
            // Once the first non-blank character is found, the same test runs from the end, moving
            // end leftwards until a non-blank character stops it.
            boolean blank = Intrinsics.compare(path.charAt(startFound ? end : start), 32) <= 0;
            if (!startFound) {
               if (!blank) {
                  startFound = true;
                  continue;
               }

               ++start;
               continue;
            }

            if (!blank) {
               break;
            }

            --end;
         }

         // A path of only blanks, such as "   ", trims to empty and is ignored.
         if (path.subSequence(start, end + 1).toString().length() == 0) {
            return;
         }

         Log.w("SupportSQLite", "deleting the database file: ".concat(path));

         try {
            // Android's deleteDatabase also removes the journal and WAL side files. Failures are
            // only logged.
            SQLiteDatabase.deleteDatabase(new File(path));
         } catch (Exception e) {
            Log.w("SupportSQLite", "delete failed: ", e);
         }
      }
   }
}
