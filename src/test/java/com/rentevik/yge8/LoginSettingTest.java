/*
 * Drives Activity_Login and Activity_Setting through their views as a user would, starting from
 * the profile that AppTestBase points at the StubServer. A right login has to start Activity_Main,
 * finish the login screen and fill CommonInfo.userInfo from the server's reply, while a wrong or
 * empty one shows a toast and stays. The setting test edits and saves the profile, then checks the
 * login screen's label and which URL the next call uses.
 */
package com.rentevik.yge8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in and the server profile. */
public class LoginSettingTest extends AppTestBase {

    @Test
    public void rightPasswordOpensTheMainScreenWithTheUser() {
        Activity_Login login = login("admin", "123");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself, so back from the main screen does not return to it.
        assertTrue(login.isFinishing());
        assertEquals("演示账套", CommonInfo.userInfo.bookName);
        assertEquals(1, CommonInfo.userInfo.topGroupID);
        assertTrue(CommonInfo.userIsLogined());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Activity_Login login = login("admin", "bad");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(CommonInfo.userIsLogined());
        // Empty fields get their own toast, not the server's message.
        login("", "");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedProfileIsShownKeptAndUsedByTheNextCall() {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.findViewById(R.id.button_setting).performClick();
        Activity_Setting setting = Robolectric.buildActivity(Activity_Setting.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) setting.findViewById(R.id.edit_host)).setText("");
        // Saving with an empty host is refused with a toast, and the setting screen stays open.
        setting.findViewById(R.id.button_save).performClick();
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());

        ((EditText) setting.findViewById(R.id.edit_host)).setText("localhost");
        ((EditText) setting.findViewById(R.id.edit_scheme)).setText("本机");
        // The port field still holds the saved server port, so localhost reaches the same server
        // under the new scheme.
        setting.findViewById(R.id.button_save).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("localhost", SQLiteFunction.getSettingItem().server_host);
        String site = "http://localhost:" + server.port() + "/";
        // The login screen's label shows the saved scheme and site once the setting screen closes.
        assertEquals("服务器[本机]:" + site, ((TextView) login.findViewById(R.id.textview_setting)).getText().toString());
        assertTrue(DataFunction.ConnectionTest(login).startsWith("OK"));
        // After ConnectionTest, server_fullurl is the new site followed by WebService.asmx.
        assertEquals(site + "WebService.asmx", CommonInfo.server_fullurl);
    }
}
