/*
 * Hands a connection loss to ConnectionManager.scheduleReconnect, but only if sessionId still
 * equals the id the task was created with. This keeps a failure reported by a socket that close,
 * forceReconnect or a newer connect already replaced from tearing down the current session. The
 * body never suspends, so invoke runs a fresh instance to completion on the spot.
 */
package app.media;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReconnectCheck extends SuspendLambda implements Function2<Object, Object, Object> {
   public final int expectedId;
   public final ConnectionManager connection;

   public ReconnectCheck(int expectedId, ConnectionManager connection, Continuation completion) {
      super(2, completion);
      this.expectedId = expectedId;
      this.connection = connection;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ReconnectCheck task = (ReconnectCheck) this.create((CoroutineScope) scope, (Continuation) completion);
      Object unit = Unit.INSTANCE;
      task.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ReconnectCheck(this.expectedId, this.connection, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      ConnectionManager connection = this.connection;
      int sessionId = connection.sessionId;
      if (this.expectedId == sessionId) {
         // Marks the manager offline, stops its ping and timeout jobs and, when a token is
         // present, schedules a delayed retry.
         ConnectionManager.scheduleReconnect(connection);
      }

      return Unit.INSTANCE;
   }
}
