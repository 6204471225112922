/*
 * Shows filter group names as a single-choice list. The row at selectedPosition gets a bordered
 * background and every other row is transparent. A tap moves the selection, redraws the list, then
 * reports the new position through ItemClickListener, which FilterCategorySubListAdapter also
 * uses.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.FilterDetail;
import com.melvevia.lasipay.R;

import java.util.ArrayList;

public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.MyViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private ArrayList<FilterDetail> filterList;
    private Activity mContext;
    private ItemClickListener mClickListener;
    /**
     * Starts at 0, so the first group is highlighted before any tap.
     */
    private int selectedPosition;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    public FilterCategoryAdapter(ArrayList<FilterDetail> filterList, Activity mContext) {
        this.filterList = filterList;
        this.mContext = mContext;
    }

    public void setClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.name.setText("" + filterList.get(position).getFilterName());
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.recycler_fill_border_left_right_select : android.R.color.transparent);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than taken from the bound position, which can be stale after
            // items move.
            selectedPosition = holder.getAdapterPosition();
            // A full refresh is used because two rows change: the one losing the highlight and the
            // one gaining it.
            notifyDataSetChanged();
            if (mClickListener != null) {
                mClickListener.onItemClick(v, selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return filterList == null ? 0 : filterList.size();
    }
}
