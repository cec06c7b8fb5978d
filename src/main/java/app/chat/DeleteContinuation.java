/*
 * Continuation for ChatService.saveMessage where invokeSuspend records the delivered value in
 * result and calls saveMessage again with this object as the continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Object L$1;
    public Object result;
    public int label;
    public final ChatService service;

    public DeleteContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit while keeping label's low bits, so 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.saveMessage(null, false, this);
    }
}
