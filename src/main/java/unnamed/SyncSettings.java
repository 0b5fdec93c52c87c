/*
 * Reads and writes the sync options kept in the default SharedPreferences for the given Context.
 * It chooses the LAN or cloud RemoteServer client from the stored target, and it holds the
 * in-progress flag. SyncAborter checks that flag, and once its cleanup is done it calls
 * clearSyncProgress. The flag should therefore be set by startSyncProgress before a sync and
 * cleared afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gallevia.mobilenoter.sync.facade.RemoteServer;

public final class SyncSettings {
    private static String targetKey = "mobilenoter.settings.sync.target";
    private static String lanServerKey = "mobilenoter.settings.sync.lan.server";
    private static String lanServerKeyKey = "mobilenoter.settings.sync.lan.server.key";
    private static String lanMyNameKey = "mobilenoter.settings.sync.lan.myname";
    private static String lanServerCodeKey = "mobilenoter.settings.sync.lan.server.code";
    private static String progressKey = "mobilenoter.settings.sync.progress";
    private static final String cloudUserKey = "mobilenoter.settings.sync.cloud.user";
    private static final String cloudPasswordKey = "mobilenoter.settings.sync.cloud.password";
    private static final String cloudEncryptionPasswordKey = "mobilenoter.settings.sync.cloud.encryption.password";
    private static String defaultDeviceName = "AndroidPhone";
    private static String placeholderServerAddress = "_w!!!_0.0.0.0_!!!w_";
    private static int defaultServerKey = -1;
    private final Context context;
    private SharedPreferences preferences;

    private static final String cloudTargetValue = "cloud";
    private static final String lanTargetValue = "lan";

    public SyncSettings(Context context) {
        // The context is assigned before the null check. getContext returns it so that SyncAborter
        // can open the database and show a toast.
        this.context = context;
        Preconditions.checkNotNull(context, "'context' must be non-null reference");
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final Context getContext() {
        return context;
    }

    public final void startSyncProgress() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(progressKey, true);
        // commit writes the change synchronously, so isSyncInProgress reads true at once, even if
        // the process dies right after.
        editor.commit();
    }

    public final void clearSyncProgress() {
        SharedPreferences.Editor editor = preferences.edit();
        // Removing the key rather than storing false makes isSyncInProgress fall back to its
        // default of false.
        editor.remove(progressKey);
        editor.commit();
    }

    public final boolean isSyncInProgress() {
        return preferences.getBoolean(progressKey, false);
    }

    public final RemoteServer getSyncFacade() {
        // With no stored target, the default is "lan". Values equal to "cloud" give the cloud
        // client. Any other value, such as "Cloud" with a capital letter, falls through to the LAN
        // client.
        String target = preferences.getString(targetKey, lanTargetValue);
        return lanTargetValue.equals(target)
            ? createLanFacade()
            : cloudTargetValue.equals(target)
                ? createCloudFacade()
                : createLanFacade();
    }

    private String getLanServerAddress() {
        // With no stored address, a fixed placeholder string is returned. Surrounding whitespace
        // is trimmed so that stray spaces typed around a host do not reach SoapHostClient.
        String addr = preferences.getString(lanServerKey, placeholderServerAddress);
        String result = addr.trim();
        return result;
    }

    private int getLanServerKey() {
        // Defaults to 0 when no server key is stored.
        return preferences.getInt(lanServerKeyKey, 0);
    }

    private String getCloudUser() {
        // The three cloud getters return empty strings when unset, so CloudSyncClient is built
        // with empty credentials instead of null ones.
        return preferences.getString(cloudUserKey, "");
    }

    private String getCloudPassword() {
        return preferences.getString(cloudPasswordKey, "");
    }

    private String getCloudEncryptionPassword() {
        return preferences.getString(cloudEncryptionPasswordKey, "");
    }

    public final RemoteServer createCloudFacade() {
        String username = getCloudUser();
        String password = getCloudPassword();
        String encryptionPassword = getCloudEncryptionPassword();
        return new CloudSyncClient(username, password, encryptionPassword);
    }

    /**
     * A new client is built on each call from the current preference values, so changes to the
     * settings take effect on the next call.
     */
    public final RemoteServer createLanFacade() {
        String host = getLanServerAddress();
        int key  = getLanServerKey();
        return new SoapSyncClient(new SoapHostClient(host), key);
    }
}
