/*
 * Binds each CartDetail in the list to a row inflated from the layout resource id given at
 * construction. The holder looks up the row's views once, and onBindViewHolder fills in the name,
 * prices, discount and quantity. It loads the product image through Glide with request options
 * shared by all rows, and opens ProductDetailsActivity for that product when the row is tapped.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.content.Context;
import android.content.Intent;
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
import com.melvevia.lasipay.Api.Object.CartDetail;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Activity.ProductDetailsActivity;
import com.melvevia.lasipay.Util.Utility;

import java.util.List;

public class DynamicCartListAdapter extends RecyclerView.Adapter<DynamicCartListAdapter.MyViewHolder> {

    private List<CartDetail> cartList;
    /**
     * Resource id inflated for every row, so the same adapter can drive different row designs that
     * share these view ids.
     */
    int layout;
    private final RequestOptions requestOptions;

    private Context mContext;

    private int clickPos;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView image;
        private TextView mrp, amount, name, quantity, discount;

        public MyViewHolder(View view) {
            super(view);
            this.itemView = view;
            image = view.findViewById(R.id.image);
            amount = view.findViewById(R.id.amount);
            mrp = view.findViewById(R.id.mrp);
            // Set once per holder; because holders are recycled, every MRP text stays drawn as a
            // struck-through original price.
            mrp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            discount = view.findViewById(R.id.discount);
            name = view.findViewById(R.id.name);
            quantity = view.findViewById(R.id.quantity);
        }
    }


    public DynamicCartListAdapter(List<CartDetail> cartList, int layout, Context mContext) {
        this.cartList = cartList;
        this.layout = layout;
        this.mContext = mContext;
        // Built once and reused for every image load: the same square placeholder shows while
        // loading and on failure, and DiskCacheStrategy.ALL keeps both the fetched source and the
        // resized result on disk.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder_square);
        requestOptions.error(R.drawable.placeholder_square);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The adapter reads the caller's list directly, so the caller must notify the adapter
        // after changing it, or position and size disagree.
        CartDetail cartDetail = cartList.get(position);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        holder.name.setText("" + cartDetail.getProductName());
        holder.amount.setText(Utility.INSTANCE.formatedAmountWithRupees("" + cartDetail.getSellingPrice()));
        holder.mrp.setText(Utility.INSTANCE.formatedAmountWithRupees("" + cartDetail.getMrp()));
        // The struck-out MRP appears only when it is strictly above the selling price; e.g. MRP
        // 500 and price 450 shows both, while 450 and 450 hides the MRP.
        if(cartDetail.getMrp()>cartDetail.getSellingPrice()) {
            holder.mrp.setVisibility(View.VISIBLE);
        }else{
            holder.mrp.setVisibility(View.GONE);
        }
        // A true discount type shows a percentage without the rupee sign, e.g. 10 becomes "10%
        // Off"; otherwise the discount is an amount shown with the rupee sign plus " Off".
        if (cartDetail.isDiscountType()) {
            holder.discount.setText(Utility.INSTANCE.formatedAmountWithOutRupees("" + cartDetail.getDiscount()) + "% Off");
        } else {
            holder.discount.setText(Utility.INSTANCE.formatedAmountWithRupees("" + cartDetail.getDiscount()) + " Off");
        }
        holder.quantity.setText(cartDetail.getQuantity() + " Qty");

        // The image URL is the product image base, then the product id, a slash and the image file
        // name.
        Glide.with(mContext).
                load(ApplicationConstant.INSTANCE.baseProductImageUrl + cartDetail.getProductID() + "/" + cartDetail.getImgUrl())
                .apply(requestOptions).into(holder.image);
        // Replaced on every bind so a recycled row opens the product it currently shows.
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
        // stacking a new one.
        holder.itemView.setOnClickListener(v -> {
            mContext.startActivity(new Intent(mContext, ProductDetailsActivity.class)
                    .putExtra("ProductId", cartDetail.getProductID()).putExtra("ProductDetailId", cartDetail.getProductDetailID()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        });
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }
}
