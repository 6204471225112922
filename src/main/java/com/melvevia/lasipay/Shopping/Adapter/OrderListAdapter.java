/*
 * Lists orders, each as a header showing id, date, status, item count and total. Below each header
 * is a horizontal strip of its order lines, drawn by a nested DynamicCartListAdapter with the
 * order-item layout.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.Order;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Util.Utility;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyViewHolder> {

    private List<Order> orderList;
    private Activity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView orderId, date, status, quantity, totalAmt;
        private RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            orderId = view.findViewById(R.id.OrderId);
            date = view.findViewById(R.id.date);
            status = view.findViewById(R.id.status);
            quantity = view.findViewById(R.id.quantity);
            totalAmt = view.findViewById(R.id.totalAmt);
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        }
    }

    public OrderListAdapter(List<Order> orderList, Activity mContext) {
        this.orderList = orderList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_list_header, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Order order = orderList.get(position);
        // Example: id 1024 shows as "Order #1024".
        holder.orderId.setText("Order #" + order.getOrderID());
        holder.date.setText("" + order.getOrderDate());
        holder.status.setText("" + order.getStatus());
        // The label is the same for any count: 3 gives "3 Item".
        holder.quantity.setText(order.getQuantity() + " Item");
        // The inner parentheses combine cost and shipping before the string conversion. With
        // numeric values 499 and 40, "539" is formatted rather than the concatenated "49940", and
        // it is shown behind the currency sign.
        holder.totalAmt.setText(Utility.INSTANCE.formatedAmountWithRupees("" + (order.getTotalCost() + order.getShippingCharge())));
        // Each bind builds a new inner adapter for this order's lines, so a recycled header never
        // shows another order's items.
        holder.recyclerView.setAdapter(new DynamicCartListAdapter(order.getOrderDetail(), R.layout.adapter_order_list_item, mContext));
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }
}
