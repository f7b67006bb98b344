/*
 * Callback that reports a clicked item by its int position.
 */
package drarolin.com.bravitor.utils;

public interface OnAdapterItemClickListener {
    void onAdapterItemClick(int position);
}
