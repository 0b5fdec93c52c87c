package com.gallevia.mobilenoter.ui.screens.dashboard;

import unnamed.Record;

final class SyncObserver
	extends
		Record{
}
