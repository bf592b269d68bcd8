package com.xh.assist.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonParser;
import com.xh.assist.TestEnv;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.xhcore.common.config.XmConfig;
import com.zaze.utils.FileUtil;
import com.zaze.utils.task.TaskEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaskRunTest {

    /** A row as it was when last reported. */
    static final class Row {
        final int level;
        final int status;
        final String text;

        Row(NetCheckChild c) {
            level = c.getLevel();
            status = c.getStatus();
            text = c.getDescription() + "\n" + c.getDetail();
        }
    }

    static String q(String json) {
        return json.replace('\'', '"');
    }

    static HashMap<String, Object> params(String dir) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("${schema}", "http");
        p.put("${host}", "127.0.0.1");
        p.put("${port}", "80");
        p.put("${dir}", dir);
        return p;
    }

    /** Reads the task, runs its entity on a worker thread and gives its rows once none is pending. */
    static List<Row> run(String json, HashMap<String, Object> params) throws Exception {
        TestEnv.server();
        AbstractTask task = TaskReader.readTask(JsonParser.parseString(q(json)).getAsJsonObject());
        Map<NetCheckChild, Row> rows = Collections.synchronizedMap(new LinkedHashMap<>());
        task.setTaskCallBack(c -> rows.put(c, new Row(c)));
        TaskEntity e = params == null ? task.createTask(9) : task.createTask(9, params);
        Thread t = new Thread(() -> e.onExecute(e));
        t.start();
        assertTrue(TestEnv.waitFor(() -> {
            synchronized (rows) {
                return !t.isAlive() && !rows.isEmpty() && rows.values().stream().allMatch(r -> r.status != 0);
            }
        }, 60));
        synchronized (rows) {
            return new ArrayList<>(rows.values());
        }
    }

    static void check(Row row, int level, int status, String... parts) {
        assertEquals(row.text, level, row.level);
        assertEquals(row.text, status, row.status);
        for (String part : parts) {
            assertTrue(row.text, row.text.contains(part));
        }
    }

    @Test // J4 Ping: ${gateway} is the device's gateway, pinged
    public void ping() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        check(run("{'class':'Ping','name':'Ping 网关','host':'${gateway}'}", null).get(0), 0, 1,
                "Ping 网关\n", "from 127.0.0.1");
    }

    @Test // J4 DnsLookup: the host resolves, its foreach Ping ${ip} runs one level down
    public void dnsLookup() throws Exception {
        List<Row> rows = run("{'class':'DnsLookup','name':'DNS','host':'http://beta.example',"
                + "'foreach':[{'class':'Ping','name':'Ping IP','host':'${ip}'}]}", null);
        check(rows.get(0), 0, 1, "DNS:beta.example\n", "/127.0.0.1]");
        check(rows.get(1), 1, 1, "DNS - Ping IP", "from 127.0.0.1");
    }

    @Test // J4 TraceRoute: the trace reaches 127.0.0.1
    public void traceRoute() throws Exception {
        check(run("{'class':'TraceRoute','name':'路由','host':'127.0.0.1'}", null).get(0), 0, 1,
                "1  127.0.0.1", "路由 结束");
    }

    @Test // J4 MsCheck: fetches the micro-server list, its foreach HealthCheck runs on each address (empty dir: no slash)
    public void msCheck() throws Exception {
        System.clearProperty("xh.microserver.url");
        TestEnv.serve("XhServerMg/GetXsList", q("{'E2MS':{'microServerNewDtoList':"
                + "[{'protocol':'NONE','domainOrIp':'127.0.0.1','dirLocation':'','port':0}]}}"));
        TestEnv.serve("actuator/health", q("{'status':'UP','db':{'status':'UP'}}"));
        List<Row> rows = run("{'class':'MsCheck','name':'微服务','serverTypes':['E2MS'],'foreach':[{'class':"
                + "'HealthCheck','name':'健康','url':'${schema}://${host}:${port}${dir}/actuator/health'}]}", null);
        check(rows.get(0), 0, 1, "微服务请求成功", "127.0.0.1");
        check(rows.get(1), 1, 1, "微服务 - 健康 检测成功", "\nhttp://127.0.0.1:80/actuator/health\n");
        assertTrue(XmConfig.getAllMicroServer().containsKey("E2MS"));
        // a type not in the list uses the default host, its whole path as dir
        TestEnv.serve("a/b/actuator/health", q("{'status':'UP'}"));
        rows = run("{'class':'MsCheck','name':'默认','serverTypes':['E2NONE'],'defaultHosts':['http://127.0.0.1:80/a/b'],"
                + "'foreach':[{'class':'HealthCheck','name':'健康','url':'${schema}://${host}:${port}${dir}/actuator/health'}]}", null);
        check(rows.get(1), 1, 1, "默认 - 健康 检测成功", "\nhttp://127.0.0.1:80/a/b/actuator/health\n");
    }

    @Test // J4 HealthCheck: a missing health page fails with its code (dir "api" gives "/api")
    public void healthCheck() throws Exception {
        check(run("{'class':'HealthCheck','name':'健康','url':'${schema}://${host}:${port}${dir}/actuator/health'}",
                params("api")).get(0), 0, 2, "健康 检测失败", "http://127.0.0.1:80/api/actuator/health", "404");
    }

    @Test // J4 PlaceholderTask NetworkInfo: the device's network facts
    public void networkInfo() throws Exception {
        check(run("{'class':'PlaceholderTask','type':'NetworkInfo','name':'网络信息'}", null).get(0), 0, 1,
                "网关信息 :", "代理 :");
    }

    @Test // J4 PbsCheck: the user's school's PBS address is fetched, its foreach FileBoxTest (${host}) and PortCheck (${host}:${port}) run; an empty answer is still reported
    public void pbsCheck() throws Exception {
        TestEnv.user(q("{'schoolId':1001}"));
        TestEnv.serve("e2/as/getPbsServer", "");
        check(run("{'class':'PbsCheck','name':'空','host':'127.0.0.1/e2'}", null).get(0), 0, 1, "getPbsServer?schoolId=1001\n");
        TestEnv.serve("as/getPbsServer", q("{'retCode':0,'obj':'127.0.0.1:80'}"));
        TestEnv.serve("file/status", q("{'status':'UP'}"));
        List<Row> rows = run("{'class':'PbsCheck','name':'PBS','host':'beta.example','foreach':["
                + "{'class':'PlaceholderTask','type':'FileBoxTest','name':'盒子'},"
                + "{'class':'PortCheck','name':'端口','host':'${host}','port':'${port}'}]}", null);
        TestEnv.user(null);
        check(rows.get(0), 0, 1, "http://beta.example/as/getPbsServer?schoolId=1001", "127.0.0.1:80");
        check(rows.get(1), 1, 1, "盒子盒子在线");
        check(rows.get(2), 1, 1, "PBS - 端口 检测成功", "beta.example:80\n");
    }

    @Test // J4 OssUploadTest: the file goes to the file service upload URL
    public void ossUpload() throws Exception {
        check(run("{'class':'PlaceholderTask','type':'OssUploadTest','name':'OSS'}", null).get(0), 0, 1,
                "OSS正常", "\"code\":0");
    }

    @Test // J4 UploadTest: posts to the filled URL (dir "api" gives "/api")
    public void upload() throws Exception {
        check(run("{'class':'UploadTest','name':'上传','url':'${schema}://${host}:${port}${dir}'}", params("api"))
                .get(0), 0, 1, "上传文件正常", "url:http://127.0.0.1:80/api\n", "\"code\":0");
    }

    @Test // J4 DownloadTest: the file is fetched whole; a missing one fails with its status
    public void download() throws Exception {
        check(run("{'class':'DownloadTest','name':'下载','url':'http://127.0.0.1/e2/none.bin'}", null).get(0), 0, 2,
                "[OkHttp]下载失败(404");
        TestEnv.serve("e2/file.bin", "x".repeat(50000));
        check(run("{'class':'DownloadTest','name':'下载','url':'http://127.0.0.1/e2/file.bin'}", null).get(0), 0, 1,
                "[OkHttp]下载成功", "url=http://127.0.0.1/e2/file.bin;");
        assertEquals(50000, new File(FileUtil.getSDCardRoot() + "/zalnerex/assist/test_download_http").length());
    }

    @Test // J4 DownloadProxyTest: fetched through the filled stream URL (empty dir: no slash)
    public void downloadProxy() throws Exception {
        TestEnv.serve("e2/file.bin", "x".repeat(50000));
        check(run("{'class':'DownloadProxyTest','name':'转发','streamUrl':'${schema}://${host}:${port}${dir}/proxy',"
                        + "'url':'http://127.0.0.1/e2/file.bin'}", params("")).get(0), 0, 1,
                "[OkHttp]下载成功", "url=http://127.0.0.1:80/proxy?url=http://127.0.0.1/e2/file.bin;");
    }

    @Test // J4 BoxUploadTest: the box is up and stores the file
    public void boxUpload() throws Exception {
        TestEnv.serve("file/status", q("{'status':'UP'}"));
        check(run("{'class':'BoxUploadTest','name':'盒子上传','host':'127.0.0.1','port':'80'}", null).get(0), 0, 1,
                "盒子上传,成功", "code=0");
    }

    @Test // J4 BoxDownloadTest: the box is up and serves the file
    public void boxDownload() throws Exception {
        TestEnv.serve("file/status", q("{'status':'UP'}"));
        TestEnv.serve("e2/file.bin", "x".repeat(50000));
        check(run("{'class':'BoxDownloadTest','name':'盒子下载','host':'127.0.0.1','port':'80','url':'/e2/file.bin'}",
                null).get(0), 0, 1, "盒子下载", "下载完成\nurl=/e2/file.bin;");
    }
}
