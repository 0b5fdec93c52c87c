/*
 * Wraps the help dialog layout, either inflated from R.layout.dialog_help or given as a view, and
 * keeps references to its close button and five link buttons. It stores itself as the root's tag.
 * It can listen for property changes from one HelpDialogObserver at a time.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class HelpDialogView implements PropertyChangeListener {
	/**
	 * Inflated with no parent and not attached; the cast needs the layout's root element to be a
	 * LinearLayout.
	 */
	private HelpDialogView(Context context) {
		LinearLayout root = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.dialog_help, null, false);
		
		this.root = root;
		bindViews();
	}
	
	/**
	 * The view must be a LinearLayout holding the dialog_help children, or the cast fails or the
	 * button fields stay null.
	 */
	private HelpDialogView(View target){
		root = (LinearLayout) target;
		bindViews();
	}
	
	private LinearLayout getRoot() {
		return root;
	}

	private ImageButton getCloseButton() {
		return closeButton;
	}

	private Button getOverviewButton() {
		return overviewButton;
	}

	private Button getQsgButton() {
		return qsgButton;
	}

	private Button getSupportButton() {
		return supportButton;
	}
	
	private Button getPrivacyButton() {
		return privacyButton;
	}

	private Button getTermsButton() {
		return termsButton;
	}

	private void bindViews() {
		// Lets code holding only the root view reach this wrapper through getTag.
		root.setTag(this);

		// Uses the same close button id that ScreenDashboardActivity wires in its help dialog.
		closeButton = (ImageButton) root.findViewById(R.id.dialog_sync_target_close_button);
		overviewButton = (Button) root.findViewById(R.id.help_dialog_button_overview);
		qsgButton = (Button) root.findViewById(R.id.help_dialog_button_qsg);
		supportButton = (Button) root.findViewById(R.id.help_dialog_button_support);
		privacyButton = (Button) root.findViewById(R.id.help_dialog_button_privacy_policy);
		termsButton = (Button) root.findViewById(R.id.help_dialog_button_terms_of_service);
	}

	/**
	 * Detaches from any previous observer before attaching to the new one; the target must not be
	 * null, since addListener is called on it.
	 */
	private void setObserver(HelpDialogObserver target) {
		if (getObserver() != null) {
			getObserver().removeListener(this);
		}

		observer = target;
		getObserver().addListener(this);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
	}

	private HelpDialogObserver getObserver() {
		return observer;
	}

	private static void reset() {
	}

	private LinearLayout root;

	private ImageButton closeButton;

	private Button overviewButton;

	private Button qsgButton;

	private Button supportButton;
	
	private Button privacyButton;

	private Button termsButton;
	
	private HelpDialogObserver observer;
}
