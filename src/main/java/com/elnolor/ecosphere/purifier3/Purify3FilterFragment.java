/*
 * Shows how much filter life the purifier has left, as an arc gauge with a day count and a
 * percentage, and lets the user reset the filter. When the activity is created it takes the data
 * manager from the host activity and reads the cached days left. If nothing is cached it asks the
 * device, then draws the gauge and registers a receiver for the life-span broadcast. Each
 * broadcast re-reads the cache and redraws the gauge through updateProgress. The receiver is
 * unregistered in onDestroyView, so these two callbacks must stay paired.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.ArcProgress;
import com.elnolor.ecosphere.view.ECOActionBar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Purify3FilterFragment extends Fragment implements View.OnClickListener {


    private ECOActionBar mECOActionBar;

    private TextView filterText;

    private TextView filterLinkText;

    private Purify3DataManager mDataManager;

    private String filterLeftLife;

    private AirPurifierCommand air;

    private ArcProgress arcProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent the root's own layout_ attributes from XML are not applied.
        View v = inflater.inflate(R.layout.purify3_filter_layout, null);

        mECOActionBar = (ECOActionBar) v.findViewById(R.id.eco_action_bar);

        arcProgress = (ArcProgress) v.findViewById(R.id.arc_progress1);

        filterText = (TextView) v.findViewById(R.id.filter_text);

        filterLinkText = (TextView) v.findViewById(R.id.filter_link);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        air = new AirPurifierCommand();

        mECOActionBar.setTitle(getActivity().getString(R.string.filter_title));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.addRightText(R.string.filter_reset, R.id.reset_button, this);

        // Precondition: the host activity must implement Purify3Callback, because mDataManager is
        // used on the next line without a null check.
        if (getActivity() instanceof Purify3Callback) {
            mDataManager = ((Purify3Callback) getActivity()).getDataManager();
        }

        filterLeftLife = mDataManager.getLeftFilterLife();

        // Only sends a query when the cache is empty; the gauge below is still drawn at once and
        // is corrected later by the broadcast.
        if (StringUtil.isEmpty(filterLeftLife)) {
            mDataManager.sendCommand(air.filterlifespan());
        }

        int left = 0;

        // A null, empty or non-numeric value makes parseInt throw, which leaves left at 0, so the
        // first draw shows 0 days.
        try {
            left = Integer.parseInt(filterLeftLife);
        } catch (Exception e) {
        }

        arcProgress.setCenterText("" + left);

        arcProgress.setSuffixText(getResources().getString(R.string.purify3_day));

        // Integer percentage of MAX_DAYS, truncated and then clamped to 100: 200 days gives 20000
        // / 365 = 54, and 400 days gives 109, which shows as 100. A negative day count stays
        // negative.
        int percent = left * 100 / Purify3HelperUtil.MAX_DAYS;

        updateProgress(percent <= 100 ? percent : 100);

        IntentFilter filter = new IntentFilter();

        filter.addAction("BROADCAST_RECEIVE_AIR_FILTER_LIFE_SPAN");

        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Redraws the gauge whenever the device reports the filter life span, and also closes any
     * progress dialog left open by the reset confirmation.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_FILTER_LIFE_SPAN")) {

                // Skips the update once the fragment is detached, since getResources and the
                // dialog both need a live activity.
                if (getActivity() != null) {
                    AnimationDialog.getInstance().cancle(getActivity());
                    filterLeftLife = mDataManager.getLeftFilterLife();
                    // Unlike the first draw, an unparsable value here falls back to MAX_DAYS, so
                    // it shows 365 days and 100%.
                    int left = Purify3HelperUtil.MAX_DAYS;

                    try {
                        left = Integer.parseInt(filterLeftLife);
                    } catch (Exception e) {
                    }

                    int percent = left * 100 / Purify3HelperUtil.MAX_DAYS;

                    percent = percent <= 100 ? percent : 100;

                    arcProgress.setCenterText("" + left);

                    arcProgress.setSuffixText(getResources().getString(R.string.purify3_day));

                    updateProgress(percent);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    /**
     * Below 11% the ring and text turn red, otherwise blue. With integer division, 40 days gives
     * 4000 / 365 = 10 (red) and 41 days gives 11 (blue).
     */
    private void updateProgress(int percent) {

        arcProgress.setProgress(percent);

        if (percent <= 10) {
            arcProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.red_f30146));
            arcProgress.setTextColor(getResources().getColor(R.color.red_f30146));
        } else {
            arcProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.blue_005eb8));
            arcProgress.setTextColor(getResources().getColor(R.color.blue_005eb8));
        }

        filterText.setText(getString(R.string.filter_left, percent + "%"));
    }

    /**
     * Builds an XML command of the form ctl td="SetAirFilterLifespan" holding one
     * AirFilterLifespan element whose val is the day count. It returns null if the parser cannot
     * be configured.
     */
    private Document setPurifyFilterDay(int day) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();


            Element crontabElement = document.createElement("ctl");
            //添加元素属性
            crontabElement.setAttribute("td", "SetAirFilterLifespan");

            Element filterLifespan = document.createElement("AirFilterLifespan");
            filterLifespan.setAttribute("val", day + "");
            crontabElement.appendChild(filterLifespan);

            document.appendChild(crontabElement);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Back pops the fragment manager's back stack.
        if (id == com.example.ecosphere.R.id.back) {

            getActivity().getSupportFragmentManager().popBackStack();

        } else if (id == R.id.reset_button) {

            // The reset command is sent only after the user confirms. showDialogTip dismisses its
            // dialog before calling this listener, and the progress shown here is closed by the
            // life-span receiver.
            Purify3HelperUtil.showDialogTip(getActivity(), getString(R.string.dialog_filter_msg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnimationDialog.getInstance().showProgress(getActivity());

                    mDataManager.sendCommand(air.resetPurifyFilter());
                }
            });
        }

    }
}
