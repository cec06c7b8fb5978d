package com.cylelio.im

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the bridge call on the IO dispatcher, then hands its result back to the activity. */
class NativeBridgeDispatch(
    private val activity: MainActivity,
    private val target: String,
    private val bridge: MainActivity.NativeBridge,
    private val payload: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // withContext runs the work on Dispatchers.IO. The result is posted only after that
        // returns, back in the caller's context.
        val result = withContext(Dispatchers.IO) {
            runBody<String>(SaveImageLambda(bridge, payload, null))
        }
        MainActivity.postResultToWeb(target, activity, result)
    }
}
