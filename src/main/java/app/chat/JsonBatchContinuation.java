/*
 * Continuation for ChatService.loadHistoryPage, where each resume through invokeSuspend records
 * the delivered value in result and re-enters loadHistoryPage with this object as continuation.
 */
package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonBatchContinuation extends ContinuationImpl {
    public ChatService L$0;
    public String L$1;
    public JSONObject L$2;
    public JSONArray L$3;
    public long J$0;
    public long J$1;
    public int I$0;
    public int I$1;
    public int I$2;
    /**
     * Overwritten on every resume with the value passed to invokeSuspend, so only the latest one
     * is kept.
     */
    public Object result;
    public int label;
    public final ChatService service;

    public JsonBatchContinuation(ChatService service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only bit 31 changes, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.service.loadHistoryPage(0, 0L, 0L, this);
    }
}
