package cn.quarovo.android;

import cn.quarovo.ui.KooUiActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 游戏文件的读写：相对的文件名放在NativeUtil.getFilePath()之下
 */
class FileUtils {

	private static File getFile(String filename) {
		File file = new File(filename);
		if (file.isAbsolute()) {
			return file;
		}
		return new File(NativeUtil.getFilePath(), filename);
	}

	/**
	 * 读文件，没有文件时读游戏包里的资源，都没有返回null
	 */
	static byte[] read(String filename) {
		try {
			File file = getFile(filename);
			InputStream in;
			if (file.exists()) {
				in = new FileInputStream(file);
			} else {
				in = KooUiActivity.sAppContext.getAssets().open(filename);
			}
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[4 * 1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					baos.write(buf, 0, len);
				}
				return baos.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 写文件，替换原有的文件
	 */
	static void write(String filename, byte[] data, String md) {
		File file = getFile(filename);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			NativeUtil.XLOG("FileUtils", "write " + filename + ": " + e.getMessage());
		}
	}

	static boolean fileExists(String filename) {
		return getFile(filename).exists();
	}
}
