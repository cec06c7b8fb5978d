/*
 * Continuation for ChatService.getFriendInfo whose invokeSuspend keeps the delivered value in
 * result and re-enters getFriendInfo with this object as its continuation.
 */
package app.chat;

import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IteratorContinuation extends ContinuationImpl {
    public ChatService L$0;
    public Iterator L$1;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService service;

    public IteratorContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        // The service is final and set once here, so every resume goes to the same ChatService.
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 is set, so label 3 becomes -2147483645.
        this.label |= Integer.MIN_VALUE;
        return this.service.getFriendInfo(0L, this);
    }
}
