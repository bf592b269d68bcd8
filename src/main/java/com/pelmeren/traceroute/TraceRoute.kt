package com.pelmeren.traceroute

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * Traces the route to a host with the system's ping: one echo request per TTL from 1 upwards.
 * Each hop is the address that answered ("*" for none); the trace ends when the host itself
 * answers, or fails after [MAX_TTL] hops.
 */
object TraceRoute {
    private const val MAX_TTL = 30
    const val CODE_ERROR = -1
    const val CODE_NOT_REACHED = -2

    private val FROM = Regex("[Ff]rom\\s+(\\S+?)(?:\\s+\\((\\S+?)\\))?:?\\s")
    private val TIME = Regex("time[=<]\\s*([\\d.]+)\\s*ms")

    var callback: TraceRouteCallback? = null

    /** The lines of the current or last trace. */
    private val result = StringBuffer()

    fun clearResult() {
        result.setLength(0)
    }

    /**
     * Traces on the caller's thread when async is false, on a new thread otherwise. The callback
     * set at the start gets every report of this trace.
     */
    fun traceRoute(host: String?, async: Boolean) {
        val callback = callback
        if (async) {
            Thread({ trace(host, callback) }, "TraceRoute").start()
        } else {
            trace(host, callback)
        }
    }

    private fun trace(host: String?, callback: TraceRouteCallback?) {
        if (host.isNullOrBlank()) {
            callback?.onFailed(CODE_ERROR, "host is empty")
            return
        }
        val address = try {
            val all = InetAddress.getAllByName(host.trim())
            all.firstOrNull { it is Inet4Address } ?: all.first()
        } catch (e: Exception) {
            callback?.onFailed(CODE_ERROR, "unknown host $host: ${e.message}")
            return
        }
        val ip = address.hostAddress ?: ""
        for (ttl in 1..MAX_TTL) {
            val hop = try {
                ping(address, ttl)
            } catch (e: Exception) {
                callback?.onFailed(CODE_ERROR, "ping failed: $e")
                return
            }
            val line = if (hop.address == null) {
                String.format("%2d  *\n", ttl)
            } else {
                String.format("%2d  %s%s\n", ttl, hop.address, hop.time?.let { "  $it ms" } ?: "")
            }
            result.append(line)
            callback?.onUpdate(line)
            if (hop.address == ip) {
                callback?.onSuccess(TraceRouteResult(0, result.toString()))
                return
            }
        }
        callback?.onFailed(CODE_NOT_REACHED, "$host ($ip) not reached within $MAX_TTL hops")
    }

    private class Hop(val address: String?, val time: String?)

    /**
     * One echo request with the given TTL. The hop is the address in the "from" of the answer,
     * the router that dropped it or the host itself; none when nothing answered in a second.
     * Throws when ping itself fails (exit code 2 or more with no answer), e.g. not permitted.
     */
    private fun ping(address: InetAddress, ttl: Int): Hop {
        val command = if (address is Inet6Address) "ping6" else "ping"
        val process = ProcessBuilder(command, "-c", "1", "-W", "1", "-t", ttl.toString(), address.hostAddress)
            .redirectErrorStream(true)
            .start()
        try {
            val output = process.inputStream.bufferedReader().use { it.readText() }
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                return Hop(null, null)
            }
            val match = FROM.find(output)
            if (match == null) {
                if (process.exitValue() >= 2) {
                    throw IllegalStateException(output.trim().ifEmpty { "$command exit ${process.exitValue()}" })
                }
                return Hop(null, null)
            }
            val hopAddress = match.groupValues[2].ifEmpty { match.groupValues[1] }
            return Hop(hopAddress, TIME.find(output)?.groupValues?.get(1))
        } finally {
            process.destroy()
        }
    }
}
