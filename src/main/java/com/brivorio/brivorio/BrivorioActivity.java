package com.brivorio.brivorio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import unnamed.AnalyticsTrackers;
import unnamed.vq;

public class BrivorioActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BrivorioApplication) getApplication()).getTracker(AnalyticsTrackers.MAIN_TRACKER);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		vq manager = vq.a((Context) this);
		// The same check guards both onStart and onStop, so the two calls stay paired.
		if(!manager.a_3) {
			manager.a(this);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		vq manager = vq.a((Context) this);
		if(!manager.a_3) {
			manager.a_3();
		}
	}
}
