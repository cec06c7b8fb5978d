/*
 * Resumes ChatService.syncOffline by saving the delivered value to result and calling syncOffline
 * again with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public SyncContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Turns on the sign bit only, so label 0 becomes -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.service.syncOffline(this);
    }
}
