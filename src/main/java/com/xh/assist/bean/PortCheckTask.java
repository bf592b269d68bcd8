/*
 * Tests whether a TCP connection can be opened to a host and port, and reports the outcome and the
 * time taken on a network-diagnosis node. createTask replaces the ${host}, ${ip} and ${port}
 * placeholders with values from the parent's parameters, then builds the node. The returned
 * TaskEntity attempts the connection in onExecute with a 15 second timeout. It then sets the node
 * to SUCCESS or ERROR and closes the socket.
 */
package com.xh.assist.bean;

import android.text.TextUtils;
import android.util.Log;

import com.xh.assist.constant.Constant;
import com.xh.assist.netcheck.NetCheckChild;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.task.TaskEntity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

public class PortCheckTask extends AbstractTask {
    private static final String TAG = "PortCheckTask";

    /** 服务ip
     * 例如：${host}   ${ip}   203.0.113.23 */
    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * 端口
     */
    private String port;

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public TaskEntity createTask(int parentId, final HashMap<String, Object> param) {
        // Without parameters, placeholder values stay as literal text and are used as given.
        if (param != null) {
            if ("${host}".equals(host)) {
                host = (String) param.get("${host}");
            }
            if ("${ip}".equals(host)) {
                host = (String) param.get("${ip}");
            }
            if ("${port}".equals(port)) {
                port = (String) param.get("${port}");
            }
        }
        String taskName=appendParentTaskName(param);
        Log.d(TAG, "host:" + host + " port:" + port);
        final NetCheckChild netCheckChild = buildNetCheckChild(parentId, taskName, taskName, CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                Socket socket = new Socket();
                long startTime = System.currentTimeMillis();
                int status = CheckStatus.SUCCESS;
                try {
                    int portValue = 0;
                    try {
                        // A null or empty port falls back to Constant.getDefaultPort(null).
                        if (TextUtils.isEmpty(port)) {
                            portValue = Constant.getDefaultPort(null);
                        } else {
                            portValue = Integer.parseInt(port);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The connect blocks for up to 15 seconds. Any failure, including an unknown
                    // host or an out-of-range port, is caught below and marks the node ERROR.
                    socket.connect(new InetSocketAddress(host, portValue), 1000 * 15);
                    // 耗时
                    long second = System.currentTimeMillis() - startTime;
                    String cost = String.format("耗时：%s毫秒", second);
                    String desc = ZStringUtil.format("%s 检测成功\n", taskName);
                    String detail = ZStringUtil.format("%s%s:%s\n%s", desc, host, port, cost);
                    netCheckChild.setDescription(desc);
                    netCheckChild.setDetail(detail);
                } catch (Exception e) {
                    status = CheckStatus.ERROR;
                    String desc = ZStringUtil.format("%s 检测失败\n", taskName);
                    String detail = ZStringUtil.format("%s%s:%s\n%s", desc, host, port, e.getMessage());
                    netCheckChild.setDescription(desc);
                    netCheckChild.setDetail(detail);
                    e.printStackTrace();
                } finally {
                    // finally runs on both paths, so the node is updated before the socket is
                    // closed, whether or not the connect succeeded.
                    netCheckChild.setStatus(status);
                    updateTask(netCheckChild);
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }


}
