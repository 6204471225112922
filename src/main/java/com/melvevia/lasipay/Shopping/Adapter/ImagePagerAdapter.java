/*
 * Pages through a list of image URLs, one inflated page per position. Glide loads each image,
 * showing a square placeholder while loading and on failure.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvevia.lasipay.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> imageList;
    private Activity mContext;
    private final RequestOptions requestOptions;

    public ImagePagerAdapter(List<String> imageList, Activity mContext) {
        this.imageList = imageList;
        this.mContext = mContext;
        // One options object serves all pages and keeps every cached form of each image on disk.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder_square);
        requestOptions.error(R.drawable.placeholder_square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.shopping_image_pager_item, container, false);
        Glide.with(mContext).load(imageList.get(position)).apply(requestOptions).into((ImageView) itemView.findViewById(R.id.image));
        // ViewPager expects instantiateItem to add the page itself, which is why the view is
        // inflated without attaching and then added here.
        container.addView(itemView);
        // The page view doubles as its key, so isViewFromObject compares by identity and
        // destroyItem can cast it back to a View.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
