/*
 * Runs a traceroute to a configured host as a deferred task and reports the outcome into a
 * NetCheckChild. createTask resolves the host, creates the child in LOADING state and returns a
 * TaskEntity. Only when that entity executes is the shared TraceRoute singleton reset, given a
 * fresh callback and started. The callback then collects output lines and publishes SUCCESS or
 * ERROR through updateTask.
 */
package com.xh.assist.bean;

import com.pelmeren.traceroute.TraceRoute;
import com.pelmeren.traceroute.TraceRouteCallback;
import com.pelmeren.traceroute.TraceRouteResult;
import com.xh.assist.constant.Constant;
import com.xh.assist.netcheck.NetCheckChild;
import com.zaze.utils.task.TaskEntity;

import java.util.HashMap;

public class TraceRouteTask extends AbstractTask {

    private String host;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public TaskEntity createTask(final int parentId, final HashMap<String, Object> params) {

        // The host is replaced from params only when it is exactly the ${host} placeholder;
        // because the field itself is overwritten, later calls on the same object keep the
        // substituted value.
        if (params != null) {
            if (Constant.TAG_HOST.equals(host)) {
                host = (String) params.get(Constant.TAG_HOST);
            }

        }

        final String url = getHost();
        final String taskName = getName();
        final NetCheckChild checkChild = buildNetCheckChild(parentId, taskName, taskName, CheckStatus.LOADING);


        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity entity) {
                // TraceRoute is a shared singleton, so its previous result is cleared and the
                // callback replaced before starting, so that output goes to this run's buffer.
                TraceRoute.INSTANCE.clearResult();
                TraceRoute.INSTANCE.setCallback(new TraceRouteCallback() {
                    StringBuffer stringBuffer = new StringBuffer("TraceRoute: " + taskName + " 开始\n");

                    @Override
                    public void onSuccess(TraceRouteResult traceRouteResult) {
                        stringBuffer.append("\nTraceRoute: " + taskName + " 结束");
                        checkChild.setDescription(taskName);
                        checkChild.setDetail(stringBuffer.toString());
                        checkChild.setStatus(CheckStatus.SUCCESS);
                        updateTask(checkChild);
                    }

                    @Override
                    public void onUpdate(String line) {
                        stringBuffer.append(line);
                    }

                    @Override
                    public void onFailed(int code, String reason) {
                        stringBuffer.append("\nTraceRoute: " + taskName + " 失败\n");
                        stringBuffer.append("code:" + code + "  reason:" + reason);
                        checkChild.setDescription(taskName + " 失败");
                        checkChild.setDetail(stringBuffer.toString());
                        checkChild.setStatus(CheckStatus.ERROR);
                        updateTask(checkChild);
                    }
                });
                TraceRoute.INSTANCE.traceRoute(url, false);
            }
        };
    }
}
