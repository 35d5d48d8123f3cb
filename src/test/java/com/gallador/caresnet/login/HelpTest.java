/*
 * Robolectric tests for the help and contact screens: the welcome help text and its link into the
 * in-app browser, how that browser's web view client handles mail and phone links and a failed
 * page part, the help page reached from spouse access, and the call prompt on the contact screen.
 * Each test drives the app with the LoginTestSupport steps, finds fragments by tag, and asks the
 * shadowed web view client or the shadowed activity what was loaded or started. Partway through,
 * checkActivities(true) is turned on, so later intents must resolve to an installed activity
 * before one can start.
 */
package com.gallador.caresnet.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallador.caresnet.R;
import com.gallador.caresnet.activity.PBCLoginActivity;
import com.gallador.caresnet.activity.PBCMainActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Job 6: help, contact and the web pages. */
public class HelpTest extends LoginTestSupport {

    /**
     * Follows the welcome help from its button, through the clickable link in its message, into
     * the in-app browser and its link handling, and ends with the load error that closes that
     * browser.
     */
    @Test
    public void welcomeHelpShowsTheWelcomeAndItsLinkOpensTheHelpPage() {
        PBCLoginActivity activity = launch();
        activity.findViewById(R.id.welcome_help_button).performClick();
        settle();
        Fragment help = fragment(activity, "login-help-fragment");
        assertEquals(View.VISIBLE, view(help, R.id.welcome_message).getVisibility());
        assertEquals(activity.getString(R.string.login_help_welcome), text(help, R.id.welcome_message));

        TextView message = (TextView) view(help, R.id.message);
        Spanned spanned = (Spanned) message.getText();
        // The message is read as a Spanned so its ClickableSpan can be found and its text range
        // checked; links[0] needs at least one span, and an empty array throws here instead of
        // failing an assertion.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("visit our help page", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Calling onClick on the span runs the link's handler the way a tap on it would.
        links[0].onClick(message);
        settle();

        Fragment browser = fragment(activity, "web-browser-fragment");
        assertEquals("https://www.insurer.example/login-help", loadedUrl(browser, R.id.web_view_browser));
        // Mail and phone links of the page go to the mail app and the dialer.
        WebView page = (WebView) view(browser, R.id.web_view_browser);
        // A true return means the web view does not load the mail address itself;
        // getNextStartedActivity also takes the intent off the queue, so the next check reads the
        // phone link's intent and not this one.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@insurer.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:18005550100"));
        assertEquals("tel:18005550100", shadowOf(activity).getNextStartedActivity().getDataString());
        // With no mail app or dialer on the device (a tablet), the links open nothing and the page stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@insurer.example"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:18005550100"));
        // The WebResourceRequest overload is checked as well, because newer platform versions call
        // that one instead of the String form, and both must consume the link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("tel:18005550100")));
        assertNotNull(fragment(activity, "web-browser-fragment"));

        // A part of the page that fails to load from its own site ends the page.
        shadowOf(page).getWebViewClient().onReceivedError(page, request("https://www.insurer.example/help.css"), null);
        // The request is not for the main frame, yet the error still raises the unable-to-load
        // alert, and a null WebResourceError is enough to trigger it.
        assertEquals(activity.getString(R.string.unable_to_load_page), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Only the positive answer removes the browser fragment, so the lookup by its tag returns
        // null.
        assertNull(fragment(activity, "web-browser-fragment"));
    }

    /**
     * Reaches the spouse access help through the account screen and checks that a phone link in
     * its local asset page asks before calling.
     */
    @Test
    public void helpPagePhoneLinksPromptForTheCall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PBCMainActivity main = enterMembersArea();
        tap(fragment(main, "members-area-fragment"), R.id.account_info_button);
        tap(fragment(main, "account-fragment"), R.id.account_option_spouse_access);
        // The spouse access screen can appear later than the tap, so the test polls for it instead
        // of reading it at once.
        waitFor("the spouse access screen", () -> fragment(main, "spouse-access-fragment") != null);
        tap(fragment(main, "spouse-access-fragment"), R.id.imgChangeAccessHelp);

        // This help fragment is tagged with its localised title string, not a fixed tag.
        Fragment help = fragment(main, main.getString(R.string.helpTitle));
        assertEquals("Help", text(help, R.id.title_text));
        assertEquals("file:///android_asset/spouse_access_help.html", loadedUrl(help, R.id.web_view));
        WebView page = (WebView) view(help, R.id.web_view);
        // The phone link is consumed here, and the alert only appears after settle, with the
        // number shown without its tel: scheme.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:604-555-0100"));
        settle();
        assertEquals("604-555-0100", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Only the positive answer starts the call intent, and that intent carries the full tel:
        // URI.
        assertEquals("tel:604-555-0100", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a minimal GET request for a page part, for the WebViewClient overloads that take a
     * WebResourceRequest; isForMainFrame false marks it as part of a page, and it carries no
     * headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Opens contact us from the members area's help menu item and follows the toll-free number
     * through its confirm alert to a dial intent, then repeats the tap with no dialer installed.
     */
    @Test
    public void contactUsPromptsForTheCallWithTheNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PBCMainActivity main = enterMembersArea();
        pause(600);
        // A true return from onOptionsItemSelected shows that the home fragment itself handled the
        // help item.
        assertTrue(fragment(main, "members-area-fragment").onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_help)));
        settle();
        Fragment contact = fragment(main, "contact-us-fragment");
        assertEquals("Version 3.1.72 (81)", text(contact, R.id.version_text));

        tap(contact, R.id.toll_free_phone);
        assertEquals("Call", dialogTitle());
        assertEquals("1-800-555-0100", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0100", dial.getDataString());

        // With no dialer on the device (a tablet), answering Call leaves the member on the contact screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(contact, R.id.toll_free_phone);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // With intent resolution checked, the positive answer finds no dialer, and the contact
        // fragment can still be found by its tag.
        assertNotNull(fragment(main, "contact-us-fragment"));
    }
}
