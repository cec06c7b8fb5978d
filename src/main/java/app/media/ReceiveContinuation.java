package app.media;

/**
 * Continuation frame for StateMachine.receive, holding the resumed result and the resume label.
 */
public final class ReceiveContinuation extends N.c_2 {
    public Object result;
    public int label;
    public final StateMachine owner;

    public ReceiveContinuation(StateMachine stateMachine, N.c_2 continuation) {
        super(continuation);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags resumption, so receive restores its state from this frame instead of
        // the null arguments.
        this.label |= Integer.MIN_VALUE;
        return this.owner.receive(null, null, null, null, this);
    }
}
