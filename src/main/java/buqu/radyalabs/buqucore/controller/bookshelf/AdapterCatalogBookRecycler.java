/*
 * RecyclerView adapter that shows book covers as CustomUiCatalogBookImageItem views, filled from
 * listBook, which callers fill through getListBook. Each bind frees the holder's previous cover,
 * stamps the view with a time-based identity and starts an ImageDownloader limited to the screen
 * width. The download callback applies the bitmap only while the stamp still matches, and
 * otherwise recycles it. Taps and long presses are passed to AdapterView-style listeners along
 * with the holder's last bound position.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import buqu.radyalabs.buqucore.controller.store.CustomUiCatalogBookImageItem;
import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class AdapterCatalogBookRecycler extends RecyclerView.Adapter<AdapterCatalogBookRecycler.ViewHolder>{

    private Context context;

    private ArrayList<ModelBook> listBook ;

    /**
     * Read once in the constructor and used as the size limit for every cover download.
     */
    private int screenWidth=0;

    public ArrayList<ModelBook> getListBook() {
        return listBook;
    }

    public AdapterCatalogBookRecycler(Context context) {

        this.context = context;
        this.listBook = new ArrayList<>();
        screenWidth = AppUtility.getScreenSize(context).x;
    }




    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        CustomUiCatalogBookImageItem uiBook;
        /**
         * Set in onBindViewHolder to the index of the last bind; both click handlers report this
         * value, not a fresh adapter position.
         */
        int position;

        public ViewHolder(CustomUiCatalogBookImageItem v) {
            super(v);

            uiBook = v;

            uiBook.setOnClickListener(this);
            uiBook.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(onItemClick != null){


                // There is no AdapterView here, so the parent argument is null and the id is 0;
                // listeners must rely only on the view and the position.
                onItemClick.onItemClick(null,uiBook,position,0);

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only when a long-click listener exists, which consumes the press; with
            // no listener it returns false and the press is not consumed.
            boolean rst = false;
            if(onItemLongClick!=null){

                onItemLongClick.onItemLongClick(null,uiBook,position,0);
                rst = true;

            }

            return rst;
        }
    }

    private AdapterView.OnItemClickListener onItemClick;
    private AdapterView.OnItemLongClickListener onItemLongClick;

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick){

        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(AdapterView.OnItemLongClickListener onItemLongClick){

        this.onItemLongClick = onItemLongClick;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        CustomUiCatalogBookImageItem  v = new CustomUiCatalogBookImageItem(parent.getContext());


        // create ViewHolder

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final CustomUiCatalogBookImageItem vItem = holder.uiBook;
        final ModelBook item = listBook.get(position);

        // The previous cover is freed before the new one loads, so a reused holder does not keep
        // showing the earlier book.
        vItem.recycleBitmap();

        holder.position = position;

        // The stamp ties the download below to this bind; a later rebind replaces it, and the
        // earlier callback then fails the identity check.
        final long identity = System.currentTimeMillis();
        vItem.setIdentity(identity);

        ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {
            @Override
            public void onFinish(Bitmap bitmap, int resultType) {
                if (bitmap != null)
                {
                    if (vItem.getIdentity() == identity){
                        vItem.setBitmap(bitmap);
                    }
                    else{
                        // The view was rebound after this download began, so the bitmap is no
                        // longer wanted and its memory is released at once.
                        bitmap.recycle();
                    }
                }
            }
        };

        ImageDownloader imageDownloader = new ImageDownloader(item.CoverImageURL,context,onFinish);
        // The width is passed with true, as the size option for the downloader.
        imageDownloader.setSizeOption(screenWidth,true);
        imageDownloader.execute();

    }

    @Override
    public int getItemCount() {
        return listBook.size();
    }




}
