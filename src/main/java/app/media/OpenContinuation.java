/*
 * Saved state for a suspended MediaApi.uploadRechargeProof call; on resume it stores the result,
 * sets the sign bit of label as a resume flag, and re-enters that method with itself as
 * continuation.
 */
package app.media;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OpenContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MediaApi owner;

    public OpenContinuation(MediaApi mediaApi, ContinuationImpl continuation) {
        super(continuation);
        this.owner = mediaApi;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.uploadRechargeProof(null, null, null, null, this);
    }
}
