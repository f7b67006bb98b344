/*
 * Callback contract reporting success, failure with a message, or cancellation.
 */
package drarolin.com.bravitor;

public interface OnResponseListener {
    /**
     * 操作成功
     */
    void onSuccess();

    /**
     * 操作失败
     */
    void onFail(String message);

    /**
     * 操作取消
     */
    void onCancel();
}
