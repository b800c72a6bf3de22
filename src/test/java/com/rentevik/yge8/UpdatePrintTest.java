/*
 * Covers the update prompt that Activity_Main shows at start and the Bluetooth print of one bill.
 * The update test follows the prompt through the install-permission screen and its result to the
 * install intent, comparing the downloaded file with the server's app.apk. The print tests start
 * Activity_Bluetooth_Print through its static Print call with a chosen set of paired devices. They
 * then check what reached the printer's socket and whether the server's print count went up.
 */
package com.rentevik.yge8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;

/** The update check at start and the Bluetooth print of a bill. */
public class UpdatePrintTest extends AppTestBase {

    @Test
    public void newerVersionAsksThenNeedsTheInstallPermissionThenDownloadsAndInstalls() throws Exception {
        Activity_Main main = openMain("admin", "123");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The title carries the newer version the server offers, 1.1.
        assertTrue(shadowOf(ask).getTitle().toString().contains("1.1"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Without the install permission, accepting leads to the unknown-sources settings screen,
        // requested with REQUEST_CODE_DownApk.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Activity_Main.REQUEST_CODE_DownApk, settings.requestCode);

        // A cancelled result only shows a toast; once installs are allowed, an OK result downloads
        // the file and starts the installer.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("未允许安装应用,无法更新", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/site/mobile/update/app.apk"));
        // The installer gets a content URI from the app's FileProvider, and the file behind
        // apkFile holds exactly the server's bytes.
        assertEquals("content://com.rentevik.yge8.fileprovider/apk/update.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new UpdateManager(main).apkFile().toPath()));
    }

    @Test
    public void sameVersionShowsNothing() {
        Context app = MyApplication.getInstance();
        // With versionCode 2, the same as the server offers, no prompt is shown.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        openMain("admin", "123");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Logs in directly and reads the bill's count before printing, since the shared server keeps
     * counts across tests.
     */
    static int printCount() {
        DataFunctionTest.loginAdmin();
        return DataFunction.M_GetPrintNumber(3001, "SA008190900001").i2;
    }

    /**
     * Sets the bonded devices, asks to print bill SA008190900001 of type 3001 and builds the
     * started activity; after idling it has to have finished whether it printed or not.
     */
    Activity_Bluetooth_Print print(Set<BluetoothDevice> paired) {
        Activity_Main main = openMain("admin", "123");
        BluetoothManager bm = (BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bm.getAdapter()).setBondedDevices(paired);
        Activity_Bluetooth_Print.Print(main, null, "SA008190900001", 3001, 1);
        Activity_Bluetooth_Print print = Robolectric.buildActivity(Activity_Bluetooth_Print.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(print.isFinishing());
        return print;
    }

    @Test
    public void billIsPrintedOnThePairedPrinterAndCounted() throws Exception {
        int printed = printCount();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        print(Collections.singleton(printer));
        // The bytes written to the printer are read from the RFCOMM socket's output sink and
        // decoded as GBK.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(Activity_Bluetooth_Print.SPP_UUID)).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        assertTrue(new String(sent, "GBK").contains("单号:SA008190900001"));
        // One successful print raises the server's count by exactly one.
        assertEquals(printed + 1, DataFunction.M_GetPrintNumber(3001, "SA008190900001").i2);
    }

    @Test
    public void withoutPairedPrinterNothingIsCounted() {
        int printed = printCount();
        Activity_Bluetooth_Print print = print(Collections.<BluetoothDevice>emptySet());
        // Without a paired printer, the screen shows its message and the count stays as it was.
        assertEquals("没有已配对的蓝牙打印机", print.textview_info.getText().toString());
        assertEquals(printed, DataFunction.M_GetPrintNumber(3001, "SA008190900001").i2);
    }
}
