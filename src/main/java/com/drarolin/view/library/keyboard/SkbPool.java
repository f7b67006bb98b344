/*
 * Eagerly created singleton handing out SoftKeyboards, each built by XmlKeyboardLoader from the
 * given id.
 */
package com.drarolin.view.library.keyboard;

import android.content.Context;

public class SkbPool {

    private static final String TAG = "SkbPool";

    private static SkbPool mInstance = new SkbPool();

    private SkbPool() {

    }

    public static final SkbPool getInstance() {
        return mInstance;
    }

    /**
     * A null context yields null; otherwise a new loader is created on every call.
     */
    public SoftKeyboard getSoftKeyboard(Context context, int id) {
        if (context != null) {
            XmlKeyboardLoader skbLoader = new XmlKeyboardLoader(context);
            return skbLoader.loadKeyboard(id);
        }
        return null;
    }
}
