/*
 * Checks whether the smart-class service is up for one class by asking that class's server-list
 * endpoint about this service's type. The result always goes back through the callback as a status
 * built by setServiceStatus. A missing address or a failed request reports down with a message. A
 * successful reply reports up only when a listed entry of the configured type is marked up.
 */
package com.zalnerex.basket;

import android.text.TextUtils;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zalnerex.service.BaseService;
import com.zalnerex.service.ServiceCallback;
import com.zalnerex.service.ServiceConfig;
import com.zalnerex.service.utils.ServiceJsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartClassService extends BaseService {

    public SmartClassService(ServiceConfig serviceConfig) {
        super(serviceConfig);
    }

    @Override
    protected void checkStatus(int classId, final ServiceCallback.ServerCheck callBack) throws Exception {
        Map<String, String> params = new HashMap<>();

        params.put("serverType", getServiceType());

        // TextUtils.isEmpty treats both null and "" as missing, so the check ends without sending
        // a request.
        String url = getMicroUrl(classId, "/api/v1/server/list");
        if (TextUtils.isEmpty(url)) {
            callBack.onFinish(setServiceStatus(classId, false, "未获取到可用的课堂业务服务地址"));
            return;
        }

        get(url).setQueryParams(params).setCallback(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void failed(int code, String value) {
                // The message combines the server's text and its code; for example, value
                // "timeout" with code 504 gives "timeout(504)".
                callBack.onFinish(setServiceStatus(classId, false, String.format("%s(%s)", value, code)));
            }

            @Override
            public void success(String value) {
                SmartClassResponse response = ServiceJsonUtil.parseJson(value, SmartClassResponse.class);
                boolean isUp = false;
                if (response != null) {
                    List<SmartClassResponse.ServerStatusDTO> statusList = response.getData().getServerList();
                    if (statusList != null && !statusList.isEmpty()) {
                        // Type matching ignores case. When several entries match, the last one
                        // decides, and no match leaves isUp false.
                        for (SmartClassResponse.ServerStatusDTO dto : statusList) {
                            if (getServiceConfig().getServiceType().equalsIgnoreCase(dto.getServerType())) {
                                isUp = dto.isUp();
                            }
                        }
                    }
                }
                // The raw response body becomes the status message, whether the result is up or
                // down.
                callBack.onFinish(setServiceStatus(classId, isUp, value));
            }
        }).request();
    }
}
