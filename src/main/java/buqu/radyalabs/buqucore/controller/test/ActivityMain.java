/*
 * Picks the first screen from the app's state. With no current user it registers the install with
 * the book service and then opens ActivityLogin; with a user but no saved login flag it opens
 * ActivityLogin at once; otherwise it loads the shelves and builds the drawer. The drawer items
 * come from SECTIONS, and showSection maps a section name to the fragment placed in the content
 * frame. The action bar title is set per section, saved in onSaveInstanceState and read back in
 * showMain. listShelf is static, so getListShelf shares it with other screens, and it is refilled
 * on each logged-in start.
 */
package buqu.radyalabs.buqucore.controller.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.controller.asset.FragmentAsset;
import buqu.radyalabs.buqucore.controller.bookshelf.version2.FragmentBookShelfV2;
import buqu.radyalabs.buqucore.controller.deposit.FragmentDeposit;
import buqu.radyalabs.buqucore.controller.profile.DialogProfile;
import buqu.radyalabs.buqucore.controller.register_login.ActivityLogin;
import buqu.radyalabs.buqucore.controller.setting.FragmentSetting;
import buqu.radyalabs.buqucore.controller.store.FragmentCatalogFrontStore;
import buqu.radyalabs.buqucore.dataservice.ApiReqAppRegistration;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.SharedPreferenceManager;
import buqu.radyalabs.buqucore.model.ModelBookShelf;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelUser;

/**
 * The launcher. The first run registers the install; a user who is not logged in goes to
 * ActivityLogin; a logged-in user gets the drawer with the app's sections.
 */
public class ActivityMain extends BaseActivity {

    /** The sections of the drawer, by their names. */
    private static final int[] SECTIONS = {R.string.language_set_bookshelf, R.string.language_set_store, R.string.language_set_my_books, R.string.language_set_deposit,
            R.string.language_set_profile, R.string.language_set_setting};

    /**
     * It is static and loadShelves refills it in place, so a reference taken from getListShelf
     * stays the list that is shown.
     */
    private static final ArrayList<ModelBookShelf> listShelf = new ArrayList<ModelBookShelf>();

    private DialogInterface.OnDismissListener dismissListenerLongTap;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    public static ArrayList<ModelBookShelf> getListShelf() {
        return listShelf;
    }

    public DialogInterface.OnDismissListener getDismissListenerLongTap() {
        return dismissListenerLongTap;
    }

    public void setDismissListenerLongTap(DialogInterface.OnDismissListener dismissListenerLongTap) {
        this.dismissListenerLongTap = dismissListenerLongTap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The branches are exclusive and two of them call finish, so this activity stays open only
        // for a logged-in user; an unset LOGIN_STATE reads as false, meaning logged out.
        if (Constant.getCurrentUser() == null) {
            registerApp();
        } else if (!SharedPreferenceManager.getBoolean(this, Constant.LOGIN_STATE)) {
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
        } else {
            loadShelves();
            showMain(savedInstanceState);
        }
    }

    private void registerApp() {
        ModelDataApp dataApp = ModelDataApp.getSingleton(this);
        Point screen = AppUtility.getScreenSize(this);
        new ApiReqAppRegistration(this, dataApp.getServiceID(), dataApp.getAppVersion(), dataApp.getSignOwner(),
                Build.BRAND, Build.MODEL, "Android", Build.VERSION.RELEASE,
                String.valueOf(screen.x), String.valueOf(screen.y)) {
            @Override
            protected void onFinishRequest() {
                // Any status other than 1 counts as a failure: the user sees a toast, no user is
                // saved, and the activity closes.
                if (responseStatus != 1) {
                    Toast.makeText(ActivityMain.this, R.string.language_set_notif_failed_registration, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // On success the registration id is kept in a new ModelUser that is both saved and
                // made current, and the bookstore name goes to the preferences before the login
                // screen opens.
                ModelUser user = new ModelUser();
                user.AppRegID = AppRegID;
                user.save();
                Constant.setCurrentUser(user);
                SharedPreferenceManager.saveString(ActivityMain.this, Constant.BOOKSTORENAME, BookstoreName);
                startActivity(new Intent(ActivityMain.this, ActivityLogin.class));
                finish();
            }
        }.executeAjax();
    }

    /** Refills the shared shelf list from the database, saving the default shelf (Id 1) when there is none. */
    private void loadShelves() {
        List<ModelBookShelf> saved = new Select().from(ModelBookShelf.class).execute();
        // A first run finds no shelves, so the default shelf gets the current time as its position
        // and is added to the list, which makes it show at once without a second query.
        if (saved.isEmpty()) {
            ModelBookShelf shelf = new ModelBookShelf();
            shelf.BookShelfName = getString(R.string.language_set_default_shelf);
            shelf.BookShelfPosition = System.currentTimeMillis();
            shelf.save();
            saved.add(shelf);
        }
        // The list is cleared and refilled rather than replaced, because the static list object is
        // the one handed out.
        listShelf.clear();
        listShelf.addAll(saved);
        // Shelves sort ascending by BookShelfPosition, so positions 300, 100, 200 give the order
        // 100, 200, 300; Long.compare avoids the overflow that a subtraction cast to int could
        // give.
        Collections.sort(listShelf, new Comparator<ModelBookShelf>() {
            @Override
            public int compare(ModelBookShelf lhs, ModelBookShelf rhs) {
                return Long.compare(lhs.BookShelfPosition, rhs.BookShelfPosition);
            }
        });
    }

    /** The drawer and, unless the fragment manager brings back the section shown before, the first section. */
    private void showMain(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        List<String> names = new ArrayList<String>();
        for (int section : SECTIONS) {
            names.add(getString(section));
        }
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Profile is the only section that opens a dialog instead of replacing the
                // fragment, so the title and content stay as they were.
                if (SECTIONS[position] == R.string.language_set_profile) {
                    new DialogProfile(ActivityMain.this);
                } else {
                    showSection(SECTIONS[position]);
                }
                drawerLayout.closeDrawer(drawerList);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the saved title is set here, because calling showSection as well would replace the
        // restored fragment with a fresh one.
        if (savedInstanceState != null) {
            getSupportActionBar().setTitle(savedInstanceState.getCharSequence("title"));
        } else if (getIntent().getBooleanExtra("toSetting", false)) {
            showSection(R.string.language_set_setting);
        } else {
            showSection(SECTIONS[0]);
        }
    }

    /** Shows a section, by its name, in the content frame. */
    private void showSection(int section) {
        Fragment fragment = null;
        String tag = null;
        // The bookshelf and store fragments get no tag, so only the other three can be found by
        // tag in the fragment manager.
        switch (section) {
            case R.string.language_set_bookshelf:
                fragment = FragmentBookShelfV2.newInstance();
                break;
            case R.string.language_set_store:
                fragment = FragmentCatalogFrontStore.newInstance();
                break;
            case R.string.language_set_my_books:
                fragment = FragmentAsset.newInstance();
                tag = "ASSET";
                break;
            case R.string.language_set_deposit:
                fragment = FragmentDeposit.newInstance();
                tag = "DEPOSIT";
                break;
            case R.string.language_set_setting:
                fragment = FragmentSetting.newInstance();
                tag = "SETTING";
                break;
        }
        // The title is set from the resource id, so the action bar shows the same string as the
        // drawer item.
        getSupportActionBar().setTitle(section);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is saved under the key that showMain reads when the activity is recreated.
        outState.putCharSequence("title", getSupportActionBar().getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerLayout stays null unless showMain ran, as during registration or the jump to
        // login, so in those cases the home button falls through to the default handling.
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            drawerLayout.openDrawer(drawerList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
