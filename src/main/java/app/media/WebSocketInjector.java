package app.media;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Listener of one socket attempt: every event is handed to a coroutine on the manager's scope that
 * first checks the attempt is still the current session.
 */
public final class WebSocketInjector extends WebSocketListener {
   public final ConnectionManager manager;
   /**
    * This is the session version the attempt belongs to, which each handler compares with the
    * current one.
    */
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
      BuildersKt.launch(this.manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoginSender(null, this.owner, this.manager, this.endpoint, webSocket));
   }

   @Override
   public void onMessage(WebSocket webSocket, String text) {
      // Each frame gets its own coroutine on the manager's scope.
      BuildersKt.launch(this.manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new IncomingMessageHandler(null, this.owner, this.manager, text));
   }

   @Override
   public void onClosed(WebSocket webSocket, int code, String reason) {
      // A clean close and a failure go to different handlers. Neither receives the close code, the
      // reason or the throwable.
      BuildersKt.launch(this.manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCoroutine(this.owner, this.manager, null));
   }

   @Override
   public void onFailure(WebSocket webSocket, Throwable t, Response response) {
      BuildersKt.launch(this.manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReconnectCheck(this.owner, this.manager, null));
   }
}
