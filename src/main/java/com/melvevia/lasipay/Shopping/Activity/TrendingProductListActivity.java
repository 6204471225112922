/*
 * Displays a product list handed over by the caller instead of fetching one. The products arrive
 * as a serialised ArrayList in the "Trending" extra, and the toolbar title arrives in "Title".
 * TrendingProductListAdapter lays them out in a two-column grid, and tapping a product opens
 * ProductDetailsActivity with that product's ids.
 */
package com.melvevia.lasipay.Shopping.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.Product;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.TrendingProductListAdapter;

import java.util.ArrayList;

public class TrendingProductListActivity extends AppCompatActivity {

    TextView errorMsg;
    View noDataView;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_product_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Joining with "" makes a missing Title extra show the text "null" instead of an empty
        // title.
        toolbar.setTitle("" + getIntent().getStringExtra("Title"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        noDataView = findViewById(R.id.noDataView);
        errorMsg = findViewById(R.id.errorMsg);
        errorMsg.setText("Product not found.");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // The cast is unchecked, so the extra is taken to hold Product elements. A missing extra
        // gives null, which leads to the not-found branch below.
        ArrayList<Product> mProductList = (ArrayList<Product>) getIntent().getSerializableExtra("Trending");
        if (mProductList != null && mProductList.size() > 0) {
            noDataView.setVisibility(View.GONE);
            // The click listener receives the tapped item as an Object and casts it back to
            // Product.
            recyclerView.setAdapter(new TrendingProductListAdapter(mProductList, this, R.layout.adapter_trending_product_list, item -> {
                Product mProduct = (Product) item;
                // FLAG_ACTIVITY_SINGLE_TOP reuses a ProductDetailsActivity that is already at the
                // top of the task instead of stacking a second one. setFlags also replaces any
                // other flags on the intent.
                startActivity(new Intent(TrendingProductListActivity.this, ProductDetailsActivity.class).putExtra("ProductId", mProduct.getProductID()).putExtra("ProductDetailId", mProduct.getProductDetailID()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }));
        } else {
            // No adapter is set in this branch, so the grid stays empty behind the not-found view.
            noDataView.setVisibility(View.VISIBLE);
        }
    }
}
