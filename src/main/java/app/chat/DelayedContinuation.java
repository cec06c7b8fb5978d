/*
 * Keeps the suspended state of ChatService.deletePrivateChat, and resuming stores the value in
 * result and then re-enters deletePrivateChat with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelayedContinuation extends ContinuationImpl {
    public ChatService L$0;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public DelayedContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit changes, so label 2 turns into -2147483646 with its low bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.service.deletePrivateChat(0L, this);
    }
}
