/*
 * Turns the language code saved in the app's shared preferences into a Locale, and defines
 * constants for the supported codes.
 */
package drarolin.com.bravitor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

public class LocaleLanguageUtils {

    /**
     * 支持的语言类型
     */
    public static class LanguageType {
        //英语
        public static final String ENGLISH_EN = "en";
        //西班牙语
        public static final String ENGLISH_ES = "es";
        //中文
        public static final String CHINESE = "zh";
    }

    public static Locale getLanguageLocale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("C01_SP", 0);
        if (sharedPreferences == null) {
            return null;
        }
        // When no "LANGUAGE" entry exists, "zh" is used, so Chinese is the default.
        String currentLanguage = sharedPreferences.getString("LANGUAGE", LanguageType.CHINESE);
        Log.e("drarolin", "LocaleLanguageUtils currentLanguage:" + currentLanguage);

        // "es" and "en" both map to English, and so does any unknown code; only "zh" gives
        // Chinese.
        if (LanguageType.ENGLISH_ES.equals(currentLanguage) || LanguageType.ENGLISH_EN.equals(currentLanguage)) {
            return Locale.ENGLISH;
        } else if (LanguageType.CHINESE.equals(currentLanguage)) {
            return Locale.CHINESE;
        } else {
            return Locale.ENGLISH;
        }
    }



}
