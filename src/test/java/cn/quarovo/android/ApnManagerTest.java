package cn.quarovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.quarovo.zaiyiqi.KooTogetherGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.telephony.ApnProvider;

@RunWith(RobolectricTestRunner.class)
public class ApnManagerTest {

	private ContentResolver resolver;
	private long cmnet;

	/** The phone: on a mobile network, its preferred APN cmnet, without a proxy. */
	@Before
	public void phoneOnCmnet() {
		KooTogetherGL game = Robolectric.buildActivity(KooTogetherGL.class).setup().get();
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		resolver = game.getContentResolver();
		cmnet = addApn("cmnet", "");
		ContentValues prefer = new ContentValues();
		prefer.put("apn_id", cmnet);
		resolver.update(ApnManager.nowuri, prefer, null, null);
		useNetwork(ConnectivityManager.TYPE_MOBILE);
	}

	private long addApn(String apn, String proxy) {
		ContentValues values = new ContentValues();
		values.put("apn", apn);
		values.put("proxy", proxy);
		values.put("type", "default");
		values.put("current", 1);
		return ContentUris.parseId(resolver.insert(ApnManager.alluri, values));
	}

	private void useNetwork(int type) {
		ShadowConnectivityManager cm = shadowOf(ApnManager.connManager);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		cm.setActiveNetworkInfo(info);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? info
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	private String preferredApn() {
		Cursor cr = resolver.query(ApnManager.nowuri, null, null, null, null);
		cr.moveToNext();
		String apn = cr.getString(cr.getColumnIndex("apn"));
		cr.close();
		return apn;
	}

	private int apnCount() {
		Cursor cr = resolver.query(ApnManager.alluri, null, null, null, null);
		int count = cr.getCount();
		cr.close();
		return count;
	}

	@Test
	public void cmwapIsAddedForTheRequestAndCmnetRestored() {
		assertFalse(ApnManager.isCMWAPconned());
		assertTrue(ApnManager.prepareCMWAP());
		assertEquals(2, apnCount());
		assertEquals("cmwap", preferredApn());
		assertTrue(ApnManager.isCMWAPconned());

		ApnManager.destroyCMWAP();
		assertEquals("cmnet", preferredApn());
		assertFalse(ApnManager.isCMWAPconned());
	}

	@Test
	public void cmnetIsRestoredWhenTheMobileLinkIsDownOnCmwap() {
		assertTrue(ApnManager.prepareCMWAP());
		shadowOf(ApnManager.connManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(ApnManager.prepareCMWAP());
		assertEquals("cmnet", preferredApn());
	}

	@Test
	public void anExistingCmwapIsChosen() {
		addApn("cmwap", "10.0.0.172");
		assertTrue(ApnManager.prepareCMWAP());
		assertEquals(2, apnCount());
		assertEquals("cmwap", preferredApn());
	}

	@Test
	public void onWifiNothingChanges() {
		useNetwork(ConnectivityManager.TYPE_WIFI);
		assertFalse(ApnManager.prepareCMWAP());
		assertEquals("cmnet", preferredApn());
		assertFalse(ApnManager.isCMWAPconned());
	}
}
