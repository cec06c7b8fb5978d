package app.media;

/**
 * Continuation frame for StateMachine.connect; saved keeps a value across the suspension point.
 */
public final class ConnectContinuation extends N.c_2 {
    public Object saved;
    public Object result;
    public int label;
    public final StateMachine owner;

    public ConnectContinuation(StateMachine stateMachine, N.c_2 continuation) {
        super(continuation);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags resumption; the null arguments are not used when connect resumes from
        // its frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.connect(null, null, this);
    }
}
