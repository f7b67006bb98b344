/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package drarolin.com.bravitor.utils;

public interface OnCommitClickListener {
    void OnCommitClick();
}
