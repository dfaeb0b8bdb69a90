/*
 * Stand-in for GAServiceManager of the Google Analytics SDK (com.google.analytics.tracking.android),
 * which no package registry serves. The analytics service is outside code that can't be had here: this
 * stand-in records nothing and sends nothing. Only the members the app calls.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static GAServiceManager instance;

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		if (instance == null)
			instance = new GAServiceManager();
		return instance;
	}
}
