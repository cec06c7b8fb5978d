package com.cylelio.im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import app.chat.ChatService;
import app.im.tasks.ConnectionCallbackHandler;
import app.im.tasks.ImNetworkCallback;
import app.im.tasks.NotificationChannels;
import app.im.tasks.ServiceStateHandler;
import app.media.ApiClient;
import app.media.AuthService;
import app.media.ConnectionManager;
import app.media.SessionStore;

import com.cylelio.im.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/**
 * Foreground service that keeps the IM connection while a user is logged in: it owns the
 * ConnectionManager, restarts it when the network switches, and hands socket events to the page
 * (or shows chat messages as notifications while no page is there).
 */
public final class ImConnectionService extends Service {
    /**
     * Must be nonzero for startForeground; message ids are counted on from it.
     */
    private static final int FOREGROUND_ID = 1;

    /** The page's event sink: the current activity's EventDispatcher, null while there is none. */
    @SuppressWarnings("rawtypes")
    public static volatile Function2 pageEvents;

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope and its other children.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    public ConnectionManager connection;
    public AuthService auth;
    public ChatService chat;
    /** The SessionCloseTask of the latest network switch. */
    public Job pendingJob;
    public PowerManager.WakeLock wakeLock;
    private ImNetworkCallback networkCallback;
    private int lastNotificationId = FOREGROUND_ID;

    /** Starts the service in the foreground; it connects with the stored session. */
    public static void start(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, ImConnectionService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel service = NotificationChannels.createConnectionChannel();
            NotificationChannels.setConnectionDescription(service);
            NotificationChannels.disableSound(service);
            NotificationChannels.hideBadge(service);
            NotificationChannel message = NotificationChannels.createMessageChannel();
            NotificationChannels.setMessageDescription(message);
            NotificationChannels.enableVibration(message);
            NotificationChannels.enableLights(message);
            NotificationChannel call = NotificationChannels.createCallChannel();
            NotificationChannels.setCallDescription(call);
            NotificationChannels.enableVibration(call);
            getSystemService(NotificationManager.class).createNotificationChannels(Arrays.asList(service, message, call));
        }
        Notification notification = new NotificationCompat.Builder(this, "ms_service")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        // Must run soon after the startForegroundService call in start(), or the system stops the
        // app. It comes after the channels are made, since on API 26 and above the notification
        // names a channel. The data-sync type is passed only from API 29; 0 is used below that.
        ServiceCompat.startForeground(this, FOREGROUND_ID, notification, Build.VERSION.SDK_INT >= 29 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC : 0);
        SessionStore session = SessionStore.get(this);
        ApiClient api = new ApiClient(session);
        auth = new AuthService(api, session);
        chat = new ChatService(this, api);
        connection = new ConnectionManager(session, scope, new ServiceStateHandler(0, this), new ConnectionCallbackHandler(this, 1), api);
        networkCallback = new ImNetworkCallback(this, new ObjectRef());
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connection.connect();
        // Runs on every start request, including a sticky restart, where the intent is null and
        // unused.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistered first so that network switches stop reaching the connection before it
        // closes.
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        // Closing reports "offline", which releases the wake lock.
        connection.close();
        // Cancels every coroutine still running in the scope, including those of the
        // ConnectionManager that was given it.
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    /** Hands an event to the page; false when no page is there to take it. */
    @SuppressWarnings("unchecked")
    public final boolean dispatchEvent(String type, String json) {
        // Read once into a local so that a page clearing the field between the check and the call
        // cannot cause a null invoke.
        Function2 events = pageEvents;
        if (events == null) {
            return false;
        }
        events.invoke(type, json);
        return true;
    }

    /** Shows a chat message on the message channel. */
    public final void notifyMessage(String text) {
        Notification notification = new NotificationCompat.Builder(this, "ms_message_v2")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        // Ids start at 2 because the counter begins at FOREGROUND_ID and is pre-incremented.
        // Messages therefore never replace the ongoing notification, and each message gets its own
        // entry.
        getSystemService(NotificationManager.class).notify(++lastNotificationId, notification);
    }

    /** Ends the service; its connection closes in onDestroy. */
    public final void stopConnection() {
        // Removes the ongoing notification as well.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }
}
