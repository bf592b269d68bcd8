/*
 * Pings a configured host four times with the system ping command and reports the output on a
 * network-diagnosis node. createTask first resolves placeholder hosts: the current gateway, or the
 * ${host} or ${ip} value from the parent's parameters. It also appends an optional desc to the
 * node name. The returned TaskEntity then checks the host's characters, runs the command and marks
 * the node SUCCESS or ERROR with the collected output.
 */
package com.xh.assist.bean;

import android.text.TextUtils;

import com.xh.assist.netcheck.NetCheckChild;
import com.xh.common.base.XhApplication;
import com.zaze.utils.ZCommand;
import com.zaze.utils.ZNetUtil;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;

public class PingTask extends AbstractTask {

    /**
     * Host参数可以存在
     * ${gateway} 代表网关
     * ${host}    使用参数中的host
     * ${ip}      使用参数中的ip
     */
    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public TaskEntity createTask(int parentId, final HashMap<String, Object> param) {
        // ${gateway} 替换为当前网关
        if ("${gateway}".equals(host)) {
            // The gateway is looked up when the task is created, not when it runs, and the result
            // replaces the field.
            host = ZNetUtil.getGateway(XhApplication.mContext);
        }
        String taskName = appendParentTaskName(param);
        if (param != null) {
            // 使用参数中的host
            if ("${host}".equals(host)) {
                host = (String) param.get("${host}");
            }
            if ("${ip}".equals(host)) {
                host = (String) param.get("${ip}");
            }
            // 附加描述
            Object desc = param.get("desc");
            // desc must be a String or null, because the cast runs before the emptiness check.
            if (!TextUtils.isEmpty((String) desc)) {
                taskName += desc;
            }
        }
        final String finalName = taskName;
        final NetCheckChild netCheckChild = buildNetCheckChild(parentId,
                taskName, taskName, CheckStatus.LOADING);
        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                // 只允许主机名或 IP 中的字符，防止命令注入
                if (host == null || !host.matches("[A-Za-z0-9._:-]+")) {
                    // A null host, such as a placeholder whose parameter was missing, also ends
                    // here, and the node fails without running ping.
                    netCheckChild.setDescription("测试" + finalName + "失败");
                    netCheckChild.setDetail(finalName + "\n");
                    netCheckChild.setStatus(CheckStatus.ERROR);
                    updateTask(netCheckChild);
                    return;
                }
                // ping -c 4 sends four echo requests. Success or failure is then judged by
                // ZCommand from the command result.
                ZCommand.CommandResult result = ZCommand.execCmdForRes("ping -c 4 " + host);
                boolean isSuccess = ZCommand.isSuccess(result);
                StringBuilder detailBuilder = new StringBuilder();
                detailBuilder.append(finalName).append("\n");
                for (String item : result.successList) {
                    detailBuilder.append(item).append("\n");
                }
                detailBuilder.append(result.errorMsg);
                // On failure the short description omits the output, but the detail still carries
                // every output line and the error text.
                String description = isSuccess ? detailBuilder.toString() : "测试" + finalName + "失败";
                netCheckChild.setDescription(description);
                netCheckChild.setDetail(detailBuilder.toString());
                netCheckChild.setStatus(isSuccess ? CheckStatus.SUCCESS : CheckStatus.ERROR);
                updateTask(netCheckChild);
            }
        };
    }
}
