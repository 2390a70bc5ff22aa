/*
 * Each tab click creates a fresh fragment and replaces whatever sits in tabContent, so no tab
 * keeps its state between switches.
 */
package com.belvetix.hypertimelapse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belvetix.hypertimelapse.api.Private;

/**
 * Two tabs: "My videos" (MyVideos, shown first) and "Public" (Private).
 */
public class Home extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.tabMyVideos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(new MyVideos());
			}
		});
		findViewById(R.id.tabPublic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(new Private());
			}
		});
		// This runs only on a fresh start: after recreation the fragment manager restores the tab
		// that was showing, and replacing it here would always jump back to My videos.
		if (savedInstanceState == null) {
			showTab(new MyVideos());
		}
	}

	private void showTab(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.tabContent, fragment).commit();
	}
}
