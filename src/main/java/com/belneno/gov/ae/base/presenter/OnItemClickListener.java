/*
 * Click and long-click callbacks, each passing the item object, its view and its list position.
 */
package com.belneno.gov.ae.base.presenter;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(Object object, View view, int position);

    void onItemLongClick(Object object, View view, int position);
}
