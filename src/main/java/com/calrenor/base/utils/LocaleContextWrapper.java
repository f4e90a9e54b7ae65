/*
 * Builds a context whose resources use a chosen language and records that locale's country in
 * AppConfig along the way.
 */
package com.calrenor.base.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.calrenor.base.entity.AppConfig;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Maps tw to Traditional Chinese for Taiwan and zh to Simplified Chinese. Any other string is
     * used as a bare language code, such as en, with no country.
     */
    public static LocaleContextWrapper createForLanguage(Context context, String langString) {
        Locale targetLocale = null;
        if("tw".equals(langString)){
            targetLocale =  Locale.TAIWAN;
        }else if("zh".equals(langString)){
            targetLocale =  Locale.SIMPLIFIED_CHINESE;
        }else{
            targetLocale = new Locale(langString);
        }

        return applyLocale(context, targetLocale);
    }

    private static LocaleContextWrapper applyLocale(Context context, Locale targetLocale) {
        // For a language-only locale the recorded country is empty.
        AppConfig.getInstance().country = targetLocale.getCountry();
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();

        // From Android N a new configuration context is created. Because setLocale replaces the
        // configuration's list with the target alone, the AppHelper list remains only as the
        // process default. Older versions update the given resources in place instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = AppHelper.getLocaleList();
            if (localeList != null) {
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
            }

            configuration.setLocale(targetLocale);

            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = targetLocale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }

        LocaleContextWrapper localeContextWrapper = new LocaleContextWrapper(context);
        // Clears cached layouts so later inflation picks up the new resources.
        localeContextWrapper.getResources().flushLayoutCache();

        return localeContextWrapper;
    }
}
