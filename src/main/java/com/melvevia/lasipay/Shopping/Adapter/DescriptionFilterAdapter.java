/*
 * Lists filter groups, each as a name over a horizontal row of option chips built by the inner
 * OptionAdapter. A selected option is drawn white on the primary colour, the others black on light
 * grey. Tapping a chip only hands its FilterOption to the ClickView. The adapter never changes
 * selection itself, so colours change only after the caller updates the option and the list is
 * rebound.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.FilterDetail;
import com.melvevia.lasipay.Api.Object.FilterOption;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Interfaces.ClickView;

import java.util.List;

public class DescriptionFilterAdapter extends RecyclerView.Adapter<DescriptionFilterAdapter.MyViewHolder> {

    private List<FilterDetail> filterList;
    private Activity mContext;
    private ClickView mClickView;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        }
    }

    public DescriptionFilterAdapter(List<FilterDetail> filterList, Activity mContext, ClickView mClickView) {
        this.filterList = filterList;
        this.mContext = mContext;
        this.mClickView = mClickView;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_description_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        FilterDetail filterDetail = filterList.get(position);
        holder.title.setText("" + filterDetail.getFilterName());
        // A fresh OptionAdapter per bind reads the group's current options, so a rebind after a
        // selection change redraws every chip.
        holder.recyclerView.setAdapter(new OptionAdapter(filterDetail.getFilterOption()));
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    /**
     * An inner, non-static class, so it can reach mContext for colours and mClickView for taps.
     */
    class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FilterOption> optionList;

        OptionAdapter(List<FilterOption> optionList) {
            this.optionList = optionList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used. With no
            // cached fields, the name view is looked up again on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_description_filter_option, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FilterOption option = optionList.get(position);
            TextView name = holder.itemView.findViewById(R.id.name);
            name.setText("" + option.getOption());
            // Both colours are set on every bind, not only when selected, because recycled views
            // would otherwise keep a previous chip's colours.
            name.setTextColor(option.isSelected() ? Color.WHITE : Color.BLACK);
            name.setBackgroundColor(ContextCompat.getColor(mContext, option.isSelected() ? R.color.colorPrimary : R.color.light_grey));
            holder.itemView.setOnClickListener(v -> mClickView.onClick(option));
        }

        @Override
        public int getItemCount() {
            return optionList.size();
        }
    }
}
