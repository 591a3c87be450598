package com.cp.plugin.apk.update.util;

/**
 * @Description: 支付id
 */
final class HuafubaoId {

	/** 请求支付base */
	public static final int BASE_ID = 0;

	/** 请求支付 */
	public static final int RQF_PAY = BASE_ID + 1;
	
	/** 安装检查 */
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
	
}
