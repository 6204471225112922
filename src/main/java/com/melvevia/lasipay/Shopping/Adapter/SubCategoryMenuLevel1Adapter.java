/*
 * Shows level-1 sub-categories as icon tiles whose images Glide loads from each entry's file path.
 * A null entry in menuList is the "View All" tile with a built-in icon. Every tile, including that
 * one, passes its MenuLevel1 to the ClickView. The listener therefore receives null for View All
 * and must treat null as that case.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvevia.lasipay.Api.Object.MenuLevel1;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;

import java.util.List;

public class SubCategoryMenuLevel1Adapter extends RecyclerView.Adapter<SubCategoryMenuLevel1Adapter.MyViewHolder> {

    private List<MenuLevel1> menuList;
    private Context mContext;
    private ClickView mClickView;
    private final RequestOptions requestOptions;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
        }
    }

    public SubCategoryMenuLevel1Adapter(List<MenuLevel1> menuList, Context mContext, ClickView mClickView) {
        this.menuList = menuList;
        this.mContext = mContext;
        this.mClickView = mClickView;
        // Shared by all tiles. The square placeholder shows while loading and when a load fails,
        // and every cached form of the image is kept on disk.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder_square);
        requestOptions.error(R.drawable.placeholder_square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sub_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MenuLevel1 menuLevel1 = menuList.get(position);
        // Null marks the View All tile, so its text and icon come from resources instead of the
        // model.
        if (menuLevel1 != null) {
            holder.name.setText("" + menuLevel1.getSubCategoryName());
            Glide.with(mContext).load(menuLevel1.getFilePath()).apply(requestOptions).into(holder.icon);
        } else {
            holder.name.setText("View All");
            holder.icon.setImageResource(R.drawable.ic_all_categories);
        }
        holder.itemView.setOnClickListener(v -> mClickView.onClick(menuLevel1));
    }

    @Override
    public int getItemCount() {
        // Counts the View All null entry like any other.
        return menuList.size();
    }
}
