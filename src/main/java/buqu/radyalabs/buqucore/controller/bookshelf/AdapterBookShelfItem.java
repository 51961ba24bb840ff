/*
 * Shows each ModelBook as a CustomUiBookShelfItem with its title, and loads the cover in the
 * background through ImageDownloader, limited to the screen width. Each call to getView stamps the
 * cell with a time-based identity before the download starts. The callback puts the bitmap in
 * place only if the cell still carries that stamp, and otherwise recycles it, so a cell reused for
 * another book never shows a stale cover.
 */
package buqu.radyalabs.buqucore.controller.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

public class AdapterBookShelfItem extends ArrayAdapter<ModelBook> {



    private Point screenSize ;

    public AdapterBookShelfItem(Context context) {
        // Resource id 0, because getView builds its own views rather than inflating a layout
        // through ArrayAdapter.
        super(context, 0);

        screenSize = AppUtility.getScreenSize(context);

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CustomUiBookShelfItem viewItem = null;


        if(convertView==null){
            // if it's not recycled, initialize some attributes
            viewItem = new CustomUiBookShelfItem(getContext());
        }else{
            viewItem = (CustomUiBookShelfItem) convertView;
        }

        final ModelBook item = getItem(position);
        viewItem.setContent(item,position);

        // The old cover is freed before the new download, so a reused cell stays blank until its
        // own cover arrives.
        viewItem.recycleBitmap();

        // For example, a cell bound at 1000 ms and rebound at 1005 ms holds 1005, so the first
        // download's callback sees 1000 and recycles its bitmap.
        final long identity = System.currentTimeMillis();
        viewItem.setIdentity(identity);

        final CustomUiBookShelfItem boundView = viewItem;
        ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {
            @Override
            public void onFinish(Bitmap bitmap, int resultType) {
                if (bitmap != null)
                {
                    if (boundView.getIdentity() == identity){
                        boundView.setBitmap(bitmap);
                    }
                    else{
                        bitmap.recycle();
                    }
                }
            }
        };

        ImageDownloader imageDownloader = new ImageDownloader(item.CoverImageURL,getContext(),onFinish);
        // The screen width read in the constructor is the size limit passed to the downloader.
        imageDownloader.setSizeOption(screenSize.x,true);
        imageDownloader.execute();

        return viewItem;
    }
}
