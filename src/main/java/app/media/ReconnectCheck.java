package app.media;

/**
 * Scheduled check that reconnects only if the connection is still on the session it was created
 * for.
 */
public final class ReconnectCheck extends N.h_2 implements U.p_2 {
   public final int expectedId;
   public final ConnectionManager connection;

   public ReconnectCheck(int expectedId, ConnectionManager connection, L.d_2 completion) {
      super(2, completion);
      this.expectedId = expectedId;
      this.connection = connection;
   }

   @Override
   public final Object c(Object scope, Object completion) {
      ReconnectCheck task = (ReconnectCheck) this.create((d0.s_2) scope, (L.d_2) completion);
      Object unit = H.i_2.a;
      task.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final L.d_2 create(Object value, L.d_2 completion) {
      return new ReconnectCheck(this.expectedId, this.connection, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r0.l_2.y(result);
      ConnectionManager connection = this.connection;
      int sessionId = connection.sessionId;
      // A changed sessionId means close, forceReconnect or connect ran since; reconnecting then
      // would disturb the newer session.
      if (this.expectedId == sessionId) {
         ConnectionManager.scheduleReconnect(connection);
      }

      return H.i_2.a;
   }
}
