/*
 * Keeps a registry of NetThread workers under integer keys and lets a caller drive each one by key
 * alone. initThread creates and starts a worker, which then waits until its run flag is set. The
 * set* calls configure URL, method, body, timeout and target file, setRunFlag(true) starts a
 * request, and the get* calls poll status, progress and result. Each keyed method looks its key up
 * directly, so calling one before initThread for that key throws a NullPointerException.
 */
package cn.quarovo.android;

import java.util.HashMap;

public class NetEngine {

	/**
	 * Shared by all keyed calls; putting a key that already exists replaces the entry, and the old
	 * worker keeps running unless it was stopped first.
	 */
	private static HashMap<Integer, NetThread> threads = new HashMap<Integer, NetThread>();

	/**
	 * The timeout is in milliseconds and goes to setConnectTimeout. The worker starts at once but
	 * blocks until setRunFlag(true).
	 */
	public static void initThread(int mapKey, String url, int timeout) {					
		NetThread nt = new NetThread(url, timeout);
		threads.put(mapKey, nt);
		nt.start();
		NativeUtil.XLOG("initThread->mapKey():"+mapKey);
		NativeUtil.XLOG("initThread->getName():"+nt.getName());
	}

	public static void startThread(int mapKey) {
	}

	/**
	 * Marks the worker failed, sets its stop flag and wakes it so its loop can exit. It then
	 * stores a fresh worker under the same key, with a fixed default URL and a 20000 ms timeout,
	 * so the key stays usable.
	 */
	public static void stopThread(int mapKey) {
		NativeUtil.XLOG("stopThread:" + threads.get(mapKey).getName());
		threads.get(mapKey).setNetSatus(NetThread.StatusFail);
		threads.get(mapKey).setStopedFlag(true);
		notifyThread(mapKey);
		initThread(mapKey, "http://www.baidu.com", 20000);
	}

	public static void destroyThread(int mapKey) {
	}

	public static void resumeThread(int mapKey) {
		notifyThread(mapKey);
	}

	/**
	 * Wakes the worker waiting in run; notify needs the worker's monitor, hence the synchronized
	 * block on that same object.
	 */
	public static void notifyThread(int mapKey) {
		synchronized (threads.get(mapKey)) {
			threads.get(mapKey).notify();
		}
	}

	public static boolean isRunning(int mapKey) {
		return threads.get(mapKey).isRunning();
	}

	public static void setRunFlag(int mapKey, boolean flag) {
		threads.get(mapKey).setRunFlag(flag);
	}

	public static void sleepThread(int mapKey, int sleepTime) {
		threads.get(mapKey).threadSleep(sleepTime);
	}

	/**
	 * Blocks the caller on the worker's monitor, with no limit when time is 0 or less, until
	 * notify is called on that worker, such as from notifyThread or setRunFlag(true).
	 */
	public static void waitThread(int mapKey, int time) {
		try {
			synchronized (threads.get(mapKey)) {
				if (time <= 0) {
					threads.get(mapKey).wait();
				} else {
					threads.get(mapKey).wait(time);
				}
			}
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Waits for the worker thread to end, which happens only after its stop flag is set; time of 0
	 * or less means no limit.
	 */
	public static void joinThread(int mapKey, int time) {
		try {
			if (time <= 0) {
				threads.get(mapKey).join();
			} else {
				threads.get(mapKey).join(time);
			}
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}

	}
	
	/**
	 * Only reads the result and discards it; the worker itself writes the response to a file.
	 */
	public static void saveFile(int mapKey) {
		threads.get(mapKey).getResultData();
	}
	public static void setUrl(int mapKey, String url) {
		threads.get(mapKey).setUrl(url);
	}

	public static void setMethods(int mapKey, String method) {
		threads.get(mapKey).setMethods(method);
	}
	
	public static void setSaveFilename(int mapKey, String saveFilename) {
		threads.get(mapKey).setSaveFilename(saveFilename);
	}

	public static void setNetTimeout(int mapKey, int netTimeout) {
		threads.get(mapKey).setNetTimeout(netTimeout);
	}

	public static void setPostContents(int mapKey, String content) {
		threads.get(mapKey).setPostContents(content);
	}

	public static Object getResultData(int mapKey) {
		return threads.get(mapKey).getResultData();
	}

	public static int getResultSize(int mapKey) {
		return threads.get(mapKey).getResultSize();
	}
	
	public static int getTotalContentsSize(int mapKey) {
		return threads.get(mapKey).getTotalContentsSize();
	}
	
	public static int getOverContentsSize(int mapKey) {
		return threads.get(mapKey).getOverContentsSize();
	}

	public static void setNetSatus(int mapKey, int netSatus)
	{
		threads.get(mapKey).setNetSatus(netSatus);
	}

	public static int getNetSatus(int mapKey) {
		return threads.get(mapKey).getNetSatus();
	}
	
	/**
	 * Sets every worker's stop flag and wakes it, then drops the map, after which any keyed call,
	 * initThread included, throws a NullPointerException.
	 */
	public static void stopDestroyAllthreads() {
		for (NetThread nt : threads.values()) {
			nt.setStopedFlag(true);
			synchronized (nt) {
				nt.notify();
			}
		}
		threads = null;
	}
}
