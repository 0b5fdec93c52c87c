/*
 * Subclass of AbstractTask that declares no members of its own.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import unnamed.AbstractTask;

final class SyncObserver
	extends
		AbstractTask{
}
