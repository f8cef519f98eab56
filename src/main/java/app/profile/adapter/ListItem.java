/*
 * Contract for list rows: view type, binding into a holder, item info and stable id.
 */
package app.profile.adapter;

import app.core2.Triple;

public interface ListItem {

    int getItemViewType();

    void bind(BindingHolder holder, int position);

    Triple<Integer, String, String> getItemInfo();

    long getItemId();
}
