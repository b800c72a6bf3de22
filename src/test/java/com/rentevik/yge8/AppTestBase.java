package com.rentevik.yge8;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StubServer;

/** The stand-in server, this machine as the saved server profile, and logging in as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static StubServer server;
    static ActivityController<Activity_Main> mainController;

    @Before
    public void pointAtStubServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Background work runs in the calling thread; idle() then delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CommonCls.TSettingItem item = new CommonCls.TSettingItem();
        item.server_scheme = "测试";
        item.server_host = "127.0.0.1";
        item.server_port = String.valueOf(server.port());
        Activity_Setting.saveSetting(item);
        CommonInfo.RefreshServerFullUrl();
        CommonInfo.userInfo = new CommonCls.TUserInfo();
    }

    static String site() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the login screen and presses Login; returns the screen. */
    static Activity_Login login(String user, String pwd) {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_userid)).setText(user);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(pwd);
        ((EditText) login.findViewById(R.id.edit_database)).setText("demo");
        login.findViewById(R.id.button_login).performClick();
        idle();
        return login;
    }

    /** Logs in and starts the main screen the way the login screen asks Android to. */
    static Activity_Main openMain(String user, String pwd) {
        Intent next = shadowOf(login(user, pwd)).getNextStartedActivity();
        mainController = Robolectric.buildActivity(Activity_Main.class, next).setup();
        idle();
        return mainController.get();
    }

    /** The same user logs in from another client, which ends this client's session. */
    static void loginFromOtherClient() throws Exception {
        SoapObject in = new SoapObject(CommonInfo.NAMESPACE, "M_Login").addProperty("Token", "other-client")
                .addProperty("UserID", "admin").addProperty("Pwd", "123").addProperty("DataBaseName", "demo")
                .addProperty("TopGroupID", 0).addProperty("ClientInfo", "");
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(in);
        new HttpTransportSE(CommonInfo.server_fullurl).call(CommonInfo.NAMESPACE + "/M_Login", env);
    }
}
