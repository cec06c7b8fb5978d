/*
 * Saved state for a suspended StateMachine.stop call; resuming stores the result, sets the sign
 * bit of label as a resume flag and re-enters stop with itself.
 */
package app.media;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StopContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final StateMachine owner;

    public StopContinuation(StateMachine stateMachine, ContinuationImpl continuation) {
        super(continuation);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.stop(this);
    }
}
