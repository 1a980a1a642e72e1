/*
 * Serves ViewPager pages that each show one gallery image in a zoomable ImageViewTouch, with an
 * optional title. setGallery keeps only galleries of type 1 and replaces the list. instantiateItem
 * inflates a page, attaches the DAO session to the gallery, fills or hides the title and loads the
 * medium image asynchronously through Volley's ImageLoader. Each page view is its own key object
 * and is removed from the container when destroyed.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Gallery;
import com.d6.lib.utils.SharedPreferencesManager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public class GalleryViewPagerAdapter extends PagerAdapter {
    private ImageLoader imageLoader;
    private ArrayList<Gallery> galleries;
    private Context context;
    private DaoSession daoSession;
    private ImageViewTouch currentImage;

    public GalleryViewPagerAdapter(Context context, ImageLoader imageLoader, DaoSession daoSession) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.galleries = new ArrayList<>();
        this.daoSession = daoSession;
    }


    @Override
    public int getCount() {
        return galleries.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, then added to the container by hand below.
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.view_image_touch_container, null);

        final ImageViewTouch img = (ImageViewTouch) itemView.findViewById(R.id.image_view_touch);
        TextView textView = (TextView) itemView.findViewById(R.id.text_multimedia_title);
        TextView textView1 = (TextView) itemView.findViewById(R.id.text_multimedia_feed_name);
        TextView textView2 = (TextView) itemView.findViewById(R.id.text_multimedia_date);

        Gallery gallery = galleries.get(position);
        // Attaches the session to the gallery entity before its title is read.
        gallery.__setDaoSession(daoSession);

        String title = gallery.getDefaultTitle(SharedPreferencesManager.getInstance(context).getLanguageChoice());
        // A null or empty title hides the title view instead of showing a blank line.
        if (title != null && !title.equals("")) {
            textView.setText(title);
        } else {
            textView.setVisibility(View.GONE);
        }
        // Feed name and date are always hidden on pager pages.
        textView1.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);

        // Volley may call onResponse more than once, first immediately with any cached result;
        // each call sets the bitmap with an identity-scale matrix and passes 2 as both zoom
        // limits. Errors are ignored, leaving the page without an image.
        imageLoader.get(galleries.get(position).getMeduimImageUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Matrix mtx = new Matrix();
                mtx.setScale(1f, 1f);
                img.setImageBitmap(response.getBitmap(), mtx, 2, 2);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    public void setGallery(List<Gallery> galleryList) {
        ArrayList<Gallery> filteredList = new ArrayList<>();

        for (Gallery gallery : galleryList) {
            // Only galleries whose type equals 1 become pages. Example: types [1, 2, 1] give two
            // pages.
            if (gallery.getGalleryType().equals(1)) {
                filteredList.add(gallery);
            }
        }

        this.galleries = filteredList;
        notifyDataSetChanged();
    }
}
