/*
 * Binds a list of Address objects to rows inflated from adapter_address_list, one row per address.
 * Each row shows the title, customer name, mobile number and address text, and shows the default
 * marker only where isDefault is true. Each MyViewHolder looks up its views once, when its row is
 * created. onBindViewHolder then fills them for whichever position RecyclerView asks for.
 */
package com.melvevia.lasipay.Shopping.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvevia.lasipay.Api.Object.Address;
import com.melvevia.lasipay.R;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.MyViewHolder> {

    private List<Address> addressList;
    private Activity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, customerName, mobileNo, address;
        private View defaultAddress;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            customerName = view.findViewById(R.id.customerName);
            mobileNo = view.findViewById(R.id.mobileNo);
            address = view.findViewById(R.id.address);
            defaultAddress = view.findViewById(R.id.defaultAddress);
        }
    }

    public AddressListAdapter(List<Address> addressList, Activity mContext) {
        this.addressList = addressList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still gives the row its layout parameters.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_address_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Address address = addressList.get(position);
        // Prefixing "" turns a null field into the visible text "null" instead of passing null to
        // setText.
        holder.title.setText("" + address.getTitle());
        holder.customerName.setText("" + address.getCustomerName());
        holder.mobileNo.setText("" + address.getMobileNo());
        holder.address.setText("" + address.getAddress());
        // GONE rather than INVISIBLE, so a row that is not the default takes no space for the
        // marker.
        holder.defaultAddress.setVisibility(address.isDefault() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The list must not be null. AddressListActivity only builds this adapter with a list that
        // has at least one address.
        return addressList.size();
    }
}
