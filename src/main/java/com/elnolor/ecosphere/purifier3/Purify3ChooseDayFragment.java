/*
 * Shows one list row per week-day name with a check mark for each selected flag, toggles a flag on
 * tap, and refuses a tap that would leave no day selected. The flags come from the chooselist
 * argument or start all false. On back, the flags go straight to the target fragment's
 * onActivityResult and the fragment then pops itself, so the caller must set a target before
 * adding it.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;

public class Purify3ChooseDayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = getClass().getName();
	/**
	 * Full day names looked up by row position; unlike the booking screen, no short Japanese form
	 * is used.
	 */
	private String[] weekStrings;
	PurifyChooseDaysAdapter purifyChooseDaysAdapter;
	private ListView listView;
	private boolean[] chooseList;
    private ECOActionBar mECOActionBar;
    private Purify3MoreActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.purify3_more_fragment, null);
        mECOActionBar = (ECOActionBar) view.findViewById(R.id.eco_action_bar);
		listView = (ListView) view.findViewById(R.id.pur_listview);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mECOActionBar.setTitle(getActivity().getString(R.string.purify_repeat));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mActivity = (Purify3MoreActivity) getActivity();
		weekStrings = getActivity().getResources().getStringArray(R.array.weeks);

		Bundle bundle = getArguments();
		if(bundle != null){
			chooseList = bundle.getBooleanArray("chooselist");
		}
		// A missing array, like an empty one below, becomes one false flag per name, so every day
		// still gets a row; this all-false start is allowed even though taps cannot return to it.
		if(chooseList == null) {
			chooseList = new boolean[weekStrings.length];
		}
		if(chooseList.length > 0){
			for (int i = 0; i < chooseList.length; i++){
				chooseList[i] = chooseList[i];
			}
		}else{
			chooseList = new boolean[weekStrings.length];
			for (int i = 0; i < weekStrings.length; i++){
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

    @Override
    public void onClick(View view) {
        // Request and result codes are both 0 and the intent always carries the flags; the caller
        // must have set a target fragment for this call to work.
        if (view.getId() == com.example.ecosphere.R.id.back) {
            Intent intent = new Intent();
            intent.putExtra("chooselist", chooseList);
            getTargetFragment().onActivityResult(0, 0, intent);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public class PurifyChooseDaysAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows follow the flag count, so weekStrings needs at least as many entries.
			return chooseList.length;
		}

		@Override
		public Object getItem(int position) {
			return chooseList[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick works by position instead.
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused, so the check mark
			// always reflects the current flag.
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.purify3_item_layout, null);
			TextView daysTextView = (TextView) itemView.findViewById(R.id.more_text);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.chooseImage);

			String name = weekStrings[position];
			daysTextView.setText(name);
			imageView.setVisibility(chooseList[position]?View.VISIBLE:View.GONE);
			return itemView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		chooseList[position] = !chooseList[position];
		// The loop stops at the first selected flag, and i reaches the length only when none is
		// left, e.g. when Monday alone is selected and Monday is tapped.
		int i = 0;
		for (i = 0; i < chooseList.length; i++) {
			if (chooseList[i]) {
				break;
			}
		}
		if (i == chooseList.length) {
			// at least one day must stay selected, so undo the toggle
			chooseList[position] = !chooseList[position];
			Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.tip_choose_day_less_than_one), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// Redrawing only when the toggle stands keeps the list matching the flags.
			purifyChooseDaysAdapter.notifyDataSetChanged();
		}
	}
}
