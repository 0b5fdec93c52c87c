/*
 * Checks that folders ticked on the directory selection screen are saved to its preferences file
 * and shown ticked when the screen opens again. The helpers find rows of the folder list by their
 * displayed name; they build each row view from the adapter instead of using laid-out children,
 * then tap a row to enter a folder or tap its checkbox to tick it. The test enters Notes, ticks
 * two of its three subfolders, leaves and destroys the screen, reads the saved count and paths,
 * then opens a new screen and checks the count and the ticks.
 */
package com.gallevia.mobilenoter.ui.screens.directories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevia.mobilenoter.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The notebooks location screen keeps the ticked folders. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryScreenTest {

	/**
	 * The Notes folder on external storage, which makeFolders fills with Home, Work and Old before
	 * each test.
	 */
	private File notes;

	@Before
	public void makeFolders() {
		// Storage is marked mounted before the storage directory is resolved and the folders are
		// made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		notes = new File(Environment.getExternalStorageDirectory(), "Notes");
		for (String name : new String[] { "Home", "Work", "Old" }) {
			// mkdirs returns false when the folder already exists, so a leftover folder fails the
			// set-up.
			assertTrue(new File(notes, name).mkdirs());
		}
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.direcory_list);
	}

	/**
	 * Builds a fresh view for each adapter position and returns the first whose file name text
	 * equals name; when no row matches, the test fails.
	 */
	private static int position(Activity activity, String name) {
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Each call builds a new view for the row rather than reusing one the list has laid out.
	 */
	private static View row(Activity activity, String name) {
		return list(activity).getAdapter().getView(position(activity, name), null, list(activity));
	}

	private static void goInto(Activity activity, String name) {
		int position = position(activity, name);
		// The position is passed as both the position and the id of the clicked item.
		list(activity).performItemClick(row(activity, name), position, position);
	}

	private static boolean ticked(Activity activity, String name) {
		return ((CheckBox) row(activity, name).findViewById(R.id.select_button)).isChecked();
	}

	@Test
	public void tickedFoldersAreSavedAndShownAgain() {
		ActivityController<ScreenDirectorySelectionActivity> first =
				Robolectric.buildActivity(ScreenDirectorySelectionActivity.class).setup();
		Activity activity = first.get();
		goInto(activity, "Notes");
		// The last child of the address bar's inner layout names the current folder, which must be
		// Notes after entering it.
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.address_bar)).getChildAt(0);
		assertEquals("Notes", ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString());
		row(activity, "Home").findViewById(R.id.select_button).performClick();
		row(activity, "Work").findViewById(R.id.select_button).performClick();
		activity.onBackPressed();
		// Back, then a full pause, stop and destroy, give the screen every point to save before
		// the preferences are read.
		first.pause().stop().destroy();

		SharedPreferences prefs = activity.getSharedPreferences(
				"com.gallevia.mobilenoter.notebooks_location", Context.MODE_PRIVATE);
		// The paths are stored as a count plus path0, path1 and so on; the test does not fix their
		// order, so both sides are compared as sets.
		assertEquals(2, prefs.getInt("pathes_count", 0));
		assertEquals(new HashSet<String>(Arrays.asList(new File(notes, "Home").getPath(), new File(notes, "Work").getPath())),
				new HashSet<String>(Arrays.asList(prefs.getString("path0", ""), prefs.getString("path1", ""))));

		Activity again = Robolectric.buildActivity(ScreenDirectorySelectionActivity.class).setup().get();
		// Before entering Notes, its row reports how many of its subfolders are ticked.
		assertEquals("(2)", ((TextView) row(again, "Notes").findViewById(R.id.selectedChilds)).getText().toString());
		goInto(again, "Notes");
		assertTrue(ticked(again, "Home"));
		assertTrue(ticked(again, "Work"));
		assertFalse(ticked(again, "Old"));
	}
}
