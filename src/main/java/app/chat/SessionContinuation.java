/*
 * Holds suspended state for ChatService.loadWithCache, and resuming records the delivered value in
 * result and re-enters loadWithCache with this object as its continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONObject;

public final class SessionContinuation extends ContinuationImpl {
    public ChatService L$0;
    public String L$1;
    public JSONObject L$2;
    public long[] L$3;
    public int I$0;
    public int I$1;
    /**
     * Replaced on every resume by the value passed to invokeSuspend.
     */
    public Object result;
    public int label;
    public final ChatService service;

    public SessionContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 is set, so label 1 becomes -2147483647 and keeps low bits 1.
        this.label |= Integer.MIN_VALUE;
        return this.service.loadWithCache(null, null, this);
    }
}
