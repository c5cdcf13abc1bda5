// Small replacement for the face-verification SDK's MultiLangUtils (not the real SDK): texts the host configured in
// CustomConfigUtil.docConfig by key, else the SDK's string resources.
package com.veldavan.face.utils;

import android.content.Context;
import android.text.TextUtils;

public class MultiLangUtils {
    public static String getDocLanguageValue(Context context, int resId, String key) {
        String value = CustomConfigUtil.docConfig == null ? null : CustomConfigUtil.docConfig.getString(key);
        return TextUtils.isEmpty(value) ? context.getString(resId) : value;
    }
}
