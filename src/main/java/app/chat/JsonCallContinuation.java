/*
 * Resumes ChatService.updateSelf by storing the incoming value in result and calling updateSelf
 * again with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONObject;

public final class JsonCallContinuation extends ContinuationImpl {
    public ChatService L$0;
    public JSONObject L$1;
    public Object result;
    public int label;
    public final ChatService service;

    public JsonCallContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31 and keeps the other bits, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.updateSelf(null, this);
    }
}
