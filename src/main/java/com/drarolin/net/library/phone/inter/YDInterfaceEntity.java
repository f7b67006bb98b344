package com.drarolin.net.library.phone.inter;

import android.content.Context;

import com.drarolin.net.library.device.utils.RetrofitUtil;
import com.drarolin.net.library.phone.okhttp.OkHttpUtils;

/**
 * Entry of the phone side of the SDK: sets up its login store and its HTTP clients.
 */
public class YDInterfaceEntity {

    private YDInterfaceEntity() {
    }

    public static void initSDK(Context context) {
        YDPreferences.init(context);
        RetrofitUtil.getInstance(context);
        OkHttpUtils.getInstance(context);
    }
}
