/*
 * Binds product cards into whichever item layout the caller passes. Each card shows the name,
 * selling price, a struck-through MRP, a discount label and an image Glide fetches from the
 * product image base URL. Tapping a card hands its Product to the ClickView, which is how
 * CategoryProductListAdapter opens product details.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvevia.lasipay.Api.Object.Product;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;
import com.melvevia.lasipay.Util.Utility;

import java.util.List;

public class TrendingProductListAdapter extends RecyclerView.Adapter<TrendingProductListAdapter.MyViewHolder> {

    private List<Product> productList;
    private Activity mContext;
    /**
     * The layout resource for every card. It must contain image, name, amount, mrp and discount
     * views, since the holder looks all of them up and styles mrp at once.
     */
    private int layout;
    private ClickView mClickView;
    private final RequestOptions requestOptions;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name, amount, mrp, discount;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            amount = view.findViewById(R.id.amount);
            mrp = view.findViewById(R.id.mrp);
            // Done once per holder; the strike-through stays on the view through every rebind.
            mrp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            discount = view.findViewById(R.id.discount);
        }
    }

    public TrendingProductListAdapter(List<Product> productList, Activity mContext, int layout, ClickView mClickView) {
        this.productList = productList;
        this.mContext = mContext;
        this.layout = layout;
        this.mClickView = mClickView;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder_square);
        requestOptions.error(R.drawable.placeholder_square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Product product = productList.get(position);
        holder.name.setText("" + product.getProductName());
        holder.amount.setText(Utility.INSTANCE.formatedAmountWithRupees("" + product.getSellingPrice()));
        holder.mrp.setText(Utility.INSTANCE.formatedAmountWithRupees("" + product.getMrp()));
        // The MRP shows only when it is above the selling price: 999 against 799 shows it, and
        // equal prices hide it.
        holder.mrp.setVisibility(product.getMrp() > product.getSellingPrice() ? View.VISIBLE : View.GONE);
        // A percentage discount of 15 reads "15% Off" with no currency sign. A flat discount of
        // 200 reads "200 Off" behind the currency sign.
        if (product.isDiscountType()) {
            holder.discount.setText(Utility.INSTANCE.formatedAmountWithOutRupees("" + product.getDiscount()) + "% Off");
        } else {
            holder.discount.setText(Utility.INSTANCE.formatedAmountWithRupees("" + product.getDiscount()) + " Off");
        }
        // The URL is the base path, the product id, a slash and the image name. For example,
        // product 42 with a.jpg ends in "42/a.jpg".
        Glide.with(mContext)
                .load(ApplicationConstant.INSTANCE.baseProductImageUrl + product.getProductID() + "/" + product.getImgUrl())
                .apply(requestOptions).into(holder.image);
        holder.itemView.setOnClickListener(v -> mClickView.onClick(product));
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }
}
