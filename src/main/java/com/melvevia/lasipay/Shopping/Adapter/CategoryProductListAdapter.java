/*
 * Shows each category section as a title over a horizontal strip of its products, drawn by a
 * nested TrendingProductListAdapter with the sub-grid item layout. Tapping a product opens
 * ProductDetailsActivity for it; the section rows themselves take no clicks.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.CategoryProductObject;
import com.melvevia.lasipay.Api.Object.Product;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Activity.ProductDetailsActivity;

import java.util.List;

public class CategoryProductListAdapter extends RecyclerView.Adapter<CategoryProductListAdapter.MyViewHolder> {

    private List<CategoryProductObject> sectionList;
    private Activity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            recyclerView = view.findViewById(R.id.recyclerView);
            // Each section's strip scrolls sideways, left to right. The layout manager lives with
            // the holder and survives rebinding.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        }
    }

    public CategoryProductListAdapter(List<CategoryProductObject> sectionList, Activity mContext) {
        this.sectionList = sectionList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        CategoryProductObject section = sectionList.get(position);
        holder.title.setText("" + section.getCategoryName());
        holder.recyclerView.setAdapter(new TrendingProductListAdapter(section.getProducts(), mContext, R.layout.adapter_category_product_sub_grid, item -> {
            // The cast holds because TrendingProductListAdapter passes its bound Product to the
            // ClickView.
            Product mProduct = (Product) item;
            // Both ids travel as extras, under "ProductId" and "ProductDetailId". setFlags
            // replaces any other flags with FLAG_ACTIVITY_SINGLE_TOP. If a ProductDetailsActivity
            // is already on top of the task, it gets the new intent instead of a second copy being
            // stacked.
            mContext.startActivity(new Intent(mContext, ProductDetailsActivity.class).putExtra("ProductId", mProduct.getProductID()).putExtra("ProductDetailId", mProduct.getProductDetailID()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }));
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }
}
