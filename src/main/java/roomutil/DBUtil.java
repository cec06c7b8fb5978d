package roomutil;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * The name the Room-generated DAO code (ImDao_Impl) uses for androidx.room.util.DBUtil.
 */
public final class DBUtil {
    private DBUtil() {
    }

    public static Cursor H(RoomDatabase db, SupportSQLiteQuery query) {
        return androidx.room.util.DBUtil.query(db, query, false, null);
    }
}
