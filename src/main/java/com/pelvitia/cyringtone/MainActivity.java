/*
 * Home screen with three buttons and a confirmed exit. Create opens LibraryActivity. Record starts
 * RingdroidEditActivity for a result, using ACTION_EDIT and a "record" URI. My ringtone opens
 * RingdroidSelectActivity with category code 47. The back key opens a confirmation dialog, and
 * only its OK button finishes the activity.
 */
package com.pelvitia.cyringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

public class MainActivity extends Activity {
	private Context mContext;

	private ImageButton create, record,myringtone;
	/**
	 * Request code for the record editor; onActivityResult matches it to pass the result through.
	 */
	private static final int REQUEST_CODE_EDIT = 1;

	private File base;
	/**
	 * Never assigned in this class, so "was_get_content_intent" is always sent as false.
	 */
	private boolean mWasGetContentIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AdsView.createAdWhirl(this);
		mContext = this;

		create = (ImageButton) findViewById(R.id.first_list);
		create.setOnClickListener(CreateClickListener);
		record = (ImageButton) findViewById(R.id.first_record);
		record.setOnClickListener(RecordClickListener);
		myringtone = (ImageButton) findViewById(R.id.first_myringtone);
		myringtone.setOnClickListener(MyRingtoneClickListener);
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent dataIntent) {
		// Only an OK result from the record editor is copied as this activity's own result; every
		// other result is ignored.
		if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
			setResult(RESULT_OK, dataIntent);
		}
	}

	public View.OnClickListener CreateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent launchLibraryActivityIntent = new Intent(mContext, LibraryActivity.class);
			mContext.startActivity(launchLibraryActivityIntent);
		}
	};
	public View.OnClickListener RecordClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onRecord();
		}
	};
	public View.OnClickListener MyRingtoneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent launchSelectActivityIntent = new Intent(mContext, RingdroidSelectActivity.class);
			launchSelectActivityIntent.putExtra("bundle_category_code", 47);
			launchSelectActivityIntent.putExtra("bundle_row_title", "");
			mContext.startActivity(launchSelectActivityIntent);
		}
	};
	private void onRecord() {
		// The editor is named by explicit package and class. Any exception from starting it, such
		// as ActivityNotFoundException, is swallowed and the tap does nothing.
		try {
			Intent intent = new Intent(
					Intent.ACTION_EDIT, Uri.parse("record"));
			intent.putExtra("was_get_content_intent",mWasGetContentIntent);
			intent.setClassName(
					"com.pelvitia.cyringtone",
					"com.pelvitia.cyringtone.RingdroidEditActivity");
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		} catch (Exception e) {
		}
	}
	//对话框标记
	public static final int DLG_CONFIREM_EXIT=53000;
	/**
	 * The Activity's managed-dialog mechanism calls this the first time showDialog is used with an
	 * id. The exit confirmation is built here, and any other id goes to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case DLG_CONFIREM_EXIT:
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.quit)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(R.string.confirm_quit)
						.setPositiveButton(R.string.dialog_btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dlg, int sumthin) {
										//退出
										finish();
									}
								}
						)
						.setNegativeButton(R.string.dialog_btn_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dlg, int sumthin) {
										//取消，不执行任何命令
									}
								}
						)
						.setCancelable(true)
						.create();
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}
	//按返回键弹出对话框
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back is consumed so it never closes the screen directly; leaving the app needs the
		// dialog's OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(MainActivity.DLG_CONFIREM_EXIT);
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}
}
