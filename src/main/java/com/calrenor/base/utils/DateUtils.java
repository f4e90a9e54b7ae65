/*
 * Turns a millisecond timestamp into a medium-length date and time string, using the language
 * stored in the app's configuration.
 */
package com.calrenor.base.utils;

import android.content.Context;

import com.calrenor.base.entity.AppConfig;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatDateTime(Context context, Long dateTime) {
        String language = AppConfig.getInstance().language;
        // The code "tw" becomes the tag "zh-TW" and "zh" stays "zh". Any other value is passed on
        // as a language tag unchanged, so "en" gives an English format.
        if ("tw".equals(language)) {
            language = Locale.TAIWAN.toLanguageTag();
        } else if ("zh".equals(AppConfig.getInstance().language)) {
            language = Locale.SIMPLIFIED_CHINESE.getLanguage();
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.forLanguageTag(language)).format(new Date(dateTime));
    }

}
