/*
 * Static helpers that build and configure the app's notification channels. The three create
 * methods return channels with fixed ids and importance levels that are not yet registered.
 * Callers apply the setters they need and then register each channel with NotificationManager
 * themselves. Each setter changes only the channel passed in. Sound, vibration and lights must be
 * set before a channel is first registered to take effect.
 */
package app.im.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Notification channel helpers.
 * Three channels: connection (low importance), message (high importance), call (high importance).
 */
public abstract class NotificationChannels {

    /** Connection maintenance channel -- low importance. */
    public static NotificationChannel createConnectionChannel() {
        // Constructing the channel does not register it; it only appears in system settings once
        // it is passed to createNotificationChannel.
        return new NotificationChannel(
                "ms_service",
                "\u8fde\u63a5\u4fdd\u6301",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static void createPlaceholderChannel() {
    }

    public static void setConnectionDescription(NotificationChannel chan) {
        chan.setDescription("\u4fdd\u6301\u6d88\u606f\u5b9e\u65f6\u63a5\u6536\u7684\u540e\u53f0\u8fde\u63a5");
    }

    /** Message notification channel -- high importance. */
    public static NotificationChannel createMessageChannel() {
        return new NotificationChannel(
                "ms_message_v2",
                "\u65b0\u6d88\u606f",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static void disableSound(NotificationChannel chan) {
        // Passing null for both the sound URI and the audio attributes leaves the channel with no
        // sound.
        chan.setSound(null, null);
    }

    /** Call notification channel -- high importance. */
    public static NotificationChannel createCallChannel() {
        return new NotificationChannel(
                "ms_call",
                "\u6765\u7535",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableVibration(NotificationChannel chan) {
        chan.enableVibration(true);
    }

    public static void hideBadge(NotificationChannel chan) {
        // Notifications in this channel will not add a badge to the launcher icon.
        chan.setShowBadge(false);
    }

    public static void setMessageDescription(NotificationChannel chan) {
        chan.setDescription("\u6536\u5230\u65b0\u6d88\u606f\u63d0\u9192");
    }

    public static void enableLights(NotificationChannel chan) {
        chan.enableLights(true);
    }

    public static void setCallDescription(NotificationChannel chan) {
        chan.setDescription("\u8bed\u97f3/\u89c6\u9891\u901a\u8bdd\u6765\u7535");
    }
}
