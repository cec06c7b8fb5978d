/*
 * Continuation for ChatService.markReadUpTo whose invokeSuspend stores the incoming value in
 * result and calls markReadUpTo again with itself.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ParseJsonContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService service;

    public ParseJsonContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31 and preserves the rest, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.markReadUpTo(0, 0L, 0L, this);
    }
}
