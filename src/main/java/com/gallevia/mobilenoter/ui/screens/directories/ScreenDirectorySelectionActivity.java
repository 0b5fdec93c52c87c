/*
 * Activity where the user picks data directories: it creates a DirectoryBrowser, wires it to the
 * list screen and shows that screen. The browsed directory survives recreation through the
 * instance state bundle. The set of selected paths is written to private shared preferences in
 * onPause and read back in onResume, so a selection outlasts the activity.
 */
package com.gallevia.mobilenoter.ui.screens.directories;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import unnamed.ClassRegistry;
import unnamed.TitleBarController;

/**
 * The directory selection activity where the user selects the application data
 * directories.
 */
public class ScreenDirectorySelectionActivity
  extends Activity
{
  
  private static final String CURRENT_PATH_KEY = "current_path";
  /**
   * The directory browser form.
   */
  private DirectoryBrowser browser;
  private static final String PATH_COUNT_KEY = "pathes_count";
  private static final String PATH_KEY = "path";
  private static final String PREFS_NAME = "com.gallevia.mobilenoter.notebooks_location";
  
  /**
   * Creates the directory selection form, shows it and waits for the user
   * interactions.
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    new TitleBarController(this, ClassRegistry.getClassRef(), 0, 2);
    String pName;
    // On first launch pName stays null and the browser starts at the external storage root; after
    // recreation it resumes at the path saved in onSaveInstanceState.
    if (null != savedInstanceState)
    {
      pName = savedInstanceState.getString(CURRENT_PATH_KEY);
    }
    else
    {
      pName = null;
    }
    
    browser = new DirectoryBrowser(this, pName);
    DirectoryListScreen screen = DirectoryListScreen.fromParent(this);
    // The screen gets its controller before setContentView, so the shown layout is already bound
    // to the browser.
    screen.setController(browser);
    setContentView(screen.getRootLayout());
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString(CURRENT_PATH_KEY, browser.getCurrentPath());
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    // With nothing saved the count defaults to 0, giving an empty array that clears the browser's
    // selection.
    int count = prefs.getInt(PATH_COUNT_KEY, 0);
    String[] pathes = new String[count];
    for (int i = 0; i < count; i++)
    {
      // Keys are PATH_KEY plus the index: a count of 2 reads "path0" and "path1".
      pathes[i] = prefs.getString(PATH_KEY + i, "");
    }
    browser.setSelectedPaths(pathes);
  }
  
  @Override
  protected void onPause()
  {
    String[] pathes = browser.getSelectedPaths();
    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
    // Clearing first drops stale indexed keys: going from 3 saved paths to 1 removes "path1" and
    // "path2" as well.
    editor.clear();
    editor.putInt(PATH_COUNT_KEY, pathes.length);
    for (int i = 0; i < pathes.length; i++)
    {
      editor.putString(PATH_KEY + i, pathes[i]);
    }
    // commit writes synchronously, so the preferences are stored before the pause completes.
    editor.commit();
    super.onPause();
  }
  
  private void loadPaths()
  {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    int count = prefs.getInt(PATH_COUNT_KEY, 0);
    String[] pathes = new String[count];
    for (int i = 0; i < count; i++)
    {
      pathes[i] = prefs.getString(PATH_KEY + i, "");
    }
    browser.setSelectedPaths(pathes);
  }
  
  private void savePaths()
  {
    // Writes the same count-plus-indexed-key layout that loadPaths and onResume read back.
    String[] pathes = browser.getSelectedPaths();
    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
    editor.clear();
    editor.putInt(PATH_COUNT_KEY, pathes.length);
    for (int i = 0; i < pathes.length; i++)
    {
      editor.putString(PATH_KEY + i, pathes[i]);
    }
    editor.commit();
  }
}
