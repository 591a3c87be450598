/*
 * Static bridge that answers numbered system requests and wraps file, browser, install and network
 * helpers around the app's single activity. SysFun dispatches on one of the E* command codes and
 * returns a value for some codes and null for the rest, many of which are empty cases. Most
 * helpers reach the device through the static KooUiActivity.sAppContext, and some cast it to
 * KooUiActivity for its fields or orientation control, so that context must be set before they
 * run. Every file read and write here funnels through the synchronized loadAppFile and saveAppFile
 * into FileUtils, while getFilePath caches its answer in iFilepath after the first call.
 */
package cn.quarovo.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.quarovo.ui.KooUiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class NativeUtil {
    /**
     * Default tag used by the one-argument XLOG and by msgBox.
     */
    public static final String TAG = "zyp";
	/**
	 * Command codes accepted by SysFun; changing a value changes which case a given code reaches.
	 */
	final static int ESendToBackground	= 0;	
	final static int EGetScreenSize		= 1;	
	final static int ESetZoom			= 2;	
	final static int EForceExit         = 3;    
	final static int EGetModel          = 4;	
	final static int EGetIMEI           = 5;	
	final static int EGetMachineUid     = 6;    
	final static int EResetOffscreen    = 7;    
	final static int EScreenDeviceChanged = 8;  
	final static int ESetWideScreen     = 9;    
	final static int ESetScreenLight    = 10;   
	final static int EOfflineMode       = 11;   
	final static int EGetMobileLocal	= 12;	
	final static int ESwitchInput		= 13;	
	final static int EOpenSendUi		= 14;	
	final static int EGetFreeRAM		= 15;	
	final static int ESmsEngStarted		= 16;	
	final static int ESmsReceived		= 17;	
	final static int EDeleteFile        = 18;   
	final static int ESetExtCanvasData	= 19;	
	final static int EOpenURL			= 20;	
	final static int EGetMobileNo		= 21;	
	final static int EAutoUpgradeChange = 22;   
    final static int EMkDir             = 23;   
	final static int ESilentMode        = 24;   
	final static int EGetOS             = 25;   
	final static int EGetOSVersion      = 26;   
	/**
	 * EReserved_1 returns null explicitly, and EReserved_2 has no case, so it falls to default and
	 * also returns null.
	 */
	final static int EReserved_1        = 27;	
	final static int EReserved_2        = 28;	
	final static int EMsgGetResourceData = 29;  
	final static int EGetChannel         = 30;  
	final static int EGetGameVersion     = 31;  
	final static int EGetIMSI            = 32;  
	final static int EGetLanguage        = 33;  

	/**
	 * Runs the action for iCmd and returns its result, or null when the code has no case, an empty
	 * case, or only a side effect. iParam is read only by ESetWideScreen, EOpenURL and
	 * EMsgGetResourceData; the last two call toString on it, so they need it non-null.
	 */
	public static	Object SysFun(int iCmd, Object iParam) {
		Object oRet 	= null;
		XLOG("SysFun "+iCmd);

		switch (iCmd) {
		case EForceExit:
			break;
		case ESendToBackground:
			break;
		case EGetModel:		
            // Spaces are stripped from the model name, so a model "AB 12 X" comes back as "AB12X".
            oRet = android.os.Build.MODEL.replace(" ", "");
			break;
		case EGetMachineUid:
			break;

		case EResetOffscreen:   
			XLOG("EResetOffscreen");
			break;
		
		case ESetWideScreen://send LANDSCAPE is wide
			XLOG("ESetWideScreen = ");
			setWideScreen(iParam);
			break;
		case ESetZoom: 	
			break;
		case EGetFreeRAM:	
			// Reports free memory of this process's Java heap, not device RAM, in whole kilobytes:
			// 5,000,000 free bytes gives 4882 after integer division by 1024.
			Runtime r = Runtime.getRuntime();
			long lge = r.freeMemory();		
			lge = lge/1024;					
			oRet = new Long(lge);
			break;
		case ESmsReceived:	
			break;
		case EGetScreenSize: { 
			break;
		}
		case EOpenURL:
			browserInterface(iParam.toString());
			break;
		case EGetMobileNo:
			break;
		case EGetMobileLocal:
			break;
		case EGetIMEI:
			// IMEI and IMSI are read from fields of the activity, not queried here, so they hold
			// whatever the activity stored.
			oRet = ((KooUiActivity)KooUiActivity.sAppContext).mIMEI;
			break;
		case EGetIMSI:
			oRet = ((KooUiActivity)KooUiActivity.sAppContext).mIMSI;
			break;
		case ESetExtCanvasData:
			break;

		case EMsgGetResourceData:
			// The file bytes come back as a byte[] inside the Object result.
			oRet = GetResourceData(iParam.toString());
			break;
		case EOpenSendUi:		
			break;
		case EMkDir:		
			break;
		case EDeleteFile:		
			break;

		case EGetOS:
			oRet = "android";
			break;
		case EGetOSVersion:
			oRet = android.os.Build.VERSION.RELEASE;
			break;
			

		case EReserved_1:		
			oRet = null;
			break;

		case EAutoUpgradeChange:		
			break;
		case EGetChannel:
			oRet = "0";
			break;
        case EGetGameVersion:
            oRet = getVersionName(KooUiActivity.sAppContext);   
            break;
        case EGetLanguage:
            oRet = getLanguage();
            break;
		default:
			break;
		} 
		return oRet;
	}
	
	/**
	 * Returns the package versionName, or the default text when the lookup throws. Appending ""
	 * turns a null versionName into the text "null" instead of returning null.
	 */
	public static String getVersionName(Context context) {
		String version = "quarovo";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(),PackageManager.GET_ACTIVITIES);
			if (info != null) {
				version = info.versionName + "";
				System.out.println(version);
			}
		} catch (Exception e) {
		}
		return version;
	}
	
	/**
	 * Returns the default locale's language code, such as "zh" or "en", without region.
	 */
	public static String getLanguage() {
	    return Locale.getDefault().getLanguage();
	}

	/**
	 * Returns the integer versionCode, or 0 when the package is not found; the exception is
	 * printed, not rethrown.
	 */
	public static int getVersionCode(Context ctx){
        int version = 0;
        try
        {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }
	
	/**
	 * Only the exact, case-sensitive string "landscape" selects landscape; null, "Landscape" or
	 * any other value selects portrait.
	 */
	private static void setWideScreen(Object iParam) {
		if (iParam == null || !iParam.toString().equals("landscape")) {
			((KooUiActivity)KooUiActivity.sAppContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			((KooUiActivity)KooUiActivity.sAppContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Cached storage directory, always ending in a slash; getFilePath fills it once and never
	 * resets it, so a later change in storage state is not picked up there.
	 */
	static String iFilepath = null;

	/**
	 * Uses <external root>/koogames/<package name>/files/ when external storage is mounted,
	 * creating the folders if absent, and otherwise the app's internal files directory.
	 */
	static final String getFilePath() {
		    if (iFilepath == null) {
		    	XLOG( "EGetFilePath");
		    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    		XLOG("SDCard is exist");
		    		File sdcardDir = Environment.getExternalStorageDirectory();
			        iFilepath = sdcardDir.toString() + "/koogames/" + KooUiActivity.sAppContext.getPackageName() + "/files/";		        
			        File    destDir  = new File(iFilepath);
	                if (!destDir.exists()) {
	                    destDir.mkdirs();
	                }
		    	}
		    	else {
		    		// The internal files directory is created by the platform on demand, so no
		    		// mkdirs is needed on this branch.
		    		iFilepath = KooUiActivity.sAppContext.getFilesDir().getPath() +"/";
		    	}

		        XLOG("Filepath "+iFilepath);
		    }
		    return iFilepath;
	}

	/**
	 * Both overloads log at info level through Loger.i; the second takes its own tag.
	 */
	public static void XLOG(String iStr) {
		Loger.i(TAG, iStr);
	}
	public static void XLOG(String TAG, String iStr) {
		Loger.i(TAG, iStr);	
	}

	/**
	 * Only logs the text; no dialog is shown.
	 */
	public static void msgBox(String iStr) {
		Loger.i(TAG, iStr);	
	}
	
	/**
	 * Achievement and score updates are only printed to standard output.
	 */
	public static void UpdateAchievement(int AchievementId) {
		System.out.println("UpdateAchievement:"+AchievementId);
		
	}
	public static void UpdateScore(int ScoreId, int score) {
		System.out.println("UpdateScore:"+ScoreId + ":" + score);
		
	}
	/**
	 * Writes through saveAppFile with an empty md string; the md argument passed here is not
	 * forwarded.
	 */
	public static void saveConfig(String filename, byte[] data, String md) {
		saveAppFile(filename, data, "");
	}

	public static byte[] loadConfig(String filename) {
		return loadAppFile(filename);
	}

	/**
	 * Resource data, file data and config loads all read through loadAppFile in the same way.
	 */
	public static byte[] GetResourceData(String filename) {
		return loadAppFile(filename);

	}
	public static byte[] GetFileData(String filename) {
		return loadAppFile(filename);
	}

	/**
	 * Declares IOException, though the saveAppFile call it makes throws no checked exception.
	 */
	public static void WriteData2File(String filename, byte[] data, String md) throws IOException {
		NativeUtil.saveAppFile(filename, data, md);
	}

	/**
	 * Synchronized on the NativeUtil class together with saveAppFile, so reads and writes through
	 * these two methods never overlap.
	 */
	public static synchronized byte[] loadAppFile(String filename) {
		return FileUtils.read(filename);
	}

	/**
	 * Instance overload, so it needs a NativeUtil object; the text is encoded with the platform
	 * default charset.
	 */
	public void WriteData2File(String fileName, String data, String md) {
		NativeUtil.saveAppFile(fileName, data.getBytes(), md);
	}
	
	public static synchronized void  saveAppFile(String filename, byte[] data, String md) {
		FileUtils.write(filename, data, md);
	}

	public static boolean fileExists(String filename) {
		return FileUtils.fileExists(filename);
	}
	
	/**
	 * Opens the URL with whatever app handles ACTION_VIEW; with no handler, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void browserInterface(String UrlString) {
		Intent it   = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlString));
		KooUiActivity.sAppContext.startActivity(it);
	}
	
	/**
	 * Only logs; no video is played.
	 */
	public static void VideoPlay(String videopath) {
		Log.e("Nick","play video On android!");
	
	}

	/**
	 * Always rebuilds the font: creates the TTF directory, then writes the six asset parts in
	 * order into one hkwwt.ttf, overwriting any existing file. Returns false on any IOException,
	 * including a missing part, and true otherwise.
	 */
	public static boolean TTFExists(Context context)
	{
		try 	{
				String saveFile = "data/data/" + context.getPackageName() + "/TTF/";

				File    destDir  = new File(saveFile);
	            if (!destDir.exists()) {
	                destDir.mkdirs();
	            }
	               
	            saveFile = "data/data/" + context.getPackageName() + "/TTF/hkwwt.ttf";
	            FileOutputStream fos = new FileOutputStream(saveFile);
	            AssetManager am = context.getAssets();
	            
	            // the font is stored in the assets as six parts that are joined here
	            for (int i = 1; i <= 6; i++)
	            {
	            	// Parts are appended in order pat1 to pat6, so their numbering fixes the byte
	            	// order of the joined file.
	            	String srcfilename = "hkwwt.ttf.pat" + i;
	            	
	            	InputStream in = am.open(srcfilename);
	            	
	            	byte[] data = new byte[4 * 1024];

	            	int startpos = 0;
	            	// startpos tallies the bytes copied from the current part, but each read still
	            	// fills the buffer from index 0.
	            	int readlen = in.read(data, startpos, 4 * 1024);
	            	
	            	while(readlen > 0)
	            	{
	            		fos.write(data, 0, readlen);
	            		
	            		startpos += readlen;
	            		readlen = in.read(data, 0, 4 * 1024);
	            	}
	            	
		            in.close();
	            }
	            
	            fos.close();   // 关闭 输出流				
		            
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} 

		return true;
	}

	/**
	 * Sets mode 644 so the package installer can read the file, then opens it with the APK MIME
	 * type; FLAG_ACTIVITY_NEW_TASK lets the intent start from any context.
	 */
	public static void SysOpen(String  FilePath){
		chmod("644", FilePath);
		XLOG("LauchInstall", "LauchInstall ="+FilePath);
		
    	Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setDataAndType(Uri.fromFile(new File(FilePath)), "application/vnd.android.package-archive");
    	KooUiActivity.sAppContext.startActivity(intent); 
	}
	
	/**
	 * Runs the external chmod command and waits for it to finish; its exit status is not read, and
	 * exceptions are only printed.
	 */
	public static void chmod(String permission, String path) {
		try {
			String[] command = { "chmod", permission, path };
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			process.waitFor();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the external storage root as bytes in the default charset, or null when storage is
	 * not mounted.
	 */
	public static byte[] GetExteralPath() {
		byte[] AbsolutePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String SdCardPath = Environment.getExternalStorageDirectory()
					.toString();
			AbsolutePath = SdCardPath.getBytes();
		}
		return AbsolutePath;
	}
	/**
	 * True only when there is an active network and it reports isAvailable; isConnected is not
	 * checked.
	 */
	public static boolean isNetworkAvailable()
	{
		Context context = KooUiActivity.sAppContext;
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo activeinfo = connectivity.getActiveNetworkInfo();
			if (activeinfo != null && activeinfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}
}
