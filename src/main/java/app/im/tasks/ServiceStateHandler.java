/*
 * A single Lambda class where the constructor's kind picks one of five unrelated one-argument
 * behaviours, and target is cast to a different type in each. Kind 0 receives connection states
 * and dispatches a ws.state event. On online it takes a partial wake lock that is not
 * reference-counted and launches a ChatStopTask, and on offline it releases that lock. Kind 1
 * renders a collection element, kind 2 slices the target string by a range, kind 3 handles back
 * presses by asking the page script, and any other kind disposes the target handle.
 */
package app.im.tasks;

import android.os.PowerManager;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.cylelio.im.MainActivity;
import com.cylelio.im.ReturnToBackCallback;
import com.cylelio.im.service.ImConnectionService;

import kotlin.text.StringsKt;

import kotlinx.coroutines.DisposableHandle;

import java.util.Collection;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntRange;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class ServiceStateHandler extends Lambda implements StateListener {
    public final int kind;
    public final Object target;

    public ServiceStateHandler(int kind, Object target) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                String state = (String) obj;
                Intrinsics.checkNotNullParameter(state, "state");
                ImConnectionService imConnectionService = (ImConnectionService) this.target;
                // e.g. state online produces {"state":"online"}.
                String newStateJson = "{\"state\":\"" + state + "\"}";
                imConnectionService.dispatchEvent("ws.state", newStateJson);
                // Any state other than online or offline only emits the event and leaves the wake
                // lock as it is.
                if (state.equals("online")) {
                    // The labelled block lets a missing PowerManager skip acquiring the lock while
                    // still going on to launch ChatStopTask.
                    acquireLock:
                    try {
                        // The lock is created once and kept on the service, so later online events
                        // reuse the same object.
                        if (((ImConnectionService) this.target).wakeLock == null) {
                            PowerManager pm = ((ImConnectionService) this.target)
                                    .getSystemService(PowerManager.class);
                            if (pm == null) break acquireLock;
                            // The CPU stays on, but the screen may turn off.
                            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                    "cylelio:im-ws");
                            // Without reference counting, a single release frees the lock however
                            // many times it was acquired.
                            wl.setReferenceCounted(false);
                            ((ImConnectionService) this.target).wakeLock = wl;
                        }
                        PowerManager.WakeLock wl = ((ImConnectionService) this.target).wakeLock;
                        // Acquires only when the lock is not already held; with no timeout it
                        // stays held until the offline branch releases it.
                        if (wl == null || !wl.isHeld()) {
                            PowerManager.WakeLock wl2 = ((ImConnectionService) this.target).wakeLock;
                            if (wl2 != null) {
                                wl2.acquire();
                            }
                        }
                    } catch (Exception e) {
                    }

                    BuildersKt.launch(
                            ((ImConnectionService) this.target).scope,
                            EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT,
                            new ChatStopTask((ImConnectionService) this.target, null));
                } else if (state.equals("offline")) {
                    // Any failure while releasing is ignored; the ws.state event has already been
                    // dispatched by then.
                    try {
                        PowerManager.WakeLock wl = ((ImConnectionService) this.target).wakeLock;
                        if (wl != null && wl.isHeld()) {
                            PowerManager.WakeLock wl2 = ((ImConnectionService) this.target).wakeLock;
                            if (wl2 != null) {
                                wl2.release();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                return unit;
            case 1:
                // The comparison is by identity, so a collection that contains itself prints a
                // placeholder instead of recursing, e.g. [(this Collection)].
                return obj == ((Collection) this.target) ?
                        "(this Collection)" : String.valueOf(obj);
            case 2:
                Intrinsics.checkNotNullParameter((IntRange) obj, "it");
                String s = (String) this.target;
                // The range is inclusive at both ends; e.g. range 1..3 on "abcdef" gives "bcd".
                return StringsKt.substring(s, (IntRange) obj);
            case 3:
                Intrinsics.checkNotNullParameter((OnBackPressedCallback) obj, "$this$addCallback");
                MainActivity activity = (MainActivity) this.target;
                WebView webView = activity.webView;
                if (webView != null) {
                    // The boolean result goes to ReturnToBackCallback; it is true only when
                    // window.__msBack exists and returns exactly true.
                    webView.evaluateJavascript(
                            "(window.__msBack && window.__msBack())===true",
                            new ReturnToBackCallback(activity));
                    return unit;
                }
                // webView is late-initialised, so a back press before it is set throws.
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            default:
                // The throwable is not used; the handle is disposed whatever the completion cause.
                Throwable th = (Throwable) obj;
                ((DisposableHandle) this.target).dispose();
                return unit;
        }
    }
}
