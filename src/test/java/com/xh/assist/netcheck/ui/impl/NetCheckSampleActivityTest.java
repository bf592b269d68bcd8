/*
 * Drives NetCheckSampleActivity through a check list from the server and reads results from its
 * list rows, banners, detail panels and the full-report activity. open signs in a user, serves the
 * list at api/v1/pub/tools/checklist, builds the activity and waits for the latest dialog to
 * close. runToEnd then taps the start button and waits for the full-report link. Results follow
 * from which ports answer: 80 reaches the stub server, while the p1 check on port 1 and the box
 * check are expected to fail.
 */
package com.xh.assist.netcheck.ui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.assist.R;
import com.xh.assist.TestEnv;
import com.zalnerex.service.BaseService;
import com.zalnerex.service.ServiceObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetCheckSampleActivityTest {
    /**
     * Item 1 (category A) passes on port 80. Item 2 fails on port 1 though its q80 check passes.
     * Item 3 holds the failing box check and shares category B with item 2, so the main list
     * merges items 2 and 3 into row 1.
     */
    private static final String RUN = "[" + item(1, "A", "a", port("p80", 80)) + ","
            + item(2, "B", "b", port("p1", 1) + "," + port("q80", 80)) + ","
            + item(3, "B", "box", "{\"class\":\"PlaceholderTask\",\"type\":\"FileBoxTest\",\"name\":\"box\"}") + "]";
    /**
     * Sleeps 300 ms in each BOX_FILE notification, slowing that check so the run is still in
     * progress when runToEnd reads the first row's status.
     */
    private static final ServiceObserver SLOW_BOX = (s, id, st) -> {
        if ("BOX_FILE".equals(s.getServiceType())) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NetCheckSampleActivity> controller;
    private NetCheckSampleActivity a;

    /**
     * tasks is inserted as raw JSON, so several tasks are passed already joined with commas;
     * strings go in unescaped, so names must not contain quotes.
     */
    private static String item(int id, String category, String name, String tasks) {
        return String.format("{\"id\":%d,\"category\":\"%s\",\"name\":\"%s\",\"desc\":\"d\",\"tasks\":[%s]}",
                id, category, name, tasks);
    }

    /**
     * The port is written as a string, the form the list carries it in.
     */
    private static String port(String name, int port) {
        return String.format("{\"class\":\"PortCheck\",\"name\":\"%s\",\"host\":\"127.0.0.1\",\"port\":\"%d\"}", name, port);
    }

    /**
     * The user and the served list must be in place before setup, which starts the fetch.
     */
    private void open(String list) throws IOException {
        TestEnv.user("{\"environment\":2,\"schoolId\":1,\"userId\":7}");
        TestEnv.serve("api/v1/pub/tools/checklist", list);
        controller = Robolectric.buildActivity(NetCheckSampleActivity.class).setup();
        a = controller.get();
        assertTrue(TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10));
    }

    /**
     * The observer is added only after open, so only the run itself is slowed; the full-report
     * link becoming visible marks the run's end.
     */
    private void runToEnd(String list) throws IOException {
        open(list);
        BaseService.addObserver(SLOW_BOX);
        tap(R.id.net_check_test_btn);
        assertEquals("检测中...", text(row(0), R.id.item_net_check_status_tv));
        assertTrue(TestEnv.waitFor(() -> shown(R.id.tv_check_full_report), 20));
    }

    /**
     * addObserver is static, so the observer would outlive this test and slow later ones unless it
     * is removed here.
     */
    @After
    public void tearDown() {
        BaseService.removeObserver(SLOW_BOX);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits up to 5 seconds for the adapter to reach row i, then builds a fresh view, so each call
     * reflects the adapter's current state.
     */
    private View row(int i) {
        ListView list = a.findViewById(R.id.net_check__sample_list_view);
        BooleanSupplier shown = () -> list.getAdapter() != null && list.getAdapter().getCount() > i;
        assertTrue(shown.getAsBoolean() || TestEnv.waitFor(shown, 5));
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Each trimmed detail line is followed by "|", so lines "a" and "b" give "a|b|"; a hidden
     * panel gives "".
     */
    private static String details(View row) {
        ViewGroup d = row.findViewById(R.id.item_net_check_detail_layout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; d.getVisibility() == View.VISIBLE && i < d.getChildCount(); i++) {
            sb.append(text(d.getChildAt(i), R.id.item_net_check_detail_tv).trim()).append('|');
        }
        return sb.toString();
    }

    @Test // J2: the list comes from the server, is cached with its update time, and is the one run
    public void serverListIsCachedAndRun() throws IOException {
        open("[" + item(1, "Server", "a", port("p80", 80)) + "]");
        // A list accepted from the server shows its update time; compare badServerKeepsAsset,
        // where the time stays blank.
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_check_list_update_time).startsWith("检测清单更新时间:"));
        tap(R.id.net_check_test_btn);
        assertEquals("Server", text(row(0), R.id.item_net_check_title_tv));
    }

    @Test // J2: a server answering garbage leaves the bundled asset in use
    public void badServerKeepsAsset() throws IOException {
        open("<html>garbage");
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tv_check_list_update_time));
        tap(R.id.net_check_test_btn);
        // The first row's title comes from the bundled list, since the garbage answer was not
        // accepted.
        assertEquals("本地网络", text(row(0), R.id.item_net_check_title_tv));
    }

    @Test // J3, J8: rows end 正常/异常 with the error banner; its detail panel closes and reopens
    public void runEndsWithErrorBanner() throws IOException {
        runToEnd(RUN);
        assertEquals("正常", text(row(0), R.id.item_net_check_status_tv));
        // Row 1 is category B, which fails through p1 and the box.
        assertEquals("异常", text(row(1), R.id.item_net_check_status_tv));
        assertTrue(shown(R.id.layout_net_error));
        assertFalse(shown(R.id.layout_net_no_error));
        // Closing and reopening the error detail toggles only the panel, not the banner checked
        // above.
        tap(R.id.image_close_error_detail);
        assertFalse(shown(R.id.layout_net_error_detail));
        tap(R.id.img_expand_error_detail);
        assertTrue(shown(R.id.layout_net_error_detail));
    }

    @Test // J3, J8: an all-success run shows the no-error banner, which closes
    public void allSuccessShowsNoErrorBanner() throws IOException {
        runToEnd("[" + item(1, "A", "a", port("p80", 80)) + "," + item(2, "B", "b", port("q80", 80)) + "]");
        assertTrue(shown(R.id.layout_net_no_error));
        assertFalse(shown(R.id.layout_net_error));
        tap(R.id.img_close_no_error);
        assertFalse(shown(R.id.layout_net_no_error));
    }

    @Test // J3: without a network the toast and the empty view
    public void noNetwork() throws IOException {
        open(RUN);
        // With no active network, tapping start shows the toast and the empty view.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(R.id.net_check_test_btn);
        assertEquals("当前网络不可用，请连接一个可用网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.layout_empty_view));
    }

    @Test // J5: tapping an error row shows only its failed checks, tapping again closes them
    public void errorRowShowsFailures() throws IOException {
        runToEnd(RUN);
        row(1).performClick();
        // Only failures are listed, so q80 from the same category is absent. A second click closes
        // the panel, and row 0, which has no failures, shows nothing.
        assertEquals("p1 检测失败|box盒子不在线|", details(row(1)));
        row(1).performClick();
        assertEquals("", details(row(1)));
        row(0).performClick();
        assertEquals("", details(row(0)));
    }

    @Test // J6: the full report opens and lists every item with all its results
    public void fullReportListsEveryItem() throws IOException {
        runToEnd(RUN);
        tap(R.id.tv_check_full_report);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NetCheckActivity.class.getName(), intent.getComponent().getClassName());
        NetCheckActivity report = Robolectric.buildActivity(NetCheckActivity.class, intent).setup().get();
        ListView list = report.findViewById(R.id.net_check_list_view);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            r.performClick();
            r = list.getAdapter().getView(i, null, list);
            // The regex drops everything from each detail's first line break up to its "|", so "p1
            // 检测失败\nmore|" becomes "p1 检测失败|".
            all.append(text(r, R.id.item_net_check_title_tv)).append(':').append(details(r).replaceAll("(?s)\n.*?\\|", "|"));
        }
        // Unlike the main list, the report has one row per item, so box is separate from b and
        // successes are listed as well.
        assertEquals("a:p80 检测成功|b:p1 检测失败|q80 检测成功|box:box盒子不在线|", all.toString());
    }

    @Test // J7: the no-network dialog; the Wi-Fi buttons toast without the Wi-Fi app and start it when installed
    public void wifiButtons() throws IOException {
        open(RUN);
        tap(R.id.unable_net);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_open_wifi).performClick();
        // With no Wi-Fi app installed, the open button only shows this toast.
        assertEquals("没有安装Wifi管理工具", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btn_i_know).performClick();
        assertFalse(d.isShowing());
        ComponentName wifi = new ComponentName("com.zhitongyun.wifimanager", "com.zhitongyun.wifimanager.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for that component makes the Wi-Fi app count as
        // installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wifi);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wifi, launcher);
        tap(R.id.unable_net);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_wifi).performClick();
        tap(R.id.btn_net_open_wifi);
        // Two starts are expected, one from the dialog's btn_change_wifi and one from
        // btn_net_open_wifi, both aimed at the same component.
        assertEquals(wifi, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(wifi, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
