/*
 * Lists membership types with coupon count, value, cost, validity and an optional remark, and
 * forwards taps to MembershipActivity. The constructor uses one list as both search source and
 * displayed list, and filter builds a new displayed list from the source. Each row's purchase
 * button and active badge come from the type's purchase and active flags. Purchase taps are gated
 * by whether coupons are allowed.
 */
package com.melvevia.lasipay.Membership.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.MemberTypes;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.Membership.Activity.MembershipActivity;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Util.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class MemberTypeAdapter extends RecyclerView.Adapter<MemberTypeAdapter.MyViewHolder> {
   
    /**
     * Search source; filter never modifies it.
     */
    private ArrayList<MemberTypes> mList=new ArrayList<>();
    /**
     * Displayed list, the same object as mList until the first filter call.
     */
    private ArrayList<MemberTypes> mFilterList=new ArrayList<>();
    /**
     * Must be a MembershipActivity, because both click handlers cast it to that type.
     */
    private Activity mContext;
    boolean isAnyIdActive;

    String charText="";
    int resourceId=0;
    public MemberTypeAdapter(ArrayList<MemberTypes> memberTypeList, Activity context) {
        mContext=context;
        mFilterList=memberTypeList;
        mList=memberTypeList;
    }

    public void setIsAnyIdActive(boolean isAnyIdActive){
        this.isAnyIdActive=isAnyIdActive;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name,validity,remarks,description,cost;
        public TextView amount,count;
        View remarkView,available,purchase;
        View active;

        public MyViewHolder(View view) {
            super(view);
            amount=view.findViewById(R.id.amount);
            name=view.findViewById(R.id.name);
            count=view.findViewById(R.id.count);
            cost=view.findViewById(R.id.cost);
            validity=view.findViewById(R.id.validity);
            remarkView=view.findViewById(R.id.remarkView);
            remarks=view.findViewById(R.id.remark);
            description=view.findViewById(R.id.description);
            available=view.findViewById(R.id.available);
            purchase=view.findViewById(R.id.purchase);
            active=view.findViewById(R.id.active);
        }
    }


    @Override
    public MemberTypeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_member_type, parent, false);

        return new MemberTypeAdapter.MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MemberTypeAdapter.MyViewHolder holder, int position) {
        final MemberTypes memberType = mFilterList.get(position);
        holder.name.setText(""+memberType.getMemberShipType());
        // Shows the day count followed by " Days", so 30 gives "30 Days".
        holder.validity.setText(memberType.getCouponValidityDays()+" Days");
        // The remark block appears only for a non-null, non-empty remark; setting it GONE
        // otherwise clears whatever a recycled row showed.
        if (memberType.getRemark()!=null&&!memberType.getRemark().isEmpty()){
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.description.setText(""+memberType.getRemark());
        }else {
            holder.remarkView.setVisibility(View.GONE);
        }
        holder.count.setText(""+memberType.getCouponCount());
        holder.amount.setText(Utility.INSTANCE.formatedAmountWithRupees(""+memberType.getCouponValue()));
        holder.cost.setText(Utility.INSTANCE.formatedAmountWithRupees(""+memberType.getCost()));
        // Purchase takes priority: a purchasable type shows only the purchase button even if its
        // ID is active. Otherwise the active badge shows when isIDActive is true, and neither
        // shows when both flags are false.
        if (memberType.isPurchase()){
            holder.purchase.setVisibility(View.VISIBLE);
            holder.active.setVisibility(View.GONE);
        }else {
            if (memberType.isIDActive()) {
                holder.purchase.setVisibility(View.GONE);
                holder.active.setVisibility(View.VISIBLE);
            } else {
                holder.purchase.setVisibility(View.GONE);
                holder.active.setVisibility(View.GONE);
            }
        }


        // Visibility only follows the purchase flag; the tap still checks isCouponAllowed and
        // reports an error message instead of purchasing when coupons are not allowed.
        holder.purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (memberType.isCouponAllowed()){
                    ((MembershipActivity)mContext).Purchase(memberType);
                }else {
                    ApiUtilMethods.INSTANCE.Error(mContext,"Coupon not available to purchase");
                }

            }
        });
        // Opens this type's coupon list whatever its purchase or active state.
        holder.available.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MembershipActivity)mContext).CouponList(memberType);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }


    /**
     * Case-insensitive match on remark or type name, so "gold" keeps "Gold Plus". Null remarks are
     * skipped, but every type name must be non-null.
     */
    public void filter(String str)
    {
        charText = str.toLowerCase(Locale.getDefault());
        ArrayList<MemberTypes>filterList=new ArrayList<>();
        // An empty query restores the full list.
        if (charText.length() == 0)
        {
            filterList.addAll(mList);
        } else
        {
            for (MemberTypes element : mList)
            {
                if ((element.getRemark() != null && element.getRemark().toLowerCase(Locale.getDefault()).contains(charText)) ||
                        element.getMemberShipType().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    filterList.add(element);
                }
            }
        }
        this.mFilterList=filterList;
        // A full refresh is used since the displayed list object was replaced.
        notifyDataSetChanged();
    }
}
