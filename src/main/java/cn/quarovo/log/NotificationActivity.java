/*
 * Shows the crash report passed in the "mailbody" extra and offers two buttons. Send posts the
 * text on a background HttpThread to a fixed endpoint and closes the screen; the thread then
 * reports the outcome in a toast on the UI thread. The other button only closes the screen.
 */
package cn.quarovo.log;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarovo.android.HttpThread;
import cn.quarovo.ui.R;

import java.io.UnsupportedEncodingException;

public class NotificationActivity extends Activity {

    /**
     * Both fields are filled from the launching intent in onCreate before any button can be
     * pressed.
     */
    String logBody = null;
    String gameName = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);
        logBody = getIntent().getStringExtra("mailbody");
        gameName = getIntent().getStringExtra("gamename");
        TextView logView = (TextView)findViewById(R.id.LogText);
        logView.setText(logBody);
        
        Button sendLogBtn = (Button)findViewById(R.id.SendLog);
        View.OnClickListener blistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://logs.example:8888/collapse/servlet/DataServlet";
				// 在自己的线程里发送，发完再提示结果
				HttpThread post = new HttpThread(getApplicationContext(), url) {
					// The inherited run does its work first, and only then is isSuccess read. The
					// toast has to be posted to the UI thread because this code runs on the
					// background thread.
					public void run() {
						super.run();
						final boolean sent = isSuccess();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getBaseContext(), sent ? "发送成功" : "发送失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				};
				try {
					// Encoding to UTF-8 and decoding again gives back equal text for strings
					// without unpaired surrogates; every Java platform supports UTF-8.
					post.setPostContent(new String(logBody.getBytes("UTF-8"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.i("lht", "code");
				}
				post.start();
				// The activity closes right away while the post thread keeps running; the result
				// toast uses the base context, which still exists after finish.
				finish();
			}
		};
        sendLogBtn.setOnClickListener(blistener);
        
        Button noSendingLogBtn = (Button)findViewById(R.id.NoSendingLog);
        noSendingLogBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
