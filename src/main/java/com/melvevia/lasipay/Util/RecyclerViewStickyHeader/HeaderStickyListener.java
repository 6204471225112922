/*
 * Callbacks that map items to header positions, identify headers, and supply each header's layout
 * id, text and bound data.
 */
package com.melvevia.lasipay.Util.RecyclerViewStickyHeader;

import android.view.View;

public interface HeaderStickyListener {

    String getHeaderString(int position);

    int getHeaderPositionForItem(int itemPosition);

    int getHeaderLayout(int headerPosition);

    void bindHeaderData(View header, int headerPosition);

    boolean isHeader(int itemPosition);

}
