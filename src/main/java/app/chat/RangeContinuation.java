package app.chat;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame for loadConversationWindow. It saves the window bounds, a counter and a string across the
 * suspension.
 */
public final class RangeContinuation extends ContinuationImpl {
    public ChatService L$0;
    public String L$1;
    public int I$0;
    public long J$0;
    public Object result;
    public int label;
    public final ChatService this$0;

    public RangeContinuation(ChatService chatService, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = chatService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume; the zero arguments below are placeholders for the saved
        // bounds.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.markReadUpTo(0, 0L, 0L, this);
    }
}
