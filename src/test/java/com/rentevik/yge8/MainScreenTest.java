/*
 * Opens Activity_Main after a real login and works it through its drawer list, the JavaScript
 * bridge of its pages, the back key and activity results. Each page is a Main_ContentView fragment
 * tagged with its drawer key. The helpers find a key's row, build that row's view from the adapter
 * and click it, then idle the main looper so that posted work runs before the checks. current
 * reads which row is drawn in the focused colour, so the checks follow what the user sees. The
 * tests also cover the ended-session alert, the update-free paths of the menu and recreating the
 * activity.
 */
package com.rentevik.yge8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;

/** What the main screen does, as the app joins it, against the stand-in server. */
public class MainScreenTest extends AppTestBase {
    /**
     * Set by each test from openMain before any helper below is used.
     */
    Activity_Main main;

    /**
     * Pages are found by tag: a drawer key such as home or about, or for a scanned code the
     * scanned URL itself.
     */
    Main_ContentView page(String key) {
        return (Main_ContentView) main.getSupportFragmentManager().findFragmentByTag(key);
    }

    ShadowWebView web(String key) {
        return shadowOf(page(key).webView);
    }

    /**
     * Index of the row with that key, or -1 when there is none; the closeall test uses -1 to show
     * that a page was closed.
     */
    int row(String key) {
        for (int k = 0; k < main.menu_data.size(); k++) {
            if (main.menu_data.get(k).keyValue.equals(key)) {
                return k;
            }
        }
        return -1;
    }

    View rowView(int position) {
        // Builds a new row view with no view to reuse, so it reflects the adapter's current data
        // and colours.
        return main.menu_adapter.getView(position, null, main.mDrawerList);
    }

    void tap(String key) {
        int position = row(key);
        // Clicks the row the way the ListView would, then runs queued main-thread work so the
        // click's results can be checked.
        main.mDrawerList.performItemClick(rowView(position), position, position);
        idle();
    }

    /** The drawer row shown in the focused colour. */
    String current() {
        String focused = null;
        // Row 0 is the header and the last row is left out; at most one row may show the focused
        // colour, which assertNull checks before each match.
        for (int k = 1; k < main.menu_data.size() - 1; k++) {
            TextView title = rowView(k).findViewById(R.id.textview_title);
            if (title.getCurrentTextColor() == main.getColor(R.color.focused)) {
                assertNull(focused);
                focused = main.menu_data.get(k).keyValue;
            }
        }
        return focused;
    }

    String header(int id) {
        // Reads one text view of row 0, the drawer header that shows the user, book, scope and
        // server.
        return ((TextView) rowView(0).findViewById(id)).getText().toString();
    }

    void openAboutFromHome() {
        ((Main_ContentView.JsBridge) web("home").getJavascriptInterface("AndroidJs"))
                .toContentView("about", "关于", "", "", site() + "mobile/view/about/about.html", "", 0, 1);
        idle();
    }

    void pressBack() {
        // Sends the back key straight to onKeyDown, which decides between page history, the parent
        // page and the drawer.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void homePageDrawerHeaderAndServerParameters() {
        main = openMain("admin", "123");
        assertEquals(site() + "mobile/index.html", web("home").getLastLoadedUrl());
        assertEquals("home", current());
        assertEquals("admin", header(R.id.textview_usercode));
        assertEquals("管理员", header(R.id.textview_username));
        assertEquals("演示账套[demo]", header(R.id.textview_book));
        // The scope shows the top group's name with topGroupID 1 in brackets.
        assertEquals("总部[1]", header(R.id.textview_scope));
        assertEquals("服务器[测试]:" + site(), header(R.id.textview_url));
        // The avatar is scaled through the theme to 70 units wide, and its pixel (0, 0) is 0,
        // fully transparent.
        assertEquals(main.myThemeCls.getScaledSize(70), main.bitmap_UserImage.getWidth());
        assertEquals(0, main.bitmap_UserImage.getPixel(0, 0));
        // The server parameter's JSON array is held as a list of patterns for scanned codes.
        assertEquals(Arrays.asList("^https?://[^/]+/mobile/view/.+$"), CommonInfo.WxQrcodeRegExs);
    }

    @Test
    public void userWithoutPictureGetsTheHeaderWithoutAvatar() {
        main = openMain("test", "456");
        // Without a picture there is no avatar bitmap, but the header still shows the user's name.
        assertNull(main.bitmap_UserImage);
        assertEquals("测试员", header(R.id.textview_username));
    }

    @Test
    public void pageOpenedFromAPageGetsADrawerRowReopenedByATap() {
        main = openMain("admin", "123");
        openAboutFromHome();
        assertEquals(site() + "mobile/view/about/about.html", web("about").getLastLoadedUrl());
        // A page opened from another keeps the opener's key in iPKey, and back returns to that
        // page.
        assertEquals("home", page("about").pageParameters.iPKey);
        assertEquals(2, main.menu_data.get(row("about")).flag);
        assertEquals("about", current());
        tap("home");
        assertEquals("home", current());
        // Tapping home hides the about fragment rather than removing it, so tapping about again
        // shows the same fragment.
        assertTrue(page("about").isHidden());
        tap("about");
        assertEquals("about", current());
        assertFalse(page("about").isHidden());
    }

    @Test
    public void backGoesThroughHistoryThenToTheParentAndOnHomeOpensTheDrawer() {
        main = openMain("admin", "123");
        openAboutFromHome();
        // With history, back only steps back inside the WebView; without history it goes to the
        // parent in iPKey; on home it opens the drawer.
        web("about").setCanGoBack(true);
        pressBack();
        assertEquals(1, web("about").getGoBackInvocations());
        assertEquals("about", current());
        web("about").setCanGoBack(false);
        pressBack();
        assertEquals("home", current());
        pressBack();
        // The clock is advanced in ten steps of 100 ms and the window is drawn after each, which
        // gives the drawer time and frames to finish opening before the check.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int k = 0; k < 10; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(new Canvas(screen));
        }
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void menuReloadHomeAndCloseAll() {
        main = openMain("admin", "123");
        openAboutFromHome();
        tap("reload");
        // reload acts on the current page, about, not on home.
        assertEquals(1, web("about").getReloadInvocations());
        tap("home");
        assertEquals("home", current());
        // closeall removes the about row and leaves home current.
        tap("closeall");
        assertEquals(-1, row("about"));
        assertEquals("home", current());
    }

    @Test
    public void aboutPrivacyAndAvatarShowTheirPages() {
        main = openMain("admin", "123");
        // Clicking the header row starts Main_ModalView with the about page; the test builds that
        // activity from the started intent.
        main.mDrawerList.performItemClick(rowView(0), 0, 0);
        Intent about = shadowOf(main).getNextStartedActivity();
        Main_ModalView modal = org.robolectric.Robolectric.buildActivity(Main_ModalView.class, about).setup().get();
        assertEquals(site() + "mobile/view/about/about.html", shadowOf(modal.webView).getLastLoadedUrl());
        assertEquals("关于", ((TextView) modal.findViewById(R.id.textview_title)).getText().toString());
        tap("privacy");
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Main_ModalView.class.getName(), privacy.getComponent().getClassName());
        // privacy opens Main_ModalView as well, passing the page URL in the iUrl extra.
        assertEquals(site() + "mobile/privacy.html", privacy.getStringExtra("iUrl"));
        rowView(0).findViewById(R.id.image_ico).performClick();
        // Tapping the avatar asks the home page's script to show the picture, passing its full URL
        // in imagesurl.
        assertTrue(web("home").getLastEvaluatedJavascript().contains("\"imagesurl\":[\"" + site() + "mobile/img/admin.png\"]"));
    }

    @Test
    public void scannedCodeOpensAMatchingPageOrIsShown() {
        main = openMain("admin", "123");
        // This code matches the WxQrcodeRegExs pattern, so it opens as a page keyed by the code
        // itself, with home as parent; site() plus other matches no pattern and only shows a
        // toast.
        String code = site() + "mobile/view/about/about.html?id=1";
        tap("scanqrcode");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scan is requested from an outside scanner app through this action, and its answer
        // comes back in the SCAN_RESULT extra.
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(main).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
        assertEquals(code, web(code).getLastLoadedUrl());
        assertEquals("home", page(code).pageParameters.iPKey);
        tap("scanqrcode");
        scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", site() + "other"));
        idle();
        assertEquals(site() + "other", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitRaisesLogoutBackLogsOutAndReturnsToLogin() {
        main = openMain("admin", "123");
        tap("exit");
        // Exit first calls LogoutBack(0) in the home page when the script defines it, then logs
        // out, starts the login screen and finishes.
        assertEquals("if(typeof LogoutBack=='function'){LogoutBack(0);}", web("home").getLastEvaluatedJavascript());
        assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(CommonInfo.userIsLogined());
    }

    @Test
    public void exitWithoutNetworkShowsAToastAndStays() {
        main = openMain("admin", "123");
        // With no active network, exit only shows the invalid-network toast and the screen stays.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("exit");
        assertEquals(main.getString(R.string.invalidnetwork), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageVisitsAreLoggedOnceAndAnEndedSessionAlertsAndExits() throws Exception {
        main = openMain("admin", "123");
        int logs = server.logEntries.size();
        openAboutFromHome();
        // Opening a page sends one log entry with its title right away; a flush afterwards adds
        // nothing, so the entry left the cache when it was sent.
        assertEquals(logs + 1, server.logEntries.size());
        assertTrue(server.logEntries.get(logs).contains("关于"));
        systemLoger.shareInstance().logCacheFlash();
        assertEquals(logs + 1, server.logEntries.size());

        loginFromOtherClient();
        // Zeroing lastCheckLoginTime makes doLoginTimeCheck run its check now.
        main.lastCheckLoginTime = 0;
        main.doLoginTimeCheck();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // OK on the alert exits to the login screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once OK has exited, the 30 s exit must not run again on the destroyed screen.
        mainController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void endedSessionAlertExitsByItselfAfter30Seconds() throws Exception {
        main = openMain("admin", "123");
        loginFromOtherClient();
        main.lastCheckLoginTime = 0;
        main.doLoginTimeCheck();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Left unanswered, the alert closes and the screen finishes once 30 seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(alert.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void openPageSurvivesTheActivityBeingRecreated() {
        main = openMain("admin", "123");
        openAboutFromHome();
        // After recreation, the restored fragments keep about current and visible, home hidden,
        // and about's parent key.
        main = mainController.recreate().get();
        idle();
        assertEquals("about", current());
        assertFalse(page("about").isHidden());
        assertTrue(page("home").isHidden());
        assertEquals("home", page("about").pageParameters.iPKey);
    }
}
