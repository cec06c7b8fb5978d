package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import app.media.DatabaseSchemaCallback;
import app.media.H5UpdateState;
import com.cylelio.im.MainActivity;
import java.io.File;
import java.util.List;
import javax.net.ssl.SSLPeerUnverifiedException;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy provider whose meaning depends on classId, with subject typed differently in each case. The
 * caller must pair each id with the matching object type.
 */
public final class DependencyProvider extends Lambda implements Function0 {
    public final int classId;
    public final Object subject;

    public DependencyProvider(int i, Object obj) {
        super(0);
        this.classId = i;
        this.subject = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                // Mode 0 is MODE_PRIVATE, so the JSON cache is readable only by this app.
                return ((ChatService) this.subject).context.getApplicationContext().getSharedPreferences("ms_json_cache", 0);
            case 2: {
                H5UpdateState updater = ((MainActivity) this.subject).h5Updater;
                File file = null;
                // Reading the property before it is set throws instead of returning null.
                if (updater == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("h5Updater");
                    throw null;
                }
                // The downloaded bundle is used only if its stored version is above 15 and its
                // index.html exists; otherwise null means the bundled copy is used.
                if (((SharedPreferences) updater.prefs).getInt("dl_version", 0) > 15) {
                    File file2 = (File) updater.activeDir;
                    if (new File(file2, "index.html").exists()) {
                        file = file2;
                    }
                }
                return file;
            }
            case 3:
                return (List) this.subject;
            default: {
                List list2;
                try {
                    // lets the compiler accept the catch below for an exception the Kotlin call may throw
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    list2 = (List) ((Function0) (Lambda) this.subject).invoke();
                } catch (SSLPeerUnverifiedException e) {
                    list2 = EmptyList.INSTANCE;
                }
                return list2;
            }
        }
    }

    /**
     * This constructor always selects case 4, so the function passed in must return a List.
     */
    public DependencyProvider(Function0 function0) {
        super(0);
        this.classId = 4;
        this.subject = (Lambda) function0;
    }
}
