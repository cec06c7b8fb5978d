package app.media;

/**
 * Continuation frame for StateMachine.stop, holding the resumed result and the resume label.
 */
public final class StopContinuation extends N.c_2 {
    public Object result;
    public int label;
    public final StateMachine owner;

    public StopContinuation(StateMachine stateMachine, N.c_2 continuation) {
        super(continuation);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the call as a resumption rather than a fresh call to stop.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stop(this);
    }
}
