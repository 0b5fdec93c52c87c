/*
 * Builds one animation setup around a view from a new clock, a queue of animations, a scheduler
 * reading that queue with the clock and view, and a controller given the same queue, scheduler and
 * view. Lists passed to enqueueAll go into that shared queue, so the scheduler and controller both
 * work from them.
 */
package unnamed;

import java.util.ArrayList;

public final class AnimationManager
{
    private final DataStore<ViewAnimation>      queue;
    private final DataListAdapter<ViewAnimation>    scheduler;
    private final AnimationController       controller;

    public AnimationManager(
        final AnimationView uiAnimation_,
        final ValueAction<ViewAnimation>    action_)
    {
        Preconditions.checkNotNull( uiAnimation_, "'uiAnimation' must be non-null reference" );

        Clock                       timeCode;

        timeCode = new Clock();
        queue = new DataStore<ViewAnimation>();
        scheduler = new DataListAdapter<ViewAnimation>( queue, timeCode, uiAnimation_ );
        // The controller is made last because it takes the scheduler as an argument; only the
        // scheduler gets the clock.
        controller = new AnimationController( queue, scheduler, uiAnimation_ );

        controller.setValueAction(action_);
    }

    public final AnimationController getController()
    {
        return controller;
    }

    public final void enqueueAll(
        final ArrayList<ListItem<ViewAnimation>>    animations_ )
    {
        queue.setItems(animations_);
    }

    public final DataListAdapter<ViewAnimation> getScheduler()
    {
        return scheduler;
    }
}
