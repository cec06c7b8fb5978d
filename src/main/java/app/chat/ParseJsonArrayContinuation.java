package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for processGroupOperation. Only the result and the resume label are kept.
 */
public final class ParseJsonArrayContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ChatService this$0;

    public ParseJsonArrayContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume; the placeholder zero arguments passed below are ignored.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.markReadUpTo(0, 0L, 0L, this);
    }
}
