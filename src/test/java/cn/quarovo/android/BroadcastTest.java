package cn.quarovo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.quarovo.zaiyiqi.KooTogetherGL;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

	@Test
	public void incomingSmsReachesTheEngineThroughTheManifestReceiver() {
		Robolectric.buildActivity(KooTogetherGL.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(sms);
		assertEquals(1, receivers.size());

		app.sendBroadcast(sms);
		shadowMainLooper().idle();
		assertEquals(sms.getAction(), ((Broadcast) receivers.get(0)).getBrIntent().getAction());
	}
}
