package app.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cylelio.im.CallbackDispatcher;
import com.cylelio.im.MainActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

import androidx.activity.result.ActivityResultLauncher;

import androidx.core.content.ContextCompat;

/**
 * PermissionRequester -- App permission orchestrator.
 *
 * Core guarantees:
 * - Grant state is checked via ContextCompat; SharedPreferences only remembers which permissions were asked
 * - launch() is never called with an empty array
 * - shouldShowRequestPermissionRationale + asked_ flag = permanently denied detection
 * - Only one request runs at a time; callbacks for the same request are queued
 */
public final class PermissionRequester {
    /**
     * Only one permission request runs at a time. It is tracked here, and callbacks for that
     * request wait in pendingCallbacks.
     */
    public final MainActivity activity;
    public final ActivityResultLauncher launcher;
    public final SharedPreferences prefs;
    public final ArrayList pendingCallbacks;
    public PermissionRequest currentRequest;

    public PermissionRequester(MainActivity activity) {
        this.activity = activity;
        // This file only records which permissions were ever asked, under "asked_" + permission.
        // Grant state is always read from the system.
        prefs = activity.getSharedPreferences("ms_perm", Context.MODE_PRIVATE);
        pendingCallbacks = new ArrayList<>();
        ActivityResultContracts.RequestMultiplePermissions contract = new ActivityResultContracts.RequestMultiplePermissions();
        // The launcher is registered once, when this requester is built. Its results go to the
        // dispatcher, which is given this requester.
        launcher = activity.registerForResult(new CallbackDispatcher(6, this), contract);
    }

    /**
     * Review permission status -- checks via ContextCompat + rationale check.
     */
    public final PermissionStatus checkStatus(PermissionRequest cap) {
        String[] perms = cap.getPermissions();
        // An empty request counts as granted, so it never shows a prompt.
        if (perms.length == 0) return PermissionStatus.EFFECTIVE;

        boolean allGranted = true;
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) return PermissionStatus.EFFECTIVE;

        // Set if any single permission of the request was asked before.
        boolean asked = false;
        for (String p : perms) {
            if (prefs.getBoolean("asked_" + p, false)) {
                asked = true;
                break;
            }
        }

        // This runs before the asked check. If the system would still show a rationale, the user
        // can be prompted again, even after being asked before.
        for (String p : perms) {
            if (activity.shouldShowRequestPermissionRationale(p)) {
                return PermissionStatus.NEED_ASK;
            }
        }
        // Asked before, not granted, and no rationale: the permission is treated as permanently
        // denied. A permission never asked also has no rationale, so it ends up NEED_ASK instead.
        if (asked) {
            return PermissionStatus.BLOCKED;
        }
        return PermissionStatus.NEED_ASK;
    }

    /**
     * Request permissions:
     * 1. Check if all requested permissions already granted -> callback immediately
     * 2. Permanently denied -> callback BLOCKED immediately
     * 3. Otherwise -> launch the request for all of its permissions
     */
    public final void request(PermissionRequest cap, Function1 callback) {
        String[] perms = cap.getPermissions();
        if (perms.length == 0) {
            callback.invoke(PermissionStatus.EFFECTIVE);
            return;
        }

        PermissionStatus status = checkStatus(cap);
        switch (status) {
            case EFFECTIVE:
                callback.invoke(PermissionStatus.EFFECTIVE);
                return;
            case BLOCKED:
                callback.invoke(PermissionStatus.BLOCKED);
                return;
            case NEED_ASK:
            default:
                break;
        }

        // A second call for the request in flight queues its callback rather than starting another
        // prompt.
        if (currentRequest == cap) {
            pendingCallbacks.add(callback);
            return;
        }
        // While a different request is running, the caller is answered right away with a fresh
        // status and nothing is launched.
        if (currentRequest != null) {
            callback.invoke(checkStatus(cap));
            return;
        }

        currentRequest = cap;
        pendingCallbacks.add(callback);

        // The asked flags are saved before launching. Without them, a later checkStatus could not
        // tell never asked apart from permanently denied.
        for (String p : perms) {
            prefs.edit().putBoolean("asked_" + p, true).apply();
        }
        launcher.launch(perms);
    }
}
