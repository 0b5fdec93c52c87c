/*
 * Dashboard entry screen. A fresh launch checks that the bundled mobilenoter.js asset exists,
 * shows the splash and runs DatabaseInitTask. That task posts message 0 to handler, and
 * ActivityCallback then calls setupScreen to show the dashboard, abort any sync in progress and
 * wire the four screen buttons. A restored instance calls setupScreen directly, and configuration
 * changes rebuild the layout without a sync abort. While titleBar is null the splash is showing:
 * the menu key is swallowed, menu items fall through and onResume skips the Wi-Fi update.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.notebook.ScreenNotebookActivity;
import com.gallevia.mobilenoter.ui.screens.recent.ScreenRecentActivity;
import com.gallevia.mobilenoter.ui.screens.search.ScreenSearchActivity;
import com.gallevia.mobilenoter.ui.screens.settings.SettingsActivity;
import com.gallevia.mobilenoter.ui.screens.tags.ScreenTagsActivity;

import java.io.IOException;

import unnamed.ClassRegistry;
import unnamed.SyncAborter;
import unnamed.SyncDialogController;
import unnamed.SyncSettings;
import unnamed.TitleBarController;
import unnamed.UiUtils;

public final class ScreenDashboardActivity extends Activity {
	
	static {
		// Registers this class when it loads; setupScreen passes ClassRegistry.getClassRef() to
		// the TitleBarController.
		ClassRegistry.setClassRef(ScreenDashboardActivity.class);
	}
    
	
	private TitleBarController titleBar = null;
	
	private static final int SPLASH_DELAY_MS = 2 * 1000; 
	
	@Override
	protected void onResume() {
		super.onResume();
		// titleBar stays null until setupScreen runs, which happens after the splash.
		if(titleBar != null)
		{
			titleBar.updateWifiState();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds through the manual inflation path and skips the sync abort.
		setupScreen(true, false);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Adds a value to the saved state, so a recreated activity gets a non-null bundle and
		// onCreate skips the splash and init task.
		outState.putInt("i was killed", 1);
	}
	
	/**
	 * Both branches show screen_dashboard: one inflates it first and the other passes the layout
	 * id; allowSyncAbort says whether a running sync is stopped.
	 */
	void setupScreen(boolean cawContentView, boolean allowSyncAbort) {
		if(cawContentView){ 
			LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.screen_dashboard, null);
            setContentView(v);
		}else{
       	 setContentView(R.layout.screen_dashboard);
		}

		/* inflate dashboard helper */
		titleBar = new TitleBarController(this, ClassRegistry.getClassRef(), 1, 1);
		
		/* abort sync in progress */
		if(allowSyncAbort) try{
			// If building the settings throws SQLiteException, the abort is skipped and a
			// low-memory toast appears, but button setup still runs.
			SyncSettings settings = new SyncSettings(this);
			SyncAborter aborter = new SyncAborter(settings);
			aborter.abort();	
		}catch(SQLiteException e){
			Toast.makeText(this, R.string.error_not_enough_app_memory, Toast.LENGTH_LONG).show();
		}
		
		/* setup each button */
        for(ScreenButton button : SCREEN_BUTTONS){
        	// Entries without an activity class get no click handler.
        	if(button.getActivityClass() == null){
        		continue;
        	}
        	
        	// Each intent is built once and captured by its listener, so every click reuses it.
        	final Intent intent = new Intent(ScreenDashboardActivity.this, button.getActivityClass());
        	// Every listed id must resolve to a Button in screen_dashboard, or the next call
        	// fails.
        	Button theButton = (Button) findViewById(button.getButtonId());
        	theButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				startActivity(intent);
    			}
    		});
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.installMenuBackground(this);
		
		// Disable keepAlive connections
		System.setProperty("http.keepAlive", "false");
		
		// A null bundle means a fresh launch, not a recreation.
		boolean showSplash = savedInstanceState == null;
		if(showSplash){
			try {
				// Opening the asset only checks that it exists; if it is missing, startup stops
				// with a RuntimeException.
				getAssets().open("pages_shared_data/JS/mobilenoter.js");
			} catch (IOException e) {
				throw new RuntimeException("JavaScripts (pages_shared_data/JS/mobilenoter.js) were not found." +
						" Did you run ant-target \"copy-js-to-android-project\"?");
			}
			setContentView(R.layout.screen_splash);
			// An AsyncTask runs only once; here each activity instance has its own task and starts
			// it only on the fresh-launch path.
			initTask.execute();
		}else{
	        setupScreen(false, true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the menu key during the splash is consumed; every other case goes to the default
		// handling.
		if(titleBar != null || KeyEvent.KEYCODE_MENU != keyCode){
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_screen_dashboard, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// During the splash no menu item is acted on.
		if(titleBar == null){
			return super.onMenuItemSelected(featureId, item);
		}
		
		if(R.id.dashboard_menu_show_settings == item.getItemId()){
			// show settings screen
			startActivity(new Intent(ScreenDashboardActivity.this, SettingsActivity.class));
			return true;
		}
			
		if(R.id.dashboard_menu_sync == item.getItemId()){
			// sync controller
			SyncDialogController dc = new SyncDialogController(ScreenDashboardActivity.this);
			dc.startSync();
			return true;
		}
		
		if(R.id.dashboard_menu_help == item.getItemId()){
			// show help dialog box
			showDialog(HELP_DIALOG_ID);
			return true;
		}
		
		return super.onMenuItemSelected(featureId, item);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity calls this once per id and keeps the dialog, so dismissDialog hides it for
		// reuse.
		if(HELP_DIALOG_ID == id){
			// Help dialog
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Context context = ScreenDashboardActivity.this;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_help, null);
			
			// The close button only dismisses; the dialog stays cached.
			layout.findViewById(R.id.dialog_sync_target_close_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(HELP_DIALOG_ID);
				}
			});
			
			// Each link button opens its page with ACTION_VIEW; the intent is built before the
			// listener is set.
			for (final HelpLink link : HELP_LINKS) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
				View item = layout.findViewById(link.getButtonId());
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(intent);
					}
				});
			}
			
			builder.setView(layout);
			dialog = builder.create();			
		}else{
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	
	/**
	 * Pairs a dashboard button id with the activity it opens.
	 */
	private static final class ScreenButton{
		private final int buttonId;
		private final Class activityClass;
		
		ScreenButton(int buttonId, Class activityClass) {
			this.buttonId = buttonId;
			this.activityClass = activityClass;
		}

		public int getButtonId() {
			return buttonId;
		}

		public Class getActivityClass() {
			return activityClass;
		}		
	}

	/**
	 * Pairs a help page address with the button that opens it.
	 */
	private static final class HelpLink {
		private final String url;
		private final int buttonId;

		HelpLink(String url, int buttonId){
			this.url = url;
			this.buttonId = buttonId;
		}
		
		public String getUrl() {
			return url;
		}
	
		public int getButtonId() {
			return buttonId;
		}
	}
	
	
	
	/**
	 * Four buttons, each wired in setupScreen to start its screen.
	 */
	private static final ScreenButton[] SCREEN_BUTTONS = new ScreenButton[]{
		
		new ScreenButton(R.id.screen_dashboard_button_notebooks, ScreenNotebookActivity.class),
		new ScreenButton(R.id.screen_dashboard_button_recent, ScreenRecentActivity.class),
		new ScreenButton(R.id.screen_dashboard_button_search, ScreenSearchActivity.class),
		new ScreenButton(R.id.screen_dashboard_button_tags, ScreenTagsActivity.class),
	};
	
	/**
	 * Five links, one for each button in the help dialog.
	 */
	private static final HelpLink[] HELP_LINKS = new HelpLink[]{
		
		// Overview guide
		new HelpLink("http://www.notes-vendor.example/about/overview", R.id.help_dialog_button_overview), 
		// QuickStart guide
		new HelpLink("http://www.notes-vendor.example/about/quickstart", R.id.help_dialog_button_qsg),
		// Support page
		new HelpLink("http://www.notes-vendor.example/support", R.id.help_dialog_button_support),
		// Privacy Policy
		new HelpLink("http://www.notes-vendor.example/about/PrivacyPolicy", R.id.help_dialog_button_privacy_policy),
		// Terms of Service
		new HelpLink("http://www.notes-vendor.example/about/TermsOfService", R.id.help_dialog_button_terms_of_service),
		};
	
	/**
	 * The same key and value that DatabaseInitTask uses for the JS copy.
	 */
	private static String JS_VERSION_KEY = "mobilenoter.js_version";
	private static int jsVersion = 6;	
	private static int launchCount = 0;
	
	
	/**
	 * Shared by showDialog, onCreateDialog and dismissDialog.
	 */
	private static final int HELP_DIALOG_ID = 1;
	
	/**
	 * Created while the activity is constructed on the main thread, so messages run there;
	 * DatabaseInitTask posts message 0 here to leave the splash.
	 */
	Handler handler = new Handler(new ActivityCallback(ScreenDashboardActivity.this));
	
	/**
	 * One init task per activity instance, started only on a fresh launch.
	 */
	private AsyncTask<Object, Object, Integer> initTask = new DatabaseInitTask(this);

	
}
