/*
 * Shows ShoppingMenu categories as selectable adapter_category rows, where a null entry is
 * rendered as "All Categories". clickPos marks the highlighted row, starting with the first. A tap
 * on a different row passes its item to the ClickView callback; for a non-null item it also moves
 * clickPos and rebinds every row so the highlight follows. The highlight style depends on whether
 * the context is an AllCategoryActivity.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvevia.lasipay.Api.Object.ShoppingMenu;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Activity.AllCategoryActivity;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;

import java.util.List;

public class ShoppingMenuAdapter extends RecyclerView.Adapter<ShoppingMenuAdapter.MyViewHolder> {

    private List<ShoppingMenu> menuList;
    private final RequestOptions requestOptions;

    private Context mContext;

    // Position of the currently selected item
    private int clickPos = 0;
    /**
     * Optional; it is null-checked before each use.
     */
    ClickView mClickView;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView icon;
        private TextView name;

        public MyViewHolder(View view) {
            super(view);
            this.itemView = view;

            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
        }
    }


    public ShoppingMenuAdapter(List<ShoppingMenu> menuList, Context mContext, ClickView mClickView) {
        this.menuList = menuList;
        this.mContext = mContext;
        this.mClickView = mClickView;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder_square);
        requestOptions.error(R.drawable.placeholder_square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ShoppingMenu shoppingMenu = menuList.get(position);

        // The selected row gets primary-coloured text and a top/bottom border inside
        // AllCategoryActivity, or a left/right border elsewhere.
        if (clickPos == position) {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            if (mContext instanceof AllCategoryActivity) {
                holder.itemView.setBackgroundResource(R.drawable.recycler_fill_border_top_bottom_select);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.recycler_fill_border_left_right_select);
            }
        } else {
            // Recycled holders may still carry the highlight, so unselected rows are reset to
            // black text and no background.
            holder.name.setTextColor(Color.BLACK);
            holder.itemView.setBackgroundResource(0);
        }

        // The lambda captures this bind's position and item; the full rebind after each selection
        // replaces these listeners.
        holder.itemView.setOnClickListener(v -> {
            // Update color only if there is a change
            if (clickPos != position) {
                // The callback runs even for the null entry. E.g. with clickPos 0, tapping a null
                // entry at 3 sends null to the callback, but the highlight stays on row 0.
                if (mClickView != null) {
                    mClickView.onClick(shoppingMenu);
                }

                // Update color only if the item is a category
                if (shoppingMenu != null) {
                    // notifyDataSetChanged rebinds every row, so the old row drops its highlight
                    // and the new one gains it in a single pass.
                    clickPos = position;
                    // Reload the recycler view
                    notifyDataSetChanged();
                }
            }
        });

        // Null entries get a fixed label and a bundled drawable instead of a network icon.
        if (shoppingMenu != null) {
            holder.name.setText("" + shoppingMenu.getCategoryName());

            // The icon URL is the category icon base, then the category id, then ".png".
            Glide.with(mContext).
                    load(ApplicationConstant.INSTANCE.baseCategoryIconUrl + shoppingMenu.getCategoryID() + ".png")
                    .apply(requestOptions).into(holder.icon);
        } else {
            holder.name.setText("All Categories");
            holder.icon.setImageResource(R.drawable.ic_all_categories);
        }
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }
}
