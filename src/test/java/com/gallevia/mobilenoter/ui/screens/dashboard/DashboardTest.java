/*
 * Starts the app through its launcher entry, found through the package manager as the home screen
 * would find it. Checks what the dashboard shows once the splash delay is over and which screens
 * and links its buttons and help dialog start. Every test runs AsyncTasks inline and resets that
 * afterwards, so background setup has finished once the test has advanced the looper. Started
 * activities are read from the activity's shadow queue and never actually launched.
 */
package com.gallevia.mobilenoter.ui.screens.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.screens.notebook.ScreenNotebookActivity;
import com.gallevia.mobilenoter.ui.screens.recent.ScreenRecentActivity;
import com.gallevia.mobilenoter.ui.screens.search.ScreenSearchActivity;
import com.gallevia.mobilenoter.ui.screens.tags.ScreenTagsActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launcher shows the splash, sets up the database, then the dashboard; the help dialog. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void runTasksAtOnce() {
		// Runs every AsyncTask on the calling thread, so background work started by the screens
		// finishes during the looper idling each test does.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void reset() {
		// Restores the default executor for later tests.
		ShadowPausedAsyncTask.reset();
	}

	/** Starts the activity the manifest names as MAIN/LAUNCHER, as the home screen would. */
	private static Activity launch() throws Exception {
		// setPackage limits the query to this app's own manifest.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Exactly one MAIN/LAUNCHER activity must exist; none or more than one fails here.
		assertEquals(1, found.size());
		// The class is loaded by the name the manifest gives, not fixed in the test.
		Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
		// The intent carries the resolved component, as a real launch would.
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return (Activity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), main).setup().get();
	}

	private static Activity dashboard() throws Exception {
		Activity activity = launch();
		// Three seconds of looper time run out the splash delay, so the dashboard content is in
		// place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return activity;
	}

	@Test
	public void theLauncherShowsTheDashboardButtonsAfterTheSplash() throws Exception {
		Activity activity = launch();
		// The launcher entry is the dashboard activity itself, which shows the splash first.
		assertTrue(activity instanceof ScreenDashboardActivity);
		// The splash shows until its delay is over.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Before the delay, the content's first child is the splash image and no dashboard button
		// exists yet.
		assertTrue(content.getChildAt(0) instanceof ImageView);
		assertNull(activity.findViewById(R.id.screen_dashboard_button_notebooks));

		// After the delay, the stored quick start guide version must be 2; reading the default 1
		// would mean nothing was stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The database setup has run: it records the quick start guide's version.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("mobilenoter.qsg.version", 1));
		int[] buttons = { R.id.screen_dashboard_button_notebooks, R.id.screen_dashboard_button_recent,
				R.id.screen_dashboard_button_search, R.id.screen_dashboard_button_tags };
		Class<?>[] screens = { ScreenNotebookActivity.class, ScreenRecentActivity.class,
				ScreenSearchActivity.class, ScreenTagsActivity.class };
		String[] words = { "Notebooks", "Recent", "Search", "Tags" };
		// buttons, screens and words are parallel arrays matched by index. Each click queues one
		// started activity, and getNextStartedActivity removes it, so each round sees only its
		// own.
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) activity.findViewById(buttons[i]);
			assertNotNull(words[i], button);
			assertEquals(words[i], button.getText().toString());
			button.performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertNotNull(activity.findViewById(R.id.dashboard_title_bar));
	}

	@Test
	public void theHelpDialogButtonsOpenTheirLinksAndCloseDismissesIt() throws Exception {
		Activity activity = dashboard();
		// The help item must be handled, and it shows the dialog checked below.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.dashboard_menu_help));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		int[] buttons = { R.id.help_dialog_button_overview, R.id.help_dialog_button_qsg, R.id.help_dialog_button_support,
				R.id.help_dialog_button_privacy_policy, R.id.help_dialog_button_terms_of_service };
		String[] links = { "about/overview", "about/quickstart", "support", "about/PrivacyPolicy", "about/TermsOfService" };
		// Each link button must start a VIEW intent; the base address is fixed and the path comes
		// from links at the same index.
		for (int i = 0; i < buttons.length; i++) {
			dialog.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://www.notes-vendor.example/" + links[i], intent.getDataString());
		}

		dialog.findViewById(R.id.dialog_sync_target_close_button).performClick();
		// Idling lets any posted dismiss work run before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
