/*
 * Forwards each received broadcast's action string to KooUiActivity.NativeBroadcast and keeps the
 * latest Intent for getBrIntent().
 */
package cn.quarovo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.quarovo.ui.KooUiActivity;

public class Broadcast extends BroadcastReceiver {
    private Intent mIntent = null;
    public void onReceive(Context context, Intent intent) {
        // Any exception or error raised while forwarding is swallowed, so onReceive returns
        // quietly.
        try {
            mIntent = intent;
            KooUiActivity.NativeBroadcast(intent.getAction());
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public Intent getBrIntent() {
        return mIntent;
    }
}
