/*
 * Lets the user toggle which weekdays an appointment repeats on and returns the choice to the
 * fragment that opened it. The boolean array received under "choose_weeklist" is indexed like
 * weekStrings, and an absent or empty array becomes seven false entries. Each list row shows one
 * day, with a check mark when its flag is set. Tapping a row flips that flag in place and redraws
 * the list. The back button sends the array back under the same key to the target fragment's
 * onActivityResult, then pops this fragment.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;

public class ChooseDayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = getClass().getName();
    private ListView listView;
    PurifyChooseDaysAdapter purifyChooseDaysAdapter;
    private CleanAppointmentActivity mActivity;
    private ECOActionBar mECOActionBar;
    private String[] weekStrings;
    private boolean[] chooseList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.purify3_more_fragment, null);
        mECOActionBar = (ECOActionBar) view.findViewById(R.id.eco_action_bar);
        listView = (ListView) view.findViewById(R.id.pur_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        mECOActionBar.setTitle(getTitle());
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setTitleStyleBold(true);
        mActivity = (CleanAppointmentActivity) getActivity();
        // This order fixes the meaning of each chooseList index: 0 is Sunday and 6 is Saturday.
        weekStrings = new String[] { getString(R.string.random_deebot_every_sunday), getString(R.string.random_deebot_every_monday), getString(R.string.random_deebot_every_tuesday),
                getString(R.string.random_deebot_every_wednesday), getString(R.string.random_deebot_every_thursday), getString(R.string.random_deebot_every_friday),
                getString(R.string.random_deebot_every_saturday) };
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            chooseList = mBundle.getBooleanArray("choose_weeklist");
        }
        if (chooseList == null)
            chooseList = new boolean[weekStrings.length];

        // An empty array is replaced by a new array of length 7; the loop only repeats Java's
        // default of false.
        if (chooseList.length == 0) {
            chooseList = new boolean[weekStrings.length];
            for (int i = 0; i < weekStrings.length; i++) {
                chooseList[i] = false;
            }
        }
        purifyChooseDaysAdapter = new PurifyChooseDaysAdapter();
        listView.setAdapter(purifyChooseDaysAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected String getTitle() {
        return getActivity().getString(R.string.appointment_frequency);
    }

    public void onClick(View view) {
        if (view.getId() == com.example.ecosphere.R.id.back) {
            Intent mIntent = new Intent();
            // The same array that the row taps toggled is returned, so it carries every change
            // made on this screen.
            mIntent.putExtra("choose_weeklist", chooseList);
            // request code 0: week days result
            getTargetFragment().onActivityResult(AddAppointmentFrament.RESULTCODE_CHOOSE_WEEKS, 0, mIntent);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Reads the fragment's chooseList and weekStrings directly, so calling notifyDataSetChanged
     * after a toggle is enough to refresh the check marks.
     */
    public class PurifyChooseDaysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from chooseList while the labels come from weekStrings, so a
            // passed-in array must have seven entries to keep positions in range.
            return chooseList.length;
        }

        @Override
        public Object getItem(int position) {
            return chooseList[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View contactView = LayoutInflater.from(getActivity()).inflate(R.layout.purify3_item_layout, null);
            TextView itemtext = (TextView) contactView.findViewById(R.id.more_text);
            ImageView chooseImage = (ImageView) contactView.findViewById(R.id.chooseImage);
            itemtext.setText(weekStrings[position]);
            chooseImage.setVisibility(chooseList[position] ? View.VISIBLE : View.GONE);
            return contactView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The position maps straight to the day index; for example, tapping the second row flips
        // Monday.
        chooseList[position] = !chooseList[position];
        purifyChooseDaysAdapter.notifyDataSetChanged();
    }
}
