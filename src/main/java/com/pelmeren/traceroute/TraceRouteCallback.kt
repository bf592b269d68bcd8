package com.pelmeren.traceroute

/**
 * Told of each hop of a trace and of its end.
 */
interface TraceRouteCallback {
    fun onSuccess(traceRouteResult: TraceRouteResult)

    /** One hop, as a line ending in "\n". */
    fun onUpdate(text: String)

    fun onFailed(code: Int, reason: String)
}
