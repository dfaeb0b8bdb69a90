/*
 * Stand-in for the tracker class of the Google Analytics SDK (com.google.analytics.tracking.android),
 * which no package registry serves. The analytics service is outside code that can't be had here: this
 * stand-in records nothing and sends nothing. Only the members the app calls.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	/** Takes one hit (its fields by name) and drops it. */
	public void send(Map<String, String> hit) {
	}
}
