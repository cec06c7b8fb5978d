package app.permission;

import android.Manifest;
import android.os.Build;

/**
 * A permission the app asks for, with the Android permissions it stands for on this device.
 */
public enum PermissionRequest {
    MICROPHONE,
    CAMERA,
    NOTIFICATIONS;

    /**
     * Empty when this Android version needs no runtime permission for it (notifications before
     * Android 13); PermissionRequester treats an empty request as granted.
     */
    public String[] getPermissions() {
        switch (this) {
            case MICROPHONE:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            default:
                // default covers NOTIFICATIONS and any constant added later. API 33 is Android 13,
                // where POST_NOTIFICATIONS became a runtime permission.
                return Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
        }
    }
}
