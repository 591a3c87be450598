/*
 * Background HTTP worker that loops: wait until its run flag is set, perform one request with the
 * configured URL, method, body and timeout, buffer the whole response, save it to a file if one is
 * named, then clear the flag and wait again. Progress lives in plain fields that other threads
 * poll: netStatus goes from StatusIsbegin to StatusReading to StatusOK, or to StatusFail on any
 * exception. After a failure it sleeps retryDelay and, since runningFlag stays true, retries the
 * same request. The loop ends once StopedFlag is set and the thread is woken or reaches the next
 * iteration.
 */
package cn.quarovo.android;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

public class NetThread extends Thread {
	/**
	 * Cleared after a successful save, so the next request writes no file unless a name is set
	 * again; the "sound" shortcut does not clear it.
	 */
	private String saveFilename;
	private static final int StatusOK = 1;
	public static final int StatusFail = 2;
	private static final int StatusIsbegin = 3;
	private static final int StatusReading = 4;

	/**
	 * Pause in milliseconds, 10 seconds, after any failure before the next attempt.
	 */
	private static final int retryDelay = 10000;
	private byte[] resultData;
	private String reqUrl;
	private String method;
	private String postContent;
	private int netTimeout;
	/**
	 * Starts at 0, which matches no status constant, until the first request begins.
	 */
	private int netStatus;
	private boolean StopedFlag = false;
	private boolean runningFlag;

	private int totalContentSize;
	private int overContentSize;
	private int resultSize;
	private boolean  filterCMWAP;
	
	/**
	 * The method is left unset; setMethods must run before the first request, otherwise
	 * method.equals throws, the request counts as failed and is retried.
	 */
	public NetThread(String url, int conTimeout) {
		
		StopedFlag = false;
		runningFlag = false;
		reqUrl = url;
		netTimeout = conTimeout;
	}

	public int getTotalContentsSize()
	{
		return totalContentSize;
	}
	
	public int getOverContentsSize()
	{
		return overContentSize;
	}
	
	public void setSaveFilename(String saveFilename) {
		this.saveFilename = saveFilename;
	}

	public void setPostContents(String postContent) {
		this.postContent = postContent;
	}

	public boolean isRunning() {
		return runningFlag;
	}

	/**
	 * Synchronized so notify holds the monitor. true wakes the waiting loop; false only blocks the
	 * next request, not one already in progress.
	 */
	public synchronized void setRunFlag(boolean flag) {
		runningFlag = flag;
		if (flag) {
			notify();
		}	
	}
	
	public void run() {		
		while(StopedFlag == false) {	
			HttpURLConnection connection = null;
			try {
				if(runningFlag == false) {
					// 只在等待时拿锁，请求和出错后的等待不挡住引擎的调用
					synchronized (this) {
						// Rechecked under the lock: setRunFlag takes the same lock, so a flag set
						// between the outer check and here is seen now instead of leaving the
						// thread waiting after a missed notify.
						if (runningFlag == false && StopedFlag == false) {
							wait();
						}
					}
				} else {
	        // Any save name containing "sound" skips the network: 10 zero bytes are written to
	        // that file and the request reports OK with every size set to 10.
	        if (saveFilename != null && saveFilename.indexOf("sound") >= 0) {
	          netStatus = StatusIsbegin;
	          totalContentSize = 10;
	          overContentSize = 10;
	          this.resultSize = 10;
	          this.resultData = new byte[10];
            NativeUtil.saveAppFile(saveFilename, resultData, "ww");
	          netStatus = StatusOK;	
	          runningFlag = false;
	          continue;
	        }
	        // overContentSize restarts at 0 on each attempt, so progress from a failed try is not
	        // carried over.
	        netStatus = StatusIsbegin;
					overContentSize = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					URL url = new URL(reqUrl);					
					filterCMWAP =  false;
					boolean is3GUU = false;
					// For URLs containing this host marker a WAP connection must be up; if
					// ApnManager cannot prepare one, the thread sleeps and retries with
					// runningFlag still true.
					if (reqUrl.indexOf("js.i139.cn")>=0) {
						//for CMWAP USER
					  is3GUU = true;
						if (!ApnManager.isCMWAPconned()) {
							if (!ApnManager.prepareCMWAP()) {
								 threadSleep(retryDelay);
								 baos.close();
								 continue;
							}
						}
					}
				
					// While the WAP connection is up, the request goes through a fixed HTTP proxy,
					// and ApnManager.destroyCMWAP is called right after the connection is opened.
					if (ApnManager.isCMWAPconned()) {
						//WAP REQ TO WAP URL
				    Proxy proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress("10.0.0.172",80));
	          connection = (HttpURLConnection) url.openConnection(proxy);
	          filterCMWAP =  true;
	          ApnManager.destroyCMWAP();
					} else {
					  connection = (HttpURLConnection)url.openConnection();
					} 


					connection.setUseCaches(false);
					// Output is enabled only for POST, and it must be set before connect.
					connection.setDoOutput(method.equals("POST"));
					connection.setConnectTimeout(netTimeout);
					connection.setRequestMethod(method);		
					connection.addRequestProperty("Content-Type", "application/octet-stream; charset=utf-8");
					connection.connect();
					
					if(method.equals("POST")) {
						DataOutputStream out = new DataOutputStream(connection.getOutputStream());
						out.write(postContent.getBytes("utf-8"));
						out.flush();
						out.close();	
					}					
					InputStream is  = connection.getInputStream();
					// getContentLength returns -1 when the server sends no length, so
					// totalContentSize can be -1 while overContentSize grows.
					totalContentSize = connection.getContentLength();	
					netStatus = StatusReading;
					// Reads 128 bytes at a time and adds each chunk to overContentSize, so a
					// poller sees progress during the download.
					byte[] buf = new byte[128];
					int bsize = 0;
					while((bsize = is.read(buf))!=-1) {
						baos.write(buf,0,bsize);
						overContentSize += bsize;
					}
						
					resultData = baos.toByteArray();
					resultSize = resultData.length;
					// A null or empty name skips saving; the data stays in resultData either way.
					if(saveFilename != null && !"".equals(saveFilename))
					{
						NativeUtil.saveAppFile(saveFilename, resultData, "ww");	
						saveFilename = null;
					}
					// StatusOK is set before runningFlag is cleared, so a poller that sees OK
					// already has resultData and resultSize filled.
					netStatus = StatusOK;	
					runningFlag = false;
					baos.flush();
					baos.close();
					if (is3GUU) {
						ApnManager.destroyCMWAP();
					}
				}
			} catch (MalformedURLException e) {
				// Each failure case marks the status failed, sleeps retryDelay and logs;
				// runningFlag stays true, so the loop repeats the same request, and finally
				// disconnects any open connection.
				netStatus = StatusFail;		
				threadSleep(retryDelay);
				NativeUtil.XLOG("MalformedURLException", e.getMessage());
			} catch (ProtocolException e) {				
				netStatus = StatusFail;
				threadSleep(retryDelay);
				NativeUtil.XLOG("ProtocolException", e.getMessage());
			} catch (InterruptedException e) {				
				netStatus = StatusFail;
				threadSleep(retryDelay);
				NativeUtil.XLOG("InterruptedException", e.getMessage());
			} catch (IOException e) {				
				netStatus = StatusFail;
				threadSleep(retryDelay);
				NativeUtil.XLOG("IOException", e.getMessage());
			} catch (Exception e) {				
				netStatus = StatusFail;
				threadSleep(retryDelay);
				NativeUtil.XLOG("unknow KException", "" + e.getMessage());
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} 
		
	}
	
	/**
	 * Only takes effect at the loop's next check; a thread already waiting also needs a notify to
	 * see it.
	 */
	public void setStopedFlag(boolean StopedFlag)
	{
		this.StopedFlag = StopedFlag;
	}

	public void setUrl(String url) {
		reqUrl = url;
	}

	public void setMethods(String method) {
		this.method = method;
	}

	public void setNetTimeout(int netTimeout) {
		this.netTimeout = netTimeout;
	}

	public byte[] getResultData() {
		return resultData;
	}
	
	public void setNetSatus(int netSatus) {
		this.netStatus = netSatus;
	}
	
	public int getNetSatus() {
		return this.netStatus;
	}

	/**
	 * An interrupt ends the sleep early and is only printed.
	 */
	public void threadSleep(int time) {	
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
	public int getResultSize()
	{
		return resultSize;
	}
}
