/*
 * Saved state for a suspended StateMachine.receive call; on resume it stores the result, sets the
 * sign bit of label as a resume flag, and re-enters receive with itself as continuation.
 */
package app.media;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiveContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final StateMachine owner;

    public ReceiveContinuation(StateMachine stateMachine, ContinuationImpl continuation) {
        super(continuation);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.receive(null, null, null, null, this);
    }
}
