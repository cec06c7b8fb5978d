package app.media;

import d0.j0_2;

import org.json.JSONObject;

/**
 * Sends the login frame once the socket opens and starts a check that fires if no acknowledgement
 * arrives.
 */
public final class LoginSender extends N.h_2 implements U.p_2 {
   public final int expectedId;
   public final ConnectionManager connection;
   public final String accessToken;
   public final okhttp3.WebSocket socketSink;

   public LoginSender(L.d_2 completion, int expectedId, ConnectionManager connection, String accessToken, okhttp3.WebSocket socketSink) {
      super(2, completion);
      this.expectedId = expectedId;
      this.connection = connection;
      this.accessToken = accessToken;
      this.socketSink = socketSink;
   }

   @Override
   public final Object c(Object scope, Object completion) {
      LoginSender sender = (LoginSender) this.create((d0.s_2) scope, (L.d_2) completion);
      Object unit = H.i_2.a;
      sender.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final L.d_2 create(Object value, L.d_2 completion) {
      return new LoginSender(completion, this.expectedId, this.connection, this.accessToken, this.socketSink);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         r0.l_2.y(result);
         // Skipped if the session changed while waiting, so a stale socket never sends a login or
         // arms a timer.
         if (this.expectedId == this.connection.sessionId) {
            this.connection.connecting = false;
            this.connection.connected = true;
            JSONObject login = new JSONObject().put("cmd", 0)
                  .put("data", new JSONObject().put("accessToken", this.accessToken).put("devId", this.connection.session.deviceId));
            String text = login.toString();
            this.socketSink.send(text);
            // The previous check is cancelled first, so at most one timeout check per connection
            // is pending.
            j0_2 pingJob = this.connection.pingJob;
            if (pingJob != null) {
               d0.v_2.b(pingJob);
            }

            this.connection.pingJob = d0.v_2.j(this.connection.scope, null, (scope, completion) -> new HeartbeatTimeoutCheck(this.expectedId, this.connection).run((kotlin.coroutines.Continuation) completion), 3);
         }

         return H.i_2.a;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // Rethrows checked exceptions (such as JSONException) without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
