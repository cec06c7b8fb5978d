/*
 * Holds suspended state for ChatService.conversationsToJson, and resuming saves the delivered
 * value in result and calls conversationsToJson again, passing this object.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONArray;

public final class JsonArrayContinuation extends ContinuationImpl {
    public ChatService L$0;
    public JSONArray L$1;
    public Object result;
    public int label;
    public final ChatService service;

    public JsonArrayContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Adds the sign bit while preserving the low bits, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.service.conversationsToJson(this);
    }
}
