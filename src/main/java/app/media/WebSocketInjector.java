package app.media;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listener of one socket attempt: every event is handed to a coroutine on the manager's scope that
 * first checks the attempt is still the current session.
 */
public final class WebSocketInjector extends WebSocketListener {
   public final ConnectionManager manager;
   public final int owner;
   public final String endpoint;

   public WebSocketInjector(ConnectionManager manager, int owner, String endpoint) {
      this.manager = manager;
      this.owner = owner;
      this.endpoint = endpoint;
   }

   @Override
   public void onOpen(WebSocket webSocket, Response response) {
      // The endpoint seed is sent as the access token of the login frame.
      // The connection manager is told the socket is open before the reader loop starts.
      d0.v_2.j(this.manager.scope, null, new LoginSender(null, this.owner, this.manager, this.endpoint, webSocket), 3);
   }

   @Override
   public void onMessage(WebSocket webSocket, String text) {
      d0.v_2.j(this.manager.scope, null, new IncomingMessageHandler(null, this.owner, this.manager, text), 3);
   }

   @Override
   public void onClosed(WebSocket webSocket, int code, String reason) {
      d0.v_2.j(this.manager.scope, null, new UpdateCoroutine(this.owner, this.manager, null), 3);
   }

   @Override
   public void onFailure(WebSocket webSocket, Throwable t, Response response) {
      d0.v_2.j(this.manager.scope, null, new ReconnectCheck(this.owner, this.manager, null), 3);
   }
}
