/*
 * Shows an exit dialog that recommends two games from a list of ad slots and lets the player
 * either confirm the exit or cancel it. The static init or changeAdd call must set mAdd before the
 * activity starts, because onCreate reads it straight away. onCreate reads the version name and
 * the device IMEI, then picks two slots whose games are not installed. It fills the list through
 * addItem and makes a click on a list item open a browser at a URL built by comUrl. Exit returns
 * EXITGAME_COMFIM as the result code, while cancel only finishes.
 */
package com.quarovo.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ExitLive extends Activity {

	/**
	 * 返回调用确保退出响应码
	 */
	public static final int EXITGAME_COMFIM = 0x0088;

	/**
	 * 用于当前环境上下文，方便接口调用
	 */
	static Context sContext;

	/**
	 * 渠道标志
	 */
	static String mChID;
	/**
	 * 游戏标志
	 */
	static String mGameId;
	/**
	 * 广告位，每次可以不相同
	 */
	public static Object[] mAdd;
	/**
	 * 游戏版本号
	 */
	static String mVbn;
	/**
	 * 测试包名
	 */
	static String gamePackageName = "";
	/**
	 * 广告页面接口地址
	 */
	static String url = "http://live.gamestudio.example/weblive/live/pushResource.do?";

	/**
	 * 设备IMEI
	 */
	static String mImei;

	/**
	 * addItem replaces this with a new map on each call, so entries already added to the list keep
	 * their own data.
	 */
	HashMap<String, Object> map;

	// 广告的标题
	String[] title = null;

	// 广告的内容
	String[] info = null;

	// 推荐游戏的包名
	String[] packageName = { "cn.quarovo.Fighter", "com.quarovo.kootank",
			"cn.quarovo.SeaMinerGL", "com.quarovo.lanqiu",
			"com.quarovo.zaiyiqi", "cn.quarovo.Fish", "com.quarovo.RichGL",
			"com.quarovo.wartank", "com.quarovo.run", "com.quarovo.koodldOL" }; 

	Button exitBtn = null;

	Button viewBtn = null;

	Button cancelBtn = null;

	/**
	 * 列表中显示的Item
	 */
	int select1 = 1;
	/**
	 * select1 and select2 are 1-based positions into mAdd, not game numbers; the click handler
	 * reads them again later.
	 */
	int select2 = 2;

	int count = 0;

	/**
	 * 按钮响应接口，提供按钮响应。
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The tag is the Integer set by setTag in onCreate, so 1 means exit and 2 means
			// cancel.
			int tag = Integer.parseInt(v.getTag().toString());
			switch (tag) {
			case 1:
				// The result is set before finish so the calling activity receives EXITGAME_COMFIM
				// (0x0088, which is 136) in onActivityResult.
				setResult(ExitLive.EXITGAME_COMFIM);
				finish();
				break;
			case 2:
				finish();
				break;
			default:
				break;
			}
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.exitlive);

		try {
			// If reading the version fails, mVbn keeps its earlier value, which is null the first
			// time, and the URL then carries "null".
			mVbn = getVersionName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// browserInterface starts activities through sContext, so it must be set before any list
		// click can happen.
		sContext = this;

		mImei = this.getIMEI();
		
		ListView list = (ListView) findViewById(R.id.ListView01);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		// 广告位中已安装的游戏，至少留下两个未安装的才去选
		int result = 0;
		// Each slot holds a 1-based game number, and packageName[n - 1] maps it, so slot "3"
		// checks cn.quarovo.SeaMinerGL.
		for (int i = 0; i < mAdd.length; i++) {
			if (isInstall(packageName[Integer.parseInt(mAdd[i].toString()) - 1])) {
				result++;
			}
		}

		// The test holds when at least two slots are not installed; for example, with 4 slots and
		// 2 installed, 2 < 3.
		if (result < mAdd.length - 1) {

			// 跳过已安装的游戏，选出两个未安装的广告位
			while (isInstall(packageName[Integer.parseInt(mAdd[select1 - 1]
					.toString()) - 1])
					|| isInstall(packageName[Integer.parseInt(mAdd[select2 - 1]
							.toString()) - 1])) {
				// select1 moves only while its game is installed, dragging select2 along with it;
				// after that only select2 advances. For slots {5, 3, 7} with game 3 installed, the
				// choice is 5 and 7.
				if (isInstall(packageName[Integer.parseInt(mAdd[select1 - 1]
						.toString()) - 1])) {
					select1++;
					select2++;
				} else {
					select2++;
				}
			}

			addItem(listItem, Integer.parseInt(mAdd[select1 - 1].toString()));
			addItem(listItem, Integer.parseInt(mAdd[select2 - 1].toString()));
		} else {
			// Games 1 and 2 are shown here whatever is installed.
			addItem(listItem, 1);
			addItem(listItem, 2);
		}

		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.listview,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemTitle", "ItemText" },
				// ImageItem的XML文件里面的一个ImageView,两个TextView ID
				new int[] { R.id.img, R.id.title, R.id.info });
		list.setAdapter(listItemAdapter);

		// Positions 0 and 1 follow the order of the two addItem calls above.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					browserInterface(comUrl(
							Integer.parseInt(mAdd[select1 - 1].toString()),
							mChID, mVbn, mGameId, mImei));
					break;
				case 1:
					browserInterface(comUrl(
							Integer.parseInt(mAdd[select2 - 1].toString()),
							mChID, mVbn, mGameId, mImei));
					break;
				default:
					break;
				}
			}
		});

		exitBtn = (Button) findViewById(R.id.exit);
		cancelBtn = (Button) findViewById(R.id.cancel);

		exitBtn.setOnClickListener(onClickListener);
		// These tags must match the cases in onClickListener.
		exitBtn.setTag(1);
		cancelBtn.setOnClickListener(onClickListener);
		cancelBtn.setTag(2);

	}

	/**
	 * Must be called before ExitLive starts; each entry of add is parsed as a game number from 1
	 * to 10.
	 */
	public static void init(String chidId, String gameId, Object[] add) {
		mChID = chidId;
		mGameId = gameId;
		mAdd = add;
	}

	public static void changeAdd(Object[] add) {
		mAdd = add;
	}

	private void addItem(ArrayList<HashMap<String, Object>> listItem,
			int mark_select) {
		map = new HashMap<String, Object>();
		// A number outside 1 to 10 still adds an empty map, which gives a blank list row.
		switch (mark_select) {
		case 1:
			map.put("ItemImage", R.drawable.fignter);// 图像资源的ID
			map.put("ItemTitle", "雷电2012HD");
			map.put("ItemText", "超酷的空战游戏，挑战你的极限！");
			break;

		case 2:
			map.put("ItemImage", R.drawable.tank);// 图像资源的ID
			map.put("ItemTitle", "坦克大战  : 合金弹头");
			map.put("ItemText", "横版射击，经典是它的信条。");
			break;

		case 3:
			map.put("ItemImage", R.drawable.miao);// 图像资源的ID
			map.put("ItemTitle", "捕鱼达人2013");
			map.put("ItemText", "深海狩猎，重现街机经典！");
			break;

		case 4:
			map.put("ItemImage", R.drawable.basketball);// 图像资源的ID
			map.put("ItemTitle", "冒险岛篮球");
			map.put("ItemText", "我为体育狂！！！");
			break;

		case 5:
			map.put("ItemImage", R.drawable.zaiyiqi);// 图像资源的ID
			map.put("ItemTitle", "功夫熊猫消消看");
			map.put("ItemText", "求合体！");
			break;

		case 6:
			map.put("ItemImage", R.drawable.fish);// 图像资源的ID
			map.put("ItemTitle", "愤怒的小鱼HD");
			map.put("ItemText", "Roivo全新的海地大战游戏！");
			break;

		case 7:
			map.put("ItemImage", R.drawable.dafuweng);// 图像资源的ID
			map.put("ItemTitle", "三国大富翁");
			map.put("ItemText", "三国大富翁，做一个大财主~~~~");
			break;

		case 8:
			map.put("ItemImage", R.drawable.wartank);// 图像资源的ID
			map.put("ItemTitle", "二战坦克");
			map.put("ItemText", "经典二战题材，荣耀的召唤!!!");
			break;

		case 9:
			map.put("ItemImage", R.drawable.run);// 图像资源的ID
			map.put("ItemTitle", "神庙逃亡-火影3D");
			map.put("ItemText", "真3D中国风重力感应跑酷游戏经典!");
			break;
			
		case 10:
			map.put("ItemImage", R.drawable.daluandou);// 图像资源的ID
			map.put("ItemTitle", "大乱斗");
			map.put("ItemText", "武林群殴，火热来袭，人人乱斗，其乐无穷，赶快和你的兄弟一起来挑战吧！");
			break;

		default:
			break;
		}

		listItem.add(map);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 跳转至浏览器
	 */
	public static void browserInterface(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// sContext is the most recently created ExitLive, so this needs onCreate to have run at
		// least once.
		sContext.startActivity(it);
	}

	public boolean isInstall(String packageName) {
		boolean installed = false;

		PackageInfo packageinfo = null;

		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed; it
			// is caught here, leaving packageinfo null, so the method returns false.
			packageinfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (packageinfo != null) {
			installed = true;
		}

		else {
			installed = false;
		}

		return installed;
	}
	
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The returned id is sent unchanged as the imei parameter in comUrl.
		String imei = tm.getDeviceId();
		return imei;
	}
	

	public String comUrl(int mark, String chid, String vbn, String gameId,
			String imei) {
		// Values are appended without encoding; mark 3, chid c1, vbn 1.0 and gameId g1 give
		// ...pushResource.do?mark=3&chid=c1&vbn=1.0&gameId=g1&imei=....
		return url + "mark=" + mark + "&chid=" + chid + "&vbn=" + vbn
				+ "&gameId=" + gameId + "&imei=" + imei;
	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// versionName is the manifest's display version, not the integer versionCode.
		String version = packInfo.versionName;
		return version;
	}
}
