/*
 * Coroutine body that copies the content behind a Uri into a temp file by calling
 * MainActivity.copyUriToTempFile with the stored name. The value that call returns becomes the
 * coroutine's result.
 */
package com.cylelio.im;

import android.net.Uri;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Same copy coroutine as UriImportTask.
 */
public final class UriCopyTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri uri;
    public final String name;
    public final MainActivity activity;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Builds a fresh instance bound to the given continuation. The scope argument is not kept,
        // so each run starts from the three captured fields.
        return new UriCopyTask(this.activity, this.uri, this.name, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UriCopyTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure handed in on resumption is rethrown before any work starts.
        ResultKt.throwOnFailure(result);
        Uri uri = this.uri;
        Intrinsics.checkNotNullExpressionValue(uri, "$u");
        // The copy is a plain call with no suspension point here, so it runs on whichever
        // dispatcher the launching code chose.
        return MainActivity.copyUriToTempFile(this.activity, uri, this.name);
    }

    public UriCopyTask(MainActivity mainActivity, Uri uri, String name, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.uri = uri;
        this.name = name;
    }
}
