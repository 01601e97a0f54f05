package hu.teldalix.sdmp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import hu.teldalix.sdmp.billing.IabHelper;
import hu.teldalix.sdmp.billing.IabResult;
import hu.teldalix.sdmp.command.CommandExecutor;
import hu.teldalix.sdmp.permission.PermissionManager;
import hu.teldalix.sdmp.util.Settings;

/**
 * Base of every screen: sets the screen's layout, connects to the store's billing service, holds
 * the unlocked-features answer and the options menu that reaches the other screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The in-app product that unlocks the features.
     */
    private static final String SKU_EXTRA = "hu.teldalix.sdmp.extra";

    protected IabHelper billingHelper;

    /**
     * Cached answer of isFeaturesUnlocked; null until asked, and again after
     * forceUpdateFeaturesOnlocked.
     */
    private Boolean featuresUnlocked;

    /**
     * The layout of the screen.
     */
    protected abstract int getContentViewId();

    /**
     * Runs when PermissionManager finds every permission granted, or when its request is answered.
     */
    public abstract void afterPermissionsGranted();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());

        billingHelper = new IabHelper(this);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The owned products can be read only after setup, so an earlier answer is
                // dropped.
                if (result.isSuccess()) {
                    forceUpdateFeaturesOnlocked();
                }
            }
        });
    }

    /**
     * The result comes whether or not each permission was granted, so the screen goes on with
     * what it has.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionManager.READ_EXTERNAL_STORAGE_RESULT) {
            afterPermissionsGranted();
        }
    }

    /**
     * Not generic, so a screen meets VisualizerExecutor and MediaControlExecutor, which ask for a
     * View.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public VcmpApplication getVcmpApplication() {
        return (VcmpApplication) getApplication();
    }

    public String getStringResource(int id) {
        return getResources().getString(id);
    }

    /**
     * True with a valid coupon or the purchased SKU. The answer is cached until
     * forceUpdateFeaturesOnlocked.
     */
    public boolean isFeaturesUnlocked() {
        if (featuresUnlocked == null) {
            featuresUnlocked = Settings.getInstance(this).hasValidCoupon()
                    || billingHelper.getPurchase(SKU_EXTRA) != null;
        }
        return featuresUnlocked;
    }

    /**
     * Drops the cached answer, so the next isFeaturesUnlocked asks again.
     */
    public void forceUpdateFeaturesOnlocked() {
        featuresUnlocked = null;
    }

    /**
     * Runs when listening is started; the main screen starts its recognizer here. Nothing here.
     */
    protected void interstitialAdHandler() {
    }

    /**
     * Whether the menu offers Exit.
     */
    protected boolean hasExitMenu() {
        return false;
    }

    public boolean showAlbumart() {
        return Settings.getInstance(this).isAlbumart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_exit).setVisible(hasExitMenu());
        return true;
    }

    /**
     * Exit is offered only where hasExitMenu, which is a CommandExecutor (the main screen), and
     * asks for confirmation there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_playlist) {
            startActivity(new Intent(this, PlaylistActivity.class));
            return true;
        } else if (id == R.id.action_commands) {
            startActivity(new Intent(this, CommandsActivity.class));
            return true;
        } else if (id == R.id.action_exit) {
            ((CommandExecutor) this).exit(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
