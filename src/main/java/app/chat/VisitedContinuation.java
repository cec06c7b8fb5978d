/*
 * Continuation for ChatService.syncOffline whose invokeSuspend stores the delivered value in
 * result and re-enters syncOffline with this object as continuation.
 */
package app.chat;

import java.util.HashSet;
import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VisitedContinuation extends ContinuationImpl {
    public ChatService L$0;
    public HashSet L$1;
    public Iterator L$2;
    public boolean Z$0;
    public long J$0;
    /**
     * Replaced on each resume by the value handed to invokeSuspend.
     */
    public Object result;
    public int label;
    public final ChatService service;

    public VisitedContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        // Final and set once, so resumption always reaches this ChatService.
        this.service = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 is added, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.syncOffline(this);
    }
}
