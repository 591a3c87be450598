/*
 * Performs one HTTP GET or POST on its own thread and reads the whole response body into an
 * in-memory buffer. The constructor selects GET. Calling setPostContent before start switches to
 * POST with a UTF-8 body. Another thread may call setStop, and the read loop checks that volatile
 * flag after each read. The buffer is closed when run ends, so isSuccess is the only outcome the
 * class exposes.
 */
package cn.quarovo.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpThread extends Thread {
	private String mUri = null;
    /**
     * Milliseconds, used only as the connect timeout. Default is 30 seconds.
     */
    private int mTimeout = 30*1000;
	private volatile boolean mIsStop = false;
	private boolean mIsSuccess = false;
	private String mMethodType = null;
	private String mPostContent = null;
	
    private Context mContext = null;
    
	public HttpThread(Context context, String uri) {
		mUri = uri;
		mIsStop = false;
		mMethodType = "GET";
    }
	
	public void setPostContent(String postContent) {
		mMethodType = "POST";
		mPostContent = postContent;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setStop() {
		mIsStop = true;
	}

	/**
	 * 请求是否已经完成
	 */
	public boolean isSuccess() {
		return mIsSuccess;
	}
	
	/**
	 * Any exception, including a bad URL or a missing POST body, is swallowed and leaves
	 * mIsSuccess false.
	 */
	public synchronized void run() {
		ByteArrayOutputStream baos = null;
		HttpURLConnection connection = null;
		try {
		    URL url = new URL(mUri);
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			if (mMethodType.equals("POST")) {
				connection.setDoOutput(true);
			}
			connection.setConnectTimeout(mTimeout);
			connection.setRequestMethod(mMethodType);
			connection.addRequestProperty("Content-Type", "application/octet-stream; charset=utf-8");
			connection.connect();
			
			if (mMethodType.equals("POST")) {
				postContent(connection);
			}

			InputStream is = connection.getInputStream();
			int totalContentSize = connection.getContentLength();

			// Worked examples: a length of 50 gives a 50-byte buffer. An unknown length (-1) or 0
			// gives 1024. A length of 20000 gives 200 bytes, so about 100 reads.
			final int BUF_SIZE = (totalContentSize < 100 && totalContentSize > 0) ? totalContentSize : (totalContentSize <= 0 ? 1024 : totalContentSize / 100);
			byte[] buf = new byte[BUF_SIZE];
			int curReadSize = 0;
			baos = new ByteArrayOutputStream();
			// read runs before the stop check, so the chunk read when a stop is noticed is
			// dropped.
			while ((curReadSize = is.read(buf)) != -1 && !mIsStop) {
				baos.write(buf, 0, curReadSize);
			}

			baos.flush();
			is.close();
			// Set to true only when the loop ended at end of stream rather than because of
			// setStop.
			mIsSuccess = !mIsStop;
		} catch(Exception e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {}
				baos = null;
			}
		}
	}
	
	/**
	 * Writes the body as UTF-8 and closes the stream even if the write throws.
	 */
	private void postContent(HttpURLConnection connection) throws IOException {
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        try{
        	out.write(mPostContent.getBytes("utf-8"));
            out.flush();
        } finally {
        	if (out != null) {
        		out.close();
        	}
        }
	}
}
