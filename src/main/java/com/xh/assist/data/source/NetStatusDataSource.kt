/*
 * Contract for login and server checks, where each method reports a String result through a
 * ZCallback instead of returning it.
 */
package com.xh.assist.data.source

import com.zaze.utils.ZCallback

interface NetStatusDataSource {
    fun login(accountName: String?, password: String?, callback: ZCallback<String?>)
    fun checkServers(url: String, callback: ZCallback<String?>)
    fun checkServersSync(url: String, callback: ZCallback<String?>)
    fun checkMicroService(serviceType: String, callback: ZCallback<String?>)
}
