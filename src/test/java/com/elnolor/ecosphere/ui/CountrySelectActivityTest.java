/*
 * Opens the country picker on a fresh app, walks every group and child of its expandable list,
 * picks Germany and confirms it. It then checks that the choice is saved where the rest of the app
 * reads it.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.Constants;
import com.elnolor.ecosphere.ui.bean.CountryModel;
import com.elnolor.ecosphere.ui.bean.SortModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
    }

    @Test
    public void hiddenRowsStayOutAndTheChoiceIsSaved() {
        CountrySelectActivity select = Robolectric.setupActivity(CountrySelectActivity.class);
        ExpandableListView list = select.findViewById(R.id.elvTheatre);
        // The adapter is set only once the country list has arrived, so reading it before this
        // wait would give null.
        ShellTestSupport.waitFor("country list", () -> list.getExpandableListAdapter() != null);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int germany = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                CountryModel m = (CountryModel) adapter.getChild(g, c);
                // Every child row is checked, so a single CN entry anywhere in any group fails the
                // test.
                assertFalse("hidden row shown", "CN".equals(m.ab));
                if ("DE".equals(m.ab)) {
                    germany = g;
                    // The click uses the group and child indexes just found, so the selection is
                    // the row the adapter really holds.
                    select.onChildClick(list, null, g, c, 0);
                }
            }
        }
        // If no DE row was found, germany stays -1 and getGroup fails here, so this line also
        // proves Germany is listed.
        assertEquals("G", ((SortModel) adapter.getGroup(germany)).getName());
        // The title bar's right action confirms the choice and must set RESULT_OK before the saved
        // values are read.
        select.title_right(null);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("DE", CountrySelectHelper.getCountrySelectedCode());
        assertEquals("Germany", CountrySelectHelper.getCountrySelectedName());
        // The saved code stays upper case while Constants.country holds the lower-case form, for
        // example DE gives de.
        assertEquals("de", Constants.country);
    }
}
