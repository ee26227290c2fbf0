/*
 * Shows the device's work log as a list that grows one entry per broadcast. When the activity is
 * created it takes the data manager from the host, registers the log receiver, attaches the
 * adapter to logList, shows a progress dialog and sends the get-log command. Each
 * "BROADCAST_RECEIVE_GETLOG" broadcast closes the progress dialog, swaps the empty-state view for
 * the list and appends the string from the "logstring" extra. The receiver is registered in
 * onActivityCreated and unregistered in onDestroyView.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;

import java.util.ArrayList;

public class Purify3LogListFragment extends Fragment implements View.OnClickListener {

    private ECOActionBar mECOActionBar;

    private AirPurifierCommand air;

    private Purify3LogListAdapter purify3LogListAdapter;

    private ListView loglistView;

    private Purify3DataManager mDataManager;

    private FragmentActivity mActivity;

    private LinearLayout lldata;

    /**
     * Backing data for the adapter. It is only ever appended to here, and because it lives on the
     * fragment instance, entries remain if the view is rebuilt. Duplicates become separate rows.
     */
    private ArrayList<String> logList = new ArrayList<String>();

    private View noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.purify3_log_fragment, null);

        mECOActionBar = (ECOActionBar) v.findViewById(R.id.eco_action_bar);

        loglistView = (ListView) v.findViewById(R.id.pur_listview);

        noDataView = v.findViewById(R.id.nodata);

        lldata = (LinearLayout) v.findViewById(R.id.ll_data);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

        air = new AirPurifierCommand();

        mECOActionBar.setTitle(mActivity.getString(R.string.working_log));
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);

        // Precondition: the host must implement Purify3Callback, because mDataManager is used
        // below without a null check.
        if (getActivity() instanceof Purify3Callback) {
            mDataManager = ((Purify3Callback) mActivity).getDataManager();
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction("BROADCAST_RECEIVE_GETLOG");

        // Registered before the command is sent, so replies that arrive afterwards reach the
        // receiver.
        getActivity().registerReceiver(mReceiver, filter);

        purify3LogListAdapter = new Purify3LogListAdapter();

        loglistView.setAdapter(purify3LogListAdapter);

        AnimationDialog.getInstance().showProgress(mActivity);

        mDataManager.sendCommand(air.getLog());

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_RECEIVE_GETLOG")) {

                // Runs on every log broadcast, not just the first, so after the first one it
                // closes a dialog that is no longer showing.
                AnimationDialog.getInstance().cancle(mActivity);

                lldata.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);

                // A broadcast without this extra adds a null entry to the list.
                String log = intent.getStringExtra("logstring");

                logList.add(log);

                purify3LogListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == com.example.ecosphere.R.id.back) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onDestroyView() {
        // mActivity is set only in onActivityCreated, so the unregister is skipped when that never
        // ran.
        if (mActivity != null && mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }

    public class Purify3LogListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return logList.size();
        }

        @Override
        public Object getItem(int position) {
            return logList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Inflates a fresh row on every call and ignores convertView, so rows are never
            // recycled and a new Holder is built each time.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.purify3_log_item_layout, null);
            holder = new Holder(convertView);
            holder.set(position);
            return convertView;
        }

        class Holder {

            TextView logText;

            public Holder(View v) {
                logText = (TextView) v.findViewById(R.id.log_text);
            }

            /**
             * Reads the entry at this position in logList at bind time.
             */
            public void set(int position) {

                String log = logList.get(position);

                logText.setText(log);
            }
        }

    }
}
