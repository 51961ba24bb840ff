/*
 * Keeps three app-wide strings read once from string resources: the service ID, the app version
 * and the sign owner. It hands them out through a single instance that is created lazily.
 */
package buqu.radyalabs.buqucore.model;

import android.content.Context;

import buqu.radyalabs.buqucore.R;

/**
 * Dipakai untuk menyimpan data APP
 * yg umumnya dibutuhkan berkali kali
 */
public class ModelDataApp {

    private static ModelDataApp singleton;

    private String ServiceID;
    private String AppVersion;
    private String SignOwner;

    /**
     * The Context from the first call supplies the values. Later calls ignore their argument and
     * return that same instance, so the resources are read only once.
     */
    public static ModelDataApp getSingleton(Context context) {
        if (singleton == null) {
            singleton = new ModelDataApp(context);
        }
        return singleton;
    }

    private ModelDataApp(Context context) {
        ServiceID = context.getString(R.string.SERVICE_ID);
        AppVersion = context.getString(R.string.SERVICE_APP_VERSION);
        SignOwner = context.getString(R.string.SIGN_OWNER);
    }

    public String getServiceID() {
        return ServiceID;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public String getSignOwner() {
        return SignOwner;
    }
}
