/*
 * Checks that picking German on the language list and confirming stores the choice for the whole
 * app. setUp resets the app and forces English. The test then clicks the German row and confirms.
 * It reads back the result code, the stored language, the set-language flag and the language that
 * Constants holds for requests.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.Constants;
import com.elnolor.ecosphere.ui.bean.LanguageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
        // Starting from English makes the switch to German observable, so a German setting left
        // over from another test cannot let this one pass unchanged.
        LanguageSelectHelper.setLanguageType("en");
    }

    @Test
    public void chosenLanguageIsStoredAndSentFromNowOn() {
        SelectLanguageActivity select = Robolectric.setupActivity(SelectLanguageActivity.class);
        ListView list = select.findViewById(R.id.listView);
        // Rows are matched by language code rather than by position; if no row has "de", nothing
        // is clicked and the asserts below fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("de".equals(((LanguageModel) list.getAdapter().getItem(i)).getLanguage())) {
                shadowOf(list).performItemClick(i);
            }
        }
        select.findViewById(R.id.tv_youBian).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("de", LanguageSelectHelper.getLangueType());
        assertEquals("1", LanguageSelectHelper.getString(LanguageSelectHelper.HASSETLANGUAGE));
        assertEquals("de", Constants.lang);
    }
}
