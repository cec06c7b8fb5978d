/*
 * One Runnable class whose kind field selects the task that run performs, with target and argument
 * holding that task's two inputs: an H5 update check with a completion callback, a command run for
 * an androidx.room TransactionExecutor, or a WebView permission request handed to
 * MediaChromeClient. Any other kind makes run return without doing anything.
 */
package app.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.PermissionRequest;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.cylelio.im.MainActivity;
import com.cylelio.im.MediaChromeClient;

import java.util.Random;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                H5UpdateState h5UpdateState = (H5UpdateState) target;
                Intrinsics.checkNotNullParameter(h5UpdateState, "this$0");
                Function0 onUpdated = (Function0) argument;
                try {
                    // The callback runs only when checkAndApplyUpdate reports true; an exception
                    // from the check or the callback is logged as a warning with its message and
                    // swallowed, so it never reaches the thread running this task.
                    if (h5UpdateState.checkAndApplyUpdate()) {
                        onUpdated.invoke();
                    }
                    return;
                } catch (Exception e) {
                    Log.w("H5Updater", "H5 热更检查失败: " + e.getMessage());
                    return;
                }
            case 2:
                Runnable runnable = (Runnable) target;
                Intrinsics.checkNotNullParameter(runnable, "$command");
                androidx.room.TransactionExecutor executor = (androidx.room.TransactionExecutor) argument;
                Intrinsics.checkNotNullParameter(executor, "this$0");
                try {
                    runnable.run();
                    return;
                } finally {
                    executor.scheduleNext();
                }
            case 3:
                MediaChromeClient.processPermissionRequest((MainActivity) target, (PermissionRequest) argument);
                return;
        }
    }
}
