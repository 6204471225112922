/*
 * Shows one filter group's options as checkboxes, narrowed by a search text set through getFilter.
 * Nothing is copied: every count and bind rescans optionList against searchText. Taps report the
 * option's index in optionList, not its on-screen position, through the ItemClickListener.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.FilterOption;
import com.melvevia.lasipay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterCategorySubListAdapter extends RecyclerView.Adapter<FilterCategorySubListAdapter.MyViewHolder> implements Filterable {

    private List<FilterOption> optionList;
    private Activity mContext;
    private FilterCategoryAdapter.ItemClickListener mClickListener;
    /**
     * Holds lower-cased, trimmed search text. The empty start value matches every name, so all
     * options show until a search is made.
     */
    private String searchText = "";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox name;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    public FilterCategorySubListAdapter(List<FilterOption> optionList, Activity mContext) {
        this.optionList = optionList;
        this.mContext = mContext;
    }

    public void setClickListener(FilterCategoryAdapter.ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    /**
     * An option with a non-zero brand id is shown by its brand name; otherwise its option text is
     * used.
     */
    static String name(FilterOption option) {
        return option.getBrandId() != 0 ? option.getBrandName() : option.getOption();
    }

    // positions in optionList of the options shown
    private List<Integer> shown() {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < optionList.size(); i++) {
            // The "" + turns a null name into "null", so matching never dereferences null.
            // Example: names Red, Blue and Dark Red with search "red" give [0, 2].
            if (("" + name(optionList.get(i))).toLowerCase(Locale.ENGLISH).contains(searchText)) {
                shown.add(i);
            }
        }
        return shown;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_category_sub_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Maps the visible position to the option's place in optionList; with [0, 2] shown,
        // position 1 binds index 2.
        int index = shown().get(position);
        FilterOption option = optionList.get(index);
        holder.name.setText("" + name(option));
        holder.name.setChecked(option.isSelected());
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                // Passes index, not position, so the listener can address optionList directly
                // whatever the search.
                mClickListener.onItemClick(v, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs off the main thread and only normalises the text: null becomes "" and " RED
                // " becomes "red". Locale.ENGLISH keeps lower-casing the same on every device
                // language.
                results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ENGLISH);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                searchText = (String) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
