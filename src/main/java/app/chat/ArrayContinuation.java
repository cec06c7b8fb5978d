/*
 * Holds the suspended state of ChatService.loadMessagesPage, and when resumed, invokeSuspend
 * stores the delivered value in result and calls loadMessagesPage again with this object as its
 * continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONArray;

public final class ArrayContinuation extends ContinuationImpl {
    public ChatService L$0;
    public JSONArray L$1;
    public Object result;
    public int label;
    public final ChatService service;

    public ArrayContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in Integer.MIN_VALUE sets only bit 31 and keeps the low bits, so label 1 becomes
        // -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.loadMessagesPage(null, 0, 0, this);
    }
}
