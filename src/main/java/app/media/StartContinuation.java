/*
 * Saved state for a suspended StateMachine.start call; resultHolder keeps a StateMachine across
 * the suspension, and resuming stores the result, sets the sign bit of label and re-enters start
 * with itself.
 */
package app.media;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartContinuation extends ContinuationImpl {
    public StateMachine resultHolder;
    public Object result;
    public int label;
    public final StateMachine at;

    public StartContinuation(StateMachine stateMachine, ContinuationImpl continuation) {
        super(continuation);
        this.at = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.at.start(this);
    }
}
