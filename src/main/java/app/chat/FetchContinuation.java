/*
 * Suspension frame for ChatService.createGroup, and resuming it saves the delivered value to
 * result and re-enters createGroup with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Object result;
    public int label;
    public final ChatService service;

    public FetchContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR affects only bit 31, so label 1 reads -2147483647 afterwards.
        this.label |= Integer.MIN_VALUE;
        return this.service.createGroup(null, this);
    }
}
