/*
 * Chooses the Locale the app should use. The given local language is converted to a server code
 * and looked up in LanguageSelectHelper's supported list. On a match, the helper's Locale for that
 * language is returned. Otherwise, including when the list is null or empty or the helper returns
 * null, the first system-preferred locale is used.
 */
package com.elnolor.ecosphere.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.RequiresApi;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.ui.bean.LanguageModel;

import java.util.ArrayList;
import java.util.Locale;

public class SupportLanguageUtil {

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSupportLanguage(String localLanguage, Context context) {
        Locale defaultPreferredLan = null;
        String serverCode = LanguageSelectHelper.transLocalLan2ServerCode(localLanguage);
        ArrayList<LanguageModel> support_languages = LanguageSelectHelper.getLanguageList(context);
        if (support_languages != null && support_languages.size() > 0) {
            for (int i = 0; i < support_languages.size(); i++) {
                LanguageModel languageModel = support_languages.get(i);
                // The first model whose language equals the server code ends the scan; null
                // entries are skipped.
                if (languageModel != null && languageModel.getLanguage().equals(serverCode)) {
                    defaultPreferredLan = LanguageSelectHelper.getLocaleByLanguage(localLanguage);
                    break;
                }
            }
            // A match whose Locale lookup gave null falls through to the system locale, just like
            // no match.
            if (defaultPreferredLan != null) {
                return defaultPreferredLan;
            }
        }
        return getSystemPreferredLanguage();
    }

    /**
     * 系统首选语言
     */

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Locale getSystemPreferredLanguage() {
        Locale preferredLocale;
        // On N and later this is the user's top entry in the system locale list; earlier versions
        // only have the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            preferredLocale = LocaleList.getDefault().get(0);
        } else {
            preferredLocale = Locale.getDefault();
        }
        return preferredLocale;
    }
}
