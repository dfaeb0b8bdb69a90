/*
 * Stand-in for ExceptionReporter of the Google Analytics SDK (com.google.analytics.tracking.android),
 * which no package registry serves. The analytics service is outside code that can't be had here: this
 * stand-in reports nothing; it only hands each uncaught exception on to the handler it wraps.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mOriginalHandler;

	public ExceptionReporter(EasyTracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler originalHandler, Context context) {
		mOriginalHandler = originalHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (mOriginalHandler != null)
			mOriginalHandler.uncaughtException(thread, throwable);
	}
}
