package cn.quarovo.android;

import android.util.Log;

/**
 * Wrapper over android.util.Log. Every call is gated by LogConfig.isWrite, null messages become
 * "", and every tag gets the prefix "com.kg@".
 */
public final class Loger {

	public static final int MAX_LINE_LEN = 250;
	public static final String T_TAG = "TT";
	public static final String M_TAG = "MemoryTag";
	private static final boolean RESIDENT_MEMORRY = false;
	public static final String LogTag_OpenSimpleSlide="openSimpleSlide";
	/**
	 * Priority constant for the println method; use e.
	 */
	public static final int ERROR = 6;

	/**
	 * Priority constant for the println method; use w.
	 */
	public static final int WARN = 5;

	/**
	 * Priority constant for the println method; use i.
	 */
	public static final int INFO = 4;

	/**
	 * Priority constant for the println method; use d.
	 */
	public static final int DEBUG = 3;

	/**
	 * Priority constant for the println method; use v.
	 */
	public static final int VERBOSE = 2;

	/**
	 * These values are passed straight to Log.println as priorities, so they must keep matching
	 * the android.util.Log constants.
	 */
	public static final int ASSERT = 7;




	/**
	 * Created when Loger is first loaded, so the config file is read only once per process.
	 */
	private static LogConfig mLogConfig = new LogConfig();

	/**
	 * The tag is ignored. The answer depends only on the level.
	 */
	public static final boolean isLoggable(String tag, int level) {

		return mLogConfig.isWrite(level);

	}

	public static final boolean isD() {

		return mLogConfig.isD();

	}

	/**
	 * Always false while PRINT_TIME is false in LogConfig.
	 */
	public static final boolean isT() {

		return mLogConfig.isT();

	}

	/**
	 * Always false while PRINT_MEMORY is false in LogConfig.
	 */
	public static final boolean isM() {

		return mLogConfig.isM();

	}

	/**
	 * RESIDENT_MEMORRY is a false constant, so this always returns false.
	 */
	public static final boolean isResident() {

		return RESIDENT_MEMORRY;

	}

	public static final int println(int priority, String tag, String msg) {

		if (mLogConfig.isWrite(priority)) {
			// Log.println rejects a null message, so an empty string is sent instead.
			if (msg == null) {
				msg = "";
			}

			return Log.println(priority, createTag(tag, null), msg);

		}
		// -1 means the message was suppressed. Otherwise the result of Log.println is returned.
		return -1;

	}

	public static final String getStackTraceString(Throwable tr) {

		return Log.getStackTraceString(tr);

	}

	/**
	 * Send a {@link #VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void v(String tag, String msg) {

		if (mLogConfig.isWrite(VERBOSE)) {
			if (msg == null) {
				msg = "";
			}
			Log.v(createTag(tag, null), msg);
		}

	}

	/**
	 * Send a {@link #VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void v(String tag, String msg, Object classRef) {

		if (mLogConfig.isWrite(VERBOSE)) {
			if (msg == null) {
				msg = "";
			}
			Log.v(createTag(tag, classRef), msg);
		}

	}

	/**
	 * Send a {@link #VERBOSE} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static final void v(String tag, String msg, Throwable tr) {

		if (mLogConfig.isWrite(VERBOSE)) {
			if (msg == null) {
				msg = "";
			}
			Log.v(createTag(tag, null), msg, tr);
		}

	}

	/**
	 * Send a {@link #DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void d(String tag, String msg) {

		if (mLogConfig.isWrite(DEBUG)) {
			if (msg == null) {
				msg = "";
			}
			Log.d(createTag(tag, null), msg);
		}

	}

	/**
	 * Send a {@link #DEBUG} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static final void d(String tag, String msg, Throwable tr) {

		if (mLogConfig.isWrite(DEBUG)) {
			if (msg == null) {
				msg = "";
			}
			Log.d(createTag(tag, null), msg, tr);
		}

	}

	/**
	 * Send a {@link #DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param classRef
	 *            Object whose class and calling method are added to the tag
	 */
	public static final void d(String tag, String msg, Object classRef) {

		if (mLogConfig.isWrite(DEBUG)) {
			if (msg == null) {
				msg = "";
			}
			Log.d(createTag(tag, classRef), msg);
		}

	}

	/**
	 * Send an {@link #INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void i(String tag, String msg) {

		if (mLogConfig.isWrite(INFO)) {
			if (msg == null) {
				msg = "";
			}
			Log.i(createTag(tag, null), msg);
		}

	}

	/**
	 * Send a {@link #INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void i(String tag, String msg, Object classRef) {

		if (mLogConfig.isWrite(INFO)) {
			if (msg == null) {
				msg = "";
			}
			Log.i(createTag(tag, classRef), msg);
		}

	}

	/**
	 * Send a {@link #INFO} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static final void i(String tag, String msg, Throwable tr) {

		if (mLogConfig.isWrite(INFO)) {
			if (msg == null) {
				msg = "";
			}
			Log.i(createTag(tag, null), msg, tr);
		}

	}

	/**
	 * Send a {@link #WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void w(String tag, String msg) {

		if (mLogConfig.isWrite(WARN)) {
			if (msg == null) {
				msg = "";
			}
			Log.w(createTag(tag, null), msg);
		}

	}

	/**
	 * Send a {@link #WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void w(String tag, String msg, Object classRef) {

		if (mLogConfig.isWrite(WARN)) {
			if (msg == null) {
				msg = "";
			}
			Log.w(createTag(tag, classRef), msg);
		}

	}

	/**
	 * Send a {@link #WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static final void w(String tag, String msg, Throwable tr) {

		if (mLogConfig.isWrite(WARN)) {
			if (msg == null) {
				msg = "";
			}
			Log.w(createTag(tag, null), msg, tr);
		}

	}

	/**
	 * Send an {@link #ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void e(String tag, String msg) {

		if (mLogConfig.isWrite(ERROR)) {
			if (msg == null) {
				msg = "";
			}
			Log.e(createTag(tag, null), msg);
		}

	}

	/**
	 * Send an {@link #ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static final void e(String tag, String msg, Object classRef) {

		if (mLogConfig.isWrite(ERROR)) {
			if (msg == null) {
				msg = "";
			}
			Log.e(createTag(tag, classRef), msg);
		}

	}

	/**
	 * Send a {@link #ERROR} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static final void e(String tag, String msg, Throwable tr) {

		if (mLogConfig.isWrite(ERROR)) {
			if (msg == null) {
				msg = "";
			}
			Log.e(createTag(tag, null), msg, tr);
		}

	}

    private final static String createTag(String tag, Object classRef) {
    	StringBuilder temp = new StringBuilder();
    	temp.append("com.kg@");
    	try {
			if (classRef != null) {
				// class name
				temp.append(classRef.getClass().getName());
				temp.append("::");
	
				// method name
				StackTraceElement ste = new Exception().getStackTrace()[2];
				String methodName = ste.getMethodName();
				temp.append(methodName);
				temp.append("@");
			}
			
	    	temp.append(tag);
		} catch (Exception e) {
		}
    	return temp.toString();
    }

	public final static void m(String msg) {
		// Logged at ERROR so the memory report passes whenever errors are written. All three
		// figures are in bytes, as Runtime reports them.
		e(M_TAG, "Memory Report:"+msg);
		e(M_TAG,
				"free: "+(Runtime.getRuntime().freeMemory())
		         + " total:" + (Runtime.getRuntime().totalMemory())
				 + " max: " + (Runtime.getRuntime().maxMemory()));
	}

	/**
	 * Takes effect only when LogConfig.DEBUG is false. Until then every level is written.
	 */
	public static void setLogLevel(int level){
		mLogConfig.setLogLevel(level);
	}
}
