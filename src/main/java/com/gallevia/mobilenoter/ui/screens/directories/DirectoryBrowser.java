package com.gallevia.mobilenoter.ui.screens.directories;

import android.content.Context;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import unnamed.AbstractTask;

/**
 * The directory browser controller for the directory list view screen.
 * 
 * <p>
 * The directory browser is used to display the current directory content.
 * </p>
 * <p>
 * The controller receives events from the list view control and redirect them
 * to the current directory.
 * </p>
 * <p>
 * The mapped events are :
 * <ul>
 * <li>Item selected events. If the event occurs for a sub directory then it
 * navigate to the corresponding directory.</li>
 * <li>Selected item. If the user clicks on the select button then item is
 * considered as selected and stored into the set of selected items.</li>
 * <li>The up button of the address bar that allows navigation to the parent
 * directory.</li>
 * <li>The PathBar component that allows navigation to the directory represented
 * by each of the path elements.</li>
 * </ul>
 * </p>
 * <p>
 * It sends the following property change events :
 * <ul>
 * <li><code>currentDirPath</code> if the directory has been changed and the
 * corresponding view should be refreshed.</li>
 * </ul>
 * </p>
 */
final class DirectoryBrowser
  extends AbstractTask
{
  /**
   * The context used for obtaining resources and returning the corresponding
   * listeners.
   */
  private final Context context;
  /**
   * The external storage root directory.
   */
  private final File externalRoot;
  /**
   * The current directory/path that is viewed.
   */
  private File currentDir;
  /**
   * A set of selected directories.
   */
  private final HashSet<String> selectedPaths = new HashSet<String>();
  /**
   * The path separator that is used for the selected directories and directory
   * tree.
   */
  private static final char SEPARATOR = '/';
  /**
   * A list of the sub directories and files for the current directory.
   */
  final ArrayList<FileItem.FileRecord> entries = new ArrayList<FileItem.FileRecord>();
  /**
   * The adapter reads entries directly, so it must be notified whenever entries changes.
   */
  private final FileListAdapter adapter = new FileListAdapter();
  /**
   * The selection listener that is used.
   */
  private final FileItem.FileItemListener selectionListener = new SelectionToggler();
  /**
   * The entry comparator.
   */
  private final Comparator comparator = new FileComparator();
  /**
   * The detector that will handle the fling gestures.
   */
  final GestureDetector gestureDetector;
  
  /**
   * Creates a new browser for the selected data directories and base
   * directory.
   * 
   * @param context
   *          the context used for messages and item views.
   * @param rootDir
   *          the directory to show first, or <code>null</code> for the
   *          external storage root.
   */
  public DirectoryBrowser(Context context, String rootDir)
  {
    super();
    this.context = context;
    gestureDetector = new GestureDetector(context, new FlingListener());
    externalRoot = Environment.getExternalStorageDirectory();
    // The saved path is used as given, even if it lies outside the external root.
    currentDir = null == rootDir ? externalRoot : new File(rootDir);
    // check if the media is mounted.
    boolean canLoad = true;
    String status = Environment.getExternalStorageState();
    // Read-only media still counts, since browsing and selecting only read.
    if (!Environment.MEDIA_MOUNTED.equals(status) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))
    {
      Toast toast = Toast.makeText(this.context, "Media unavailable", Toast.LENGTH_LONG);
      toast.show();
      canLoad = false;
    }
    if (canLoad)
    {
      // When the media is missing, entries stays empty and the list shows nothing.
      loadDirectory(currentDir);
    }
  }
  
  /**
   * Check if the media is mounted and shows a toast message if it is not.
   * 
   * @return <code>true</code> if the media is mounted, otherwise
   *         <code>false</code>.
   */
  private boolean isMediaMounted()
  {
    boolean canLoad = true;
    String status = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(status) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))
    {
      Toast toast = Toast.makeText(context, "Media unavailable", Toast.LENGTH_LONG);
      toast.show();
      canLoad = false;
    }
    return canLoad;
  }
  
  public final ListAdapter getAdapter()
  {
    return adapter;
  }
  
  /**
   * Creates the item click listener that will handle the directory navigation.
   * 
   * @return a new instance of {@link AdapterView.OnItemClickListener} for the current item.
   */
  public final AdapterView.OnItemClickListener createItemClickListener()
  {
    return new ItemClickListener(this);
  }
  
  /*
   * Navigation
   */
  /**
   * Navigates to the parent directory.
   * 
   * <p>
   * This method will navigate to the parent directory if the current directory
   * is different than the external storage root.
   * </p>
   */
  public final void navigateUp()
  {
    // The walk stops at the external root; a folder reached outside it climbs until getParentFile
    // returns null.
    if (!externalRoot.equals(currentDir))
    {
      File newDir = currentDir.getParentFile();
      if (null != newDir)
      {
        loadDirectory(newDir);
      }
    }
  }
  
  /**
   * Checks whether the current directory is the external storage root.
   * 
   * @return <code>true</code> if the current directory is the root.
   */
  private boolean isAtRoot()
  {
    return externalRoot.equals(currentDir);
  }
  
  private boolean loadDirectory(File newDir)
  {
    // load the content of the new directory
    boolean success;
    // listFiles returns null for a non-directory or one that cannot be read; then nothing changes
    // and false is returned.
    File[] listedFiles = newDir.listFiles();
    if (null == listedFiles)
    {
      success = false;
    }
    else
    {
      // sort the result array to place the folders first.
      Arrays.sort(listedFiles, comparator);
      // create the array list with all the directory files for the use of the
      // list view.
      entries.clear();
      for (File file : listedFiles)
      {
        String path = file.getPath();
        boolean contains = selectedPaths.contains(path);
        int childCount = 0;
        // The trailing separator keeps "/a/bc" from counting as a child of "/a/b". The count
        // covers every descendant at any depth.
        String childPrefix = path + SEPARATOR;
        for (String selected : selectedPaths)
        {
          if (selected.startsWith(childPrefix))
          {
            childCount++;
          }
        }
        entries.add(new FileItem.FileRecord(file, contains, childCount));
      }
      // Notified as changed so the list view reloads the swapped entries.
      adapter.notifyDataSetChanged();
      
      // set the current directory path
      String oldCurrentPath = currentDir.getPath();
      currentDir = newDir;
      // This fires even when the same directory is reloaded, but listeners only hear it when the
      // paths differ.
      changeSupport.firePropertyChange("currentDirPath", oldCurrentPath, currentDir.getPath());
      success = true;
    }
    return success;
  }
  
  /**
   * Rebuild the selected child count.
   */
  private void refreshSelectionCounts()
  {
    for (FileItem.FileRecord rec : entries)
    {
      String path = rec.file.getPath();
      boolean contains = selectedPaths.contains(path);
      rec.selected = contains;
      int childCount = 0;
      String childPrefix = path + SEPARATOR;
      for (String selected : selectedPaths)
      {
        if (selected.startsWith(childPrefix))
        {
          childCount++;
        }
      }
      rec.selectedChildCount = childCount;
    }
  }
  
  /**
   * Set the current directory to be <code>dir</code>.
   * 
   * @param dir
   *          the new current directory.
   */
  private void setCurrentDir(File dir)
  {
    String oldCurrentPath = currentDir.getPath();
    currentDir = dir;
    changeSupport.firePropertyChange("currentDirPath", oldCurrentPath, currentDir.getPath());
  }
  
  /**
   * Obtains the current path set to this browser.
   * 
   * @return the current path as a string.
   */
  public final String getCurrentPath()
  {
    return currentDir.getPath();
  }
  
  /**
   * Creates a click listener for the up navigation.
   * 
   * <p>
   * The listener is used to navigate to the parent element of the current view
   * hold if available.
   * </p>
   * 
   * @return the new instance of the click listener.
   */
  public final View.OnClickListener createUpClickListener()
  {
    return new UpClickListener(this);
  }
  
  /**
   * Creates a touch listener for the view hold.
   * 
   * <p>
   * The listener is used to handle the directory flinging gesture. The action
   * of the fling gesture is to navigate to the parent element of the current
   * directory (up).
   * </p>
   * 
   * @return the new instance of the touch listener.
   */
  public final View.OnTouchListener createTouchListener()
  {
    return new TouchListener(this);
  }
  
  /**
   * Sets the selected paths directly. For each directory path, if it has a file
   * entry representation then its selection flag will be adjusted
   * appropriately.
   * 
   * <p>
   * This method is used for restoring a saved state, or for initialization
   * purposes.
   * </p>
   * 
   * @param paths
   *          the selected directories.
   */
  public final void setSelectedPaths(String[] paths)
  {
    selectedPaths.clear();
    // Duplicates fold together in the set, and only the rows shown now are updated.
    Collections.addAll(selectedPaths, paths);
    for (FileItem.FileRecord rec : entries)
    {
      String path = rec.file.getPath();
      boolean contains = selectedPaths.contains(path);
      rec.selected = contains;
      int childCount = 0;
      String childPrefix = path + SEPARATOR;
      for (String selected : selectedPaths)
      {
        if (selected.startsWith(childPrefix))
        {
          childCount++;
        }
      }
      rec.selectedChildCount = childCount;
    }
    // The rows already exist, so a plain change notice is enough.
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Returns the set of the selected paths.
   * 
   * @return the selected paths.
   */
  public final String[] getSelectedPaths()
  {
    // Order follows the HashSet, so it is not stable between saves.
    return selectedPaths.toArray(new String[selectedPaths.size()]);
  }
  
  /**
   * Creates a path selected listener for dispatching the path selection events
   * thrown by the {@link PathElement}s.
   * 
   * @return a new instance of {@link AddressBar.OnPathSelectedListener}.
   */
  public final AddressBar.OnPathSelectedListener createPathSelectedListener()
  {
    return new PathSelectedHandler(this);
  }
  
  /**
   * Responsible for handling the path selected listeners events.
   */
  private static final class PathSelectedHandler
    implements AddressBar.OnPathSelectedListener
  {
    /**
     * The directory browser that is attached to this listener.
     */
    private DirectoryBrowser owner;
    
    /**
     * Public constructor.
     * 
     * @param owner
     *          the directory browser that is attached to this listener.
     */
    PathSelectedHandler(DirectoryBrowser owner)
    {
      this.owner = owner;
    }
    
    @Override
    public final void onPathSelected(String path)
    {
      // Loads whatever path the element holds; a path that cannot be listed leaves the view
      // unchanged.
      File newDir = new File(path);
      owner.loadDirectory(newDir);
    }
  }
  
  /**
   * The listener that is responsible for handling the select button clicks.
   * 
   * <p>
   * Clicks are handled by adding or removing the corresponding path to the
   * underlying set of selected directories depending on whether it is already
   * contained or not.
   * </p>
   */
  private final class SelectionToggler
    implements FileItem.FileItemListener
  {
    private DirectoryBrowser owner = DirectoryBrowser.this;
    
    @Override
    public final void onEntryClicked(FileItem.FileRecord entry)
    {
      String path = entry.file.getPath();
      // remove returns false when the path was absent, so one call both tests and removes.
      if (!owner.selectedPaths.remove(path))
      {
        owner.selectedPaths.add(path);
        // Only the record's flag and the set change: no counts are rebuilt and the adapter is not
        // notified here.
        entry.selected = true;
      }
      else
      {
        entry.selected = false;
      }
    }
  }
  
  private static final class FileComparator
    implements Comparator
  {
    
    private static int compareFiles(File first, File second)
    {
      int result;
      // Something that is neither a file nor a directory, for example a missing path, falls to the
      // name comparison.
      if (first.isDirectory() && second.isFile())
      {
        result = -1;
      }
      else if (first.isFile() && second.isDirectory())
      {
        result = 1;
      }
      else
      {
        result = first.getName().compareTo(second.getName());
      }
      return result;
    }
    
    @Override
    public final int compare(Object lhs, Object rhs)
    {
      File first = (File) lhs;
      File second = (File) rhs;
      return compareFiles(first, second);
    }
    
  }
  
  /**
   * The fling listener used for the gesture detection.
   */
  private final class FlingListener
    extends GestureDetector.SimpleOnGestureListener
  {
    /**
     * The X distance in pixels a fling must cover.
     */
    private static final float MIN_FLING_DISTANCE = 120f;
    /**
     * The minimum allowed speed between the two points.
     */
    private static final float MIN_FLING_VELOCITY = 200f;
    /**
     * The owner directory browser.
     */
    private DirectoryBrowser owner;
    
    public FlingListener()
    {
      super();
      owner = DirectoryBrowser.this;
    }
    
    /**
     * Called when a fling event occurs.
     * 
     * <p>
     * This method will check whether the X coordinate of the last event
     * position has moved enough relative to the X coordinate of the first event
     * position and whether the velocity is enough for this event to be
     * considered as navigation up event.
     * </p>
     * 
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public final boolean onFling(MotionEvent p_me, MotionEvent c_me, float vx, float vy)
    {
      float fromX = p_me.getX();
      float toX = c_me.getX();
      float xDiff = fromX - toX;
      float fromY = p_me.getY();
      float toY = c_me.getY();
      float yDiff = fromY - toY;
      // the y change is bigger than the x change -> scrolling
      boolean legalFling = !(Math.abs(yDiff) > Math.abs(xDiff));
      // at this step we check whether the change on x is long enough
      legalFling = legalFling && xDiff > MIN_FLING_DISTANCE;
      // and whether the velocity is ok
      legalFling = legalFling && Math.abs(vx) > MIN_FLING_VELOCITY;
      if (legalFling)
      {
        // navigate up
        owner.navigateUp();
      }
      // Returning false leaves the touch for other handlers.
      return false;
    }
  }
  
  private final class FileListAdapter
    extends BaseAdapter
  {
    /**
     * The owner directory browser.
     */
    private DirectoryBrowser owner;
    
    FileListAdapter()
    {
      super();
      owner = DirectoryBrowser.this;
    }
    
    @Override
    public final int getCount()
    {
      // entries is final and never null, so this check never applies.
      return owner.entries == null ? 0 : owner.entries.size();
    }
    
    @Override
    public final Object getItem(int position)
    {
      return owner.entries.get(position);
    }
    
    @Override
    public final long getItemId(int position)
    {
      return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      FileItemHolder holder;
      if (null == convertView)
      {
        holder = new FileItemHolder(owner.context, (byte) 0);
      }
      else
      {
        // The tag was set in FileItemHolder, so recycled rows come back here with their holder.
        holder = (FileItemHolder) convertView.getTag();
      }
      // retrieve the file for the given position
      FileItem.FileRecord record = owner.entries.get(position);
      // create the item from the given file record.
      FileItem item = new FileItem(record, record.file.isDirectory() ? owner.selectionListener : null);
      holder.setEntry(item);
      return holder.getRoot();
    }
  }
  
  private final class ItemClickListener
    implements AdapterView.OnItemClickListener
  {
    /**
     * The directory browser that is attached to this listener.
     */
    private DirectoryBrowser owner;
    
    ItemClickListener(DirectoryBrowser newBrowser)
    {
      owner = newBrowser;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      FileItem.FileRecord record = owner.entries.get(position);
      File file = record.file;
      // A tap on a file does nothing.
      boolean isDirectory = file.isDirectory();
      if (isDirectory)
      {
        owner.loadDirectory(file);
      }
    }
  }
  
  private final class UpClickListener
    implements View.OnClickListener
  {
    /**
     * The directory browser that is attached to this listener.
     */
    private DirectoryBrowser owner;
    
    UpClickListener(DirectoryBrowser newBrowser)
    {
      owner = newBrowser;
    }
    
    @Override
    public final void onClick(View view)
    {
      owner.navigateUp();
    }
  }
  
  private final class TouchListener
    implements View.OnTouchListener
  {
    /**
     * The directory browser that is attached to this listener.
     */
    private DirectoryBrowser owner;
    
    TouchListener(DirectoryBrowser newBrowser)
    {
      owner = newBrowser;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
      // The result reports whether the detector handled the event; onFling itself always returns
      // false.
      return owner.gestureDetector.onTouchEvent(event);
    }
  }
}
