package app.media;

import okhttp3.OkHttpClient;
import app.im.tasks.MessageCallback;
import app.im.tasks.StateListener;
import d0.j0_2;

import java.util.concurrent.TimeUnit;

/**
 * Owns the socket; every start, close or forced reconnect bumps sessionId, so coroutines of older
 * sessions do nothing.
 */
public final class ConnectionManager {
   public final OkHttpClient client;
   public final SessionStore session;
   public final f0.e_2 scope;
   public final StateListener listener;
   public final MessageCallback callback;
   public final ApiClient seedClient;
   public int sessionId;
   public int failedAttempts;
   public volatile boolean connected;
   public volatile boolean connecting;
   public boolean closing;
   public okhttp3.WebSocket webSocket;
   public j0_2 reconnectJob;
   public j0_2 pingJob;
   public j0_2 timeoutJob;
   public long connectStartTime;
   public volatile long lastMessageTime;

   public ConnectionManager(SessionStore session, f0.e_2 scope, StateListener listener, MessageCallback callback, ApiClient seedClient) {
      this.session = session;
      this.scope = scope;
      this.listener = listener;
      this.callback = callback;
      this.seedClient = seedClient;
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      builder.connectTimeout(10L, unit);
      builder.pingInterval(15L, unit);
      this.client = builder.build();
   }

   public final void connect() {
      // Returns early while a connection is open or pending, so repeated calls start only one.
      if (!this.connected && !this.connecting) {
         String token = this.session.getAccessToken();
         // No attempt without an access token.
         if (token != null && token.length() != 0) {
            this.connecting = true;
            this.listener.g("connecting");
            int id = ++this.sessionId;
            this.connectStartTime = System.currentTimeMillis();
            d0.v_2.j(this.scope, null, new ConnectCoroutine(id, this, null), 3);
         }
      }
   }

   public final void close() {
      // Bumping first makes in-flight coroutines of this session stale before the socket is
      // closed.
      ++this.sessionId;
      this.cancelJobs();
      j0_2 reconnect = this.reconnectJob;
      if (reconnect != null) {
         d0.v_2.b(reconnect);
      }

      this.reconnectJob = null;

      try {
         okhttp3.WebSocket socket = this.webSocket;
         if (socket != null) {
            socket.close(1000, "close");
         }
      } catch (Exception e) {
      }

      this.webSocket = null;
      this.connected = false;
      this.connecting = false;
      this.listener.g("offline");
   }

   public final void forceReconnect() {
      ++this.sessionId;
      this.cancelJobs();
      j0_2 reconnect = this.reconnectJob;
      if (reconnect != null) {
         d0.v_2.b(reconnect);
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
      // State is cleared first, otherwise connect would return early.
      this.connect();
   }

   public final void cancelJobs() {
      j0_2 ping = this.pingJob;
      if (ping != null) {
         d0.v_2.b(ping);
      }

      this.pingJob = null;
      j0_2 timeout = this.timeoutJob;
      if (timeout != null) {
         d0.v_2.b(timeout);
      }

      this.timeoutJob = null;
   }

   // Marks the connection as lost and schedules a new attempt no sooner than 10 s after the last one started.
   public static final void scheduleReconnect(ConnectionManager manager) {
      // Two failures in a row outside a normal close move to another server seed, resetting the
      // count.
      if (!manager.closing && ++manager.failedAttempts >= 2) {
         manager.failedAttempts = 0;
         ServerEndpoints.instance.switchSeed();
      }

      manager.connecting = false;
      manager.connected = false;
      manager.listener.g("offline");
      manager.cancelJobs();
      if (!manager.connected && !manager.connecting) {
         String token = manager.session.getAccessToken();
         if (token != null && token.length() != 0) {
            long elapsed = System.currentTimeMillis() - manager.connectStartTime;
            // E.g. 4 s after the last start gives a 6 s delay; 10 s or more gives none.
            long delay = elapsed < 10000L ? 10000L - elapsed : 0L;
            j0_2 reconnect = manager.reconnectJob;
            if (reconnect != null) {
               d0.v_2.b(reconnect);
            }

            manager.reconnectJob = d0.v_2.j(manager.scope, null, (scope, completion) -> new DelayedHeartbeat(delay, manager).run((kotlin.coroutines.Continuation) completion), 3);
         }
      }
   }
}
