/*
 * Handler callback that builds the dashboard screen, with sync abort allowed, when message 0
 * arrives; every message is reported as handled.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import android.os.Handler;
import android.os.Message;

final class ActivityCallback implements Handler.Callback {
	ActivityCallback(ScreenDashboardActivity target) {
		activity = target;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.setupScreen(false, true);
		}		
		
		return true;			
	}
	
	private ScreenDashboardActivity activity;

}
