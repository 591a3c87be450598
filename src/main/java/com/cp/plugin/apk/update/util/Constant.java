/*
 * Shared constants for the update plugin: the version-check server address and the plugin's file
 * name.
 */
package com.cp.plugin.apk.update.util;

public class Constant {

	/** SERVER */
	public static final String server_url = "http://payment.umpay.com/hfwebbusi/pay/wxVersionUpdate.do";	

	/** PLUGIN */
	public static final String ALIPAY_PLUGIN_NAME = "huafubao.apk";
	
}
