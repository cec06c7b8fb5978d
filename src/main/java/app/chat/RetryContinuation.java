/*
 * Continuation for ChatService.loadHistoryPage whose invokeSuspend records the delivered value in
 * result and re-enters loadHistoryPage, passing this object as the continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public ChatService L$0;
    public String L$1;
    public int I$0;
    public long J$0;
    public long J$1;
    /**
     * Replaced on each resume by the value handed to invokeSuspend, so only the most recent one
     * remains.
     */
    public Object result;
    public int label;
    public final ChatService service;

    public RetryContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit changes, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.loadHistoryPage(0, 0L, 0L, this);
    }
}
