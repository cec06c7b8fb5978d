/*
 * Manages one WebSocket connection and its reconnects. connect launches ConnectCoroutine tagged
 * with a fresh sessionId. IncomingMessageHandler, LoginSender and ReconnectCheck each carry the id
 * they were started with and do nothing once sessionId has moved on, so close and forceReconnect
 * bump it before tearing down. Three jobs are shared with those coroutines: pingJob, timeoutJob
 * and reconnectJob. Status strings go to listener, and messages with a command of 2 or more go to
 * callback.
 */
package app.media;

import okhttp3.OkHttpClient;
import app.im.tasks.MessageCallback;
import app.im.tasks.StateListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.CancellationException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class ConnectionManager {
   public final OkHttpClient client;
   public final SessionStore session;
   public final CoroutineScope scope;
   public final StateListener listener;
   public final MessageCallback callback;
   public final ApiClient seedClient;
   /**
    * Generation counter. Each connect, close and forceReconnect increments it, which invalidates
    * work started for an earlier socket.
    */
   public int sessionId;
   /**
    * Counts consecutive failures for scheduleReconnect. It is reset on login acknowledgement and
    * after each seed switch.
    */
   public int failedAttempts;
   public volatile boolean connected;
   public volatile boolean connecting;
   /**
    * Set when the server acknowledges login. While it is set, scheduleReconnect neither counts
    * failures nor switches seed.
    */
   public boolean closing;
   public okhttp3.WebSocket webSocket;
   public Job reconnectJob;
   public Job pingJob;
   public Job timeoutJob;
   public long connectStartTime;
   /**
    * Written from coroutines on each received cmd 0 or 1 frame, hence volatile.
    */
   public volatile long lastMessageTime;

   public ConnectionManager(SessionStore session, CoroutineScope scope, StateListener listener, MessageCallback callback, ApiClient seedClient) {
      this.session = session;
      this.scope = scope;
      this.listener = listener;
      this.callback = callback;
      this.seedClient = seedClient;
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      // Connect attempts time out after 10 s, and the client sends WebSocket pings every 15 s.
      builder.connectTimeout(10L, unit);
      builder.pingInterval(15L, unit);
      this.client = builder.build();
   }

   public final void connect() {
      // Skips the call while a socket is up or an attempt is running, so repeated calls never open
      // parallel sockets.
      if (!this.connected && !this.connecting) {
         String token = this.session.getAccessToken();
         // Without a non-empty access token nothing happens, not even a status change.
         if (token != null && token.length() != 0) {
            this.connecting = true;
            this.listener.invoke("connecting");
            int id = ++this.sessionId;
            // Start time of this attempt, from which scheduleReconnect measures its back-off.
            this.connectStartTime = System.currentTimeMillis();
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ConnectCoroutine(id, this, null));
         }
      }
   }

   public final void close() {
      // Bumped first so that any handler still running for the old socket sees a stale id and
      // returns.
      ++this.sessionId;
      this.cancelJobs();
      Job reconnect = this.reconnectJob;
      if (reconnect != null) {
         reconnect.cancel((CancellationException) null);
      }

      this.reconnectJob = null;

      try {
         okhttp3.WebSocket socket = this.webSocket;
         if (socket != null) {
            // 1000 is the normal-closure code. Errors while closing are ignored because the socket
            // is dropped anyway.
            socket.close(1000, "close");
         }
      } catch (Exception e) {
      }

      this.webSocket = null;
      this.connected = false;
      this.connecting = false;
      this.listener.invoke("offline");
   }

   /**
    * Same teardown as close but without reporting "offline", followed at once by a new connect.
    * The cleared flags let connect pass its guard.
    */
   public final void forceReconnect() {
      ++this.sessionId;
      this.cancelJobs();
      Job reconnect = this.reconnectJob;
      if (reconnect != null) {
         reconnect.cancel((CancellationException) null);
      }

      this.reconnectJob = null;

      try {
         okhttp3.WebSocket socket = this.webSocket;
         if (socket != null) {
            socket.close(1000, "forceReconnect");
         }
      } catch (Exception e) {
      }

      this.webSocket = null;
      this.connected = false;
      this.connecting = false;
      this.connect();
   }

   /**
    * Stops the ping and timeout jobs only; callers cancel reconnectJob themselves.
    */
   public final void cancelJobs() {
      Job ping = this.pingJob;
      if (ping != null) {
         ping.cancel((CancellationException) null);
      }

      this.pingJob = null;
      Job timeout = this.timeoutJob;
      if (timeout != null) {
         timeout.cancel((CancellationException) null);
      }

      this.timeoutJob = null;
   }

   // Marks the connection as lost and schedules a new attempt no sooner than 10 s after the last one started.
   public static final void scheduleReconnect(ConnectionManager manager) {
      // Short-circuit: the counter only advances while closing is false. The second failure in a
      // row resets it and switches to another seed.
      if (!manager.closing && ++manager.failedAttempts >= 2) {
         manager.failedAttempts = 0;
         ServerEndpoints.instance.switchSeed();
      }

      manager.connecting = false;
      manager.connected = false;
      manager.listener.invoke("offline");
      manager.cancelJobs();
      if (!manager.connected && !manager.connecting) {
         String token = manager.session.getAccessToken();
         if (token != null && token.length() != 0) {
            long elapsed = System.currentTimeMillis() - manager.connectStartTime;
            // Example: an attempt started 3000 ms ago waits 7000 ms more, while one started 12000
            // ms ago retries at once.
            long delay = elapsed < 10000L ? 10000L - elapsed : 0L;
            Job reconnect = manager.reconnectJob;
            // Cancels a pending retry so at most one DelayedHeartbeat is waiting.
            if (reconnect != null) {
               reconnect.cancel((CancellationException) null);
            }

            // DelayedHeartbeat receives the computed delay. The job is kept so close and
            // forceReconnect can cancel it.
            manager.reconnectJob = BuildersKt.launch(manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> new DelayedHeartbeat(delay, manager).run((kotlin.coroutines.Continuation) completion));
         }
      }
   }
}
