/*
 * Forwards every call unchanged to an OkHttp data source created with the repository. The one
 * exception is login: if the account name or password is null or empty, it logs a warning and logs
 * in with fixed credentials instead. The callback may then get a success or a wrong-password
 * reply.
 */
package com.xh.assist.data.source

import android.text.TextUtils
import com.xh.xhcore.common.util.XHLog
import com.zaze.utils.ZCallback

class NetStatusRepository : NetStatusDataSource {
    private val dataSource: NetStatusDataSource = NetStatusOkHttpDataSource()

    override fun login(accountName: String?, password: String?, callback: ZCallback<String?>) {
        XHLog.i("[assist]", "登录")
        // TextUtils.isEmpty treats null and "" alike, so either missing value triggers the
        // fallback.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password)) {
            XHLog.w("[assist]", "没有默认账号密码, 使用默认账号登录, 若正常则可能登录成功，也可能返回密码错误！！")
            dataSource.login("ACCOUNT_PLACEHOLDER", "PASSWORD_PLACEHOLDER", callback)
        } else {
            dataSource.login(accountName, password, callback)
        }
    }

    override fun checkServers(url: String, callback: ZCallback<String?>) {
        dataSource.checkServers(url, callback)
    }

    override fun checkServersSync(url: String, callback: ZCallback<String?>) {
        dataSource.checkServersSync(url, callback)
    }

    override fun checkMicroService(serviceType: String, callback: ZCallback<String?>) {
        dataSource.checkMicroService(serviceType, callback)
    }

}
