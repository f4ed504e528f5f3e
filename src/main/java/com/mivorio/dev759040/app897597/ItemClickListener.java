/*
 * Callback that receives the adapter position of a clicked item.
 */
package com.mivorio.dev759040.app897597;

public interface ItemClickListener {
    void onItemClick(int position);
}
