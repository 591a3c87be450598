package com.quarovo.zaiyiqi;

import android.os.Bundle;

import cn.quarovo.ui.KooUiActivity;

public class KooTogetherGL extends KooUiActivity {

	static {
		System.loadLibrary("kootogethergl");
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
