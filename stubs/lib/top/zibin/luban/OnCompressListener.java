package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's compression listener (top.zibin:Luban, not served by any registry).
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
