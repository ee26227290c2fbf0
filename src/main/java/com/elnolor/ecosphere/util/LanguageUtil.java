package com.elnolor.ecosphere.util;

import android.content.Context;
import android.content.res.Configuration;

import com.elnolor.ecosphere.common.LanguageSelectHelper;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The context in the language the user chose (languageType), or unchanged when none was
     * chosen (null).
     */
    public static Context attachBaseContext(Context context, String languageType) {
        if (languageType == null) {
            return context;
        }
        Locale locale = LanguageSelectHelper.getLocaleByLanguage(languageType);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
