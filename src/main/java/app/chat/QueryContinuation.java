/*
 * Suspension frame for ChatService.uploadImage that keeps the delivered value in result and calls
 * uploadImage again, passing this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Object result;
    public int label;
    public final ChatService service;

    public QueryContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Adds bit 31 only, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.uploadImage(null, null, null, this);
    }
}
