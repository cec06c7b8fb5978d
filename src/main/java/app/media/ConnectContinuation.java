/*
 * Saved state for a suspended StateMachine.connect call; saved carries one value across the
 * suspension, and resuming stores the result, sets the sign bit of label as a resume flag and
 * re-enters connect with itself.
 */
package app.media;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public Object saved;
    public Object result;
    public int label;
    public final StateMachine owner;

    public ConnectContinuation(StateMachine stateMachine, ContinuationImpl continuation) {
        super(continuation);
        this.owner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.connect(null, null, this);
    }
}
