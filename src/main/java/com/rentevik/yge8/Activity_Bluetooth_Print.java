/*
 * Starts from the static Print helper, which puts the bill number, main code and print style into
 * the intent. onCreate shows a status text and runs PrintTask, which gets the print text from
 * DataFunction.M_GetPrintData and writes it to an RFCOMM socket on a bonded device. Once the write
 * succeeds, DataFunction.M_AddPrintNumber gives the final result. Its r and i fields decide the
 * message shown before the screen closes.
 */
package com.rentevik.yge8;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevik.yge8.CommonCls.TOuter;

import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Prints a bill on the paired Bluetooth printer over the serial port profile and counts the print.
 */
public class Activity_Bluetooth_Print extends BaseActivity {
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//串口服务
	TextView textview_info;

	/**
	 * Only billNo, mainCode and prtStyle go into the intent; the task reads them back under the
	 * same keys, with 0 as the default for the two ints.
	 */
	public static void Print(Activity act, Object printParam, String billNo, int mainCode, int prtStyle) {
		Intent i = new Intent(act, Activity_Bluetooth_Print.class);
		i.putExtra("billNo", billNo);
		i.putExtra("mainCode", mainCode);
		i.putExtra("prtStyle", prtStyle);
		act.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textview_info = new TextView(this);
		textview_info.setPadding(24, 24, 24, 24);
		textview_info.setText("正在打印...");
		setContentView(textview_info);
		new PrintTask().execute();
	}

	class PrintTask extends AsyncTask<Void, Integer, TOuter> {
		@Override
		protected TOuter doInBackground(Void... params) {
			String billNo = getIntent().getStringExtra("billNo");
			int mainCode = getIntent().getIntExtra("mainCode", 0);
			TOuter ret = DataFunction.M_GetPrintData(mainCode, billNo, getIntent().getIntExtra("prtStyle", 0), 0);
			// A failed call and a nonzero status both stop here with r false, so onPostExecute
			// shows the result's ErrorInfo.
			if (!ret.r || ret.i != 0) {
				ret.r = false;
				return ret;
			}
			try {
				BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
				Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
				if (devices == null || devices.isEmpty()) {
					ret.r = false;
					ret.ErrorInfo = "没有已配对的蓝牙打印机";
					return ret;
				}
				// Uses whichever device the bonded set's iterator returns first.
				BluetoothSocket socket = devices.iterator().next().createRfcommSocketToServiceRecord(SPP_UUID);
				socket.connect();
				OutputStream out = socket.getOutputStream();
				out.write((ret.s + "\n\n\n").getBytes("GBK"));
				out.flush();
				socket.close();
			} catch (Exception e) {
				ret.r = false;
				ret.ErrorInfo = "打印失败:" + e.getMessage();
				return ret;
			}
			// Reached only after a successful write; from here the counter call's result, not the
			// print data's, decides what onPostExecute shows.
			return DataFunction.M_AddPrintNumber(mainCode, billNo);//打印次数+1
		}

		@Override
		protected void onPostExecute(TOuter result) {
			// Success needs both r true and status i 0, the same test applied to the print data.
			String info = result.r && result.i == 0 ? "打印完成" : result.ErrorInfo;
			textview_info.setText(info);
			Toast.makeText(Activity_Bluetooth_Print.this, info, Toast.LENGTH_LONG).show();
			myExit();
		}
	}
}
