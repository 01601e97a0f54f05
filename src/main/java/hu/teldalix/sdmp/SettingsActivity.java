/*
 * Settings screen that loads stored preferences from the Settings singleton into check boxes and
 * text fields, and writes them back when the save button is pressed. It also starts an in-app
 * purchase flow and a contact picker. onCreate fills every widget and wires the listeners. The
 * Spotify, radio and language controls persist a change at once, while the other fields wait for
 * save(). Results from the purchase flow and from the contact picker both arrive in
 * onActivityResult, told apart by request code. A change to a playlist source clears the
 * playlistsSynchronized flag held by VcmpApplication.
 */
package hu.teldalix.sdmp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import hu.teldalix.sdmp.billing.IabHelper;
import hu.teldalix.sdmp.billing.IabResult;
import hu.teldalix.sdmp.billing.Purchase;
import hu.teldalix.sdmp.cloud.spotify.SpotifyActivity;
import hu.teldalix.sdmp.playlist.SpotifyDataHolder;
import hu.teldalix.sdmp.ui.LanguageSpinner;
import hu.teldalix.sdmp.util.Constants;
import hu.teldalix.sdmp.util.Environment;
import hu.teldalix.sdmp.util.Lang;
import hu.teldalix.sdmp.util.Settings;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements SpotifyActivity {
	
	/**
	 * Besides starting the purchase, this button anchors the purchase tooltip and the
	 * purchase-result snackbars.
	 */
	private ImageButton btnPurchase;
	CheckBox listenCb;
	CheckBox spotifyCb;
	CheckBox radioCb;
	CheckBox notificationCb;
	CheckBox albumartCb;
	EditText lowerTb;
	EditText higherTb;
	private EditText danger;
	EditText kwGlobalTb;
	EditText kwGlobalHeadsetTb;
	
	LanguageSpinner languageSp;
	
	private String coupon;
	/**
	 * Holds the stored continuous-listening flag read in onCreate; it only seeds listenCb.
	 */
	private boolean continous = false;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_settings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The version name is appended to the title text from the layout; if the package lookup
		// fails, the title stays unchanged.
		TextView tv = (TextView) findViewById(R.id.version_title);
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    String version = pInfo.versionName;
		    tv.append(version);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		continous = Settings.getInstance(this).isContinous();
		coupon = Settings.getInstance(this).getCoupon();

		listenCb = (CheckBox) findViewById(R.id.listen);
		listenCb.setChecked(continous);
		
		Boolean albumart = Settings.getInstance(this).isAlbumart();
		albumartCb = (CheckBox) findViewById(R.id.albumart);
		albumartCb.setChecked(albumart);
		
		Boolean spotify = Settings.getInstance(this).isSpotifyActive();
		spotifyCb = (CheckBox) findViewById(R.id.spotify);
		spotifyCb.setChecked(spotify);
		spotifyCb.setEnabled(false);
		
		spotifyCb.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The change is stored immediately, mirrored into SpotifyDataHolder, and the
				// playlists are marked out of sync, without waiting for save().
				Settings.getInstance(SettingsActivity.this).setSpotifyActive(spotifyCb.isChecked());
				SpotifyDataHolder.getInstance().setEnabled(spotifyCb.isChecked());
				getVcmpApplication().setPlaylistsSynchronized(false);
			}
		});
		
		Boolean radio = Settings.getInstance(this).isRadioActive();
		radioCb = (CheckBox) findViewById(R.id.radio);
		radioCb.setChecked(radio);
		
		radioCb.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Radio changes also persist at once and mark the playlists as unsynchronized.
				Settings.getInstance(SettingsActivity.this).setRadioActive(radioCb.isChecked());
				getVcmpApplication().setPlaylistsSynchronized(false);
			}
		});  
		
		LinearLayout notificationRow = (LinearLayout) findViewById(R.id.row_notification);
		// The whole notification row is hidden on devices where Environment reports no
		// notification listener support.
		if(!Environment.getInstance(this).isNotificationListenerSupported()) {
			notificationRow.setVisibility(View.GONE);
		}
		
		Boolean notification = Settings.getInstance(this).isNotificationActive();
		notificationCb = (CheckBox) findViewById(R.id.notification);
		notificationCb.setChecked(notification);
		
		notificationCb.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//we have to open the Notification Access screen to grant permission
				checkNotificationPermission();
			}
		});
		
		
		int lower = Settings.getInstance(this).getSpeedLower();
		lowerTb = (EditText) findViewById(R.id.speed_lower);
        // A stored 0 means no lower bound, so the field is left blank; save() writes 0 back when
        // the field is empty or not a number.
        if(lower != 0) {
        	lowerTb.setText(String.valueOf(lower));
        }
        
        int higher = Settings.getInstance(this).getSpeedHigher();
        higherTb = (EditText) findViewById(R.id.speed_higher);
        // Integer.MAX_VALUE means no upper bound and leaves the field blank, matching the fallback
        // that save() writes.
        if(higher != Integer.MAX_VALUE) {
        	higherTb.setText(String.valueOf(higher));
        }
        
        ImageButton contactsBtn = (ImageButton) findViewById(R.id.btn_danger_contact);
        contactsBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The pick is limited to email entries; the chosen row comes back in
				// onActivityResult under REQUEST_CODE_PICK_CONTACT.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
				intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
				startActivityForResult(intent, Constants.REQUEST_CODE_PICK_CONTACT);
			}
		});
        danger = (EditText) findViewById(R.id.danger);
        danger.setText(Settings.getInstance(this).getDangerContact());
		    
		languageSp = (LanguageSpinner) findViewById(R.id.language);
		languageSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// This assumes the spinner lists languages in Lang.values() order, so position 0
				// maps to the first constant. Thresholds are stored per language, so both fields
				// are reloaded for the new choice.
				Lang lang = Lang.values()[pos];
				Settings.getInstance(SettingsActivity.this).setLanguage(lang);
				kwGlobalTb.setText(String.valueOf(Settings.getInstance(SettingsActivity.this).getGlobalThreshold(lang)));
				kwGlobalHeadsetTb.setText(String.valueOf(Settings.getInstance(SettingsActivity.this).getGlobalThresholdHeadset(lang)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
       				
		kwGlobalTb = (EditText) findViewById(R.id.kw_global);
		// Both threshold fields start with the ENG values; the spinner's selection callback
		// replaces them with the selected language's values.
		kwGlobalTb.setText(String.valueOf(Settings.getInstance(this).getGlobalThreshold(Lang.ENG)));
		kwGlobalHeadsetTb = (EditText) findViewById(R.id.kw_global_headset);
		kwGlobalHeadsetTb.setText(String.valueOf(Settings.getInstance(this).getGlobalThresholdHeadset(Lang.ENG)));
		
		btnPurchase = (ImageButton) findViewById(R.id.btn_test);
		btnPurchase.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				purchase();
			}
		});
		
		ImageButton saveBtn = (ImageButton) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		// The tooltip is shown on every onCreate. It is anchored below the purchase button, capped
		// at the screen width, and closed by an outside touch or by the 30000 timeout given to
		// closePolicy.
		Tooltip.Builder builder = new Tooltip.Builder(101)
        .anchor(btnPurchase, Tooltip.Gravity.BOTTOM)
        .closePolicy(new Tooltip.ClosePolicy()
                .outsidePolicy(true, false), 30000)
        .text(this.getString(R.string.tooltip_purchase))
        .maxWidth(screenWidth)
        .withArrow(true)
        .withOverlay(true)
        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
        .withStyleId(R.style.ToolTipLayoutCustomStyle);
		Tooltip.make(this, builder.build()).show();
		
	}

	private void save() {
		try {
			
			// This is evaluated before any setting is written, so it compares the feature state
			// against the box as it was before this save; it is true when the two differ.
			boolean unlockChanged = isFeaturesUnlocked() != listenCb.isChecked();
			Lang lang = (Lang)languageSp.getSelectedItem();
			Settings.getInstance(this).setContinous(listenCb.isChecked());
			Settings.getInstance(this).setAlbumart(albumartCb.isChecked());
			Settings.getInstance(this).setSpotifyActive(spotifyCb.isChecked());
			Settings.getInstance(this).setRadioActive(radioCb.isChecked());
			Settings.getInstance(this).setLanguage(lang);
			
			// Each threshold must parse as an integer from 1 to 50 inclusive. For example, "0"
			// gives "have to be between 1 and 50." and "abc" gives "not a valid number."
			String thresholdStr = kwGlobalTb.getText().toString();
			if(thresholdStr != null) {
				Integer threshold;
				try {
					threshold = Integer.parseInt(thresholdStr);
				} catch(Exception e) {
					throw new NumberFormatException("not a valid number.");
				}
				if(threshold < 1 || threshold > 50) {
					throw new NumberFormatException("have to be between 1 and 50.");
				}
				Settings.getInstance(this).setGlobalThreshold(threshold, lang);
			} else {
				throw new NumberFormatException(" not a valid number.");
			}
			
			// The headset threshold gets the same checks and is stored under the same selected
			// language.
			thresholdStr = kwGlobalHeadsetTb.getText().toString();
			if(thresholdStr != null) {
				Integer threshold;
				try {
					threshold = Integer.parseInt(thresholdStr);
				} catch(Exception e) {
					throw new NumberFormatException("not a valid number.");
				}
				if(threshold < 1 || threshold > 50) {
					throw new NumberFormatException("have to be between 1 and 50.");
				}
				Settings.getInstance(this).setGlobalThresholdHeadset(threshold, lang);
			} else {
				throw new NumberFormatException(" not a valid number.");
			}
			
			// An empty or non-numeric speed falls back to 0, the no-lower-bound value; an entry
			// such as "30" is stored as 30.
			String speedText = lowerTb.getText().toString();
			try {
				Settings.getInstance(this).setSpeedLower(Integer.parseInt(speedText));
			}catch (Exception e) {
				Settings.getInstance(this).setSpeedLower(0);
			}
			
			// An unparsable upper speed is stored as Integer.MAX_VALUE, the no-upper-bound value.
			speedText = higherTb.getText().toString();
			try {
				Settings.getInstance(this).setSpeedHigher(Integer.parseInt(speedText));
			}catch (Exception e) {
				Settings.getInstance(this).setSpeedHigher(Integer.MAX_VALUE);
			}
			
			Settings.getInstance(this).setDangerContact(danger.getText().toString());

			String msg = getStringResource(R.string.message_save);  

			// When unlockChanged is true, a restart note is appended to the message and the
			// features cache is refreshed.
			if(unlockChanged) {
				msg += "\r\n" + getStringResource(R.string.message_need_restart);
				forceUpdateFeaturesOnlocked(); //clear cache
			}
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			
		} catch(NumberFormatException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}

	private void purchase() {
		ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add("hu.teldalix.sdmp.extra");
		
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =
			    new IabHelper.OnIabPurchaseFinishedListener() {
			        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
			        {
			          // On failure the billing message is shown and nothing else happens; a
			          // successful purchase of the extra SKU refreshes the features cache.
			          if (result.isFailure()) {
			        	Snackbar.make(SettingsActivity.this.btnPurchase, result.getMessage(), Snackbar.LENGTH_LONG).show();
			            return;
			          }
			          else if (purchase.getSku().equals("hu.teldalix.sdmp.extra")) {
			        	  SettingsActivity.this.forceUpdateFeaturesOnlocked();
			          }

			      }
		};
		
		try {
			  // Request code 10001 must match the check in onActivityResult, which hands the
			  // result back to billingHelper. An IllegalStateException is caught here and shown as
			  // a purchase-flow-in-progress snackbar.
			  billingHelper.launchPurchaseFlow(this, "hu.teldalix.sdmp.extra", 10001,
			  		purchaseFinishedListener, "mypurchasetoken");
			  } catch (IllegalStateException e) {
				  Snackbar.make(btnPurchase, this.getString(R.string.message_purchaseflow_in_progress), Snackbar.LENGTH_LONG).show();
			  }
	    
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10001) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == Constants.REQUEST_CODE_PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
            	Uri contactData = data.getData();
            	// Only the first row's display name is used, and it is saved to Settings at once,
            	// without needing save().
            	Cursor cursor =  managedQuery(contactData, null, null, null, null);
            	if (cursor.moveToFirst()) {
            		String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            		danger.setText(name);
            		Settings.getInstance(this).setDangerContact(name);
            	}
            	
            	// The snackbar stays until OK is tapped, and up to six lines are allowed so the
            	// longer access message is not cut off. It appears whenever the pick succeeds,
            	// even if the cursor returned no row.
            	final Snackbar sb = Snackbar.make(danger, getString(R.string.messages_danger_grant_access), Snackbar.LENGTH_INDEFINITE);
            	TextView textView = (TextView) sb.getView().findViewById(R.id.snackbar_text);
            	textView.setMaxLines(6);
            	sb.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	sb.dismiss();
                    }
            	});
            	sb.show();
            }
        }
	}
	
	private void checkNotificationPermission() {
		if(Environment.getInstance(this).isNotificationListenerSupported()) {
		    // The system notification-access screen is started from the application context, which
		    // Android allows only with FLAG_ACTIVITY_NEW_TASK.
		    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    this.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * These SpotifyActivity callbacks do nothing on this screen.
	 */
	@Override
	public void onSpotifyInitialized() {
	}

	@Override
	public void onPlaylistCollected() {
	}

	@Override
	public void afterPermissionsGranted() {
	}

}
