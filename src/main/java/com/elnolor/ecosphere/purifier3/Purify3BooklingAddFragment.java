/*
 * Lets the user create or edit a timed schedule for the device. A time wheel picks the hour and
 * minute, a repeat row opens Purify3ChooseDayFragment, and confirm sends a set or modify command
 * through the activity's Purify3DataManager. Arguments holding a CleanScheduleInfo switch the
 * screen into edit mode, which preloads that schedule and shows a delete button. The chosen days
 * live in chooselist, and updateUI encodes them into repeatDays as one '1' or '0' per entry.
 * Replies arrive as broadcasts registered in onActivityCreated and unregistered in onDestroyView;
 * an add reply closes the screen only after confirm has set isConfirm.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import java.util.Calendar;
import java.util.TimeZone;

public class Purify3BooklingAddFragment extends Fragment implements View.OnClickListener {
    private ECOActionBar mECOActionBar;
    private View repeatView;
    private TextView repeatTimeText;
    /**
     * After updateUI, each char is '1' or '0' for the matching chooselist index; in edit mode it
     * starts as the schedule's own week-day string.
     */
    private String repeatDays = "";
    private Button deleteBtn;
    private TimeWheelView timeWheelView;
    /**
     * A value of -1 means no time yet, and onActivityCreated then takes the current hour or minute
     * from Calendar; minute below works the same way.
     */
    private int hour = -1;
    /**
     * One flag per day, with index 0 being Sunday as counted by StringData; it is handed to the
     * day chooser and returned from it.
     */
    private boolean[] chooselist = {false,false,false,false, false,false,false};
    private int minute = -1;
    private boolean isEdit = false;
    /**
     * This is static, so the names loaded by the latest onActivityCreated are shared by every
     * instance; the short array is used for Japanese.
     */
    private static String[] daysofWeeksNames;
    private Purify3DataManager mDataManager;
    private Purify3MoreActivity mActivity;
    private AirPurifierCommand air;
    private CleanScheduleInfo scheduleInfo;
    /**
     * Set after a set or modify command is sent and cleared by a failure broadcast; it gates the
     * pop on an add reply.
     */
    private boolean isConfirm;
    private boolean isLanaguageJP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purifier3_add_newbook_layout, null);
        mECOActionBar = (ECOActionBar) view.findViewById(R.id.eco_action_bar);
        repeatView = view.findViewById(R.id.repeat_erea);
        repeatTimeText = (TextView)view.findViewById(R.id.repeat_time);
        deleteBtn = (Button) view.findViewById(R.id.delete_booking);
        timeWheelView = (TimeWheelView) view.findViewById(R.id.wheel_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (Purify3MoreActivity) getActivity();
        air = new AirPurifierCommand();
        mDataManager = mActivity.getDataManager();
        // Saved state is read first and the arguments second, so in edit mode the schedule's
        // stored time replaces the time saved from the wheel.
        if(savedInstanceState != null){
            hour = savedInstanceState.getInt("hour");
            minute = savedInstanceState.getInt("min");
        }
        Bundle bundle = getArguments();
        if(bundle != null){
            scheduleInfo = (CleanScheduleInfo) bundle.get("scheduleinfo");
            hour = scheduleInfo.getHour();
            minute = scheduleInfo.getMinute();
            repeatDays = scheduleInfo.getWeekDay();
            chooselist = Purify3HelperUtil.getWeekDays(repeatDays);
            isEdit = true;
        }
        daysofWeeksNames = LanguageSelectHelper.getLangueType().equals("jp")? getResources().getStringArray(R.array.weeks_short): getResources().getStringArray(R.array.weeks);
        // Only the Japanese setting keeps the joined day names instead of the everyday,
        // working-day and weekday labels in updateUI.
        isLanaguageJP = LanguageSelectHelper.getLangueType().equals("jp")? true: false;
        if(isEdit){
            mECOActionBar.setTitle(getString(R.string.edit_booking_title));
        }else{
            mECOActionBar.setTitle(getString(R.string.new_booking_title));
        }
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setLeftImage(R.drawable.time_quxiao, this);
        mECOActionBar.addRightButton(R.drawable.marvel_ok,R.id.confirm,this);
        if(hour != -1){
            timeWheelView.setDefaultHour(hour);
        }else{
            Calendar mCal = Calendar.getInstance();
            timeWheelView.setDefaultHour(mCal.get(Calendar.HOUR_OF_DAY));
        }
        if(minute != -1){
            timeWheelView.setDefaultMin(minute);
        }else{
            Calendar mCal = Calendar.getInstance();
            timeWheelView.setDefaultMin(mCal.get(Calendar.MINUTE));
        }
        deleteBtn.setVisibility(isEdit? View.VISIBLE: View.GONE);
        deleteBtn.setOnClickListener(this);
        repeatView.setOnClickListener(this);
        // A preset day string is rendered by Purify3HelperUtil; a new booking instead preselects
        // today and lets updateUI build both the label and repeatDays.
        if(!StringUtil.isEmpty(repeatDays)){
            repeatTimeText.setText(Purify3HelperUtil.repeatTime(mActivity, repeatDays));
        }else{
            chooselist[StringData()] = true;
            updateUI(chooselist);
        }

        // Paired with unregisterReceiver in onDestroyView; moving one without the other registers
        // the receiver twice or unregisters one that is not registered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Purify3BroadcastConstant.BROADCAST_RECEIVE_ADD_SCHEDULE);
        intentFilter.addAction(Purify3BroadcastConstant.BROADCAST_RECEIVE_ADD_SCHEDULE_FAILED);
        intentFilter.addAction(Purify3BroadcastConstant.BROADCAST_RECEIVE_DEL_SCHEDULE_SUCESS);
        getActivity().registerReceiver(mReceiver,intentFilter);
    }

    /**
     * Each action is checked on its own, and popping requires isVisible, so a hidden instance
     * leaves the back stack alone.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Purify3BroadcastConstant.BROADCAST_RECEIVE_ADD_SCHEDULE)) {
               if(isVisible() && isConfirm) {
                   mActivity.getSupportFragmentManager().popBackStack();
               }
            }
            if (intent.getAction().equals(Purify3BroadcastConstant.BROADCAST_RECEIVE_ADD_SCHEDULE_FAILED)){
                String msg = intent.getStringExtra("errormsg");
                AnimationDialog.getInstance().errTip(msg, mActivity);
                // Clearing the flag means a later add broadcast does not close the screen until
                // confirm is pressed again.
                isConfirm = false;
            }
            if (intent.getAction().equals(Purify3BroadcastConstant.BROADCAST_RECEIVE_DEL_SCHEDULE_SUCESS)) {
                // The delete reply pops on visibility alone, because the delete path never sets
                // isConfirm.
                if(isVisible()) {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            }
        }

    };

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Rebuilds repeatDays and the repeat label from the flags. Example:
     * {false,true,true,true,true,true,false} gives "0111110"; index 0 clears isEverDay, index 1
     * clears isWeekDay, and isWorkingDay stays true, so non-Japanese users see the
     * every-working-day string. daysofWeeksNames needs at least as many entries as chooseList.
     */
    private void updateUI(boolean[] chooseList){
        if (chooseList.length > 0) {
            repeatDays = "";
            StringBuilder sb = new StringBuilder();
            boolean isWorkingDay = true;
            boolean isWeekDay = true;
            boolean isEverDay = true;
            for(int i=0;i < chooseList.length;i++){
                if(chooseList[i]){
                    sb.append(daysofWeeksNames[i]).append(",");
                    repeatDays += "1";
                    if(i == 0 || i == 6){
                        isWorkingDay = false;
                    }else{
                        isWeekDay = false;
                    }
                }else{
                    repeatDays += "0";
                    if(i > 0 && i < 6){
                        isEverDay = false;
                        isWorkingDay = false;
                    }else{
                        isEverDay = false;
                    }
                }
            }
            // The weekday label needs indices 0 and 6 and no other day. The everyday check runs
            // first, so selecting all seven days still reads as everyday.
            if(chooseList.length <= 6 || !chooseList[0] || !chooseList[6]){
                isWeekDay = false;
            }
            // With nothing selected, the placeholder comma is removed again, the text is empty,
            // and the label keeps its previous value.
            if (sb.length()==0)
                sb.append(",");
            sb.deleteCharAt(sb.lastIndexOf(","));
            String text = sb.toString();
            if(!isLanaguageJP){
                if(isEverDay){
                    text = mActivity.getString(R.string.everyday);
                }else if(isWorkingDay){
                    text = mActivity.getString(R.string.everyworkingday);
                }else if(isWeekDay){
                    text = mActivity.getString(R.string.weekday);
                }
            }
            if(repeatTimeText != null && !StringUtil.isEmpty(text)) {
                repeatTimeText.setText(text);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            // Purify3ChooseDayFragment calls this directly on back with the edited flags; any
            // non-null intent is taken as a result, whatever the codes.
            chooselist = data.getBooleanArrayExtra("chooselist");
            updateUI(chooselist);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The wheel hour is turned into 0–23 before saving: with timestamp 1, 5 becomes 17 and 12
        // becomes 0, the same values onClick sends.
        if(timeWheelView != null){
            int h = timeWheelView.getHour();
            if(timeWheelView.getTimeStamp() == 1){
                h = (h + 12) % 24;
            }
            outState.putInt("hour", h);
            outState.putInt("min", timeWheelView.getMin());
        }else{
            // Without a wheel, the last known values, possibly -1, are stored and read back later
            // as unset.
            outState.putInt("hour", hour);
            outState.putInt("min", minute);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.confirm) {
            // The event is sent before the empty-days check, so it is recorded even when the add
            // stops at the toast; the jid must contain '@', and only the part before it is sent.
            String cuid = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
            String jid = MyDeebotManager.getInstance().getJid();
            String bid = jid.substring(0, jid.indexOf("@"));
            BigdataManager.getInstance().send("APPOINTMENT_ADD", cuid, bid);
            if(StringUtil.isEmpty(repeatDays)){
                Toast.makeText(mActivity, getString(R.string.purify3_noweekday_tips), Toast.LENGTH_LONG).show();
                return;
            }
            AnimationDialog.getInstance().showProgress(mActivity);
            // This is the same 12-hour shift as in onSaveInstanceState: timestamp 1 with wheel
            // hour 12 gives 24, which wraps to 0.
            int hour = 0;
            if(timeWheelView.getTimeStamp() == 1){
                hour = timeWheelView.getHour()+12;
                if(hour == 24){
                    hour = 0;
                }
            }else{
                hour = timeWheelView.getHour();
            }
            int min = timeWheelView.getMin();
            if(isEdit){
                // Editing reuses the schedule's existing name for both name arguments, unlike the
                // fresh name built for an add.
                mDataManager.sendCommand(air.ModSchedTimeClean(hour, min, repeatDays, scheduleInfo.getSchduleName(), scheduleInfo.getSchduleName(), "1"));
            }else{
                // The parts are joined with no separator, hour and minute as two digits, e.g.
                // "0101000", 7, 5 gives "booking01010000705".
                String name = "booking"+repeatDays+ (hour < 10 ? "0" : "") + hour + (min < 10 ? "0" : "") + min;
                mDataManager.sendCommand(air.setTimeClean(hour, min, repeatDays, name));
            }
            // Set only after the command is sent, so the add broadcast closes this screen only
            // once confirm has run here.
            isConfirm = true;
        } else if (id == R.id.repeat_erea) {
            // The chooser gets the current flags and this fragment as its target, which is how its
            // back button hands the edited flags to onActivityResult.
            Purify3ChooseDayFragment purify3ChooseDayFragment = new Purify3ChooseDayFragment();
            Bundle bundle = new Bundle();
            bundle.putBooleanArray("chooselist", chooselist);
            purify3ChooseDayFragment.setArguments(bundle);
            purify3ChooseDayFragment.setTargetFragment(this, 0);
            FragmentTransferControl.addFragment(mActivity, "Purify3ChooseDayFragment", purify3ChooseDayFragment);
        } else if (id == R.id.delete_booking) {
            // Delete needs scheduleInfo, which exists only in edit mode, the only mode that shows
            // this button.
            String cuid = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
            String jid = MyDeebotManager.getInstance().getJid();
            String bid = jid.substring(0, jid.indexOf("@"));
            BigdataManager.getInstance().send("APPOINTMENT_DEL", cuid, bid);
            AnimationDialog.getInstance().showProgress(mActivity);
            mDataManager.sendCommand(air.deleteDataAndTime(scheduleInfo.getSchduleName()));
        }
    }

    /**
     * Returns today's day of week in GMT+8, made 0-based from Calendar's SUNDAY = 1 … SATURDAY =
     * 7. A Sunday gives 0 and a Saturday gives 6, matching indices 0 and 6 in updateUI.
     */
    public static int StringData() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int day = Integer.parseInt(String.valueOf(c.get(Calendar.DAY_OF_WEEK)));
        return day - 1;
    }
}
