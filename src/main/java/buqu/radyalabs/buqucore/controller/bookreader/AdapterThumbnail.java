/*
 * Shows page thumbnails for a list of ModelReadingPage. Each row inflates the thumbnail layout,
 * decodes the page's base64 ThumbImage into a bitmap, and sets padding so the first and last items
 * get a wider outer edge. getItem returns null and item ids are the positions.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.model.apiresponse.ModelReadingPage;

import com.radyalabs.irfan.util.AppUtility;

import java.util.ArrayList;

public class AdapterThumbnail extends BaseAdapter {

    Context context;
    ArrayList<ModelReadingPage> listPageData;

    public AdapterThumbnail(Context c, ArrayList<ModelReadingPage> pageData) {
        context = c;
        listPageData = pageData;
    }

    @Override
    public int getCount() {
        return listPageData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is never reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_ui_thumbnail_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_thumbnail_style));
        // Decoding happens only when the position lies inside the list. Otherwise the image keeps
        // just its frame background.
        if (listPageData.size() != 0) {
            if (position <= listPageData.size() - 1) {
                // Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray
                // returns null for bytes it cannot decode, and that leaves the image empty.
                byte[] byteArray = Base64.decode(listPageData.get(position).ThumbImage, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                image.setImageBitmap(bmp);
            }
        }

        // The first item gets 6dp on its left and 3dp on its right, the last item the reverse, and
        // middle items 3dp on each side. Two neighbours therefore add up to a 6dp gap, the same as
        // the outer edges. A single-item list takes the first branch.
        if (position == 0) {
            int top = AppUtility.dpToPx(5, context);
            int bottom = AppUtility.dpToPx(5, context);
            int left = AppUtility.dpToPx(6, context);
            int right = AppUtility.dpToPx(3, context);
            view.setPadding(left, top, right, bottom);
        } else if (position == listPageData.size() - 1) {
            int top = AppUtility.dpToPx(5, context);
            int bottom = AppUtility.dpToPx(5, context);
            int left = AppUtility.dpToPx(3, context);
            int right = AppUtility.dpToPx(6, context);
            view.setPadding(left, top, right, bottom);
        } else {
            int top = AppUtility.dpToPx(5, context);
            int bottom = AppUtility.dpToPx(5, context);
            int left = AppUtility.dpToPx(3, context);
            int right = AppUtility.dpToPx(3, context);
            view.setPadding(left, top, right, bottom);
        }
        return view;
    }

}
