/*
 * Static helpers shared by the purifier screens. It turns a seven-character '0'/'1' weekday mask
 * into display text or a boolean array, maps log event codes 1 to 12 to labels, and shows a yes/no
 * confirmation dialog whose yes button runs a caller-supplied listener. It also holds shared
 * constants: intent-extra and tag keys, and MAX_DAYS, the denominator the filter screen uses for
 * its percentage.
 */
package com.elnolor.ecosphere.purifier3;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;

public class Purify3HelperUtil {
    
    public static final String INTENT_EXTRA_WEEKDAY = "weekday";
    public static final String INTENT_EXTRA_SCHEDULINFO = "scheduleinfo";
    public static final String INTENT_EXTRA_CHOOSE = "chooselist";
    public static final int ADD_POINT_RESULT_CODE = 1000;

    /**
     * Builds the label by concatenating the day name for each '1' position in the mask, indexed
     * into the day array. For example, "0010000" gives a leading space plus element 2 of the
     * array.
     */
    public static String repeatTime(Context context, String a) {
        String[] dayOfweek;

        // Japanese uses the short day-name array; every other language uses the full one.
        if(LanguageSelectHelper.getLangueType().equals("jp")){
            dayOfweek = context.getResources().getStringArray(R.array.weeks_short);
        }else{
            dayOfweek = context.getResources().getStringArray(R.array.weeks);
        }

        String actionString = "";
        // Under "jp" the three shortcut labels below are skipped, so the per-day list is always
        // built.
        boolean beginWithSunday = LanguageSelectHelper.getLangueType().equals("jp");
        if (a == null)
            return "";

        try {
            String weekStr="";
            if(!beginWithSunday) {
                // These are matched only as whole strings: all seven set, only the first and last
                // clear, and only the first and last set. Any other mask falls through to the
                // per-day list.
                if (a.equals("1111111")) {
                    weekStr = context.getString(R.string.everyday);
                } else if (a.equals("0111110")) {
                    weekStr = context.getString(R.string.workday);
                } else if (a.equals("1000001")) {
                    weekStr = context.getString(R.string.weekday);
                }
            }

            // If the mask has no '1', the result is an empty string. A mask longer than the day
            // array throws inside the loop, is caught, and the method returns "".
            if(TextUtils.isEmpty(weekStr)) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < a.length(); i++) {
                    if (a.charAt(i) == '1') {
                        stringBuffer.append(" " + dayOfweek[i]);
                    }
                }
                weekStr = stringBuffer.toString();
            }

            actionString = weekStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionString;
    }

    /**
     * The filter life, in days, that counts as 100% on the filter gauge.
     */
    public static final int MAX_DAYS = 365;

    /**
     * Pairs a fixed Chinese label with each log code from 1 to 12. The two getName overloads work
     * apart: one searches these constants, the other reads localized resources.
     */
    public static enum LogString {
        LOG_1("主机悬空", 1),
        LOG_2("驱动轮异常", 2),
        LOG_3("主机被困", 3),
        LOG_4("环境复杂", 4),
        LOG_5("LDS工作异常", 5),
        LOG_6("下视传感器异常", 6),
        LOG_7("开始清扫", 7),
        LOG_8("停止清扫", 8),
        LOG_9("开始加湿", 9),
        LOG_10("停止加湿", 10),
        LOG_11("开始净化", 11),
        LOG_12("停止净化", 12);

        private String name;
        private int index;

        LogString(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Linear search over the constants. Returns the first match, or null for an unknown code.
         */
        public static String getName(int index) {
            for (LogString c : LogString.values()) {
                if (c.getIndex() == index) {
                    return c.name;
                }
            }
            return null;
        }

        /**
         * Returns "" for a null context or for any code outside 1 to 12.
         */
        public static String getName(Context context, int index) {

            String log = "";

            if (context == null) {
                return "";
            }

            switch (index) {
                case 1:
                    log = context.getString(R.string.xuan_kong);
                    break;
                case 2:
                    log = context.getString(R.string.wheelabnormal);
                    break;
                case 3:
                    log = context.getString(R.string.warning_host_traped);
                    break;
                case 4:
                    log = context.getString(R.string.warning_complex_environment);
                    break;
                case 5:
                    log = context.getString(R.string.warning_LDS_working_suspended);
                    break;
                case 6:
                    log = context.getString(R.string.warning_down_sensors_exception);
                    break;
                case 7:
                    log = context.getString(R.string.warning_cleaning_start);
                    break;
                case 8:
                    log = context.getString(R.string.warning_cleaning_stopped);
                    break;
                case 9:
                    log = context.getString(R.string.warning_humidify_start);
                    break;
                case 10:
                    log = context.getString(R.string.warning_humidify_stop);
                    break;
                case 11:
                    log = context.getString(R.string.warning_purify_start);
                    break;
                case 12:
                    log = context.getString(R.string.warning_purify_stop);
                    break;
            }
            return log;

        }

        public int getIndex() {
            return index;
        }

        /**
         * Changes the index on a shared enum constant for the whole process, which alters what
         * getName(int) matches from then on.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }

    ;

    /**
     * The output array is as long as the input, and only '1' counts as true. For example,
     * "1000001" gives true, false ×5, true. A null input throws.
     */
    public static boolean[] getWeekDays(String weekbyday) {
        boolean[] dateinfo = new boolean[weekbyday.length()];

        for (int i = 0; i < weekbyday.length(); i++) {
            dateinfo[i] = ('1' == weekbyday.charAt(i));
        }

        return dateinfo;
    }

    public static final String TAG_HOUR = "hour";
    public static final String TAG_MINITUE = "min";


    /**
     * The dialog can be closed with the back key but not by touching outside it. No reference to
     * it is returned, so only its own buttons or the back key close it.
     */
    public static void showDialogTip(Context context, final String tip,
                                     final View.OnClickListener mListener) {
        final Dialog dialog = new Dialog(context, R.style.UnibotDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(context);

        View layout = inflater.inflate(R.layout.dialog_tips, null);

        ((TextView) layout.findViewById(R.id.content)).setText(tip);

        dialog.setContentView(layout);

        TextView sure = (TextView) layout.findViewById(R.id.sure);

        TextView cancel = (TextView) layout.findViewById(R.id.cancel);

        sure.setText(context.getString(R.string.dialog_yes));

        cancel.setVisibility(View.VISIBLE);

        cancel.setText(context.getString(R.string.dialog_no));

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Dismisses before calling the listener, so the listener receives the yes button view and
        // may open another dialog, as the filter reset does.
        layout.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
