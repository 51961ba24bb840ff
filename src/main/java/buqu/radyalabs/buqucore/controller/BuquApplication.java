/*
 * At process start, initializes ActiveAndroid with this application, then calls
 * LanguageSetLocal.getSingleton once before any screen runs.
 */
package buqu.radyalabs.buqucore.controller;

import android.app.Application;

import buqu.radyalabs.buqucore.helper.LanguageSetLocal;

import com.activeandroid.ActiveAndroid;

public class BuquApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ActiveAndroid.initialize(this);

        LanguageSetLocal.getSingleton(this);

    }
}
