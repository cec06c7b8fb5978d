/*
 * Resumption frame for ChatService.getFriendInfo that records the delivered value in result and
 * then re-enters getFriendInfo with itself as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClearContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public ClearContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31 without touching the rest, so label 0 becomes -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.service.getFriendInfo(0L, this);
    }
}
