package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.gallevia.mobilenoter.ui.lib.listview.item.AnimatedListViewElement;
import com.gallevia.mobilenoter.ui.lib.listview.item.CompletionListener;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

/**
 * Drives the expand and collapse animations of a {@link ListView} whose items are
 * {@link AnimatedListViewElement}s. While an animation runs, touch input is blocked and a snapshot
 * of the items below the animated one is drawn.
 */
public final class AnimationView
{
  private static final String LOG_TAG = "MobileNoterSE.AnimatedListViewAnimationFacade";
  final ListView listView;
  final AnimatedElementGroup animationQueue;
  private final TouchInputBlocker touchBlocker;
  private final ClipBoundsExpansion clipBounds;
  final ElapsedTimer frameClock;
  final FrameTimer animator;
  
  private static final float DURATION_SCALE = 1000.0f;
  private static final int ITEM_LIMIT = 10;
  private static final int INITIAL_POSITION = 0;

  private int itemHeight;
  private boolean collapsing = true;
  private ListViewSnapshot snapshot;
  private int itemPosition;
  private int animCount;
  private int gap;
  final Rect clipRect = new Rect();
  private Handler handler = new RedrawHandler(this);
  
  /**
   * Creates a new instance of the facade.
   * @param listView the list view to be animated
   * @param touchInputBlocker blocks touch input while an animation runs
   */
  public AnimationView(ListView listView, final TouchInputBlocker touchInputBlocker)
  {
    if (listView == null)
    {
      throw new IllegalArgumentException("'toBeAnimated' must be non-null reference");
    }

    if (touchInputBlocker == null)
    {
      throw new IllegalArgumentException("'touchInputBlocker' must be non-null reference");
    }

    this.animationQueue = new AnimatedElementGroup();
    this.clipBounds = new ClipBoundsExpansion();
    this.frameClock = new ElapsedTimer();
    this.animator = new FrameTimer(this.frameClock);
    this.listView = listView;
    this.touchBlocker = touchInputBlocker;
    this.animationQueue.setListener(new CompletionListener()
    {
      @Override
      public void onFinished()
      {
        touchInputBlocker.unblock();
      }      
    });
  }
  
  /**
   * Sets up proper variables and components of the facade for the expand animation. The items
   * following the given one, up to {@code animationCount} of them, are drawn into the snapshot and
   * the bounds of the visible items below it are registered for clipping.
   * @param itemView the view of the item that expands
   * @param itemPosition the position of that item within the list
   * @param animationCount the number of following items taking part in the animation
   */
  public void prepareExpand(View itemView, int itemPosition, int animationCount)
  {
    try
    {
      if (itemView == null)
      {
        throw new IllegalArgumentException("'itemView' must be non-null references");
      }
  
      if (itemPosition < INITIAL_POSITION)
      {
        throw new IllegalArgumentException("'itemPosition' must non-negative");
      }
  
      this.collapsing = false;
      // Expanding passes 1 to beginAnimation, so the frame timer is restarted with a duration of
      // +1000; collapsing passes -1 and runs it as -1000.
      this.beginAnimation(itemView, itemPosition, 1);
      this.animCount = animationCount;
      // Only the items from itemPosition + 1 through itemPosition + animationCount go into the
      // snapshot; with position 4 and count 3 that is items 5 to 7.
      this.snapshot.drawVisibleItems(this.listView, itemPosition + 1, itemPosition + animationCount);
      int firstVisible = this.listView.getFirstVisiblePosition();
      int last = this.listView.getLastVisiblePosition() - firstVisible;
      // The index is relative to the first visible position because getChildAt counts only
      // attached children. Every visible child below the expanding item gets clip bounds, not just
      // the animated ones.
      for (int index = itemPosition + 1 - firstVisible; index <= last; index++)
      {
        View view = this.listView.getChildAt(index);
        this.clipBounds.addBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
      }
      this.gap = 0;
    }
    catch (OutOfMemoryError e)
    {
      Log.w(LOG_TAG, "out of memory while trying to prepare animation");
    }
  }

  /**
   * Sets up proper variables and components of the facade for the collapse animation. All visible
   * items following the given one are drawn into the snapshot and the gap between the collapsing
   * item and the next visible one is remembered.
   * 
   * @param itemView the view of the item that collapses
   * @param itemPosition the position of that item within the list
   * @param animationCount the number of following items taking part in the animation
   */
  public void prepareCollapse(View itemView, int itemPosition, int animationCount)
  {
    try
    {
      if (itemView == null)
      {
        throw new IllegalArgumentException("'itemView' must be non-null references");
      }
      
      if (itemPosition < INITIAL_POSITION)
      {
        throw new IllegalArgumentException("'itemPosition' must non-negative");
      }

      this.collapsing = true;
      this.beginAnimation(itemView, itemPosition, -1);
      this.animCount = animationCount;
      // When collapsing, every visible item below the collapsing one is drawn, however large
      // animationCount is.
      this.snapshot.drawVisibleItems(this.listView, itemPosition + 1, this.listView.getLastVisiblePosition());
      if (itemPosition + 1 <= this.listView.getLastVisiblePosition())
      {
        // The gap is the space between the bottom of the collapsing item and the top of the next
        // visible child, converted to a child index the same way as when expanding.
        this.gap = this.listView.getChildAt(itemPosition + 1 - this.listView.getFirstVisiblePosition()).getTop() - itemView.getBottom();
      }
      else
      {
        this.gap = 0;
      }
    }
    catch (OutOfMemoryError e)
    {
      Log.w(LOG_TAG, "out of memory while trying to prepare animation");
    }
  }
  
  /**
   * Sets up common parts of the state that have to be set for both expand and collapse animations.
   * Expander is created on first use, and is reused for the following animations. After state has
   * been set up, the animation is restarted.
   * @param command 1 for expanding, -1 for collapsing
   */
  private void beginAnimation(View itemView, int itemPosition, int command)
  {
    this.itemPosition = itemPosition;
    this.itemHeight = itemView.getHeight();
    if (this.snapshot == null)
    {
      // The snapshot is one item height taller than the list, so the content pushed down by an
      // expanding item still fits. It is sized only on first use, so a later list resize keeps the
      // old size until release() is called.
      this.snapshot = new ListViewSnapshot(this.listView.getWidth(), this.listView.getHeight() + this.itemHeight);
    }
    // This must run before the resets and the block, because the sign of the duration decides the
    // direction for this run.
    this.animator.restart(command * DURATION_SCALE);
    this.clipBounds.reset();
    this.frameClock.start();
    this.animationQueue.clear();
    this.touchBlocker.block();
    this.clipRect.set(this.listView.getLeft(), itemView.getTop(), this.listView.getRight(), this.listView.getBottom());
    // Message 0 starts the redraw loop that RedrawHandler runs for this view.
    this.handler.sendEmptyMessage(0);
  }
  
  /**
   * The facade is able to both close and open the list view. The list view implementation calls
   * the following method for visible items, so that the facade can build state necessary for
   * animation. Facade decides whether the given view has to be animated or not and then
   * manipulates it.
   * @param element the element to be set up
   * @param position the position of the element within the list
   */
  public void animateElement(final AnimatedListViewElement element, int position)
  {
    // Once the animation queue has finished, new bind calls leave elements unchanged.
    if (!this.animationQueue.isFinished())
    {
      if (this.itemPosition == position)
      {
        element.setClipBoundsExpansion(this.clipBounds);
        element.attach(this.snapshot, this.gap, this.animator, this.animationQueue);
        if (!this.collapsing)
        {
          // Only an expanding item widens the shared clip bounds to its own area; a collapsing
          // item does not.
          this.clipBounds.expand(element);
        }
      }
      else if (this.shouldAnimate(position))
      {
        element.setClipBoundsExpansion(this.clipBounds);
        element.setSource(this.animator, this.snapshot.getExtent());
        this.clipBounds.add(element);
        if (this.collapsing)
        {
          // The measure spec (0, 0) means unspecified, so the element reports its natural height,
          // and that height is added to the animation time.
          int unspecified = View.MeasureSpec.makeMeasureSpec(0, 0);
          element.measure(unspecified, unspecified);
          float height = element.getMeasuredHeight();       
          this.animator.addTime(height);
        }
      }
      else if (position - this.itemPosition > this.animCount)
      {
        if (this.collapsing)
        {
          element.hide();
          this.animationQueue.add(element);
          this.clipBounds.add(element);
        }
        else
        {
          throw new IllegalStateException("something went wrong in expand/collapse animation framework");
        }
      }
    }
  }
  
  /**
   * Indicates whether the element as given by the provided position should be animated or not.
   * @param position - the position of the element within the {@link ListView}
   * @return flag indicating whether the element should be animated or not.
   */
  private boolean shouldAnimate(int position)
  {
    // When collapsing, only the next animCount items animate; when expanding, every later item
    // does.
    return position > this.itemPosition && position - this.itemPosition <= this.animCount || !this.collapsing && position > this.itemPosition;
  }

  /**
   * Releases the bitmap that holds the view snapshot. It is created again on the next animation.
   */
  public void release()
  {
    if (this.snapshot != null)
    {
      this.snapshot.recycle();
      this.snapshot = null;
    }
  }
}
