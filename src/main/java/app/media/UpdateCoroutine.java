package app.media;

/**
 * Coroutine that refreshes the connection manager, unless a newer generation started after it was
 * launched.
 */
public final class UpdateCoroutine extends N.h_2 implements U.p_2 {
    public final int generation;
    public final ConnectionManager manager;

    public UpdateCoroutine(int generation, ConnectionManager connectionManager, L.d_2 continuation) {
        super(2, continuation);
        this.generation = generation;
        this.manager = connectionManager;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        UpdateCoroutine coroutine = (UpdateCoroutine) create((d0.s_2) obj, (L.d_2) obj2);
        Object unit = H.i_2.a;
        // The coroutine body runs straight away on the calling thread; it never suspends.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final L.d_2 create(Object obj, L.d_2 completion) {
        return new UpdateCoroutine(this.generation, this.manager, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r0.l_2.y(obj);
        ConnectionManager connectionManager = this.manager;
        // act only if the manager is still on the generation captured at launch
        if (this.generation == connectionManager.sessionId) {
            ConnectionManager.scheduleReconnect(connectionManager);
        }
        return H.i_2.a;
    }
}
