package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import app.media.DatabaseSchemaCallback;
import app.media.H5UpdateState;
import com.cylelio.im.BuildConfig;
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

    public DependencyProvider(int classId, Object subject) {
        super(0);
        this.classId = classId;
        this.subject = subject;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                // The JSON cache is readable only by this app.
                return ((ChatService) this.subject).context.getApplicationContext().getSharedPreferences("ms_json_cache", Context.MODE_PRIVATE);
            case 2: {
                H5UpdateState updater = ((MainActivity) this.subject).h5Updater;
                File file = null;
                // Reading the property before it is set throws instead of returning null.
                if (updater == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("h5Updater");
                    throw null;
                }
                // The downloaded bundle is used only if its stored version is above the bundled one
                // and its index.html exists; otherwise null means the bundled copy is used.
                if (((SharedPreferences) updater.prefs).getInt("dl_version", 0) > BuildConfig.H5_BASE_VERSION) {
                    File activeDir = updater.activeDir;
                    if (new File(activeDir, "index.html").exists()) {
                        file = activeDir;
                    }
                }
                return file;
            }
            case 3:
                return (List) this.subject;
            default: {
                List list;
                try {
                    // lets the compiler accept the catch below for an exception the Kotlin call may throw
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    list = (List) ((Function0) (Lambda) this.subject).invoke();
                } catch (SSLPeerUnverifiedException e) {
                    list = EmptyList.INSTANCE;
                }
                return list;
            }
        }
    }

    /**
     * This constructor always selects case 4, so the function passed in must return a List.
     */
    public DependencyProvider(Function0 provider) {
        super(0);
        this.classId = 4;
        this.subject = (Lambda) provider;
    }
}
