/*
 * Shows coupons in a RecyclerView and lets the hosting screen redeem them. The constructor uses
 * one list as both search source and displayed list. filter swaps in a new displayed list, which
 * binding and getItemCount read. Redeemed coupons keep their position but their row is hidden.
 */
package com.melvevia.lasipay.Membership.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.CouponDetail;
import com.melvevia.lasipay.Membership.Activity.CouponListActivity;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.MyViewHolder> {
   
    /**
     * Full source list; every filter call searches this, so widening the query brings back coupons
     * that an earlier query dropped.
     */
    private List<CouponDetail> mList=new ArrayList<>();
    /**
     * Displayed list; it starts as the same object as mList and is replaced by a fresh ArrayList
     * on each filter call.
     */
    private List<CouponDetail> mFilterList=new ArrayList<>();
    /**
     * Must be a CouponListActivity, because the redeem click casts it to that type.
     */
    private Activity mContext;


    String charText="";
    public CouponListAdapter(List<CouponDetail> couponList, Activity context) {
        mContext=context;
        mFilterList=couponList;
        mList=couponList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView expiryDate,code,redeemDate;
        public TextView amount;
        View redeem;
        View parentView;

        public MyViewHolder(View view) {
            super(view);
            amount=view.findViewById(R.id.amount);
            code=view.findViewById(R.id.code);
            expiryDate=view.findViewById(R.id.expiryDate);
            redeemDate=view.findViewById(R.id.redeemDate);
            redeem=view.findViewById(R.id.redeem);
            parentView=view.findViewById(R.id.parentView);
        }
    }


    @Override
    public CouponListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_coupon_list, parent, false);

        return new CouponListAdapter.MyViewHolder(itemView);
    }
    /**
     * Rows are recycled, so an unredeemed coupon makes its row visible again after a redeemed
     * coupon may have hidden it.
     */
    @Override
    public void onBindViewHolder(CouponListAdapter.MyViewHolder holder, int position) {
        final CouponDetail coupon = mFilterList.get(position);
        if (!coupon.isRedeemed()){
            holder.parentView.setVisibility(View.VISIBLE);
            holder.redeem.setAlpha(1f);
            holder.redeem.setEnabled(true);
            holder.code.setText(""+coupon.getCouponCode());
            holder.expiryDate.setText(Utility.INSTANCE.formatedDate(""+coupon.getCouponExpiry()));
            holder.amount.setText(Utility.INSTANCE.formatedAmountWithRupees(""+coupon.getCouponValue()));
            holder.redeemDate.setText(Utility.INSTANCE.formatedDate(""+coupon.getRedeemDate()));
        } else {
            // The redeemed coupon still counts in getItemCount; only its row is collapsed.
            holder.parentView.setVisibility(View.GONE);
        }
        // The listener is set on every bind so a recycled holder acts on the coupon now at its
        // position.
        holder.redeem.setOnClickListener((view)->{
            if (!coupon.isRedeemed()){
              ((CouponListActivity)mContext).Redeem(coupon);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }


    /**
     * Case-insensitive substring match on coupon code or expiry text, so "AB" becomes "ab" and
     * keeps code "XABC". Each coupon needs a non-null code and expiry here.
     */
    public void filter(String str)
    {
        charText = str.toLowerCase(Locale.getDefault());
        ArrayList<CouponDetail>filterList=new ArrayList<>();
        if (charText.length() == 0)
        {
            filterList.addAll(mList);
        } else
        {
            for (CouponDetail element : mList)
            {
                if (element.getCouponCode().toLowerCase(Locale.getDefault()).contains(charText) ||
                        element.getCouponExpiry().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    filterList.add(element);
                }
            }
        }
        this.mFilterList=filterList;
        // A whole-list refresh is used because the displayed list is replaced outright.
        notifyDataSetChanged();
    }
}
