/*
 * Sync listener whose three callbacks do nothing, for places that need a listener but no reaction.
 */
package unnamed;

public class NoOpSyncListener implements SyncListener
{
	@Override
	public void syncFinishedSuccessfully(){ }
	@Override
	public void syncFailed(){ }
	@Override
	public void syncStarted(){ }
}
