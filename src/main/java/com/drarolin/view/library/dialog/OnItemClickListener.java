package com.drarolin.view.library.dialog;

/**
 * Reports a tapped row position; the list dialog uses it to move its selection.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
