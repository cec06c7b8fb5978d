/*
 * Coroutine body that asks a ConnectionManager to schedule a reconnect, but only while the
 * manager's sessionId still matches the generation captured when the coroutine was built; one left
 * over from an older session finishes with no effect.
 */
package app.media;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int generation;
    public final ConnectionManager manager;

    public UpdateCoroutine(int generation, ConnectionManager connectionManager, Continuation continuation) {
        super(2, continuation);
        this.generation = generation;
        this.manager = connectionManager;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh copy bound to the completion and runs its body at once, returning Unit
        // whatever the body does.
        UpdateCoroutine coroutine = (UpdateCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Object unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UpdateCoroutine(this.generation, this.manager, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if resumed with a failure, before the manager is touched.
        ResultKt.throwOnFailure(result);
        ConnectionManager connectionManager = this.manager;
        // act only if the manager is still on the generation captured at launch
        if (this.generation == connectionManager.sessionId) {
            ConnectionManager.scheduleReconnect(connectionManager);
        }
        return Unit.INSTANCE;
    }
}
