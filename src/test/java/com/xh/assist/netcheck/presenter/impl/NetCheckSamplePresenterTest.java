/*
 * Acts as the presenter's view and runs a saved one-item check list of four tasks against real
 * sockets. The box check fails, port 80 on the stub server answers, and a port with nothing
 * listening fails. A health check waits on a server socket that the test controls. Holding that
 * answer back shows the parent stays 0 while any child is pending. Releasing it lets the parent
 * end at 2 because of the two failures. Only hideProgress and showNetworkChecked record anything
 * for the assertions.
 */
package com.xh.assist.netcheck.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xh.assist.TestEnv;
import com.xh.assist.bean.NetCheckParent;
import com.xh.assist.netcheck.NetCheckChild;
import com.xh.assist.netcheck.ui.INetCheckSampleView;
import com.xh.common.util.DataFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetCheckSamplePresenterTest implements INetCheckSampleView {
    /**
     * Written in hideProgress and polled through waitFor; volatile so a write from another thread
     * is seen.
     */
    private volatile boolean hidden;
    private List<NetCheckParent> shown;

    @Test // checkIsFinished: a pending child keeps the parent 0, then a failed one makes it 2; getCheckNetDetail: failed children by id
    public void parentStatusAndErrors() throws Exception {
        TestEnv.server();
        // Signs out so that no user left behind by another test in this JVM takes part in the
        // check.
        TestEnv.user(null);
        // Binding port 0 picks a free port; closing the socket leaves it with nothing listening,
        // so the PortCheck on it fails.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The listening socket accepts the connection, but no answer is sent until the test writes
        // one, so the health check stays pending. setSoTimeout bounds accept at 20 seconds.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            slow.setSoTimeout(20000);
            new DataFile("checkList").saveData(("[{'id':1,'category':'C','name':'N','tasks':["
                    + "{'class':'PlaceholderTask','type':'FileBoxTest','name':'盒子'},"
                    + "{'class':'PortCheck','name':'开','host':'127.0.0.1','port':'80'},"
                    + "{'class':'PortCheck','name':'关','host':'127.0.0.1','port':'" + closed + "'},"
                    + "{'class':'HealthCheck','name':'慢','url':'http://127.0.0.1:" + slow.getLocalPort() + "/h'}]}]")
                    .replace('\'', '"'));
            NetCheckSamplePresenter presenter = new NetCheckSamplePresenter();
            presenter.attachView(this);
            // The saved list must be loaded, signalled by hideProgress, before checkNet runs it.
            presenter.requestCheckList();
            assertTrue(TestEnv.waitFor(() -> hidden, 20));
            presenter.checkNet();
            presenter.onRefreshEvent();
            // shown must have been set by these calls; its first parent is the list's only item.
            NetCheckParent parent = shown.get(0);
            // accept returns once the health check has connected, so from here that task is in
            // flight.
            try (Socket held = slow.accept()) {
                // The two failures, the box and the closed port, can arrive while the slow check
                // is still waiting.
                assertTrue(TestEnv.waitFor(() -> presenter.getCheckNetDetail(parent).size() == 2, 20));
                // The pause and one more looper pass let any late results land, so status 0 is not
                // just read too early.
                Thread.sleep(300);
                TestEnv.waitFor(() -> true, 1);
                assertEquals(0, parent.getStatus());
                BufferedReader in = new BufferedReader(new InputStreamReader(held.getInputStream(), StandardCharsets.UTF_8));
                // Reading up to the blank line consumes the request head before the answer is
                // written.
                while (!in.readLine().isEmpty()) {
                    // the request head
                }
                OutputStream out = held.getOutputStream();
                // Content-Length 15 is the byte length of {"status":"UP"}, and Connection: close
                // ends the exchange after it.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: 15\r\nConnection: close\r\n\r\n{\"status\":\"UP\"}")
                        .getBytes(StandardCharsets.UTF_8));
                out.flush();
                assertTrue(TestEnv.waitFor(() -> parent.getStatus() != 0, 20));
            }
            // The slow check succeeds, but the earlier failures leave the parent at 2.
            assertEquals(2, parent.getStatus());
            List<NetCheckChild> errors = presenter.getCheckNetDetail(parent);
            // The failures come back in id order, the box task first, as in the saved list.
            assertTrue(errors.get(0).getId() < errors.get(1).getId());
            assertTrue(errors.get(0).getDescription(), errors.get(0).getDescription().contains("盒子不在线"));
            assertTrue(errors.get(1).getDescription(), errors.get(1).getDescription().contains("关 检测失败"));
        }
    }

    @Test // checkNet: a presenter without its view still runs the check
    public void checkNetWithoutView() {
        // No attachView here: checkNet must run without a view and without throwing.
        new NetCheckSamplePresenter().checkNet();
    }

    /**
     * The remaining view methods are no-ops or fixed answers, since the assertions do not use
     * them.
     */
    @Override
    public String[] getStringArray(int resourceId) {
        return new String[0];
    }

    @Override
    public void onCheckCompleteNoError() {
    }

    @Override
    public void onCheckCompleteError(boolean shouldAllPass) {
    }

    @Override
    public void showNetworkChecked(List<NetCheckParent> list) {
        shown = list;
    }

    @Override
    public void reset() {
    }

    @Override
    public Context getContext_() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public void onUpdateCheckListUpdateTime(String lastCheckTime) {
    }

    @Override
    public void showProgress(String... args) {
    }

    @Override
    public void hideProgress() {
        hidden = true;
    }

    @Override
    public void showToast(String msg) {
    }
}
