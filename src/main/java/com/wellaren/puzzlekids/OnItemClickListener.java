/*
 * Receives the adapter position of a tapped grid cell that is allowed to open.
 */
package com.wellaren.puzzlekids;

public interface OnItemClickListener {
    void onItemClick(int position);
}
