/*
 * Resumption frame for ChatService.markReadUpTo that saves the delivered value to result and
 * re-enters markReadUpTo with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ParseJsonArrayContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public ParseJsonArrayContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.markReadUpTo(0, 0L, 0L, this);
    }
}
