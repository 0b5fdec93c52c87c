package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Executes a long running task, displaying a progress dialog and a
 * cancel button.
 */
public abstract class ProgressTask extends AsyncTask<Object,Object,Object>
{
	private final CommonProgressDialog dialog;
	
	/**
	 * Initializes the progress task.
	 * @param context
	 * the Android activity to which the dialog belongs.
	 */
	protected ProgressTask(final Context context, final int taskDescriptionId)
	{
		// The dialog is created here on the calling thread, and onPreExecute shows it.
		this.dialog = new CommonProgressDialog(context, taskDescriptionId);
	}

	@Override
	protected void onCancelled() {
		// Dismisses on both cancel and normal completion, so the dialog never outlives the task.
		this.dialog.dismiss();
	}

	@Override
	protected void onPostExecute(Object result) {
		this.dialog.dismiss();
	}

	@Override
	protected void onPreExecute() {

		final ProgressTask task = this;
		final VoidAction cancel = new VoidAction() {
			
			@Override
			public final void invoke() {
				// Passing true interrupts the background thread, and AsyncTask then calls
				// onCancelled rather than onPostExecute.
				task.cancel(true);
			}
		};
		
		this.dialog.showWithCancel(cancel);
	}
}
