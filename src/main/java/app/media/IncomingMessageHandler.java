package app.media;

import app.im.tasks.MessageCallback;
import d0.j0_2;

import org.json.JSONObject;

/**
 * Handles one text frame from the socket, ignoring it when it belongs to an older session.
 */
public final class IncomingMessageHandler extends N.h_2 implements U.p_2 {
   public final int expectedId;
   public final ConnectionManager connection;
   public final String payload;

   public IncomingMessageHandler(L.d_2 completion, int expectedId, ConnectionManager connection, String payload) {
      super(2, completion);
      this.expectedId = expectedId;
      this.connection = connection;
      this.payload = payload;
   }

   @Override
   public final Object c(Object scope, Object completion) {
      IncomingMessageHandler handler = (IncomingMessageHandler) this.create((d0.s_2) scope, (L.d_2) completion);
      Object unit = H.i_2.a;
      handler.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final L.d_2 create(Object value, L.d_2 completion) {
      return new IncomingMessageHandler(completion, this.expectedId, this.connection, this.payload);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r0.l_2.y(result);
      // Frames from a superseded session are dropped so they cannot touch the current connection's
      // jobs or state.
      if (this.expectedId == this.connection.sessionId) {
         JSONObject message;
         try {
            message = new JSONObject(this.payload);
         } catch (Exception e) {
            // Malformed JSON is ignored without touching the connection.
            return H.i_2.a;
         }

         // A missing "cmd" gives -1, which falls to default and is then dropped by the check for
         // commands of 2 or more.
         switch (message.optInt("cmd", -1)) {
            // Command 0 acknowledges login: stop the timeout check, reset failures and start
            // regular heartbeats.
            case 0:
               j0_2 pingJob = this.connection.pingJob;
               if (pingJob != null) {
                  d0.v_2.b(pingJob);
               }

               this.connection.pingJob = null;
               // Set so that later drops of this connection do not count toward switching servers
               // in scheduleReconnect.
               this.connection.closing = true;
               this.connection.failedAttempts = 0;
               this.connection.lastMessageTime = System.currentTimeMillis();
               j0_2 timeoutJob = this.connection.timeoutJob;
               if (timeoutJob != null) {
                  d0.v_2.b(timeoutJob);
               }

               this.connection.timeoutJob = d0.v_2.j(this.connection.scope, null, (scope, completion) -> new HeartbeatSender(this.connection).run((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion), 3);
               this.connection.listener.g("online");
               break;
            case 1:
               // Command 1 only refreshes the last activity time.
               this.connection.lastMessageTime = System.currentTimeMillis();
               break;
            default:
               int command = message.optInt("cmd", -1);
               if (command >= 2) {
                  MessageCallback callback = this.connection.callback;
                  Integer boxedCommand = command;
                  Object data = message.opt("data");
                  String text;
                  // Missing "data" is passed on as the text "null".
                  if (data == null || (text = data.toString()) == null) {
                     text = "null";
                  }

                  callback.c(boxedCommand, text);
               }
         }
      }

      return H.i_2.a;
   }
}
