/*
 * Base for the app's activities. Before each one is created, it sets the resource locale from the
 * saved language code. It also hands the activity and its strings to anonymous callbacks, where
 * this names the callback.
 */
package buqu.radyalabs.buqucore.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;

/** The app's activities: the saved language (Constant.LOCALE, "in" or "") applies when one is created. */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Configuration configuration = getResources().getConfiguration();
		configuration.locale = new Locale(SharedPreferenceManager.getString(this, Constant.LOCALE));
		getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		// The locale goes in before super.onCreate, so views and strings loaded later use it.
		super.onCreate(savedInstanceState);
	}

	public Activity getSelfActivity() {
		return this;
	}

	public String getStringRes(int id) {
		return getResources().getString(id);
	}
}
