/*
 * Resolves the addresses of one or more microservice types, then runs a set of configured
 * sub-checks against each address. For each entry in serverTypes it reads the cached list from
 * XmConfig. If both that list and defaultHosts are empty, it requests the list over the network,
 * blocks until a callback arrives, and reads again. The entries found, or else the default hosts,
 * become ServerInfo values. createSubTask then builds a task from every foreach JSON for every
 * server, fills in its placeholders and executes it on the same thread, forwarding sub-task
 * reports to this task's updateTask.
 */
package com.xh.assist.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xh.assist.constant.Constant;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.config.XmConfig;
import com.xh.xhcore.common.http.BaseMicroServer;
import com.xh.xhcore.common.http.XHMicroServerV2;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zaze.utils.task.TaskEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MicroServiceCheckTask extends AbstractTask {
    /**
     * Microservice type keys looked up in XmConfig.getAllMicroServer(); when null, no type is
     * checked and the child is still marked SUCCESS.
     */
    private List<String> serverTypes;
    private List<String> defaultHosts = new ArrayList<>();
    /**
     * JSON task definitions passed to TaskReader.readTask; each one is run once per resolved
     * server.
     */
    private List<JsonObject> foreach;

    public List<String> getServerTypes() {
        return serverTypes;
    }

    public void setServerTypes(List<String> serverTypes) {
        this.serverTypes = serverTypes;
    }

    public List<String> getDefaultHosts() {
        return defaultHosts;
    }

    public void setDefaultHosts(List<String> defaultHosts) {
        this.defaultHosts = defaultHosts;
    }

    public List<JsonObject> getForeach() {
        return foreach;
    }

    public void setForeach(List<JsonObject> foreach) {
        this.foreach = foreach;
    }

    @Override
    public TaskEntity createTask(int parentId) {
        String serviceName = getName();

        return new TaskEntity(getTaskId()) {
            @Override
            public void onExecute(TaskEntity taskEntity) {
                // Created inside onExecute, so the child appears only when the task runs; its
                // detail ends up as the log built in serviceDetail.
                NetCheckChild child = buildNetCheckChild(parentId, serviceName, serviceName, CheckStatus.LOADING);
                StringBuilder serviceDetail = new StringBuilder(serviceName);

                List<String> serverTypes = getServerTypes();
                List<ServerInfo> serverInfos = new ArrayList<>();
                for (int i = 0; serverTypes != null && i < serverTypes.size(); i++) {
                    String serviceType = serverTypes.get(i);
                    serviceDetail.append(":").append(serviceType).append("\n");
                    List<BaseMicroServer.MicroServerEntityUnify> microServerEntityUnifyList = checkServiceEnable(serviceType);
                    // 缓存不存在微服务列表且未配置默认地址
                    if ((microServerEntityUnifyList == null || microServerEntityUnifyList.isEmpty()) && (defaultHosts == null || defaultHosts.isEmpty())) {
                        final CountDownLatch countDownLatch = new CountDownLatch(1);
                        serviceDetail.append("本地不存在微服务信息，且默认地址不存在,请求微服务。").append("\n");
                        // 执行网络请求，获取微服务地址
                        Map<String, String> microServerDefaultMap = XHAppConfigProxy.getInstance().getMicroServerDefaultMap();
                        // The shared map from XHAppConfigProxy is emptied and left holding only
                        // this type with an empty value; whatever it held for other types is gone
                        // afterwards.
                        microServerDefaultMap.clear();
                        microServerDefaultMap.put(serviceType, "");
                        XHMicroServerV2.getInstance().getMicroServiceIPListWithRESTFul(new XHRequestCallBack.HttpCallBack<String>() {
                            @Override
                            public void success(String s) {
                                serviceDetail.append("微服务请求成功");
                                countDownLatch.countDown();
                            }

                            @Override
                            public void failed(int i, String s) {
                                serviceDetail.append("微服务请求失败");
                                countDownLatch.countDown();
                            }
                        });
                        try {
                            Log.d("MicroServiceCheckTask", "wait");
                            // await has no timeout, so this thread stays blocked until success or
                            // failed counts down; on interrupt it prints the trace and goes on to
                            // re-read the cache.
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        serviceDetail.append("\n");
                        // Re-read after the request; if it is still empty, the branch below
                        // reports that no default address is configured and adds no server.
                        microServerEntityUnifyList = checkServiceEnable(serviceType);
                    }

                    if (microServerEntityUnifyList == null || microServerEntityUnifyList.isEmpty()) {
                        List<String> hosts = getDefaultHosts();
                        serviceDetail.append("本地不存在微服务信息\n").append("使用默认地址:").append(hosts != null && !hosts.isEmpty() ? Arrays.toString(hosts.toArray()) : "未配置默认地址");
                        // Each host string becomes one ServerInfo; an empty string yields one with
                        // every field null.
                        for (int j = 0; hosts != null && j < hosts.size(); j++) {
                            ServerInfo serviceInfo = convert2ServerInfo(hosts.get(j));
                            serverInfos.add(serviceInfo);
                        }
                    } else {
                        serviceDetail.append("本地微服务信息:");
                        for (BaseMicroServer.MicroServerEntityUnify microServerEntityUnify : microServerEntityUnifyList) {
                            ServerInfo serviceInfo = new ServerInfo();
                            // The protocol enum name is lowercased, e.g. HTTP becomes "http"; NONE
                            // is mapped to http just below.
                            serviceInfo.schema = microServerEntityUnify.getProtocol().name().toLowerCase();
                            if (BaseMicroServer.MicroServerEntityUnify.Protocol.NONE.name().toLowerCase().equals(serviceInfo.schema)) {
                                serviceInfo.schema = BaseMicroServer.MicroServerEntityUnify.Protocol.HTTP.name().toLowerCase();
                            }
                            serviceInfo.host = microServerEntityUnify.getDomainOrIp();
                            serviceInfo.dirLocation = microServerEntityUnify.getDirLocation();
                            int port = microServerEntityUnify.getPort();
                            // A port of 0 is replaced by Constant's default port for the schema.
                            if (port == 0) {
                                port = Constant.getDefaultPort(serviceInfo.schema);
                            }
                            serviceInfo.port = String.valueOf(port);
                            serverInfos.add(serviceInfo);
                        }
                        serviceDetail.append(new Gson().toJson(microServerEntityUnifyList)).append("\n");
                    }
                }
                // 构建子任务
                Log.d("MicroServiceCheckTask", "createSubTask");
                createSubTask(child, serviceDetail, serverInfos, parentId);
            }

        };
    }

    /**
     * Runs one sub-task per server per foreach entry, e.g. 2 servers and 3 definitions give 6,
     * executed in that order; the parent child is marked SUCCESS afterwards whatever the sub-tasks
     * reported.
     */
    private void createSubTask(NetCheckChild child, StringBuilder serviceDetail, List<ServerInfo> serverInfos, int parentId) {
        List<JsonObject> foreach = getForeach();
        for (int i = 0; i < serverInfos.size(); i++) {
            ServerInfo serverInfo = serverInfos.get(i);
            for (int j = 0; foreach != null && j < foreach.size(); j++) {
                // The keys match the placeholders that sub-tasks replace in their url templates;
                // dir is passed without a leading slash, which sub-tasks such as HealthCheckTask
                // add.
                HashMap<String, Object> params = new HashMap<>();
                params.put("${schema}", serverInfo.schema);
                params.put("${host}", serverInfo.host);
                params.put("${dir}", serverInfo.dirLocation);
                params.put("${port}", serverInfo.port);
                params.put("taskName", getName());
                params.put("desc", "\n" + serverInfo.toString() + "\n");
                createSubTask(params, foreach.get(j), parentId);
            }
        }
        // 更新微服务地址
        child.setStatus(CheckStatus.SUCCESS);
        child.setDetail(serviceDetail.toString());
        updateTask(child);
    }

    private void createSubTask(HashMap<String, Object> params, JsonObject jsonObject, int parentId) {
        // A null from readTask skips this definition with no report.
        AbstractTask task = TaskReader.readTask(jsonObject);
        if (task == null) {
            return;
        }
        task.setCheckItemId(getCheckItemId());
        // The sub-task sits one level below this one and shares its check item id.
        task.setLevel(getLevel() + 1);
        task.setTaskCallBack(new TaskCallBack() {
            @Override
            public void onUpdateTask(NetCheckChild netCheckChild) {
                updateTask(netCheckChild);
            }
        });
        TaskEntity taskEntity;
        taskEntity = task.createTask(parentId, params);
        try {
            // Executed directly on the current thread, so sub-tasks run one after another; only
            // exceptions thrown by onExecute are caught and printed, and the loop continues.
            taskEntity.onExecute(taskEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<BaseMicroServer.MicroServerEntityUnify> checkServiceEnable(String type) {
        BaseMicroServer.ServerUrlUnify serverUrlUnify = XmConfig.getAllMicroServer().get(type);
        // Null when the type has no entry; callers treat an empty list the same as a missing one.
        return serverUrlUnify == null ? null : serverUrlUnify.getMicroServerNewDtoList();
    }

    private ServerInfo convert2ServerInfo(String service) {
        ServerInfo serverInfo = new ServerInfo();
        if (TextUtils.isEmpty(service)) {
            return serverInfo;
        }
        // 解析service
        String[] split = service.split("://");
        // Lowercased before the default-port lookup below. A host without a scheme is http, as
        // Protocol NONE is.
        serverInfo.schema = split.length > 1 ? split[0].toLowerCase() : "http";
        // The whole path after the host is the dir, e.g. "a/b".
        String[] split1 = split[split.length - 1].split("/", 2);
        // Without a colon the schema's default port is used; otherwise the text between the first
        // and any second colon becomes the port string as is.
        split = split1[0].split(":");
        serverInfo.host = split[0];
        if (split.length > 1) {
            serverInfo.port = split[1];
        } else {
            serverInfo.port = String.valueOf(Constant.getDefaultPort(serverInfo.schema));
        }

        if (split1.length > 1) {
            serverInfo.dirLocation = split1[1];
        }
        return serverInfo;
    }

    /**
     * Holder for one resolved address; its fields fill the placeholder map for each sub-task, and
     * toString supplies the "desc" entry.
     */
    private static class ServerInfo {
        private String schema;
        private String host;
        private String dirLocation;
        private String port;

        @Override
        public String toString() {
            return "服务器信息：{" +
                    "schema='" + schema + '\'' +
                    ", host='" + host + '\'' +
                    ", dirLocation='" + dirLocation + '\'' +
                    ", port='" + port + '\'' +
                    '}';
        }
    }
}
