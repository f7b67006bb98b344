/*
 * Single-method callback invoked when a button is clicked, with no parameters.
 */
package drarolin.com.bravitor.updateapp.view;

public interface  OnBtnClickL {
    /**
     * 按钮点击事件
     */
    void onBtnClick();
}
