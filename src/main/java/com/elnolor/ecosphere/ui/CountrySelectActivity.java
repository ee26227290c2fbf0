/*
 * Shows a country picker as an expandable list grouped by sort letter, with a letter sidebar for
 * jumping and a floating group header pinned to the top while scrolling. onCreate wires the views
 * and listeners, then CollectCityTask builds the groups off the main thread, attaches the adapter,
 * expands the groups and checks the saved country. Child taps move the check mark, and title_right
 * saves the chosen country and returns RESULT_OK. The expand and collapse callbacks keep ids and
 * count_expand current, and onScroll reads them to show or hide the floating header.
 */
package com.elnolor.ecosphere.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.Constants;
import com.elnolor.ecosphere.ui.adapter.CountryListAdapter;
import com.elnolor.ecosphere.ui.bean.CountryModel;
import com.elnolor.ecosphere.ui.bean.SortModel;
import com.elnolor.ecosphere.util.AZComparator;
import com.elnolor.ecosphere.view.AnimatedExpandableListView;
import com.elnolor.ecosphere.view.SideBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountrySelectActivity extends BaseFragmentActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupCollapseListener {
    private AnimatedExpandableListView mCityListView;
    private CountryListAdapter mAdapter;
    /**
     * Groups built by getCities, one SortModel per distinct sort letter, each holding its
     * countries in sorted order; the adapter, sidebar and click handlers all index into it by
     * group position.
     */
    private List<SortModel> mCities;
    private AZComparator azComparator;
    private TextView mTopItem;
    private List<String> mSortList;
    private SideBar sideBar;
    /**
     * 国家选择对话框
     */
    private ProgressDialog progress;
    /**
     * 默认选择的国家选择类名称
     */
    private String selectCty;
    private String selectCtyCode;
    /**
     * Number of expanded groups, recomputed from ids on every expand and collapse; onScroll hides
     * the floating header while it is zero.
     */
    private int count_expand = 0;
    // Determine which group expand currently
    private int the_group_expand_position = -1;
    /**
     * Expanded group positions, stored as key and value alike, so expanding a group twice counts
     * once and the map's size is the expanded-group count.
     */
    private Map<Integer, Integer> ids = new HashMap<>();
    private FrameLayout view_flotage;
    private TextView tvCoyName;
    private CountryModel selectCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_selected);
        mCityListView = findViewById(R.id.elvTheatre);

        view_flotage = findViewById(R.id.topGroup);
        mTopItem = findViewById(R.id.tvFilmitemTitle);
        tvCoyName = findViewById(R.id.tvCoyName);
        sideBar = findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to a group position; -1 means no group has
                // that letter, and the list stays where it is.
                int sectionPosition = mAdapter.getPositionForSection(s.charAt(0));
                if (sectionPosition != -1) {
                    mCityListView.setSelectedGroup(sectionPosition);
                }
            }
        });
        View head = new View(this);
        mCityListView.addHeaderView(head);
        mCityListView.setGroupIndicator(null);
        mCityListView.setOnGroupExpandListener(this);
        mCityListView.setOnGroupClickListener(this);
        mCityListView.setOnChildClickListener(this);
        mCityListView.setOnScrollListener(this);
        mCityListView.setOnGroupCollapseListener(this);

        progress = new ProgressDialog(CountrySelectActivity.this, R.style.LodingDialog);
        progress.setCanceledOnTouchOutside(false);

        // 获取已保存国家名称
        selectCty = CountrySelectHelper.getCountrySelectedName();
        tvCoyName.setText(selectCty);

        azComparator = new AZComparator();
        mCities = new ArrayList<>();
        mSortList = new ArrayList<>();

        // Reading and sorting run on a background thread; all view work waits for onPostExecute.
        new CollectCityTask().execute();
    }

    private class CollectCityTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            if (progress == null) {
                progress = new ProgressDialog(CountrySelectActivity.this, R.style.LodingDialog);
                progress.setCanceledOnTouchOutside(false);
            }
            progress.setMessage(getString(R.string.load_ing));
            if (!progress.isShowing()) {
                progress.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getCities();
            getSortList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            sideBar.setSortList(mSortList);
            sideBar.invalidate();

            mAdapter = new CountryListAdapter(CountrySelectActivity.this, mCities);
            mCityListView.setAdapter(mAdapter);
            expandAll();
            selecetCountryCheck();

            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Rereads the saved English name and checks each child whose country_name_en equals it,
     * scrolling to that group; the break leaves only the inner loop, so the remaining groups are
     * still searched.
     */
    private void selecetCountryCheck() {
        selectCty = CountrySelectHelper.getCountrySelectedName();
        for (int i = 0; i < mCities.size(); i++) {
            for (int j = 0; j < mCities.get(i).getmChild().size(); j++) {
                boolean isEquals = mCities.get(i).getmChild().get(j).country_name_en.equals(selectCty);
                if (isEquals) {
                    mCities.get(i).getmChild().get(j).ischeck = true;
                    mCityListView.setSelectedGroup(i);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public String getJsonFromFile() {
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("countryCode.json"));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line;
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sorts with AZComparator, records where each new sort letter begins (compared ignoring case),
     * then copies each run into a SortModel named by the upper-cased letter. Example: sorted
     * letters A, A, B, C, C give starts [0, 2, 3]; A takes 0..1, B takes 2, and for C the loop
     * bound is 0, so the last-group block adds 3..4. A null list from the helper leaves mCities
     * empty.
     */
    private void getCities() {
        List<CountryModel> countries = CountrySelectHelper.getCountryList(this);
        if (countries == null) {
            return;
        }

        Collections.sort(countries, azComparator);
        List<Integer> letters = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            String letter = countries.get(i).getSortLetters();
            if (i == 0) {
                letters.add(i);
            } else {
                if (!letter.equalsIgnoreCase(countries.get(i - 1).getSortLetters())) {
                    letters.add(i);
                }
            }
        }

        for (int j = 0; j < letters.size(); j++) {
            int start = letters.get(j);
            SortModel city = new SortModel();
            List<CountryModel> childs = new ArrayList<>();
            // 得到字母
            String name = countries.get(letters.get(j)).getSortLetters();
            city.setName(name.toUpperCase());
            city.setSortLetters(name.toUpperCase());
            // The bound is the next run's start; for the last run it is 0, so nothing is added
            // here, and the block below fills that group instead.
            for (int i = start; i < (j + 1 < letters.size() ? letters.get(j + 1) : 0); i++) {
                childs.add(countries.get(i));
            }
            // 最后一个
            if (start == letters.get(letters.size() - 1)) {
                for (int k = start; k < countries.size(); k++) {
                    childs.add(countries.get(k));
                }
            }
            city.setmChild(childs);
            mCities.add(city);
        }
    }

    private void getSortList() {
        mSortList.clear();
        for (int i = 0; i < mCities.size(); i++) {
            String name= mCities.get(i).getSortLetters();
            mSortList.add(name);
        }
    }

    /**
     * Expands each group, last to first, by the id the adapter reports; each expansion passes
     * through onGroupExpand and so fills ids.
     */
    private void expandAll() {
        for (int i = mAdapter.getGroupCount() - 1; i >= 0; i--)
            mCityListView.expandGroup((int) mAdapter.getGroupId(i));

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onGroupExpand(int groupPosition) {
        the_group_expand_position = groupPosition;
        ids.put(groupPosition, groupPosition);
        count_expand = ids.size();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (mCityListView.isGroupExpanded(groupPosition)) {
            mCityListView.collapseGroupWithAnimation(groupPosition);
        } else {
            mCityListView.expandGroupWithAnimation(groupPosition);
        }
        return true;
    }

    /**
     * Height of a group header row, measured in onScroll when a group row is at the top; it stays
     * 0 until then.
     */
    private int indicatorGroupHeight;

    /**
     * Looks at the row one header height below the top; if it belongs to a group other than
     * the_group_expand_position, the floating header's visible height is that row's top, otherwise
     * the full header height. Example: a 40-pixel header with the next group's header at 25 pixels
     * gives 25.
     */
    private int getHeight() {
        int showHeight = indicatorGroupHeight;
        int nEndPos = mCityListView.pointToPosition(0, indicatorGroupHeight);

        if (nEndPos != AbsListView.INVALID_POSITION) {
            long pos = mCityListView
                    .getExpandableListPosition(nEndPos);
            int groupPos = ExpandableListView.getPackedPositionGroup(pos);
            if (groupPos != the_group_expand_position) {
                View viewNext = mCityListView.getChildAt(nEndPos
                        - mCityListView.getFirstVisiblePosition());
                showHeight = viewNext.getTop();
            }
        }
        return showHeight;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) { // activity implements
        if (view.equals(mCityListView)) {
            // 当list滚动的时候，获取当前的视图最顶端的item
            if (firstVisibleItem == 0) {
                view_flotage.setVisibility(View.GONE);
            }
            int nStartPos = view.pointToPosition(0, 0);
            if (nStartPos != AbsListView.INVALID_POSITION) {
                long pos = mCityListView.getExpandableListPosition(nStartPos);
                int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                int childPos = ExpandableListView.getPackedPositionChild(pos);
                // A top row with no child position is a group header, so its height becomes
                // indicatorGroupHeight.
                if (childPos == AbsListView.INVALID_POSITION) {
                    View viewStart = mCityListView.getChildAt(nStartPos
                            - mCityListView.getFirstVisiblePosition());
                    indicatorGroupHeight = viewStart.getHeight();
                }
                // Until a header has been measured, there is no height to place the floating
                // header with, so the scroll is ignored.
                if (indicatorGroupHeight == 0) {
                    return;
                }

                // The top row's group becomes current and its name fills the floating header,
                // which shows only while that group is expanded.
                if (count_expand > 0) {
                    the_group_expand_position = groupPos;
                    mTopItem.setText(mCities.get(the_group_expand_position).getName());
                    if (the_group_expand_position == groupPos
                            && mCityListView.isGroupExpanded(groupPos)) {
                        view_flotage.setVisibility(View.VISIBLE);
                    } else {
                        view_flotage.setVisibility(View.GONE);
                    }
                }
                if (count_expand == 0) {
                    view_flotage.setVisibility(View.GONE);
                }
            }

            if (the_group_expand_position == -1) {
                return;
            }
            int showHeight = getHeight();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view_flotage.getLayoutParams();
            // Pushes the floating header up by the part covered by the next group's header: header
            // 40 and showHeight 25 give a margin of -15, and showHeight 40 gives 0.
            marginLayoutParams.topMargin = -(indicatorGroupHeight - showHeight);
            view_flotage.setLayoutParams(marginLayoutParams);

        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        selectCountry = mCities.get(groupPosition).getmChild().get(childPosition);
        for (int i = 0; i < mCities.size(); i++) {
            for (int j = 0; j < mCities.get(i).getmChild().size(); j++) {
                    mCities.get(i).getmChild().get(j).ischeck = false;
            }
        }
        selectCountry.ischeck = true;
        mAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        ids.remove(groupPosition);
        count_expand = ids.size();
    }

    /**
     * Saves the tapped country's name and code before Constants.updateCountry runs, and sets
     * RESULT_OK only then; without a tap the screen just closes with no result set.
     */
    public void title_right(View v) {
        if (selectCountry != null) {
            CountrySelectHelper.saveCountrySelectedName(selectCountry.country_name_en);
            CountrySelectHelper.saveCountrySelectedCode(selectCountry.ab);
            // 更新国家信息
            Constants.updateCountry();
            this.setResult(RESULT_OK);
        }
        finish();
    }

    public void back(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTrans.rightOutAnimation(this);
    }
}
