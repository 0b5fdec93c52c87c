/*
 * Wires an Activity's title bar buttons to navigation. The logo returns to a home screen, tags
 * opens the tags screen for a result, settings opens settings, and sync starts a sync dialog.
 * Every button goes through leave, so a screen can hold back or cancel the move. Views missing
 * from the current layout are skipped, and the setters only change values that are read when a
 * button is clicked.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.Window;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.dashboard.ScreenDashboardActivity;
import com.gallevia.mobilenoter.ui.screens.settings.SettingsActivity;
import com.gallevia.mobilenoter.ui.screens.tags.ScreenTagsActivity;

/**
 * Binds the logo and the tags, settings and sync buttons of a screen's title bar. A screen that
 * builds it before setContentView gets the bar as the window's custom title; a screen that builds
 * it after has the bar in its own layout.
 */
public final class TitleBarController
{
	/**
	 * The extra key under which the tags screen is given the notebook id.
	 */
	private static final String NOTEBOOK_ID_EXTRA = "com.gallevia.mobilenoter.notebook_name";
	/**
	 * The request code for the tags screen, distinct from the 1 that PageNavigator uses.
	 */
	private static final int TAGS_REQUEST_CODE = 2;

	private final Activity activity;
	/**
	 * Raw Class; a null passed to the constructor falls back to the dashboard.
	 */
	private final Class home;
	private final boolean atHome;
	private final ValueAction<VoidAction> beforeLeave;
	private SyncListener syncListener;
	/**
	 * -1 means no notebook, so the tags intent then carries no id extra.
	 */
	private long notebookId = -1;

	/**
	 * @param homeScreen 1 on the home screen itself (its logo does nothing), else 0
	 * @param kind 1 for the action bar, 2 for the simple title with the logo only
	 */
	public TitleBarController(Activity activity, Class home, int homeScreen, int kind)
	{
		// Any kind other than 2, including 1, picks the action bar layout; only a homeScreen of 1
		// counts as home.
		this(activity, home, homeScreen == 1, null,
			kind == 2 ? R.layout.title_simple : R.layout.title_action_bar);
	}

	/**
	 * @param beforeLeave is handed what a button does, and runs it when the screen may be left
	 */
	public TitleBarController(Activity activity, Class home, ValueAction<VoidAction> beforeLeave)
	{
		// This form is never home and always uses the action bar layout.
		this(activity, home, false, beforeLeave, R.layout.title_action_bar);
	}

	private TitleBarController(Activity activity, Class home, boolean atHome,
		ValueAction<VoidAction> beforeLeave, int titleLayout)
	{
		this.activity = activity;
		this.home = home != null ? home : ScreenDashboardActivity.class;
		this.atHome = atHome;
		this.beforeLeave = beforeLeave;

		Window window = activity.getWindow();
		// A null decor view means no content has been set yet; a window feature must be requested
		// before content is added, so the custom title can only be installed on this path.
		if (window.peekDecorView() == null)
		{
			// No content yet: the bar becomes the window's custom title.
			activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			// Creates the decor so the requested feature is in place before setFeatureInt gives it
			// the title layout.
			window.getDecorView();
			window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayout);
		}
		// Runs after the title is in place, so findViewById sees the bar's views in either case;
		// content set later is not rebound.
		bindButtons();
	}

	private void bindButtons()
	{
		View logo = activity.findViewById(R.id.title_bar_logo);
		// On the home screen the logo gets no listener, so tapping it does nothing.
		if (logo != null && !atHome) logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave(new VoidAction() {
					@Override
					public void invoke() {
						Intent intent = new Intent(activity, home);
						// CLEAR_TOP closes the screens above an existing home instance instead of
						// stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				});
			}
		});
		View tags = activity.findViewById(R.id.action_bar_button_tags);
		if (tags != null) tags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave(new VoidAction() {
					@Override
					public void invoke() {
						Intent intent = new Intent(activity, ScreenTagsActivity.class);
						// notebookId is read at click time, so setNotebookId still takes effect
						// after construction.
						if (notebookId != -1) intent.putExtra(NOTEBOOK_ID_EXTRA, notebookId);
						activity.startActivityForResult(intent, TAGS_REQUEST_CODE);
					}
				});
			}
		});
		View settings = activity.findViewById(R.id.action_bar_button_settings);
		if (settings != null) settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave(new VoidAction() {
					@Override
					public void invoke() {
						activity.startActivity(new Intent(activity, SettingsActivity.class));
					}
				});
			}
		});
		View sync = activity.findViewById(R.id.action_bar_button_sync);
		if (sync != null) sync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave(new VoidAction() {
					@Override
					public void invoke() {
						// Each click makes a new dialog controller, and syncListener is read now,
						// so setSyncListener may be called at any time before the click.
						SyncDialogController controller = new SyncDialogController(activity);
						controller.setListener(syncListener);
						controller.startSync();
					}
				});
			}
		});
	}

	private void leave(VoidAction go)
	{
		// With a beforeLeave hook, the hook decides whether and when to call go; if it never calls
		// go, the button does nothing.
		if (beforeLeave != null) beforeLeave.invoke(go);
		else go.invoke();
	}

	/** The listener told of syncs started from the sync button. */
	public void setSyncListener(SyncListener listener)
	{
		this.syncListener = listener;
	}

	/** The tags button then opens the tags of this notebook only. */
	public void setNotebookId(long notebookId)
	{
		this.notebookId = notebookId;
	}

	public void hideTagsButton()
	{
		View tags = activity.findViewById(R.id.action_bar_button_tags);
		// GONE also removes the button's space from the layout, unlike INVISIBLE.
		if (tags != null) tags.setVisibility(View.GONE);
	}

	/** Dims the sync button while Wi-Fi is off. */
	public void updateWifiState()
	{
		View sync = activity.findViewById(R.id.action_bar_button_sync);
		if (sync == null) return;
		WifiManager wifi = (WifiManager) activity.getApplicationContext()
			.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service counts as off.
		boolean on = wifi != null && wifi.isWifiEnabled();
		// Only the alpha changes; the button stays enabled and clickable.
		sync.setAlpha(on ? 1.0f : 0.5f);
	}
}
