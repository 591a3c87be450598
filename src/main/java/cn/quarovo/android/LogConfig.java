/*
 * Decides for Loger which log priorities are written. The constructor reads a level name from an
 * ini file on external storage and maps it to one of Loger's priority constants. Because DEBUG is
 * the constant true, isWrite and isD return true before the level is ever compared. isT and isM
 * return their fixed constants. setLogLevel replaces the level read from the file.
 */
package cn.quarovo.android;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;

class LogConfig {
	
	/**
	 * Above every Loger priority (the highest is 7), so this level would block all messages in the
	 * level check.
	 */
	private final int LOGCLOSE = 100;	
	
	private int mLogLevel = LOGCLOSE; 
	private static final String LOG_CONFIG_PATH = "/sdcard/quarovo/logconfig.ini";
	
	private final boolean DEBUG = true;
	
	private final boolean PRINT_TIME = false;
	private final boolean PRINT_MEMORY = false;
	

    LogConfig() {
    	read();
    }

    final boolean isWrite(int level) {

		if (	DEBUG 
			){
			return true;
		}
    	// Messages with priority below mLogLevel are dropped, for example WARN (5) when the level
    	// is ERROR (6).
    	if (level < mLogLevel) {
    		return false;
    	}
    	return true;
    	
    }
    
    /**
     * An unknown name leaves mLogLevel unchanged, which is LOGCLOSE when called from the
     * constructor.
     */
    private synchronized void read() {
    	String level = readConfig();
    	if (level != null) {
    		if(level.equals("ASSERT")) {
        		mLogLevel = Loger.ASSERT;
        	} else if(level.equals("ERROR")) {
        		mLogLevel = Loger.ERROR;
        	} else if(level.equals("WARN")) {
        		mLogLevel = Loger.WARN;
        	} else if(level.equals("INFO")) {
        		mLogLevel = Loger.INFO;
        	} else if(level.equals("DEBUG")) {
        		mLogLevel = Loger.DEBUG;
        	} else if(level.equals("VERBOSE")) {
        		mLogLevel = Loger.VERBOSE;
        	} 
    	}
    }
    
    private String readConfig() {
    	
    	// "ERROR" is kept when storage is not mounted or the file cannot be read.
    	String level = "ERROR";
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	FileInputStream fis = null;
        	try {
    			fis = new FileInputStream(LOG_CONFIG_PATH);
    			// Reads at most 10 bytes. trim strips the trailing newline and the zero bytes left
    			// unfilled, so "WARN\n" becomes "WARN".
    			byte[] data = new byte[10];
    			fis.read(data);
    			level = new String(data).trim();
    		} catch (Exception e) {
    		} finally {
    			try {
    				if (fis != null) {
    					fis.close();
    				}
    			} catch (IOException e) {}
    		}
    	}
    	return level;
    }


	final boolean isD() {
		if(	DEBUG 
			){
			return true;
		}
		int level = Loger.DEBUG;
		if (level < mLogLevel) {
			return false;
		}
		return true;
	}

	final boolean isT() {
		if (PRINT_TIME) {
			return true;
		}
		return false;
	}
	
	final boolean isM() {
		if (PRINT_MEMORY) {
			return true;
		}
		return false;
	}
    
    public void setLogLevel(int level){
    	 mLogLevel=level;
    }
}
