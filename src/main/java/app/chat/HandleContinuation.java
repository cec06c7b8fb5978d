/*
 * Resumes ChatService.sendMessage by storing the delivered value in result and calling sendMessage
 * again with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HandleContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public HandleContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Turns on bit 31 and keeps the rest, so label 0 becomes -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.service.sendMessage(null, this);
    }
}
