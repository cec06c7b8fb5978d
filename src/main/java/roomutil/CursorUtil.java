package roomutil;

import android.database.Cursor;

/**
 * The name the Room-generated DAO code (ImDao_Impl) uses for androidx.room.util.CursorUtil.
 */
public final class CursorUtil {
    private CursorUtil() {
    }

    public static int o(Cursor cursor, String name) {
        return androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, name);
    }
}
