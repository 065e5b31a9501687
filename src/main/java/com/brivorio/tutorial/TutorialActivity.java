/*
 * Shows the tutorial images in a swipeable pager with a done button. The tutorial is marked as
 * seen in the private "preferences" store whenever the activity pauses.
 */
package com.brivorio.tutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.brivorio.brivorio.R;

import unnamed.TutorialDoneListener;
import unnamed.TutorialPagerAdapter;

public class TutorialActivity extends FragmentActivity {
	/**
	 * Five tutorial drawables in display order, exposed by the static getter below.
	 */
	private static final int[] tutorialImages = {
		R.drawable.tuto1,
		R.drawable.tuto2,
		R.drawable.tuto3,
		R.drawable.tuto4,
		R.drawable.tuto5,
	};
	public static int[] getTutorialImages() {
		return tutorialImages;
	}

	private ViewPager pager;
	private FragmentPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		
		pager = (ViewPager)findViewById(R.id.pager);
		pagerAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		((Button)findViewById(R.id.tutorial_done))
			.setOnClickListener(new TutorialDoneListener(this));
	}
	
	@Override
	public void onPause() {
		// Runs on every pause, so the flag is set when the user leaves by any route, not only
		// through the done button. apply() writes the change asynchronously.
		SharedPreferences preferences = 
				getSharedPreferences("preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Tutorial seen", true);
		editor.apply();
		super.onPause();
	}
}
