/*
 * Lists the robot's current warnings, which are handed over by the hosting warning activity, and
 * opens the matching consumable page when a warning is tapped. Every tap is reported to analytics
 * with the warning's value. Only side-brush, main-brush and dust-case exhaustion lead anywhere:
 * they open the consumable timer screen on page 0, 1 or 2 respectively. Rows show a consumable
 * title for those three warnings and a generic warning title for the others, with body text built
 * from the error.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

public class Deebot930WarnListFragment extends Deebot930BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Taken directly from the hosting activity, with no copy made; the adapter and click handler
     * index into it by list position.
     */
    private ArrayList<DeviceErr> deviceErrList;
    private DeebotWarnActivity mActivity;
    private ListView warnListview;
    private ECOActionBar mActionBar;
    /**
     * Copied from the activity but not read anywhere else in this fragment.
     */
    private String deviceClass = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires this fragment to be hosted by DeebotWarnActivity.
        mActivity = (DeebotWarnActivity) getActivity();
        mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mActionBar.setTitle(mActivity.getString(R.string.deebot_alert));
        mActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mActionBar.setLeftImage(R.drawable.back_dark2, this);
        warnListview = (ListView) findViewById(R.id.warn_listview);
        // The list must be set before the adapter is attached, because getCount reads its size.
        deviceErrList = mActivity.getDeviceErrList();
        deviceClass = mActivity.getDeviceClass();
        warnListview.setAdapter(new WarnListAdpter());
        warnListview.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.deebot920_warnlist_layout;
    }

    @Override
    public void onReceiveData(ResponseXmlData responseData) {
        super.onReceiveData(responseData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.example.ecosphere.R.id.back) {
            mActivity.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceErr data = deviceErrList.get(position);
        BigdataManager.getInstance().sendOperate("ROBOT_ERROR_DETAIL", data.getValue());
        // The page extra selects the consumable tab: 2 for the dust case, 1 for the main brush and
        // 0 for the side brush, as the three branches show.
        if (data == DeviceErr.DUST_CASE_EXHAUSTED) { // 尘盒寿命耗尽（尘盒）
            Intent intent = new Intent();
            intent.putExtra("data", mActivity.device);
            intent.putExtra("page", 2);
            intent.setClass(mActivity, ConsumableTimeActivity.class);
            startActivity(intent); // 尘盒滤网
        }else if(data == DeviceErr.MAIN_BRUSH_EXHAUSTED){ // 主刷寿命耗尽（主滚刷）
            Intent intent = new Intent();
            intent.putExtra("data", mActivity.device);
            intent.putExtra("page", 1);
            intent.setClass(mActivity, ConsumableTimeActivity.class);
            startActivity(intent); // 主滚刷
        }else if(data == DeviceErr.SIDE_BRUSH_EXHAUSTED){ //边刷寿命耗尽(边刷)
            Intent intent = new Intent();
            intent.putExtra("data", mActivity.device);
            intent.putExtra("page", 0);
            intent.setClass(mActivity, ConsumableTimeActivity.class);
            startActivity(intent); // 边刷
        }
    }

    /**
     * getItem and getItemId return placeholders, so clicks are resolved by position against
     * deviceErrList, never through the adapter.
     */
    private class WarnListAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            return deviceErrList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every call and convertView is ignored, so each row is
            // built from scratch.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.deebot920_warnitem_layout, null);
            TextView titleText = (TextView) view.findViewById(R.id.more_text_title);
            TextView contentText = (TextView) view.findViewById(R.id.more_text_content);
            DeviceErr data = deviceErrList.get(position);
            // These three are the same consumable-exhaustion errors that onItemClick makes
            // navigable.
            if (data == DeviceErr.SIDE_BRUSH_EXHAUSTED
                    || data == DeviceErr.MAIN_BRUSH_EXHAUSTED
                    || data == DeviceErr.DUST_CASE_EXHAUSTED) {
                titleText.setText(getString(R.string.consumable_warning));
            } else {
                titleText.setText(getString(R.string.random_deebot_warn_title));
            }
            contentText.setText(PublicMethodUtil.getErrorBobyString(mActivity, data));
            return view;
        }
    }
}
