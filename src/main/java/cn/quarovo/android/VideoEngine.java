package cn.quarovo.android;

import cn.quarovo.ui.KooUiActivity;

/**
 * 视频播放引擎
 */
public class VideoEngine {

	/**
	 * 主窗口 mUi
	 */
	private KooUiActivity mUi;

	/**
	 * 构造函数
	 */
	public VideoEngine(KooUiActivity kooUiActivity) {

		mUi = kooUiActivity;
	}

	/**
	 * 设置视频文件路径
	 * 
	 * @param arg
	 *            视频文件路径
	 */
	public void setVideoPath(String arg) {

		mUi.setVideoPath(arg);
	}

	/**
	 * 播放视频
	 */
	public void play() {

		mUi.playVideo();
	}

	/**
	 * 暂停视频
	 */
	public void pause() {

		mUi.pauseVideo();
	}

	/**
	 * 继续播放视频
	 */
	public void resume() {

		mUi.resumeVideo();
	}

	/**
	 * 停止视频播放
	 */
	public void stop() {

		mUi.stopVideo();
	}

	/**
	 * 获取视频文件的播放时长
	 * 
	 * @return 文件播放时长
	 */
	public int getDuration() {

		return mUi.getDuration();
	}
}
