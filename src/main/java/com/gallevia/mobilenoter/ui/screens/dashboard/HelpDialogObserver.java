package com.gallevia.mobilenoter.ui.screens.dashboard;

import unnamed.Record;

/**
 * Record type with no added members.
 */
final class HelpDialogObserver
	extends
		Record{
}
