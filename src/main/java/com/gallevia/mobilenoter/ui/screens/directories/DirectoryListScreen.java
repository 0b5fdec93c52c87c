/*
 * Wraps the inflated directory list layout (up button, address bar and list) and wires each view
 * to the listeners and adapter supplied by a DirectoryBrowser controller. setController subscribes
 * the screen to the controller's property changes and binds everything once. After that,
 * propertyChange rebinds only the piece whose property name changed, so the controller can swap a
 * listener or adapter at any time. The root layout carries this wrapper as its tag.
 */
package com.gallevia.mobilenoter.ui.screens.directories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallevia.mobilenoter.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * View wrapper for directories list window.
 * 
 */
public final class DirectoryListScreen implements PropertyChangeListener {

	private LinearLayout rootLayout;
	private Button upButton;
	private AddressBar addressBar;
	private ListView directoryList;
	private DirectoryBrowser controller;

	/**
	 * The layout is inflated without a parent, so the caller must attach getRootLayout() to a view
	 * hierarchy itself.
	 */
	public static DirectoryListScreen fromParent(Context context) {
		return new DirectoryListScreen(context);
	}

	private DirectoryListScreen(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.screen_directories_list, null, false);
		
		findViews();
	}

	private DirectoryListScreen(View rootView) {
		this.rootLayout = (LinearLayout) rootView;
		
		findViews();
	}
	
	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	private Button getUpButton() {
		return this.upButton;
	}

	private void bindUpButtonListener() {
		getUpButton().setOnClickListener(this.controller.createUpClickListener());
	}

	private AddressBar getAddressBar() {
		return this.addressBar;
	}

	private void bindAddressBarListener() {
		getAddressBar().setOnPathSelectedListener(
				this.controller.createPathSelectedListener());
	}
	
	private void updatePath() {
		DirectoryListScreen.this.addressBar.setPath(controller.getCurrentPath());
	}

	private ListView getDirectoryList() {
		return this.directoryList;
	}

	private void bindAdapter() {
		getDirectoryList().setAdapter(this.controller.getAdapter());
	}

	private void bindItemClickListener() {
		getDirectoryList().setOnItemClickListener(
				this.controller.createItemClickListener());
	}

	private void bindTouchListener() {
		getDirectoryList().setOnTouchListener(
				this.controller.createTouchListener());		
	}

	private void findViews() {
		// The tag lets code that holds only the root view get back to this wrapper. Every bind
		// method dereferences the views found here, so this must run before any binding.
		this.rootLayout.setTag(this);
		
		this.upButton = (Button) this.rootLayout.findViewById(R.id.up_button);
		this.addressBar = (AddressBar) this.rootLayout
				.findViewById(R.id.address_bar);
		this.directoryList = (ListView) this.rootLayout
				.findViewById(R.id.direcory_list);
	}

	private void bindAll() {
		bindUpButtonListener();
		
		bindAddressBarListener();
		
		updatePath();

		bindAdapter();
		bindItemClickListener();
		
		bindTouchListener();
	}
	
	/**
	 * The controller must not be null, since it is subscribed to on the next lines. The previous
	 * controller is unsubscribed first, so its later events no longer rebind this screen's views.
	 * Binding happens after subscribing, so every view reflects the new controller at once.
	 */
	public void setController(DirectoryBrowser controller) {
		if (this.controller != null) {
			this.controller.removePropertyChangeListener(this);
		}
		this.controller = controller;
		this.controller.addPropertyChangeListener(this);
		
		bindUpButtonListener();

		bindAddressBarListener();
		
		updatePath();
		
		bindAdapter();
		bindItemClickListener();
		
		bindTouchListener();
	}

	private DirectoryBrowser getController() {
		return this.controller;		
	}

	/**
	 * These names must match the strings the controller fires, and unknown names are ignored.
	 * "currentDirPath" only refreshes the address bar text and leaves the adapter untouched.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if ("addressBarPathSelectedListener".equals(property)) {
			bindAddressBarListener();
		} else if ("upButtonClickListener".equals(property)) {
			bindUpButtonListener();	
		} else if ("currentDirPath".equals(property)) {
			updatePath();
		} else if ("touchListener".equals(property)) {
			bindTouchListener();
		} else if ("adapter".equals(property)) {
			bindAdapter();
		} else if ("itemClickListener".equals(property)) {
			bindItemClickListener();
		}
	}
}
