/*
 * Renders each level-1 menu as a title over a three-column grid of its level-2 entries, nesting
 * one ShoppingMenuLevel2Adapter per row. The one ClickView is shared by both levels. It receives a
 * MenuLevel1 when a title is tapped, and whatever the inner adapter sends when a grid item is
 * tapped.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.MenuLevel1;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;

import java.util.ArrayList;
import java.util.List;

public class AllCategoryAdapter extends RecyclerView.Adapter<AllCategoryAdapter.MyViewHolder> {

    private List<MenuLevel1> menuList;
    private Context mContext;
    private ClickView mClickView;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.title);
            recyclerView = view.findViewById(R.id.recyclerView);
            // Set once per holder because the layout manager stays with the inner RecyclerView
            // across rebinds, and only the adapter is swapped in onBindViewHolder. mContext is
            // already set, since holders are built after the constructor ran.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
    }

    public AllCategoryAdapter(List<MenuLevel1> menuList, Context mContext, ClickView mClickView) {
        this.menuList = menuList;
        this.mContext = mContext;
        this.mClickView = mClickView;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MenuLevel1 menuLevel1 = menuList.get(position);
        holder.name.setText("" + menuLevel1.getSubCategoryName());
        holder.name.setOnClickListener(v -> mClickView.onClick(menuLevel1));
        // A null level-2 list becomes an empty one. A category without children then shows an
        // empty grid instead of handing null to the inner adapter.
        holder.recyclerView.setAdapter(new ShoppingMenuLevel2Adapter(menuLevel1.getMenuLevel2() != null ? menuLevel1.getMenuLevel2() : new ArrayList<>(), mContext, mClickView));
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }
}
