/*
 * Holds the app language choice in UserSession and applies it to resources: "es" or "en" map to
 * English and any other stored value to Chinese. init must run once before getInstance,
 * applyLocale or the context helpers, which all go through the singleton. On API 24 and later
 * wrapContext builds a localized Context, which setLanguage stores with BaseApplication; earlier
 * versions update the resources in place.
 */
package com.bravitor.c01.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.bravitor.c01.application.BaseApplication;
import com.bravitor.c01.prefs.UserSession;

import java.util.Locale;

public class LanguageManager {
    private static LanguageManager instance;

    private Context context;

    private LanguageManager(Context context) {
        this.context = context;
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must be init MultiLanguageUtil first");
        }
        return instance;
    }

    /**
     * Double-checked so that concurrent first calls create only one instance; later calls ignore
     * their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    instance = new LanguageManager(context);
                }
            }
        }
    }

    /**
     * On API 24 and later this is the first entry of the user's preferred locale list.
     */
    public static Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static void setDefaultLanguage() {
        String language;
        Locale locale = getSystemLocale();
        language = locale.getLanguage();
        // contains("zh") matches any language code holding those letters; everything else becomes
        // "en".
        if (language.contains("zh")) {
            UserSession.setLanguage("zh");
        } else {
            UserSession.setLanguage("en");
        }
    }

    private Locale resolveLocale() {
        String language = UserSession.getLanguage();
        // For example, null, "zh" or "fr" all resolve to Chinese.
        if ("es".equals(language) || "en".equals(language)) {
            return Locale.ENGLISH;
        } else {
            return Locale.CHINESE;
        }
    }

    public void applyLocale() {
        Locale locale = resolveLocale();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        // setLocale exists from API 17; older versions assign the public field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // On API 24 and later updateConfiguration is not called, and the Context built by
        // createLocalizedContext is not kept here.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            createLocalizedContext(context);
        } else {
            resources.updateConfiguration(config, displayMetrics);
        }
    }

    /**
     * The choice is saved first because applyLocale and wrapContext read it back through
     * resolveLocale.
     */
    public void setLanguage(String language) {
        UserSession.setLanguage(language);
        getInstance().applyLocale();
        BaseApplication.setmContext(wrapContext(BaseApplication.getApplication()));
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocalizedContext(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = getInstance().resolveLocale();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Below API 24 the same context is returned after its resources were updated.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocalizedContext(context);
        } else {
            getInstance().applyLocale();
            return context;
        }
    }

    public String getLanguage2() {
        return UserSession.getLanguage();
    }

}
