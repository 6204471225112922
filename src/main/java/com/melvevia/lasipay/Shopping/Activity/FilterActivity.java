/*
 * Lets the user pick filter options for a shopping category and hands the choice back to the
 * calling screen as an activity result. Filter groups and the selected ids come from intent
 * extras; when no groups arrive, they are fetched by CID, SID and S2ID through ApiUtilMethods. The
 * left list shows the groups and the right list shows the options of the group at
 * currentClickPosition; each option tap updates the option's flag and mSelectedStringLists
 * together. Apply, clear and a successful fetch each put FilterDetailList, IsCancel and
 * SelectedStringFilter into the result, and the apply button is clickable only while at least one
 * id is selected.
 */
package com.melvevia.lasipay.Shopping.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvevia.lasipay.Api.Object.FilterDetail;
import com.melvevia.lasipay.Api.Object.FilterOption;
import com.melvevia.lasipay.Api.Response.LoginResponse;
import com.melvevia.lasipay.Api.Response.ShoppingFilterResponse;
import com.melvevia.lasipay.ApiHits.ApiUtilMethods;
import com.melvevia.lasipay.ApiHits.ApplicationConstant;
import com.melvevia.lasipay.R;
import com.melvevia.lasipay.Shopping.Adapter.FilterCategoryAdapter;
import com.melvevia.lasipay.Shopping.Adapter.FilterCategorySubListAdapter;
import com.melvevia.lasipay.Util.AppPreferences;
import com.melvevia.lasipay.Util.CustomAlertDialog;
import com.melvevia.lasipay.Util.CustomLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity {
    View retryBtn;
    TextView errorMsg;
    View noNetworkView, noDataLeftView, noDataView, mainContainView;
    RecyclerView categoryRecyclerView, categorySubListRecyclerView;
    EditText searchEditText;
    FilterCategoryAdapter mFilterCategoryAdapter;
    FilterCategorySubListAdapter mFilterCategorySubListAdapter;

    /**
     * All filter groups. onCreate replaces this list from the intent before the category adapter
     * is built, so the adapter holds the same list that later fetches append to.
     */
    ArrayList<FilterDetail> mFiltersDetailList = new ArrayList<>();
    /**
     * Selected option ids across every group; the contains checks before add keep each id at most
     * once.
     */
    ArrayList<String> mSelectedStringLists = new ArrayList<>();
    /**
     * Options of the group now shown on the right. The sublist adapter holds this very list, so it
     * is cleared and refilled in place and never reassigned.
     */
    List<FilterOption> mFilterOptionLists = new ArrayList<>();
    TextView applyBtn, cancelBtn;

    /**
     * Index of the group whose options are shown; it starts at 0 to match the initial fill from
     * group 0.
     */
    int currentClickPosition = 0;
    private LoginResponse mLoginDataResponse;
    private AppPreferences mAppPreferences;
    private CustomLoader loader;
    String deviceId, deviceSerialNum;
    private CustomAlertDialog mCustomAlertDialog;
    /**
     * Each id defaults to 0 when its extra is absent and is sent to the API as a string.
     */
    int CID, SID, S2ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Filter");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        mCustomAlertDialog = new CustomAlertDialog();
        mAppPreferences = new AppPreferences(FilterActivity.this);
        loader = new CustomLoader(FilterActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        // The stored login JSON is parsed once here and passed to the filter request.
        mLoginDataResponse = new Gson().fromJson(mAppPreferences.getString(ApplicationConstant.INSTANCE.LoginPref), LoginResponse.class);
        deviceId = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceIdPref);
        deviceSerialNum = mAppPreferences.getNonRemovalString(ApplicationConstant.INSTANCE.DeviceSerialNumberPref);

        mFiltersDetailList = (ArrayList<FilterDetail>) getIntent().getSerializableExtra("FilterDetailList");
        mSelectedStringLists = (ArrayList<String>) getIntent().getSerializableExtra("SelectedStringFilter");
        // Missing extras become empty lists, so later code can use both lists without null checks.
        if (mFiltersDetailList == null) mFiltersDetailList = new ArrayList<>();
        if (mSelectedStringLists == null) mSelectedStringLists = new ArrayList<>();
        CID = getIntent().getIntExtra("CID", 0);
        SID = getIntent().getIntExtra("SID", 0);
        S2ID = getIntent().getIntExtra("S2ID", 0);

        mainContainView = findViewById(R.id.mainContainView);
        noDataLeftView = findViewById(R.id.noDataLeftView);
        noDataView = findViewById(R.id.noDataView);
        noNetworkView = findViewById(R.id.noNetworkView);
        retryBtn = findViewById(R.id.retryBtn);
        errorMsg = findViewById(R.id.errorMsg);
        errorMsg.setText("Filter is not available.");

        applyBtn = findViewById(R.id.text_action_apply);
        cancelBtn = findViewById(R.id.text_action_cancel);

        searchEditText = findViewById(R.id.searchEditText);
        categoryRecyclerView = findViewById(R.id.filterCategoryRecyclerView);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.VERTICAL, false));
        categorySubListRecyclerView = findViewById(R.id.filterCategorySubListRecyclerView);
        categorySubListRecyclerView.setLayoutManager(new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.VERTICAL, false));
        mFilterCategoryAdapter = new FilterCategoryAdapter(mFiltersDetailList, FilterActivity.this);
        categoryRecyclerView.setAdapter(mFilterCategoryAdapter);
        mFilterCategorySubListAdapter = new FilterCategorySubListAdapter(mFilterOptionLists, FilterActivity.this);
        categorySubListRecyclerView.setAdapter(mFilterCategorySubListAdapter);
        // The old group's search text is saved before currentClickPosition moves; for example,
        // typing "red" on group 0 and then tapping group 2 stores "red" on group 0, and
        // setSubList(2) then brings back group 2's own text.
        mFilterCategoryAdapter.setClickListener((view, position) -> {
            searchEditText.setHint("Search for " + mFiltersDetailList.get(position).getFilterName());
            mFiltersDetailList.get(currentClickPosition).setSearchText(searchEditText.getText().toString());
            currentClickPosition = position;
            setSubList(position);
        });

        // The position indexes both the group's option list and mFilterOptionLists. The tap flips
        // the selection flag in both and adds or removes the option's id so the id list matches
        // the flags.
        mFilterCategorySubListAdapter.setClickListener((view, position) -> {
            if (mFiltersDetailList.get(currentClickPosition).getFilterOption().get(position).isSelected()) {
                mFiltersDetailList.get(currentClickPosition).getFilterOption().get(position).setSelected(false);
                mFilterOptionLists.get(position).setSelected(false);
                if (mSelectedStringLists.contains(mFilterOptionLists.get(position).getSelectedId()))
                    mSelectedStringLists.remove(mFilterOptionLists.get(position).getSelectedId());
            } else {
                mFiltersDetailList.get(currentClickPosition).getFilterOption().get(position).setSelected(true);
                mFilterOptionLists.get(position).setSelected(true);
                if (!mSelectedStringLists.contains(mFilterOptionLists.get(position).getSelectedId()))
                    mSelectedStringLists.add(mFilterOptionLists.get(position).getSelectedId());
            }
            // The redraw shows the new check state, and applyButtonGesture enables or disables
            // apply based on the updated id count.
            mFilterCategorySubListAdapter.notifyDataSetChanged();
            applyButtonGesture();
        });

        // Apply returns the edited groups and ids with IsCancel false, then closes.
        applyBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("FilterDetailList", mFiltersDetailList);
            intent.putExtra("IsCancel", false);
            intent.putExtra("SelectedStringFilter", mSelectedStringLists);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // Cancel sets no result itself, so the caller gets whatever result was last set, such as
        // the one from a successful fetch, or the platform default of RESULT_CANCELED.
        cancelBtn.setOnClickListener(v -> {
            finish();
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke narrows the visible options through the sublist adapter's Filter.
                mFilterCategorySubListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // Retry runs the same request again; its results are appended to the existing group list.
        retryBtn.setOnClickListener(v -> {
            getFilterData();
        });

        // When groups were passed in, no request is made: group 0 is shown at once, matching
        // currentClickPosition's starting value.
        if (mFiltersDetailList != null && mFiltersDetailList.size() > 0) {
            mainContainView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            noDataLeftView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            searchEditText.setHint("Search for " + mFiltersDetailList.get(0).getFilterName());
            mFilterCategoryAdapter.notifyDataSetChanged();
            mFilterOptionLists.addAll(mFiltersDetailList != null && mFiltersDetailList.size() > 0 ? mFiltersDetailList.get(0).getFilterOption() : new ArrayList<FilterOption>());
            mFilterCategorySubListAdapter.notifyDataSetChanged();
            applyButtonGesture();
        } else {
            getFilterData();
        }
    }

    /**
     * Shows the loader and hands it to the API helper together with the ids, device values and
     * login data; the callback below updates the views.
     */
    void getFilterData() {
        loader.show();
        ApiUtilMethods.INSTANCE.GetAllFiltersList(FilterActivity.this, CID + "", SID + "", S2ID + "", loader, deviceId, deviceSerialNum, mLoginDataResponse, new ApiUtilMethods.ApiResponseCallBack() {
            @Override
            public void onSucess(Object object) {
                ShoppingFilterResponse mShoppingFilterResponse = (ShoppingFilterResponse) object;
                if (mShoppingFilterResponse != null) {
                    // Server filters come first and brands are added last as one extra group named
                    // "Brands" with id 0; for example, three filters plus brands give four groups
                    // with Brands at index 3.
                    if (mShoppingFilterResponse.getFilters() != null && mShoppingFilterResponse.getFilters().size() > 0)
                        mFiltersDetailList.addAll(mShoppingFilterResponse.getFilters());
                    if (mShoppingFilterResponse.getBrands() != null && mShoppingFilterResponse.getBrands().size() > 0) {
                        mFiltersDetailList.add(new FilterDetail(0, "Brands", mShoppingFilterResponse.getBrands()));
                    }

                    // The main view shows only when at least one group came back; otherwise the
                    // no-data view is shown.
                    if (mFiltersDetailList != null && mFiltersDetailList.size() > 0) {
                        mainContainView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        noDataLeftView.setVisibility(View.GONE);
                        noNetworkView.setVisibility(View.GONE);
                        searchEditText.setHint("Search for " + mFiltersDetailList.get(0).getFilterName());
                    } else {
                        mainContainView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        noDataLeftView.setVisibility(View.GONE);
                        noNetworkView.setVisibility(View.GONE);
                    }
                    mFilterCategoryAdapter.notifyDataSetChanged();
                    // The right list is filled from group 0, the same group currentClickPosition
                    // points at.
                    mFilterOptionLists.addAll(mFiltersDetailList != null && mFiltersDetailList.size() > 0 ? mFiltersDetailList.get(0).getFilterOption() : new ArrayList<FilterOption>());
                    mFilterCategorySubListAdapter.notifyDataSetChanged();
                    // The result is set as soon as the data arrives, with IsCancel true, so
                    // backing out still hands the fetched groups and the current ids to the
                    // caller.
                    Intent intent = new Intent();
                    intent.putExtra("FilterDetailList", mFiltersDetailList);
                    intent.putExtra("IsCancel", true);
                    intent.putExtra("SelectedStringFilter", mSelectedStringLists);
                    setResult(Activity.RESULT_OK, intent);
                    applyButtonGesture();
                } else {
                    mainContainView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataLeftView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int error) {
                // A network error shows the no-network view, whose retry button calls
                // getFilterData again; any other error code shows the no-data view.
                if (error == ApiUtilMethods.INSTANCE.ERROR_NETWORK) {
                    mainContainView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                    noDataLeftView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.VISIBLE);
                } else {
                    mainContainView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataLeftView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Apply gets the primary color and is clickable when one or more ids are selected; otherwise
     * it is grey and not clickable. It runs after each option tap and after loading.
     */
    private void applyButtonGesture() {
        if (mSelectedStringLists != null && mSelectedStringLists.size() > 0) {
            applyBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            applyBtn.setClickable(true);
        } else {
            applyBtn.setBackgroundColor(getResources().getColor(R.color.light_grey));
            applyBtn.setClickable(false);
        }
    }

    /**
     * Swaps the visible options for those of the group at position, in place. setText fires the
     * TextWatcher, so the group's saved search text filters the new list right away, and the
     * cursor is moved to the end of that text.
     */
    public void setSubList(int position) {
        mFilterOptionLists.clear();
        mFilterOptionLists.addAll(mFiltersDetailList.get(position).getFilterOption());
        mFilterCategorySubListAdapter.notifyDataSetChanged();
        searchEditText.setText(mFiltersDetailList.get(position).getSearchText());
        searchEditText.setSelection(searchEditText.getText().length());
        // An empty group shows both no-data views; a group with options hides them.
        if (mFilterOptionLists.size() > 0) {
            noDataLeftView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            noDataLeftView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_clear, menu);
        // Returning true makes the clear menu visible in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clear all selections and return the reset filter state
        if (id == R.id.action_clear) {
            // Flags on every group and option are reset only when some id is selected; the id list
            // is then emptied.
            if (mSelectedStringLists != null && mSelectedStringLists.size() > 0) {
                for (int i = 0; i < mFiltersDetailList.size(); i++) {
                    mFiltersDetailList.get(i).setSelected(false);
                    for (int j = 0; j < mFiltersDetailList.get(i).getFilterOption().size(); j++) {
                        mFiltersDetailList.get(i).getFilterOption().get(j).setSelected(false);
                    }
                }
                mSelectedStringLists.clear();
            }
            // Clear always returns a result with IsCancel false and closes, even when nothing was
            // selected, so the caller receives the reset state.
            Intent intent = new Intent();
            intent.putExtra("FilterDetailList", mFiltersDetailList);
            intent.putExtra("IsCancel", false);
            intent.putExtra("SelectedStringFilter", mSelectedStringLists);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        // Other menu items fall through to the default handling; the back arrow is handled by the
        // toolbar listener set in onCreate.
        return super.onOptionsItemSelected(item);
    }
}
