/*
 * Calls each public DataFunction method directly on the test thread against the StubServer that
 * AppTestBase starts, and checks the TOuter it returns: r for whether the call got through, i or a
 * JSON status for the server's answer, s for the payload and i2 for a count. The login screen is
 * not used here, so loginAdmin fills CommonInfo.userInfo by hand, and later calls read the user,
 * database and serial number from it. Tests share the server's data, so counters are read before a
 * change and compared after it.
 */
package com.rentevik.yge8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.rentevik.yge8.CommonCls.TOuter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Each public call of DataFunction against the stand-in server. */
public class DataFunctionTest extends AppTestBase {

    /**
     * Sends the login call, then sets the session fields directly; without a user, calls such as
     * M_AddPrintNumber return r false, as the last test shows.
     */
    static TOuter loginAdmin() {
        TOuter ret = DataFunction.M_Login("admin", "123", "demo", 0, CommonFunction.GetClientInfo());
        CommonCls.TUserInfo u = CommonInfo.userInfo;
        u.userId = "admin";
        u.userPwd = "123";
        u.dataBase = "demo";
        // Handler calls send this serial number as their token, so it has to match the server's;
        // handlerCallsUseTheSerialNumberToken shows that a wrong value gives i == 1.
        u.serverSeriesNo = "YG2026001";
        u.logined = 1;
        return ret;
    }

    @Test
    public void soapCallsAnswerFromTheServersData() throws Exception {
        assertTrue(DataFunction.ConnectionTest(MyApplication.getInstance()).startsWith("OK"));
        JSONObject login = new JSONObject(loginAdmin().s);
        assertEquals(0, login.getInt("status"));
        assertEquals("管理员", login.getJSONObject("returnobj").getString("UserName"));
        // An i of 0 means the session is still current; after another client logs in as the same
        // user it becomes non-zero.
        assertEquals(0, DataFunction.LoginTimeCheck().i);

        // For a user with a picture, s holds the image path relative to the site; a user without
        // one gets i == 1, and so does admin after logging out at the end.
        TOuter image = DataFunction.M_GetDBImage(1, "admin", -1, 1, 0);
        assertEquals("mobile/img/admin.png", image.s);
        assertEquals(1, DataFunction.M_GetDBImage(1, "test", -1, 1, 0).i);

        // The count is read, raised by one and read again, so the check holds whatever count
        // earlier tests left on the shared server.
        TOuter before = DataFunction.M_GetPrintNumber(3001, "SA008190900001");
        assertEquals(0, DataFunction.M_AddPrintNumber(3001, "SA008190900001").i);
        assertEquals(before.i2 + 1, DataFunction.M_GetPrintNumber(3001, "SA008190900001").i2);

        // The last argument picks the part of the bill: 0 returns data with the bill number, 1 a
        // part with 合计; an unknown bill gives i == 1.
        assertTrue(DataFunction.M_GetPrintData(3001, "SA008190900001", 1, 0).s.contains("SA008190900001"));
        assertTrue(DataFunction.M_GetPrintData(3001, "SA008190900001", 1, 1).s.contains("合计"));
        assertEquals(1, DataFunction.M_GetPrintData(3001, "NONE", 1, 0).i);
        assertEquals(3, new JSONArray(DataFunction.M_GetItems_PrintFormat(1).s).length());
        assertEquals("面包", new JSONArray(DataFunction.M_GetMaterialInfos("6901234567908", 0, "").s).getJSONObject(0).getString("Name"));
        assertEquals("[\"^https?://[^/]+/mobile/view/.+$\"]", DataFunction.GetSysParameters("WxQrcodeRegExs").s);

        int logs = server.logEntries.size();
        // Two objects are sent, one with a '}' inside a string value; the server must report
        // returnobj 2 and store exactly two new entries.
        assertEquals(2, new JSONObject(DataFunction.M_SetBasSysLog("[{\"a\":1},{\"b\":\"}\"}]", 1).s).getInt("returnobj"));
        assertEquals(logs + 2, server.logEntries.size());
        assertTrue(DataFunction.M_Logout("admin", "123", "demo", "").r);
        // After logout the image call is refused, which shows that the server has ended the
        // session.
        assertEquals(1, DataFunction.M_GetDBImage(1, "admin", -1, 1, 0).i);
    }

    @Test
    public void handlerCallsUseTheSerialNumberToken() throws Exception {
        loginAdmin();
        assertEquals(3, new JSONArray(DataFunction.M_GetItems_BluetoothPrintFormatLst(1).s).length());
        assertEquals("数量", new JSONObject(DataFunction.M_GetItems_BluetoothPrintFormat(1, 2).s).getString("Name"));
        // The image arrives in s as Base64; decoding it and building a Bitmap shows it is a real
        // image that fits the requested 120 by 40.
        byte[] png = Base64.decode(DataFunction.M_GetYGBinaryImage("SA008190900001", 120, 40).s, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(bmp.getWidth() <= 120 && bmp.getHeight() <= 40);
        CommonInfo.userInfo.serverSeriesNo = "wrong";
        assertEquals(1, DataFunction.M_GetItems_BluetoothPrintFormatLst(1).i);
    }

    @Test
    public void wrongPasswordAndEndedSessionAreRefused() throws Exception {
        assertEquals(1, new JSONObject(DataFunction.M_Login("admin", "bad", "demo", 0, "").s).getInt("status"));
        loginAdmin();
        // Another client logging in as admin ends this session, so LoginTimeCheck still goes
        // through (r true) but reports a non-zero i and an error text.
        loginFromOtherClient();
        TOuter check = DataFunction.LoginTimeCheck();
        assertTrue(check.r);
        assertNotEquals(0, check.i);
        assertFalse(check.ErrorInfo.isEmpty());
    }

    @Test
    public void tokenIsMadeOnceAndKept() {
        // The token is stored under the key token, and a second call returns the same value.
        String token = CommonInfo.getToken();
        assertEquals(token, SQLiteFunction.getValue("token"));
        assertEquals(token, CommonInfo.getToken());
    }

    @Test
    public void callsWithoutUserOrServerReportInsteadOfThrowing() {
        // pointAtStubServer leaves userInfo empty, so these calls run without a user and have to
        // return r false instead of throwing.
        assertFalse(DataFunction.M_AddPrintNumber(3001, "SA008190900001").r);
        assertFalse(DataFunction.M_SetBasSysLog("[]").r);
        CommonCls.TSettingItem nowhere = new CommonCls.TSettingItem();
        nowhere.server_host = "127.0.0.1";
        // Nothing is expected to listen on port 1, so the connection test returns its failure text
        // and login returns r false.
        nowhere.server_port = "1";
        Activity_Setting.saveSetting(nowhere);
        assertTrue(DataFunction.ConnectionTest(MyApplication.getInstance()).startsWith("连接测试失败 "));
        assertFalse(DataFunction.M_Login("admin", "123", "demo", 0, "").r);
    }
}
