/*
 * Handles one received text frame for socket session expectedId. It returns at once if sessionId
 * has moved on or the text is not a JSON object. The "cmd" field routes the frame: 0 acknowledges
 * login and swaps pingJob for a timeoutJob running HeartbeatSender, 1 only refreshes
 * lastMessageTime, and 2 or more goes to the manager's callback with "data" as text. Frames
 * without a numeric cmd read as -1 and are dropped.
 */
package app.media;

import app.im.tasks.MessageCallback;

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

public final class IncomingMessageHandler extends SuspendLambda implements Function2<Object, Object, Object> {
   public final int expectedId;
   public final ConnectionManager connection;
   public final String payload;

   public IncomingMessageHandler(Continuation completion, int expectedId, ConnectionManager connection, String payload) {
      super(2, completion);
      this.expectedId = expectedId;
      this.connection = connection;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // The body never suspends, so invoke builds a fresh instance for the given completion and
      // runs it to the end synchronously.
      IncomingMessageHandler handler = (IncomingMessageHandler) this.create((CoroutineScope) scope, (Continuation) completion);
      Object unit = Unit.INSTANCE;
      handler.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new IncomingMessageHandler(completion, this.expectedId, this.connection, this.payload);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      // Frames from a socket replaced by close, forceReconnect or a later connect are ignored.
      if (this.expectedId == this.connection.sessionId) {
         JSONObject message;
         try {
            message = new JSONObject(this.payload);
         } catch (Exception e) {
            return Unit.INSTANCE;
         }

         switch (message.optInt("cmd", -1)) {
            case 0:
               Job pingJob = this.connection.pingJob;
               if (pingJob != null) {
                  // Stops the job LoginSender started, now that the login reply has arrived.
                  pingJob.cancel((CancellationException) null);
               }

               this.connection.pingJob = null;
               // With closing set, scheduleReconnect stops counting failures toward a seed switch.
               this.connection.closing = true;
               this.connection.failedAttempts = 0;
               this.connection.lastMessageTime = System.currentTimeMillis();
               Job timeoutJob = this.connection.timeoutJob;
               if (timeoutJob != null) {
                  timeoutJob.cancel((CancellationException) null);
               }

               // The earlier timeoutJob was cancelled just above, so only one HeartbeatSender
               // runs.
               this.connection.timeoutJob = BuildersKt.launch(this.connection.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> new HeartbeatSender(this.connection).run(scope, (Continuation) completion));
               this.connection.listener.invoke("online");
               break;
            case 1:
               this.connection.lastMessageTime = System.currentTimeMillis();
               break;
            default:
               int command = message.optInt("cmd", -1);
               // Negative values, including the -1 default, fall through here and are ignored.
               if (command >= 2) {
                  MessageCallback callback = this.connection.callback;
                  Integer boxedCommand = command;
                  Object data = message.opt("data");
                  String text;
                  // Absent data becomes the text "null"; an explicit JSON null also prints as
                  // "null".
                  if (data == null || (text = data.toString()) == null) {
                     text = "null";
                  }

                  callback.invoke(boxedCommand, text);
               }
         }
      }

      return Unit.INSTANCE;
   }
}
