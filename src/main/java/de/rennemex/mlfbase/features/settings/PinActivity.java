/*
 * The expected PIN is the concatenation of two strings from the App config module. Keypad presses
 * add characters and fill one masked box each, and the fourth press checks the entry. A match
 * clears the stored failure count and starts SettingsActivity. A miss is counted, and the third
 * miss stores an unlock time and starts LockKeyPadOperation, which polls until that time and then
 * clears the entry and unlocks. The listeners and that task share userEntered, keyPadLockedFlag
 * and tryCount, while the polling loop reads the static releaseUnlock.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.text.SimpleDateFormat;

/**
 * Four-digit PIN gate in front of SettingsActivity. The third wrong full entry in a row locks the
 * keypad for a configured number of minutes. The unlock time and the count of wrong entries are
 * stored in preferences so that reopening this screen keeps the lock and the count.
 */
public class PinActivity extends BaseAppCompatActivity {

	/**
	 * Used only to log the current time and the unlock time as times of day.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

	Button button0;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	Button button8;
	Button button9;
	Button button10;
	Button buttonExit;
	Button buttonDelete;
	TextView statusView;
	TextView titleView;
	String userEntered;
	Context appContext;
	String userPin = "";
	final int PIN_LENGTH = 4;
	TextView pinBox0;
	TextView pinBox1;
	TextView pinBox2;
	TextView pinBox3;
	TextView[] pinBoxArray;
	boolean keyPadLockedFlag = false;
	int tryCount = 0;
	public String releaseLockKey = "releaseLockTimestamp";
	public String tryCountKey = "passcodeTryCount";
	/**
	 * Static, so the background loop and every instance of this screen read the same unlock time.
	 */
	public static Long releaseUnlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_entry_view);

		// The entry is compared with equals against four typed characters, so this concatenation
		// can only match if it is exactly four characters long.
		userPin = PEConfigReader.getModule(Feature.App).getString("FontSizeMinX")
		+ PEConfigReader.getModule(Feature.App).getString("PageIndicatorSizeX");

		statusView = (TextView) this.findViewById(R.id.statusMessage);
		titleView = (TextView) this.findViewById(R.id.titleBox);

		pinBox0 = (TextView) this.findViewById(R.id.pinBox0);
		pinBox1 = (TextView) this.findViewById(R.id.pinBox1);
		pinBox2 = (TextView) this.findViewById(R.id.pinBox2);
		pinBox3 = (TextView) this.findViewById(R.id.pinBox3);

		// A lock is restored only if the stored time is positive and still in the future; the
		// default 0 means no lock was ever set, and a past time is ignored but left stored.
		if (((releaseUnlock = App.preferences.getLong(releaseLockKey, 0)) > 0)
		&& (System.currentTimeMillis() < releaseUnlock)) {
			Log.i("MLF", "Now   : " + dateFormat.format(System.currentTimeMillis()));
			Log.i("MLF", "Unlock: " + dateFormat.format(releaseUnlock));
			statusView.setText(PEConfigReader.getModule(Feature.Settings).getString("PasscodePenaltyMessage"));
			keyPadLockedFlag = true;
			new LockKeyPadOperation().execute("");
		}

		appContext = this;
		userEntered = "";
		// Restored so that closing and reopening the screen keeps the count of misses.
		tryCount = App.preferences.getInt(tryCountKey, 0);

		buttonExit = (Button) this.findViewById(R.id.buttonExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PinActivity.this.finish();
			}
		});

		buttonDelete = (Button) this.findViewById(R.id.buttonDeleteBack);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (keyPadLockedFlag == true)
					return;

				if (userEntered.length() > 0) {
					userEntered = userEntered.substring(0, userEntered.length() - 1);
					// After trimming, the length equals the index of the last filled box: "123"
					// becomes "12" and box 2 is cleared.
					pinBoxArray[userEntered.length()].setText("");
				}
			}
		});

		//sets the heading
		titleView.setText(PEConfigReader.getModule(Feature.Settings).getString("PasscodeTitle"));

		//initialize the keypad onClick listener
		pinBoxArray = new TextView[4];

		pinBoxArray[0] = pinBox0;
		pinBoxArray[1] = pinBox1;
		pinBoxArray[2] = pinBox2;
		pinBoxArray[3] = pinBox3;

		View.OnClickListener keypadClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyPadLockedFlag == true) {
					return;
				}
				Button b = (Button) v;

				if (userEntered.length() < PIN_LENGTH) {
					//add the pressed value
					userEntered += b.getText();

					// Each box shows "8" instead of the pressed digit, so the PIN is masked.
					pinBoxArray[userEntered.length() - 1].setText("8");

					if (userEntered.length() == PIN_LENGTH) {
						// Only the full four-character entry is checked, never a partial one.
						if (userEntered.equals(userPin)) {
							statusView.setTextColor(Color.GREEN);
							App.preferences.edit().remove(tryCountKey).apply();
							openSettings(getIntent().getBooleanExtra("openRegularSettings", true));
						} else {
							statusView.setTextColor(Color.RED);
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("PasscodeTitle"),
									MLFGaIntStrings.PasscodeEntryAction,
									MLFGaIntStrings.PasscodeEntryInvalidValue);
							//activate the lockdown period upon repeat failure
							if (tryCount >= 2) {
								// tryCount is read before it is incremented, so the first two
								// misses see 0 and 1 and show the failed message, and the third
								// sees 2 and locks.
								statusView.setText(PEConfigReader.getModule(Feature.Settings).getString("PasscodePenaltyMessage"));
								keyPadLockedFlag = true;
								// Minutes converted to milliseconds, e.g. 5 gives 5 * 60 * 1000 =
								// 300000.
								long releasePeriod = PEConfigReader.getModule(Feature.Settings)
										.getInt("PasscodePenaltyInMinutes") * 60 * 1000;
								// An absolute time, so a later onCreate can compare it with the
								// clock to decide whether the lock still holds.
								releaseUnlock = System.currentTimeMillis() + releasePeriod; // in milliseconds
								new LockKeyPadOperation().execute("");
								SharedPreferences.Editor editor = App.preferences.edit();
								// Stored so that a restarted screen restores the lock in onCreate.
								editor.putLong(releaseLockKey, releaseUnlock); // holds the absolute value
								editor.apply();
								editor.commit();
							} else {
								statusView.setText(PEConfigReader.getModule(Feature.Settings).getString("PasscodeFailedMessage"));
							}
							tryCount = tryCount + 1;
							// A lock starts the count anew, as its end does below.
							App.preferences.edit().putInt(tryCountKey, keyPadLockedFlag ? 0 : tryCount).apply();
						}
					}
				}
				else {
					//reset the values
					pinBoxArray[0].setText("");
					pinBoxArray[1].setText("");
					pinBoxArray[2].setText("");
					pinBoxArray[3].setText("");
					userEntered = "";
					statusView.setText("");

					// Reached when four characters are already entered, e.g. after a wrong PIN.
					// The press clears the old entry and status and becomes the first digit of a
					// new entry.
					userEntered += b.getText();

					pinBoxArray[userEntered.length() - 1].setText("8");
				}
			}
		};

		button0 = (Button) this.findViewById(R.id.button0);
		button0.setOnClickListener(keypadClickListener);
		button1 = (Button) this.findViewById(R.id.button1);
		button1.setOnClickListener(keypadClickListener);
		button2 = (Button) this.findViewById(R.id.button2);
		button2.setOnClickListener(keypadClickListener);
		button3 = (Button) this.findViewById(R.id.button3);
		button3.setOnClickListener(keypadClickListener);
		button4 = (Button) this.findViewById(R.id.button4);
		button4.setOnClickListener(keypadClickListener);
		button5 = (Button) this.findViewById(R.id.button5);
		button5.setOnClickListener(keypadClickListener);
		button6 = (Button) this.findViewById(R.id.button6);
		button6.setOnClickListener(keypadClickListener);
		button7 = (Button) this.findViewById(R.id.button7);
		button7.setOnClickListener(keypadClickListener);
		button8 = (Button) this.findViewById(R.id.button8);
		button8.setOnClickListener(keypadClickListener);
		button9 = (Button) this.findViewById(R.id.button9);
		button9.setOnClickListener(keypadClickListener);
		buttonDelete = (Button) this.findViewById(R.id.buttonDeleteBack);
	}

	/**
	 * Passes the flag to SettingsActivity as the advancedsettings extra. The caller supplies it
	 * through the openRegularSettings extra, which defaults to true.
	 */
	public void openSettings(boolean advanced) {
		// activate the advanced fragment
		Intent intent = new Intent(PinActivity.this, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (advanced) {
			intent.putExtra("advancedsettings", true);
		} else {
			intent.putExtra("advancedsettings", false);
		}
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		PinActivity.this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports a screen view to analytics on every start, titled after the first Settings
		// feature plus the passcode suffix.
		ConfigModuleWrapper abwrapper = new ConfigModuleWrapper(PEConfigReader.getFirstFeatureName(Feature.Settings));
		GA.trackView(
				abwrapper.getTitleAnalytics(),
				abwrapper.getTitleAnalytics() +
						MLFGaIntStrings.PasscodeSuffix,
				PEConfigReader.getModule(Feature.Settings).getString("PasscodeTitle")
		);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	/**
	 * Runs the lock period off the main thread. onPostExecute runs on the main thread and reopens
	 * the keypad.
	 */
	private class LockKeyPadOperation extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// waits until the lock period has passed
			while (System.currentTimeMillis() < releaseUnlock) {
				try {
					// Checks every ten seconds, so the keypad can unlock up to ten seconds after
					// releaseUnlock. An interrupt only skips to the next check.
					Thread.sleep(10 * 1000); // milliseconds
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String sr) {
			// Clears the penalty message together with the entry so that the next attempt starts
			// blank.
			statusView.setText("");

			//reset the values
			pinBoxArray[0].setText("");
			pinBoxArray[1].setText("");
			pinBoxArray[2].setText("");
			pinBoxArray[3].setText("");
			userEntered = "";
			keyPadLockedFlag = false;
			// Only the in-memory count is reset here, because the stored count was already written
			// as 0 when the lock began.
			tryCount = 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
