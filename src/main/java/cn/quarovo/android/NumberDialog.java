/*
 * Asks the user for a phone number and passes a valid one to native code. The static getNumber and
 * doGetPropFail post messages to a static Handler, which shows either the input dialog or a
 * failure toast on the activity's NumberDialog. The OK button keeps the entered text in mNumber
 * only if it is a 1 followed by ten digits, otherwise it clears it and shows an error toast.
 * onDrawFrame passes a kept number to KooUiActivity.NativeGetNumberCallBack once and clears it,
 * with mLockObj guarding mNumber between the dialog callback and onDrawFrame's caller.
 */
package cn.quarovo.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import cn.quarovo.ui.KooUiActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberDialog{
	private static final String mTitle = "请输入支付成功的手机号码";
	private static final String mMsg = "输入的手机号码不正确，请重新获取";
	private static final String mGetPropsFailed = "获取道具失败";
	private static final int MSG_GET_NUMBER = 8;
	private static final int MSG_DO_GET_PROP_FAIL = 9;

	private String mNumber = null;
	private Context mContext = null;
	private Object mLockObj = null;

	public NumberDialog(Context context) {
		mContext = context;
		mLockObj = new Object();
	}

	private void showEditDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle(mTitle);
		final EditText edit = new EditText(mContext);
		dlg.setView(edit);
		dlg.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// matches() needs the whole text to fit: "13800000000" passes, while
						// "+8613800000000" or a trailing space fails.
						Pattern p = Pattern.compile("1\\d{10}");
						Editable et = edit.getEditableText();
						synchronized (mLockObj) {
							if(et != null) {
								mNumber = et.toString();
							}
							boolean isgood = false;
							if(mNumber != null) {
								Matcher m = p.matcher(mNumber);
								if(m.matches()) {
									isgood = true;
								}
							}
							// Invalid input clears mNumber, so onDrawFrame sends nothing for it.
							if(!isgood) {
								mNumber = null;
								Toast.makeText(mContext, mMsg, Toast.LENGTH_LONG).show();
							}
						}
					}
				});

		// Cancel leaves mNumber unchanged.
		dlg.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ignore
					}
				});
		dlg.show();
	}

	public void showPropsFailed() {
		Toast.makeText(mContext, mGetPropsFailed, Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs the native callback while holding mLockObj, so the OK handler waits until the callback
	 * returns.
	 */
	public void onDrawFrame() {
		synchronized (mLockObj) {
			if(mNumber != null) {
				KooUiActivity.NativeGetNumberCallBack(mNumber);
				mNumber = null;
			}
		}
	}

	public static void getNumber() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_GET_NUMBER;
		// The message carries the activity's mNumberDialog, so sAppContext must be a
		// KooUiActivity.
		msg.obj = ((KooUiActivity) KooUiActivity.sAppContext).mNumberDialog;
		mHandler.sendMessage(msg);
	}

	public static void doGetPropFail() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_DO_GET_PROP_FAIL;
		msg.obj = ((KooUiActivity) KooUiActivity.sAppContext).mNumberDialog;
		mHandler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * first initializes this class.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_GET_NUMBER:
					NumberDialog dialog = (NumberDialog) msg.obj;
					dialog.showEditDialog();
					break;
				case MSG_DO_GET_PROP_FAIL:
					dialog = (NumberDialog) msg.obj;
					dialog.showPropsFailed();
					break;
			}
		}
    };
}
