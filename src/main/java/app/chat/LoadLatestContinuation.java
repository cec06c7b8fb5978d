/*
 * Suspension frame for ChatService.getGroupInfo that saves the delivered value to result and
 * re-enters getGroupInfo with itself as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadLatestContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public LoadLatestContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR sets only the sign bit, so label 0 reads -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.service.getGroupInfo(0L, this);
    }
}
