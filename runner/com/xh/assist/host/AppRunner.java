/*
 * Runs the app inside Robolectric as a scripted user session. It opens the launcher activity,
 * reads script lines one at a time, and hands each line to step. After each step, follow drives
 * the main looper and keeps a hand-made activity stack in line with what the app started or
 * finished. printScreen then writes a text dump of the top activity and its dialogs. The lists
 * stack and stopped are read and changed together by index. lastScreen, forced and lastToastCount
 * decide what gets printed. outsideForResult and resultTo carry one pending result from an outside
 * screen until the next back step. follow must run after every step and before printing, or new or
 * finished activities would not yet show on the stack.
 */
package com.xh.assist.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.assist.data.source.NetStatusRepository;
import com.xh.common.base.AbsPermissionActivity;
import com.zalnerex.basket.BasketManager;
import com.zalnerex.service.upgrade.view.ReminderDialog;
import com.zaze.utils.ZCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: starts the app the way Android does when its icon is tapped and plays a script of
 * user steps against it, printing what the screen shows after each. Not a test; asserts nothing.
 * Script: system property runner.script (a file, or stdin when unset or "-"), one step a line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    /** Thrown for a step that cannot be done (bad step, no such view): reported, run goes on. */
    private static class StepError extends RuntimeException {
        /**
         * The message is printed after "  ! " in run, and the script goes on with its next line.
         */
        StepError(String msg) { super(msg); }
    }

    /**
     * Holds the controllers in start order. The last one is the top activity, which top, tap, back
     * and printScreen act on.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Runs parallel to stack, index for index. An entry is true once that activity has been
     * stopped because another started above it. Every add or remove on stack must be matched here.
     */
    private final List<Boolean> stopped = new ArrayList<>();
    private Application app;
    /**
     * Holds the text of the last dump, so a screen that has not changed is not printed again.
     */
    private String lastScreen = "";
    /**
     * Holds ShadowToast's shown count as of the last print. A different count means a toast has
     * appeared since then.
     */
    private int lastToastCount = 0;
    /**
     * Starts as true so the first dump is printed in full. The screen step sets it again, and
     * printScreen clears it on every call.
     */
    private boolean forced = true;
    /**
     * Makes the notice about cleared user data print only once.
     */
    private boolean dataCleared = false;
    /** An outside screen the app started for a result, and the activity that waits for it. */
    private Intent outsideForResult;
    /**
     * This activity gets the RESULT_CANCELED that back delivers for outsideForResult.
     */
    private Activity resultTo;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property and is true only when its value is "true".
        if (Boolean.getBoolean("runner.log")) {
            ShadowLog.stream = System.out; // -Drunner.log=true: the app's log lines too
        }
        // Each service status change the basket library reports is printed as one line, whatever
        // step is running at the time.
        BasketManager.addObserver((service, id, status) ->
                System.out.println("[service] " + service.getServiceType() + "(" + id + "): " + oneLine(String.valueOf(status))));
        System.out.println("> launch");
        launch();
        // follow runs before the first print so that activities the launcher activity starts at
        // once are already on the stack.
        follow();
        printScreen(true);

        String script = System.getProperty("runner.script");
        // A missing property and "-" both read the script from standard input.
        BufferedReader in = new BufferedReader(script == null || script.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(script));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without printing anything.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // The line is already trimmed, so a[0] is never empty. For example, "tap   ok"
                // splits to ["tap", "ok"].
                step(line.split("\\s+"));
                follow();
                // A wait step prints changes while it waits, so it gets no final dump.
                if (!line.startsWith("wait")) {
                    printScreen(true);
                }
            } catch (StepError e) {
                System.out.println("  ! " + e.getMessage());
            } catch (Throwable t) {
                System.out.println("  ! app crashed: " + t);
                for (Throwable c = t; c != null; c = c.getCause()) {
                    if (c != t) {
                        System.out.println("    caused by: " + c);
                    }
                    StackTraceElement[] trace = c.getStackTrace();
                    for (int i = 0; i < Math.min(8, trace.length); i++) {
                        System.out.println("      at " + trace[i]);
                    }
                }
                return;
            }
        }
    }

    private void step(String[] a) throws Exception {
        // a[0] is the step's name and a[1..] are its words. A name not listed here ends in
        // StepError.
        switch (a[0]) {
            case "allow": answerPermissions(true, false); break;
            // Only "deny forever" marks the denial as permanent. Any other second word is a plain
            // deny.
            case "deny": answerPermissions(false, a.length > 1 && a[1].equals("forever")); break;
            case "tap": tap(arg(a, 1)); break;
            case "tap-row": tapRow((int) num(arg(a, 1))); break;
            case "wait": waitFor(num(arg(a, 1))); break;
            case "back": back(); break;
            // idle runs the receivers' queued work before the dump is taken.
            case "broadcast": app.sendBroadcast(new Intent(arg(a, 1))); idle(); break;
            case "screen": forced = true; break;
            case "reminder":
                // The content word is shown in a ReminderDialog over the top activity, and its web
                // view is told the page started. Confirming the dialog prints "onSure".
                new ReminderDialog(top(), () -> System.out.println("  onSure")).setContent(arg(a, 1)).show();
                pageStarted(webView(), arg(a, 1));
                idle();
                break;
            case "link": link(arg(a, 1)); break;
            case "token":
                // Reads the object the page registered under the name "js" and calls its getToken
                // by reflection.
                Object js = shadowOf(webView()).getJavascriptInterface("js");
                System.out.println("  getToken: " + ReflectionHelpers.callInstanceMethod(js, "getToken"));
                break;
            case "network": network(arg(a, 1)); break;
            case "install": install(arg(a, 1)); break;
            case "launch": launch(); break;
            case "permission-dialog": permissionActivity().showSpecialPermissionDeniedDialog(arg(a, 1)); break;
            case "permanently-denied": permissionActivity().onSomePermanentlyDenied(); break;
            case "login":
                // The second word is optional and defaults to "".
                call("login", cb -> new NetStatusRepository().login(arg(a, 1), a.length > 2 ? a[2] : "", cb));
                break;
            case "check-servers":
                call("checkServers", cb -> new NetStatusRepository().checkServers(arg(a, 1), cb));
                // Both variants are called in turn, and each waits on its own for onCompleted.
                call("checkServersSync", cb -> new NetStatusRepository().checkServersSync(arg(a, 1), cb));
                break;
            case "micro-service":
                call("checkMicroService", cb -> new NetStatusRepository().checkMicroService(arg(a, 1), cb));
                break;
            default: throw new StepError("unknown step: " + a[0]);
        }
    }

    /**
     * Any step that needs a word fails with "<step>: missing argument" instead of an array index
     * exception.
     */
    private static String arg(String[] a, int i) {
        if (a.length <= i) {
            throw new StepError(a[0] + ": missing argument");
        }
        return a[i];
    }

    /**
     * Accepts decimals, as in "wait 0.5". tap-row casts the value to int, so "tap-row 2.9" taps
     * row 2.
     */
    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new StepError("not a number: " + s);
        }
    }

    // ---- activities ----

    private Activity top() {
        if (stack.isEmpty()) {
            throw new StepError("no activity is showing (the app has closed)");
        }
        // Returns the activity of the last controller, that is, the one started most recently that
        // is still alive.
        return stack.get(stack.size() - 1).get();
    }

    private void startActivity(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved through the package manager. If nothing matches,
            // component stays null and the intent counts as outside the app.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // A permission request starts no screen here. It waits on the activity's shadow until an
        // allow or deny step answers it.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] perms = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("  asks for permissions: " + Arrays.toString(perms) + " (answer: allow / deny / deny forever)");
            return;
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("  started outside the app: " + intent);
            // Drains the top activity's queue of starts for a result. An entry that is this same
            // intent object with a request code of 0 or more is remembered, so that back answers
            // it.
            for (ShadowActivity.IntentForResult r; !stack.isEmpty()
                    && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                if (r.intent == intent && r.requestCode >= 0) { // back from it answers RESULT_CANCELED
                    outsideForResult = intent;
                    resultTo = top();
                }
            }
            return;
        }
        // Pausing the old top before the new activity is created, and stopping it only afterwards,
        // follows the order Android uses for the two lifecycles.
        if (!stack.isEmpty() && !stopped.get(stack.size() - 1)) {
            stack.get(stack.size() - 1).pause();
        }
        // An unknown class name throws ClassNotFoundException, which run reports as a crash.
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // setup takes the new activity through create, start, postCreate, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty() && !stopped.get(stack.size() - 1)) {
            stack.get(stack.size() - 1).stop();
            stopped.set(stack.size() - 1, true);
        }
        stack.add(controller);
        stopped.add(false);
    }

    /** Starts the activities the app asked for and ends the ones that are finishing. */
    private void follow() throws Exception {
        // Repeats whole passes until one changes nothing. A new activity can start another one,
        // and removing a finished top can reveal a stopped one.
        for (boolean changed = true; changed; ) {
            idle();
            changed = false;
            // changed is set only in the update part, so only after an intent was actually
            // started.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                startActivity(next);
                idle();
            }
            // Goes from the top down, so removing index i leaves the indices still to be visited
            // unchanged.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    // An activity that destroyed itself is only taken off the stack. Any other
                    // finishing one is paused and stopped unless it is stopped already, then
                    // destroyed.
                    if (!c.get().isDestroyed()) {
                        if (!stopped.get(i)) {
                            c.pause().stop();
                        }
                        c.destroy();
                    }
                    stack.remove(i);
                    stopped.remove(i);
                    changed = true;
                    // After removal, i == stack.size() means the removed one was the top. For
                    // example, with [A stopped, B], B finishing leaves size 1 == i, so A is
                    // restarted and resumed.
                    if (i == stack.size() && i > 0 && stopped.get(i - 1)) {
                        stack.get(i - 1).restart().resume();
                        stopped.set(i - 1, false);
                    }
                }
            }
        }
    }

    private void idle() {
        // Runs the main looper tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        // Checks after every idle, because the app may clear its own data from any task.
        if (!dataCleared && shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared()) {
            dataCleared = true;
            System.out.println("[host] the app's user data was cleared");
        }
    }

    /** Taps the app's icon: starts the launcher activity, or brings the app's task to the front. */
    private void launch() throws ClassNotFoundException {
        // As with the real icon, a running app is not started again.
        if (!stack.isEmpty()) {
            System.out.println("  the app's task comes to the front");
            return;
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            // If the package manager offers no launch intent, this implicit MAIN and LAUNCHER
            // intent is resolved later inside startActivity.
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        System.out.println("  starts " + launch);
        startActivity(launch);
    }

    // ---- steps ----

    private void answerPermissions(boolean grant, boolean forever) {
        Activity activity = null;
        ShadowActivity.PermissionsRequest request = null;
        // Looks for a pending request from the top down. When found, activity is left pointing at
        // the one that asked.
        for (int i = stack.size() - 1; i >= 0 && request == null; i--) {
            activity = stack.get(i).get();
            request = shadowOf(activity).getLastRequestedPermission();
        }
        if (request == null) {
            throw new StepError("no permission request is pending");
        }
        String[] perms = request.requestedPermissions;
        int[] results = new int[perms.length];
        if (grant) {
            shadowOf(app).grantPermissions(perms);
        } else {
            shadowOf(app).denyPermissions(perms);
            for (String p : perms) {
                // A plain deny leaves the rationale flag true, and deny forever sets it false.
                // That is how the app can tell a permanent denial apart.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, !forever);
            }
        }
        // Every permission in the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Clears the shadow's record, so a later allow or deny cannot answer this request a second
        // time.
        ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
        System.out.println("  " + (grant ? "granted " : forever ? "denied (don't ask again) " : "denied ")
                + Arrays.toString(perms));
        // Android clears this flag when it delivers the answer; without that every later request
        // of the activity would be answered at once with nothing.
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        // Delivered last, after grant state, rationale and the flag are set, so the app's handler
        // sees the final state.
        activity.onRequestPermissionsResult(request.requestCode, perms, results);
    }

    private void tap(String idName) {
        // Resolves the word as an id name in the app's package first.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) { // the platform's (an alert dialog's button1 / button2)
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new StepError("no view id named " + idName);
        }
        // A showing dialog that belongs to the top activity takes the tap instead of the activity
        // behind it.
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        View view = root.findViewById(id);
        // A view that exists but is hidden itself or under a hidden parent counts as absent.
        if (view == null || !shown(view, root)) {
            throw new StepError(idName + " is not on the " + (dialog != null ? "dialog" : "screen"));
        }
        // Runs the click listener directly, with no touch events.
        view.performClick();
    }

    private void tapRow(int n) {
        // Only the top activity's own views are searched, not its dialogs. The first visible
        // ListView found is used.
        ListView list = visibleList(top().getWindow().getDecorView());
        // n is 1-based, as the rows are numbered in the dump, so 0 or a count past the adapter's
        // size is rejected.
        if (list == null || list.getAdapter() == null || n < 1 || n > list.getAdapter().getCount()) {
            throw new StepError("no row " + n + " on the screen");
        }
        int pos = n - 1;
        // The child index is relative to the first visible row. A row scrolled off screen gives
        // null and is built by the adapter instead, without being attached to the list.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(pos, null, list);
        }
        // A row with its own click listener is clicked directly. Otherwise the list's item click
        // listener gets the position and id.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        }
    }

    private void waitFor(double seconds) throws Exception {
        // Waits in real time. Each 100 ms of sleep also moves the looper clock 100 ms, so app
        // timers keep pace. "wait 2" makes about 20 rounds, each printing only changes.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            printScreen(false);
        }
    }

    private void back() {
        // A pending outside result takes the back step first, and only once. The field is cleared
        // before the result is delivered.
        if (outsideForResult != null) {
            System.out.println("  back from the outside screen: RESULT_CANCELED");
            Intent intent = outsideForResult;
            outsideForResult = null;
            shadowOf(resultTo).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Dialog dialog = topDialog();
        // A showing dialog gets back before its activity does.
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** The device's active network: none, a Wi-Fi whose DHCP answer names this machine, or mobile data. */
    private void network(String kind) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // New defaults for every step. off and mobile leave DHCP and Wi-Fi info unset, so values
        // from an earlier wifi step do not survive.
        DhcpInfo dhcp = new DhcpInfo();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        switch (kind) {
            case "off": shadowOf(cm).setActiveNetworkInfo(null); break;
            case "mobile":
                shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
                break;
            case "wifi":
                shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                dhcp.ipAddress = dhcp.gateway = dhcp.dns1 = 0x0100007f; // 127.0.0.1, lowest byte first
                dhcp.netmask = 0x000000ff; // 255.0.0.0
                // The address is set through reflection on WifiInfo, as the loopback address.
                ReflectionHelpers.callInstanceMethod(wifiInfo, "setInetAddress",
                        ClassParameter.from(InetAddress.class, InetAddress.getLoopbackAddress()));
                break;
            default: throw new StepError("network: off, wifi or mobile");
        }
        // Set for every kind, so switching away from wifi also replaces the Wi-Fi state.
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    /** Puts a launchable app with that package on the device. */
    private void install(String pkg) throws PackageManager.NameNotFoundException {
        // For example, install com.example.app adds com.example.app.MainActivity with a MAIN and
        // LAUNCHER filter, so lookups for launcher activities find that package.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        System.out.println("  installed " + pkg);
    }

    private AbsPermissionActivity<?, ?> permissionActivity() {
        // Both dialog steps work only when the top activity is an AbsPermissionActivity.
        if (!(top() instanceof AbsPermissionActivity)) {
            throw new StepError(top().getClass().getSimpleName() + " is no AbsPermissionActivity");
        }
        return (AbsPermissionActivity<?, ?>) top();
    }

    // ---- the web view's part (ReminderDialog) ----

    private WebView webView() {
        Dialog dialog = topDialog();
        // Only the topmost dialog is searched, for the app's view id named webview.
        View view = dialog == null ? null
                : dialog.findViewById(app.getResources().getIdentifier("webview", "id", app.getPackageName()));
        if (!(view instanceof WebView)) {
            throw new StepError("no web page is showing");
        }
        return (WebView) view;
    }

    /** The page starts loading url, as the engine tells the client; it joins the history. */
    private void pageStarted(WebView view, String url) {
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
    }

    /** The page follows a link: the client may take it, else the page loads it. */
    private void link(String url) {
        WebView view = webView();
        // Built by hand as a top-level GET that the user tapped, with no headers.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebViewClient client = shadowOf(view).getWebViewClient();
        // true means the app handled the URL itself, so nothing loads. Otherwise the URL is loaded
        // and the page start is reported, as in pageStarted.
        if (client.shouldOverrideUrlLoading(view, request)) {
            System.out.println("  the app took the link");
        } else {
            view.loadUrl(url);
            pageStarted(view, url);
        }
        idle();
    }

    /**
     * Lets each library call take the printing callback that call builds.
     */
    private interface Call {
        void run(ZCallback<String> callback);
    }

    /** Calls the library with a callback printing what it gets; waits up to 10 s for onCompleted. */
    private void call(String name, Call call) throws Exception {
        // Atomic, because the library may call back from a thread other than this one.
        AtomicBoolean done = new AtomicBoolean();
        call.run(new ZCallback<String>() {
            // Trailing whitespace is stripped so that line-ending replies print on one line.
            @Override public void onNext(String s) { System.out.println("  " + name + " onNext: " + (s == null ? null : s.stripTrailing())); }
            @Override public void onError(int code, String msg) { System.out.println("  " + name + " onError: " + code + " " + msg); }
            @Override public void onCompleted() { System.out.println("  " + name + " onCompleted"); done.set(true); }
        });
        // At most 100 rounds of 100 ms, which gives the 10 s limit. idle runs callbacks that were
        // posted to the main looper.
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(100);
            idle();
        }
        if (!done.get()) {
            System.out.println("  " + name + ": no onCompleted within 10 s");
        }
    }

    // ---- the screen ----

    private Dialog topDialog() {
        // Goes from newest to oldest and takes the first one still showing whose owner is the top
        // activity or nobody. With an empty stack, only ownerless dialogs match.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Activity top = stack.isEmpty() ? null : top();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top)) {
                return d;
            }
        }
        return null;
    }

    /**
     * always decides whether an unchanged screen still prints "(screen unchanged)". With false, as
     * in waitFor, an unchanged screen prints nothing.
     */
    private void printScreen(boolean always) {
        StringBuilder sb = new StringBuilder();
        if (stack.isEmpty()) {
            sb.append("  [no activity]\n");
        } else {
            Activity top = top();
            View decor = top.getWindow().getDecorView();
            sb.append("  [").append(top.getClass().getSimpleName()).append("]\n");
            walk(decor, sb, "    ");
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Unlike topDialog, every matching dialog is dumped, in the order shown.
            for (Dialog d : dialogs) {
                if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top)) {
                    sb.append("  [dialog ").append(d.getClass().getSimpleName()).append("]\n");
                    View dv = d.getWindow().getDecorView();
                    walk(dv, sb, "    ");
                }
            }
        }
        String screen = sb.toString();
        // Compared before printing, so a toast is reported even when the screen itself did not
        // change.
        boolean newToast = ShadowToast.shownToastCount() != lastToastCount;
        if (!screen.equals(lastScreen) || forced) {
            System.out.print(screen);
        } else if (always) {
            System.out.println("  (screen unchanged)");
        }
        // Cleared on every call, so a forced dump happens only once.
        forced = false;
        if (newToast) {
            lastToastCount = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        lastScreen = screen;
    }

    /**
     * Dumps a view subtree flat, at one indent. A hidden view hides its whole subtree. A TextView
     * with text, including buttons, prints as "id: text".
     */
    private void walk(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A ListView with an adapter lists every adapter row, including off-screen ones, each
        // built fresh by getView.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            Adapter adapter = list.getAdapter();
            sb.append(indent).append("list ").append(idName(v)).append(" (").append(adapter.getCount()).append(" rows)\n");
            for (int i = 0; i < adapter.getCount(); i++) {
                List<String> texts = new ArrayList<>();
                rowTexts(adapter.getView(i, null, list), texts);
                String joined = String.join(" | ", texts);
                sb.append(indent).append("  row ").append(i + 1).append(": ");
                // At 200 characters or fewer, the row prints on one line as "id=text | id=text". A
                // longer row prints one text per line.
                if (joined.length() <= 200) {
                    sb.append(joined).append("\n");
                } else { // a long row: one text a line
                    sb.append("\n");
                    for (String t : texts) {
                        sb.append(indent).append("      ").append(t).append("\n");
                    }
                }
            }
            return;
        }
        // Other adapter views, and lists with no adapter, are skipped along with their children.
        if (v instanceof AdapterView) {
            return;
        }
        if (v instanceof WebView) {
            sb.append(indent).append(idName(v)).append(": web page ").append(((WebView) v).getUrl()).append("\n");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append(idName(v)).append(": ").append(oneLine(((TextView) v).getText())).append("\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), sb, indent);
            }
        }
    }

    /**
     * Collects "id=text" for each visible TextView that has text, depth first, in child order.
     */
    private void rowTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(idName(v) + "=" + oneLine(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rowTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the first visible ListView found depth first, with or without an adapter.
     */
    private ListView visibleList(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = visibleList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Visible itself and every parent up to root. */
    private static boolean shown(View v, View root) {
        // The climb stops at the first parent that is not a View. Reaching it before root means
        // the view is not in root's tree, so the result is false.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (p == root) {
                return true;
            }
        }
        return false;
    }

    private String idName(View v) {
        // Views without an id show as "-". The same goes for ids with no resource name, where
        // getResourceEntryName throws.
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "-";
        }
    }

    private static String oneLine(CharSequence text) {
        // A newline and the whitespace around it become " ⏎ ". For example, "Hello\n  world"
        // becomes "Hello ⏎ world". After that, text over 160 characters is cut to 160 and ends
        // with "…".
        String s = text.toString().trim().replaceAll("\\s*\\n\\s*", " ⏎ ");
        return s.length() > 160 ? s.substring(0, 160) + "…" : s;
    }
}
