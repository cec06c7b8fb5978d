/*
 * Coroutine body that imports the content at a Uri by copying it into a temp file through
 * MainActivity.copyUriToTempFile with the stored name. The coroutine completes with whatever that
 * copy returns.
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

public final class UriImportTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri uri;
    public final String name;
    public final MainActivity activity;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each call makes a new instance tied to the supplied continuation and drops the scope
        // value, reusing only activity, uri and name.
        return new UriImportTask(this.activity, this.uri, this.name, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope is cast to CoroutineScope and the continuation to Continuation before the body
        // is started with Unit as its first resume value.
        return ((UriImportTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows an exception passed in as the resume result, so a failed resumption never
        // reaches the copy.
        ResultKt.throwOnFailure(result);
        Uri uri = this.uri;
        Intrinsics.checkNotNullExpressionValue(uri, "$u");
        return MainActivity.copyUriToTempFile(this.activity, uri, this.name);
    }

    public UriImportTask(MainActivity mainActivity, Uri uri, String name, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.uri = uri;
        this.name = name;
    }
}
