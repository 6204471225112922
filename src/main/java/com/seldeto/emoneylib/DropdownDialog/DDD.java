/*
 * Shows the items as single-choice rows in a modal ListPopupWindow anchored to a view. Tapping a
 * row dismisses the popup, then passes the row's position and text to the callback. Each call
 * builds a new popup.
 */
package com.seldeto.emoneylib.DropdownDialog;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import java.util.ArrayList;

// Drop-down chooser: the items in a popup list under the anchor, the selected one checked; a click hands it back
public class DDD {
    private final Activity activity;

    public interface ClickDropDownItem {
        void onClick(int clickPosition, String value, Object object);
    }

    public DDD(Activity activity) {
        this.activity = activity;
    }

    public void showDropDownPopup(View anchor, int selectedPos, ArrayList<String> items, ClickDropDownItem clickDropDownItem) {
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            // Value and object both receive the row's string.
            clickDropDownItem.onClick(position, items.get(position), items.get(position));
        });
        popup.show();
        // The popup's list view exists only after show(), so the checked row is set here.
        popup.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popup.getListView().setItemChecked(selectedPos, true);
    }
}
