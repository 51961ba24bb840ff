/*
 * Fills a list with one CustomUiAssetItem row per book, reusing recycled rows and downloading each
 * cover in the background. Each bind stamps the row with the current time. A finished download is
 * shown only if the row still carries that stamp; otherwise the bitmap is recycled, so a reused
 * row never shows another book's cover.
 */
package buqu.radyalabs.buqucore.controller.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;

import com.radyalabs.irfan.util.AppUtility;

public class AdapterAsset extends ArrayAdapter<ModelBook> {

    private Point screenSize;
    private CustomUiAssetItem.OnDownloadClickListener onDownloadClickListener;

    public AdapterAsset(Context context,CustomUiAssetItem.OnDownloadClickListener onDownloadClickListener) {
        super(context, 0);
        // Measured once here and used to size every cover request.
        this.screenSize = AppUtility.getScreenSize(context);
        this.onDownloadClickListener = onDownloadClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomUiAssetItem viewItem;
        if (convertView == null) {
            viewItem = new CustomUiAssetItem(getContext(),onDownloadClickListener);
        } else {
            viewItem = (CustomUiAssetItem) convertView;
        }

        final ModelBook book = getItem(position);

        // Frees the previous book's cover before new content is set, since a reused row would
        // otherwise keep holding it.
        viewItem.recycleBitmap();
        viewItem.setContent(book);

        // If the row is rebound before this image arrives, its stamp changes and the late bitmap
        // is dropped below.
        final long identity = System.currentTimeMillis();
        viewItem.setIdentity(identity);

        final CustomUiAssetItem item = viewItem;
        ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {
            @Override
            public void onFinish(Bitmap bitmap, int returnCode) {
                if(bitmap != null){
                    if(item.getIdentity()  == identity){
                        item.setBitmap(bitmap);
                    }else{
                        bitmap.recycle();
                    }
                }
            }
        };

        ImageDownloader imageDownloader = new ImageDownloader(book.CoverImageURL,getContext(),onFinish);
        // Asks for the cover at the screen width captured in the constructor.
        imageDownloader.setSizeOption(screenSize.x,true);
        imageDownloader.execute();

        return viewItem;
    }
}
