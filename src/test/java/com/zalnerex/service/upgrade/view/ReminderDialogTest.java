/*
 * Tests three behaviours of ReminderDialog through Robolectric's WebView shadow: back handling,
 * which links are kept on the page, and which page can get a token through the JavaScript bridge.
 * Each test builds the dialog on a fresh activity with the same notice URL and counts onSure calls
 * in sure. The test methods call the WebViewClient callbacks directly instead of loading real
 * pages.
 */
package com.zalnerex.service.upgrade.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xh.assist.TestEnv;
import com.zalnerex.service.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderDialogTest {
    /**
     * The onSure lambda increments this counter. JUnit gives each test a new instance, so it
     * starts at 0.
     */
    private int sure;

    private ReminderDialog show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The notice URL's host is written "Beta.example". The tests below expect "beta.example"
        // links to count as on the same domain, so the host comparison ignores case.
        ReminderDialog d = new ReminderDialog(activity, () -> sure++).setContent("http://Beta.example/notice");
        d.show();
        return d;
    }

    @Test // J11: back with no page history calls onSure and dismisses
    public void backWithoutHistoryCallsOnSure() {
        ReminderDialog d = show();
        // The shadow WebView has no page history, so back cannot go back a page and takes the
        // onSure path instead.
        d.onBackPressed();
        assertFalse(d.isShowing());
        assertEquals(1, sure);
    }

    @Test // J11: a link on the page's domain loads, one off it dismisses without onSure
    public void offListLinkDismisses() {
        ReminderDialog d = show();
        WebView web = d.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the link itself. A different scheme and port on the same
        // host still count as on the domain.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://beta.example:8443/next"));
        assertTrue(d.isShowing());
        // The host is evil.example, and the allowed name appears only in the path. The link is
        // therefore off the domain: it is handled by returning true and the dialog closes.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://evil.example/beta.example"));
        assertFalse(d.isShowing());
        assertEquals(0, sure);
    }

    @Test // J11: getToken gives the user's token only to a page on the allowed domain
    public void getTokenOnlyOnAllowedDomain() throws Exception {
        TestEnv.user("{\"accessToken\":\"tok\"}");
        ReminderDialog d = show();
        WebView web = d.findViewById(R.id.webview);
        // The bridge object is looked up by the name "js" that the dialog registered it under.
        ReminderDialog.WebJsInterface js = (ReminderDialog.WebJsInterface) shadowOf(web).getJavascriptInterface("js");
        // Calling onPageStarted sets the page URL that getToken checks.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://beta.example/notice", null);
        assertEquals("Bearer tok", js.getToken());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://evil.example/", null);
        // For a page off the domain, the prefix is still returned but with an empty token, not
        // null.
        assertEquals("Bearer ", js.getToken());
    }
}
