/*
 * Runs once for socket session expectedId. It marks the manager connected, sends the login frame
 * with the access token and the session's device id, and starts HeartbeatTimeoutCheck as the new
 * pingJob. IncomingMessageHandler cancels that job when the server answers with cmd 0. Nothing
 * happens if sessionId has changed since the attempt began.
 */
package app.media;

import org.json.JSONObject;
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class LoginSender extends SuspendLambda implements Function2<Object, Object, Object> {
   public final int expectedId;
   public final ConnectionManager connection;
   public final String accessToken;
   public final okhttp3.WebSocket socketSink;

   public LoginSender(Continuation completion, int expectedId, ConnectionManager connection, String accessToken, okhttp3.WebSocket socketSink) {
      super(2, completion);
      this.expectedId = expectedId;
      this.connection = connection;
      this.accessToken = accessToken;
      this.socketSink = socketSink;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // The body never suspends, so a fresh instance runs to completion synchronously.
      LoginSender sender = (LoginSender) this.create((CoroutineScope) scope, (Continuation) completion);
      Object unit = Unit.INSTANCE;
      sender.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new LoginSender(completion, this.expectedId, this.connection, this.accessToken, this.socketSink);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         ResultKt.throwOnFailure(result);
         // A socket from an attempt that close or forceReconnect already abandoned is left unused.
         if (this.expectedId == this.connection.sessionId) {
            // connect's guard now sees an established connection and refuses to open another.
            this.connection.connecting = false;
            this.connection.connected = true;
            // Frame shape: {"cmd":0,"data":{"accessToken":…,"devId":…}}.
            JSONObject login = new JSONObject().put("cmd", 0)
                  .put("data", new JSONObject().put("accessToken", this.accessToken).put("devId", this.connection.session.deviceId));
            String text = login.toString();
            this.socketSink.send(text);
            Job pingJob = this.connection.pingJob;
            if (pingJob != null) {
               // Cancels any earlier check so only one runs per manager.
               pingJob.cancel((CancellationException) null);
            }

            this.connection.pingJob = BuildersKt.launch(this.connection.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> new HeartbeatTimeoutCheck(this.expectedId, this.connection).run((Continuation) completion));
         }

         return Unit.INSTANCE;
      } catch (Throwable e) {
         // JSONObject.put declares the checked JSONException. rethrow passes any failure on to the
         // coroutine unchanged, without wrapping it.
         throw rethrow(e);
      }
   }

   // Rethrows checked exceptions (such as JSONException) without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
