/*
 * Switches the phone's preferred mobile APN to one whose proxy contains "172", and later puts the
 * earlier preferred APN back, using the telephony carriers content provider. prepareCMWAP records
 * the current preferred row's id in rawApnId, then calls setApn to pick or insert a matching row.
 * destroyCMWAP writes the recorded id back. isCMWAPconned reports whether that kind of APN is
 * preferred while mobile data is connected. The resolver and connectivity manager are taken from
 * KooUiActivity.sAppContext when the class loads, so that context must be set before first use.
 */
package cn.quarovo.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cn.quarovo.ui.KooUiActivity;

public class ApnManager {
	/**
	 * Updating this row's apn_id column selects which carriers row is the preferred APN.
	 */
	static final Uri nowuri = Uri
			.parse("content://telephony/carriers/preferapn");
	static final Uri alluri = Uri.parse("content://telephony/carriers");
	/**
	 * Static initialisers run at class load, so a null application context fails here.
	 */
	static ContentResolver resolver = KooUiActivity.sAppContext.getContentResolver();
	static ConnectivityManager connManager = (ConnectivityManager) KooUiActivity.sAppContext
			.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Id of the preferred APN before the switch. While it is null, destroyCMWAP does nothing.
	 */
	private static String rawApnId = null;

	public static boolean prepareCMWAP() {
		boolean status = false;

		{
			NetworkInfo nif = connManager.getActiveNetworkInfo();
			// Returns false at once when the active network is Wi-Fi, without touching any APN
			// rows.
			if (nif != null
					&& ConnectivityManager.TYPE_WIFI == nif.getType()) {
				return status;
			}
		}

		NetworkInfo info = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		Cursor cr = resolver.query(nowuri, null, null, null, null);
		// The cursor on the preferred row is opened before the branch, and each branch closes it.
		if ((info != null) && (info.isConnected())) {
			cr.close();
			status = false;
			// 记下新的原接入点；移动网络断开时用上次记下的恢复
			rawApnId = null;
			// setApn sets rawApnId only when the current preferred proxy lacks "172". If a
			// matching APN is already preferred, nothing will be restored later.
			setApn();
			info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((info != null) && (info.isConnected())) {
				status = true;
			} else {
				// Mobile dropped after the switch, so the recorded APN is put back and the result
				// stays false.
				destroyCMWAP();
			}
		} else {
			// Mobile is down but a "172" proxy is preferred. This restores the id kept by an
			// earlier call, if there is one.
			if (cr.moveToNext()) {
				if (String.valueOf(cr.getString(cr.getColumnIndex("proxy")))
						.trim().indexOf("172") >= 0) {
					destroyCMWAP();
				}
			}
			cr.close();
		}
		return status;
	}

	public static void destroyCMWAP() {
		if ((connManager == null) || (rawApnId == null))
			return;

		ContentValues values = new ContentValues();
		values.put("apn_id", rawApnId);
		resolver.update(nowuri, values, null, null);
	}

	private static void setApn() {

		Cursor cr = resolver.query(nowuri, null, null, null, null);
		// Only the first row of the preferred-APN query is checked.
		if (cr.moveToNext()) {
			if (String.valueOf(cr.getString(cr.getColumnIndex("proxy")))
					.trim().indexOf("172") >= 0) {
				cr.close();
				rawApnId = null;
				return;
			} else {
				rawApnId = cr.getString(cr.getColumnIndex("_id"));
			}
		}
		cr.close();
		// Looks for the first current default-type row with "172" in its proxy. status records
		// whether one was found and made preferred.
		cr = resolver.query(alluri, null, " current=1 and type = 'default'",
				null, null);
		boolean status = false;
		while (cr.moveToNext()) {
			if (String.valueOf(cr.getString(cr.getColumnIndex("proxy")))
					.trim().indexOf("172") >= 0) {
				status = true;
				String apnid = cr.getString(cr.getColumnIndex("_id"));
				ContentValues values = new ContentValues();
				values.put("apn_id", apnid);
				resolver.update(nowuri, values, null, null);
				cr.close();
				break;
			}
		}
		// No match was found, so a new row is inserted and made preferred by reading back its _id.
		// startUsingNetworkFeature is called only on this path.
		if (!status) {
			cr.close();
			ContentValues newvalues = new ContentValues();
			newvalues.put("name", "quarovoWap");
			newvalues.put("apn", "cmwap");
			newvalues.put("proxy", "10.0.0.172");
			newvalues.put("port", "80");
			newvalues.put("type", "default");
			newvalues.put("numeric", "46002");
			newvalues.put("mcc", "460");
			newvalues.put("mnc", "02");

			// set apn to cmwap
			Uri newRow = resolver.insert(alluri, newvalues);
			if (newRow != null) {
				Cursor newc = resolver.query(newRow, null, null, null, null);
				if (newc.moveToNext()) {
					String newapnid = newc.getString(newc
							.getColumnIndex("_id"));
					ContentValues values = new ContentValues();
					values.put("apn_id", newapnid);
					resolver.update(nowuri, values, null, null);
					newc.close();
				}
			}
			connManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, "quarovo");
		}
	}

	/**
	 * True only if mobile is connected and a preferred row's proxy contains "172".
	 */
	public static boolean isCMWAPconned() {
		NetworkInfo info = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((info == null) || (!info.isConnected())) {
			return false;
		}
		Cursor cr = resolver.query(nowuri, null, null, null, null);
		while (cr.moveToNext()) {
			if (String.valueOf(cr.getString(cr.getColumnIndex("proxy")))
					.trim().indexOf("172") >= 0) {
				cr.close();
				return true;
			}
		}
		cr.close();
		return false;
	}
}
