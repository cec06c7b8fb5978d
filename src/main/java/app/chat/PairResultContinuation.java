/*
 * Continuation for ChatService.loadWithCache whose invokeSuspend saves the incoming value to
 * result and re-enters loadWithCache with this object.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PairResultContinuation extends ContinuationImpl {
    public ChatService L$0;
    public String L$1;
    public Object result;
    public int label;
    public final ChatService service;

    public PairResultContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the low bits, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.loadWithCache(null, null, this);
    }
}
