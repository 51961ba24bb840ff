/*
 * Hosts the shelf detail fragment for one shelf, and replaces the normal back step with a fresh
 * start of the main screen.
 */
package buqu.radyalabs.buqucore.controller.bookshelf.version2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.controller.test.ActivityMain;
import buqu.radyalabs.buqucore.model.ModelBookShelf;

/**
 * Shows FragmentBookShelfDetail for the shelf in the "shelf" extra, under the shelf's name. The
 * detail dialogs restart it on a cleared task, so up and back start ActivityMain again.
 */
public class ActivityBookshelfDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply a ModelBook under "shelf"; it gives the title here and is handed
        // on to the fragment.
        ModelBookShelf shelf = (ModelBookShelf) getIntent().getSerializableExtra("shelf");
        getSupportActionBar().setTitle(shelf.BookShelfName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentBookShelfDetail fragment = FragmentBookShelfDetail.newInstance();
            Bundle arguments = new Bundle();
            arguments.putSerializable("shelf", shelf);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes the same way as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so this activity is not simply popped; ActivityMain starts as
        // the root of its cleared task instead.
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
