/*
 * Callbacks reporting that a sync started, failed, or finished successfully.
 */
package unnamed;

public interface SyncListener {
  void syncStarted();
  void syncFailed();
  void syncFinishedSuccessfully();
}
