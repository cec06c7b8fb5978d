/*
 * Continuation for ChatService.markReadUpTo, where each resume stores the delivered value in
 * result and re-enters markReadUpTo with this object as its continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RangeContinuation extends ContinuationImpl {
    public ChatService L$0;
    public String L$1;
    public int I$0;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public RangeContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        // Set once and final, so every resume reaches the same ChatService.
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the rest, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.markReadUpTo(0, 0L, 0L, this);
    }
}
