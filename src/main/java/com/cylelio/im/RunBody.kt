package com.cylelio.im

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a coroutine body kept as a compiled Java class (a SuspendLambda taking the scope and the
 * continuation, such as SaveImageLambda or UriCopyTask) in this scope, and returns its value.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> CoroutineScope.runBody(body: Function2<CoroutineScope, Continuation<T>, Any?>): T =
    suspendCoroutineUninterceptedOrReturn { cont -> body.invoke(this, cont) as T }
