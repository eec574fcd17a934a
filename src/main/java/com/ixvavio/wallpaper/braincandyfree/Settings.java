/*
 * Preference screen backed by the "settings" preferences that also drives a license check.
 * onCreate sets up the preference storage, migrates the stored app version, disables the
 * picture-selection preference, wires click listeners and starts a check. The check shows a
 * progress dialog unless the previous-check flag is set. Callback a posts allowedTask and
 * callbacks b and c post deniedTask to the handler. A picked picture (request 1) is passed on to
 * Trimming.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.android.vending.licensing.a_2;
import com.android.vending.licensing.u;
import com.ixvavio.licensing.LicenseConstants;

public class Settings extends PreferenceActivity implements com.android.vending.licensing.l {

	Preference licensePreference;

	/**
	 * Any stored version below 3, including a fresh install read as 0, deletes the saved picture
	 * and clears every preference. Editor commits apply clear first, so the new app_version
	 * survives it. If the package lookup throws, nothing is committed.
	 */
	public static void updateAppVersion(Context context, SharedPreferences preferences) {
		try {
			final SharedPreferences.Editor editor = preferences.edit();
			final int lastVersion = preferences.getInt("app_version", 0);

			if (lastVersion < 3) {
				context.deleteFile("select_picture.png");
				editor.clear();
			}

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (lastVersion != packageInfo.versionCode)
				editor.putInt("app_version", packageInfo.versionCode);

			editor.commit();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the checked flag as false, then either shows a cancelable progress dialog with the
	 * preference disabled and idle false, or enables the preference with idle true. The licensing
	 * objects below are built and a is called in both cases.
	 */
	final void checkLicense(boolean verify) {
		final SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("checked_market_licensing_previous", false);
		editor.commit();

		//when the check market licensing is enabled, start verify.
		if (verify) {
			this.licensePreference.setEnabled(false);
	        this.idle = false;
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(getString(R.string.license_check_title));
			dialog.setMessage(getString(R.string.license_check_summary));
			dialog.setButton(getString(R.string.cancel), new LicenseCancelClickListener(this));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new LicenseCancelListener(this));
			this.checkDialog = dialog;
			this.checkDialog.show();

		} else {
			this.licensePreference.setEnabled(true);
			this.idle = true;
			this.checkDialog = null;
		}
		
		// These objects are rebuilt on each call from the package name and LicenseConstants.SALT.
		a_2 obfuscator = new a_2(ByteTable.table, getPackageName(), LicenseConstants.SALT);
        u policy = new u(this, obfuscator);
		new com.android.vending.licensing.h(this, policy, "BASE64_PUBLIC_KEY_PLACEHOLDER").a(this);
	}

	//starts the license check with the progress dialog.
	static void access$500(Settings settings) {
		settings.checkLicense(true);
	}

	Dialog checkDialog;
	boolean idle;

	/**
	 * Posting to the handler made in onCreate runs the task on the thread that created it,
	 * whatever thread invokes this callback.
	 */
	@Override
	public final void a() {
		handler.post(this.allowedTask);
	}

	private Runnable allowedTask = new LicenseGrantedRunnable(this);

	@Override
	public final void b() {
		handler.post(this.deniedTask);
	}

	@Override
	public final void c() {
		handler.post(this.deniedTask);
	}

	private Runnable deniedTask = new LicenseFailedRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK is acted on: the picked content URI goes to Trimming under
		// request 2, which this switch has no case for.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				final Intent intent = new Intent(this, Trimming.class);
				intent.setData(data.getData());
				startActivityForResult(intent, 2);
			}

			break;
		}
	}

    SharedPreferences preferences;

    private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.checkDialog = null;
        this.idle = false;
        this.handler = new Handler();

		final PreferenceManager preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName("settings");
		preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
		this.preferences = getSharedPreferences("settings", MODE_PRIVATE);
		updateAppVersion(this, this.preferences);

		addPreferencesFromResource(R.xml.settings);

		this.licensePreference = findPreference("select_picture");
        // Starts disabled; checkLicense enables it right away only when no check dialog is shown.
        this.licensePreference.setEnabled(false);

		licensePreference.setOnPreferenceClickListener(new SelectPictureClickListener(this));

		findPreference("default_picture").setOnPreferenceClickListener(new DefaultPictureClickListener(this));

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		findPreference("version_check").setIntent(intent);

        // The dialog is shown unless checked_market_licensing_previous is true. checkLicense then
        // writes false, so the next onCreate shows it again unless the flag is set true before
        // then.
        this.checkLicense(!preferences.getBoolean("checked_market_licensing_previous", false));
	}
}
