/*
 * Implements the data source over OkHttp: each method builds a Request and passes it, with the
 * caller's callback, to RequestHelper to run. login posts a JSON body holding the account name,
 * the uppercased MD5 of the password and device and network fields. The other methods issue GET
 * requests, and only checkServersSync goes through the synchronous helper.
 */
package com.xh.assist.data.source

import com.xh.common.base.XhApplication
import com.xh.common.net.RequestHelper
import com.xh.common.util.SessionData
import com.zaze.utils.ZCallback
import com.zaze.utils.ZEncryptionUtil
import com.zaze.utils.ZNetUtil
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class NetStatusOkHttpDataSource : NetStatusDataSource {
    /**
     * Content type of the login body; OkHttp's MediaType.parse yields null for a string it cannot
     * parse.
     */
    val JSON = MediaType.parse("application/json; charset=UTF-8")
    override fun login(accountName: String?, password: String?, callback: ZCallback<String?>) {
        val obj = JSONObject()
        try {
            obj.put("userName", accountName)
            var pwd = ZEncryptionUtil.getMD5(password)
            pwd = pwd.uppercase()
            obj.put("password", pwd)
            obj.put("deviceId", SessionData.getDeviceId() + "")
            obj.put("ap", ZNetUtil.getNetwork(XhApplication.mContext))
            obj.put("mac", ZNetUtil.getWLANMacAddress())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val url = SessionData.getHttpUrl() + "/api/v1/platform/login"
        val body = RequestBody.create(JSON, obj.toString())
        RequestHelper.requestWithOkHttp(Request.Builder().url(url).post(body).build(), callback)
    }

    override fun checkServers(url: String, callback: ZCallback<String?>) {
        RequestHelper.requestWithOkHttp(Request.Builder().url(url).get().build(), callback)
    }

    override fun checkServersSync(url: String, callback: ZCallback<String?>) {
        RequestHelper.requestWithOkHttpSync(Request.Builder().url(url).get().build(), callback)
    }

    override fun checkMicroService(serviceType: String, callback: ZCallback<String?>) {
        // serviceType is appended as the types query value without URL encoding.
        val url = SessionData.getMicroServerUrl() + "?types=" + serviceType
        RequestHelper.requestWithOkHttp(Request.Builder().url(url).get().build(), callback)
    }
}
