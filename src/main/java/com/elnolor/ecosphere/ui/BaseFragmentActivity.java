/*
 * Every activity built on this class gets its base context wrapped by LanguageUtil.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.util.LanguageUtil;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language type is passed only when the HASSETLANGUAGE string is non-empty;
        // otherwise null is passed.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase,!TextUtils.isEmpty(LanguageSelectHelper.getString(LanguageSelectHelper.HASSETLANGUAGE))? LanguageSelectHelper.getLangueType():null));
    }
}
