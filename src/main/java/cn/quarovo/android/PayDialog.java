package cn.quarovo.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.quarovo.ui.KooUiActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// 付费对话框
public class PayDialog {

	// 付费结果
	public static final int PAY_NONE = -1; // 无任何结果
	public static final int PAY_FAILED = 0; // 付费失败/取消
	public static final int PAY_CHECK = 1; // 验证通过
	public static final int PAY_SUCCESS = 2; // 付费成功
	public static final int PAY_WAITING = 3; // 付费等待中
	public static final int PAY_ERROR = 4; // 订单失败
	public static final int PAY_NETERROR = 5; // 网络联接失败
	public static final int PAY_NOCONFIG = 6; // 无配置
	public static final int PAY_INIT = 7; // 初始化完成

	private static final int MSG_GET_PAY_ALERT = 10;
	private final int MSG_OPEN_WAIT_DIALOG = 11;

	/**
	 * 是否联网认证
	 */
	private boolean mIsConnectNet = false;

	/**
	 * 类型标志位
	 */
	private int mPayDialogFlag = 0;

	/**
	 * 提醒标志位(0-无提醒 1-付费之前提醒一次 2-付费之前提醒两次)
	 */
	private int mConfirmFlag = 0;

	/**
	 * 短信回复标志(0-有回复 1-短信无回复)
	 */
	private int mReplyFlag = 1;

	/**
	 * 回复短信判断相关
	 */
	private static Set<String> mTagKey = new HashSet<String>();
	private static Set<String> mTagNumber = new HashSet<String>();

	private static Set<String> mSpeTagKey = new HashSet<String>();
	private static Set<String> mSpeNumber = new HashSet<String>();

	// 锁对象
	private Object mLockObj = new Object();

	// 上下文实例
	private Context mContext = null;

	// 标志
	private int mPayFlag = PAY_NONE;

	// 计费对象
	private String mPropId = "";

	// 提示字符串
	private String mAlertMsg1 = "";
	private String mAlertMsg2 = "";

	// 等待窗口
	private final int MAX_PROGRESS = 100;
	private ProgressDialog progressDialog = null;
	private Handler progressHandler = null;
	private int progress = 0;

	// 按钮回调
	private DialogInterface.OnClickListener mOnClickListener = null;

	public PayDialog(Context context) {
		mContext = context;
	}

	/**
	 * 判断短信回复
	 */
	public static int getReplyFlag() {
		return ((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mReplyFlag;
	}

	/**
	 * 判断回复
	 */
	public static String getReplyStr(String body) {

		String replyStr = null;
		if (body != null) {

			for (Iterator<String> itKey = mTagKey.iterator(); itKey.hasNext();) {

				String tagKey = itKey.next();
				int splitPos = tagKey.indexOf("|");
				String firstWord = tagKey.substring(0, splitPos);
				String secondWord = tagKey.substring(splitPos + 1,
						tagKey.length() - 1);
				int firstPos = body.indexOf(firstWord);
				int secondPos = body.indexOf(secondWord,
						firstWord.length() + firstPos);

				if (firstPos != -1) {
					if (secondPos > firstPos) {
						int tmpBegin = firstWord.length() + firstPos;
						replyStr = body.substring(tmpBegin, secondPos);
						break;
					}
				}
			}
		}
		return replyStr;
	}

	public static boolean checkPayInfo(String str, String content) {

		boolean retTemp = false;
		if (str != null && content != null) {

			// 匹配
			for (Iterator<String> itTag = mTagNumber.iterator(); itTag
					.hasNext();) {
				String tagNum = itTag.next();
				tagNum = tagNum.replace("|", "");
				retTemp = str.startsWith(tagNum);
				if (retTemp)
					break;
			}

			if (!retTemp) {
				for (Iterator<String> itSpe = mSpeNumber.iterator(); itSpe
						.hasNext();) {
					String tagSpeNum = itSpe.next();
					tagSpeNum = tagSpeNum.replace("|", "");
					if (str.startsWith(tagSpeNum)) {

						for (Iterator<String> itSpekey = mSpeTagKey.iterator(); itSpekey
								.hasNext();) {
							String tagKey = itSpekey.next();
							tagKey = tagKey.replace("|", "");
							if (content.indexOf(tagKey) != -1) {
								retTemp = true;
								break;
							}
						}
					}
				}
			}
		}
		return retTemp;
	}

	public static void setRemindConfig(int id, String msg1, String msg2) {
		if (((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mPayDialogFlag != id) {

			synchronized (((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mLockObj) {

				((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mAlertMsg1 = msg1;
				((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mAlertMsg2 = msg2;
				((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mPayDialogFlag = id;
				switch (id) {
				case 0:
				case 2:
				case 4:
				case 5:
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mConfirmFlag = id / 2;
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mReplyFlag = 1 - id % 2;
					break;
				case 1:
				case 3:
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mConfirmFlag = id / 2 + 1;
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mReplyFlag = 2;
					break;
				case 6:
				case 7:
				case 8:
				case 9:
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mConfirmFlag = 0;
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mReplyFlag = 1;
					break;
				case 10:
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mConfirmFlag = 0;
					((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mReplyFlag = 0;
					break;
				default:
					break;
				}
			}
		}
	}
	
	public static void setCheckKey(int ch_id, int replyis, String num, String key) {
		if (replyis == 0) {
			mTagNumber.add(num);
			mTagKey.add(key);
		} else {
			mSpeNumber.add(num);
			mSpeTagKey.add(key);
		}
	}

	/**
	 * 获取标志
	 */
	public int getPayFlag() {
		return mPayFlag;
	}

	/**
	 * 设置标志
	 */
	public static void setPayFlag(int payFlag) {

		synchronized (((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mLockObj) {

			((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.mPayFlag = payFlag;
		}
	}

	// SIM卡检查
	private void checkSimCard() {

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getSimState();
		if (state == TelephonyManager.SIM_STATE_READY) {
			setPayFlag(PAY_CHECK);
		} else {
			setPayFlag(PAY_FAILED);
		}
	}

	private void showDialog(String msgs) {
		String[] msgStr = msgs.split("#");

		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(msgStr[0]).setMessage(msgStr[1])
				.setPositiveButton(msgStr[2], mOnClickListener)
				.setNegativeButton(msgStr[3], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						synchronized (mLockObj) {
							mPayFlag = PAY_FAILED;
						}
					}
				}).create();
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false;
						}
					}
				});
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
	}

	// 显示支付页面
	private void showPayDialog() {

		// 联网认证
		if (mIsConnectNet || mPayDialogFlag > 8) {

			boolean connectFlag = NativeUtil
					.isNetworkAvailable();
			if (connectFlag) {

				if (mPayDialogFlag > 9) {

					boolean flag = ((KooUiActivity) KooUiActivity.sAppContext)
							.checkHuafubao();
					if (flag) {
						setPayFlag(PAY_CHECK);
					} else {
						setPayFlag(PAY_FAILED);
					}
					return;
				}
			} else {
				setPayFlag(PAY_NETERROR);
				return;
			}
		}

		if (mConfirmFlag > 0) {

			mOnClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// 只提醒一次
					if (mConfirmFlag < 2) {
						checkSimCard();
						return;
					}

					// 再次提醒
					mOnClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							checkSimCard();
						}
					};
					showDialog(mAlertMsg2);
				}
			};
			showDialog(mAlertMsg1);
		} else {
			checkSimCard();
		}
	}

	private void handlePayResult(String msg, int payFlag) {
		if (msg != null && msg.length() > 0)
			KooUiActivity.alertMessage(msg);

		KooUiActivity.NativeBillingPointCB(mPropId, payFlag);
		mPayFlag = PAY_NONE;
	}

	public void onDrawFrame() {

		int payFlag;
		synchronized (mLockObj) {

			if (mPayFlag != PAY_NONE) {

				payFlag = mPayFlag;
				switch (payFlag) {
				// 购买失败，或者用户取消购买
				case PAY_FAILED:
					handlePayResult("\u8d2d\u4e70\u5931\u8d25", payFlag);
					break;

				// 初步验证通过
				case PAY_CHECK:
					handlePayResult("", payFlag);
					if (mReplyFlag == 0) {
						mPayFlag = PAY_WAITING;
						sendMessage(MSG_OPEN_WAIT_DIALOG, null);
					} else {
						mPayFlag = PAY_SUCCESS;
						if (mPayDialogFlag > 5 && mPayDialogFlag < 9) {
							mConfirmFlag = (mPayDialogFlag == 6) ? 1 : 2;
							mReplyFlag = (mPayDialogFlag == 8) ? 0 : mReplyFlag;
						} 
					}
					break;

				// 购买成功
				case PAY_SUCCESS:
					handlePayResult("\u8d2d\u4e70\u6210\u529f", payFlag);
					break;

				case PAY_INIT:
					handlePayResult("", payFlag);
					break;

				// 等待返回
				case PAY_WAITING:
					if (mPayDialogFlag > 8) {
						boolean connectFlag = NativeUtil
								.isNetworkAvailable();
						if (!connectFlag) {
							handlePayResult("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u8054\u7f51\u540e\u518d\u8bd5", PAY_FAILED);
						}
					}
					break;

				// 订单失败
				case PAY_ERROR:
					handlePayResult("\u8bf7\u6c42\u8ba2\u5355\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", PAY_FAILED);
					break;

				// 网络联接失败
				case PAY_NETERROR:
					handlePayResult("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u8054\u7f51\u540e\u518d\u8bd5", PAY_FAILED);
					break;

				// 无配置
				case PAY_NOCONFIG:
					handlePayResult("\u8d2d\u4e70\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u8054\u7f51\u540e\u518d\u8bd5", PAY_FAILED);
					break;

				default:
					break;
				}
			}
		}
	}

	private void showWaitDialog() {

		progressDialog = new ProgressDialog(mContext);

		if (mPayDialogFlag > 9) {
			progressDialog.setMessage("\u8bf7\u60a8\u6309\u63d0\u793a\u5b8c\u6210\u652f\u4ed8...");
		}
		else {
			progressDialog.setMessage("\u60a8\u53ef\u80fd\u8981\u7b49\u5f851\u5206\u949f...");
		}
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMax(MAX_PROGRESS);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		progressHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mPayFlag != PAY_WAITING) {
					progress = MAX_PROGRESS;
				}

				// 到达最大进度
				if (progress >= MAX_PROGRESS) {

					progress = 0;
					progressDialog.dismiss();

					if (mPayFlag == PAY_WAITING) {
						if (mPayDialogFlag < 9) {
							setPayFlag(PAY_SUCCESS);
						} else {
							setPayFlag(PAY_ERROR);
						}
					}

				}
				// 单次更新进度
				else {
					progress++;
					progressDialog.incrementProgressBy(1);
					progressHandler.sendEmptyMessageDelayed(1, 100);
				}
			}
		};

		progressDialog.setProgress(progress);
		progressHandler.sendEmptyMessage(1);
	}

	/**
	 * 请求显示支付对话框
	 */
	public static void getPayDialog(String bpid) {

		((KooUiActivity) KooUiActivity.sAppContext).mPayDialog.sendMessage(MSG_GET_PAY_ALERT, bpid);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取支付对话框
			case MSG_GET_PAY_ALERT:
				mPropId = (String) msg.obj;
				showPayDialog();
				break;
			// 打开等待窗口
			case MSG_OPEN_WAIT_DIALOG:
				showWaitDialog();
				break;
			default:
				break;
			}
		}
	};

	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
