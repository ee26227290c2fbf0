/*
 * Screen listing a robot's scheduled cleanings and letting the user add, edit and delete them. On
 * creation it sends a GetSched request; onReceiveMessage turns the 's' elements of a 'Sched2'
 * reply into Appointments through SchedAnalysis and shows them, swaps in the changed entry on
 * 'ModSchedResult', and maps 'error' replies to dialogs. Adding and editing are handed to
 * AppointmentAddActivity, whose edit result may name an entry to remove. Deleting turns an entry's
 * weekday list back into a seven-digit pattern and sends a delete document. A local broadcast
 * receiver forwards device info as commands while the activity lives.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppointmentActivity extends CommonActivity {

    /**
     * Counter giving each newly recorded CleanTimeClass its deleteWitch number; it starts at 0 and
     * only grows.
     */
    int DeleteCleanTimeClass = 0;
    private TextView usernone;
    /**
     * Request codes for AppointmentAddActivity; onActivityResult acts only on the edit code.
     */
    private static final int RESULT_CODE_ADD = 0;

    private static final int RESULT_CODE_EDIT = 1;

    private ListView listView_share;

    private CommonTitleView commonTitleView;

    private Context mContext;

    private AppointmentAdapter appointmentAdapter;

    private ArrayList<Appointment> appointmentdata;

    private final String LOG_TAG = "AppointmentActivity";

    /**
     * Reset on each SchedAnalysis call; true when the parsed time and weekday pattern were already
     * in cleanTimeList, so no new entry was added.
     */
    protected boolean isCleanScheduleExist = false;

    private Dialog editdialog;
    AlertDialog.Builder deleteDialog;

    /**
     * Holds a Statue value; when it is EDIT, back() returns to the default view instead of leaving
     * the screen.
     */
    private int currentStatue = 0;
    /**
     * When true, SchedAnalysis replaces the cleanTimeList entry at modifiedIndex instead of
     * appending; title_right clears it before opening the add screen.
     */
    private boolean isModify;
    /**
     * Device class of the group device, read at the end of onCreate; null when no group device was
     * found.
     */
    private String groupType;

    private UpdateReceiver receiver = new UpdateReceiver();

    /**
     * 定义的一个名为UpdateReceiver的内部广播接收器类
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Expects a 'deviceinfo' array of at least seven strings with integers at indexes 1
            // and 2; index 0 is not read, and a shorter array or non-numeric entry throws here.
            if (intent.getAction().equalsIgnoreCase("com.elnolor.anbot.clean_switch")) {

                Log.d("jordan", "com.elnolor.anbot.clean_switch");
                String[] str = intent.getStringArrayExtra("deviceinfo");
                int obtain0 = Integer.parseInt(str[1]);
                int obtain1 = Integer.parseInt(str[2]);
                String obtain2 = str[3];
                String obtain3 = str[4];
                String obtain4 = str[5];
                String remain = str[6];
                // Forwards when groupType is null, empty or anything other than "128", compared
                // without regard to case.
                if (TextUtils.isEmpty(groupType) || !"128".equalsIgnoreCase(groupType)) {
                    DeviceInfoDocument deviceInfo = new DeviceInfoDocument(obtain0, obtain1, obtain2, obtain3, obtain4, remain);
                    try {
                        sendCommand(deviceInfo.doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unibot_appointment_event);
        mContext = AppointmentActivity.this;
        // The progress stays up until a 'Sched2' reply arrives or the 10-second timeout set in
        // initComponent fires.
        showProgress();
        // Must run before the listeners below are attached, because toogleDefault inside it is
        // what looks up listView_share.
        initComponent();
        listView_share.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                showEditDialog(position);

                return true;
            }
        });
        // Requests the schedule list; the list is built only when a 'Sched2' message reaches
        // onReceiveMessage, and the timeout reports failure if none comes.
        sendCommands("<ctl td='GetSched' id='%s' class='127'/>", UnibotApi.getRequestId());
        listView_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //update
                modifiedIndex = position;
                // The position is kept in modifiedIndex so SchedAnalysis can replace that
                // cleanTimeList slot when isModify is set.
                Intent intent = new Intent(mContext, AppointmentAddActivity.class);
                intent.putExtra("appointment", appointmentdata.get(position));
                intent.putExtra("ScheName", appointmentdata.get(position).ScheName);
                // The whole current list is passed along; ArrayList of Serializable Appointments
                // travels as a Serializable extra.
                intent.putExtra("time", appointmentdata);
                intent.putExtra("data", device);
                startActivityForResult(intent, RESULT_CODE_EDIT);
            }
        });

        // One builder is kept and reused; showEditDialog sets its buttons again each time before
        // showing it.
        deleteDialog = new AlertDialog.Builder(this);

        deleteDialog.setTitle(getString(R.string.tips));// 提示
        deleteDialog.setMessage(R.string.delete_appointment_hint);

        // 监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnolor.anbot.clean_switch");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // groupType is read only when device, jid, the private data and the group device are all
        // present; otherwise it stays null and the receiver always forwards.
        if (device != null && !TextUtils.isEmpty(jid) && device.getPrivateData() != null && device.getPrivateData().getGroupDevice() != null) {
            groupType = device.getPrivateData().getGroupDevice().getDeviceClass();
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout is set directly with setContentView in onCreate.
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void initComponent() {
        usernone = (TextView) findViewById(R.id.usernone);
        usernone.setVisibility(View.GONE);
        // Ten-second fallback: hides the progress and, unless a 'Sched2' reply already set
        // isShowToast, reports that the list could not be fetched.
        usernone.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (!isShowToast) {
                    showToast(getString(R.string.getlist_faile));
                }
            }
        }, 10000);
        commonTitleView = (CommonTitleView) findViewById(R.id.commomTitleView);
        toogleDefault();
    }

    private void initListView() {
        listView_share.setVisibility(View.VISIBLE);
        // A new adapter wraps the current list each time; later in-place edits to the list rely on
        // notifyDataSetChanged on this adapter.
        appointmentAdapter = new AppointmentAdapter(this, appointmentdata, false);
        listView_share.setAdapter(appointmentAdapter);
    }

    public void back(View v) {
        // In EDIT state the first back press only restores the default view.
        if (currentStatue == Statue.EDIT) {
            toogleDefault();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTrans.rightOutAnimation(this);
    }

    private void freshListdata(ArrayList<Appointment> appointmentdata) {
        usernone.setVisibility(View.GONE);
        listView_share.setVisibility(View.VISIBLE);
        // The passed list replaces the field, so the rebuilt adapter and later removals work on
        // the same list.
        this.appointmentdata = appointmentdata;
        initListView();
        usernone.setVisibility(View.GONE);
    }

    /**
     * Deletes the entry at index on the robot, then locally. The comma-separated weekday numbers
     * are turned back into the seven-digit Sunday-first pattern SchedAnalysis read: for "1,3,6",
     * mon, wes and sat become 1 and strWeek is "0101001".
     */
    private void freshdataRemove(int index) {
        if (appointmentdata == null) {
            return;
        }

        int hour = appointmentdata.get(index).hour;

        int minute = appointmentdata.get(index).minute;

        String scheName = appointmentdata.get(index).ScheName;

        // String.split drops trailing empty strings, so the trailing comma SchedAnalysis leaves,
        // as in "1,3,", yields just "1" and "3".
        String[] strArry = appointmentdata.get(index).repeatTime.toString().split(",");
        String strWeek = "";

        // An empty repeatTime would split into one empty string that parseInt rejects, so it is
        // handled separately as all zeros.
        if (!appointmentdata.get(index).repeatTime.toString().equalsIgnoreCase("")) {
            int mon = 0;
            int tus = 0;
            int wes = 0;
            int thi = 0;
            int fri = 0;
            int sat = 0;
            int sun = 0;
            for (int j = 0; j < strArry.length; j++) {
                if (Integer.parseInt(strArry[j]) == 1) {
                    mon = 1;
                } else if (Integer.parseInt(strArry[j]) == 2) {
                    tus = 1;
                } else if (Integer.parseInt(strArry[j]) == 3) {
                    wes = 1;
                } else if (Integer.parseInt(strArry[j]) == 4) {
                    thi = 1;
                } else if (Integer.parseInt(strArry[j]) == 5) {
                    fri = 1;
                } else if (Integer.parseInt(strArry[j]) == 6) {
                    sat = 1;
                } else if (Integer.parseInt(strArry[j]) == 7 || Integer.parseInt(strArry[j]) == 0) {
                    sun = 1;
                }
            }
            strWeek = "" + sun + mon + tus + wes + thi + fri + sat;

        } else {
            strWeek = "0000000";
        }

        // The delete command is sent before the local list is checked or changed.
        deleteSechedule(hour, minute, strWeek, scheName);

        // Removing the only entry also swaps the list for the empty-state view.
        if (index == 0 && index + 1 == appointmentdata.size()) {
            appointmentdata.remove(index);
            appointmentAdapter.notifyDataSetChanged();
            usernone.setVisibility(View.VISIBLE);
            listView_share.setVisibility(View.GONE);
        } else {
            // An index past the end leaves the local list untouched, though the delete was already
            // sent.
            if (index + 1 > appointmentdata.size()) {
                return;
            }
            appointmentdata.remove(index);
            appointmentAdapter.notifyDataSetChanged();
        }
    }

    private void deleteSechedule(int hour, int minute, String weeks, String scheName) {
        // Built from the robot's jid, the "delete" action and the time, weekday pattern and name
        // that identify the schedule.
        DeviceInfoDocument deviceInfo = new DeviceInfoDocument(jid, "delete", hour, minute, weeks, scheName);
        sendCommand(deviceInfo.doc);
    }

    public void title_right(View v) {
        isModify = false;
        Intent intent = new Intent(this, AppointmentAddActivity.class);
        // The cast selects the Serializable overload of putExtra for the null value.
        intent.putExtra("appointment", (Appointment) null);
        intent.putExtra("jid", jid);
        // Forwards this activity's own 'data' extra, where the edit path sends device.
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        intent.putExtra("time", appointmentdata);
        startActivityForResult(intent, RESULT_CODE_ADD);
    }

    private void toogleDefault() {
        currentStatue = Statue.DEFAULT;
        listView_share = (ListView) findViewById(R.id.listView_share);
        // Entering the default state removes any item click listener; the one set in onCreate is
        // attached after this first call.
        listView_share.setOnItemClickListener(null);
        commonTitleView.setLeftDrawable(R.drawable.back);
        if (appointmentdata != null && appointmentdata.size() > 0) {
            initListView();
            usernone.setVisibility(View.GONE);
        } else {
            listView_share.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    interface Statue {
        int DEFAULT = 0;
        int EDIT = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the edit request are handled; add results are ignored here.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == RESULT_CODE_EDIT) {
                try {
                    // The edited name is kept in modSchedName so a later 'ModSchedResult' knows
                    // which entries to replace.
                    Appointment apt = (Appointment) data.getExtras().get("appointment");
                    if (apt != null) {
                        this.modSchedName = apt.getScheName();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();

                }
                try {
                    // Unboxing throws NullPointerException when no removeId was returned, which
                    // the catch below absorbs.
                    int removeId = (Integer) data.getExtras().get("removeId");
                    if (removeId >= 0) { // ids are hour * 60 + minute, so 00:00 is 0
                        int index = -1;
                        // With no break, the last entry with a matching id wins; two entries at
                        // the same time share an id.
                        for (int j = 0; j < appointmentdata.size(); j++) {
                            if (removeId == appointmentdata.get(j).getId()) {
                                index = j;
                            }
                        }
                        if (index != -1) {
                            freshdataRemove(index);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Time entries recorded by SchedAnalysis, kept without duplicates of hour, minute and the raw
     * weekday pattern; it is not cleared when a new 'Sched2' list replaces appointmentdata.
     */
    ArrayList<CleanTimeClass> cleanTimeList = new ArrayList<CleanTimeClass>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver stops sending commands once the
        // screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Set once a 'Sched2' reply arrives so the timeout in initComponent shows no failure toast.
     */
    private boolean isShowToast = false;

    /**
     * 修改了哪个规划
     */
    private String modSchedName;
    /**
     * List position of the entry last opened for editing from an item click.
     */
    private int modifiedIndex;

    @Override
    public void onReceiveMessage(Document doc) {
        Element eleRoot = doc.getDocumentElement();
        // 'Pos' messages are left out of the log.
        if (!eleRoot.getAttribute("td").equals("Pos"))
            Logger.i(LOG_TAG, "receive doc=" + toStringFromDoc(doc));
        if (eleRoot.getAttribute("td").equals("Sched2")) {
            isShowToast = true;
            dismissProgress();
            NodeList nodeList = eleRoot.getElementsByTagName("s");
            // No 's' elements: only the empty-state view is shown, and any existing list is kept
            // as is.
            if (0 == nodeList.getLength()) {
                usernone.post(new Runnable() {
                    @Override
                    public void run() {
                        usernone.setVisibility(View.VISIBLE);
                    }
                });
            } else if (1 == nodeList.getLength()) {
                // A single element is appended to the existing list, creating it first if needed,
                // rather than replacing it.
                if (appointmentdata == null) {
                    appointmentdata = new ArrayList<Appointment>();
                    SchedAnalysis((Element) nodeList.item(0), "add");
                } else {
                    SchedAnalysis((Element) nodeList.item(0), "add");
                }
                freshListdata(appointmentdata);
            } else {
                // Two or more elements rebuild the list from scratch.
                appointmentdata = new ArrayList<Appointment>();
                Log.d("Sched2", "Sched2");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    SchedAnalysis((Element) nodeList.item(i), "add");
                }
                freshListdata(appointmentdata);
            }
        } else if (eleRoot.getAttribute("td").equals("ModSchedResult")) {
            NodeList nodeList = eleRoot.getElementsByTagName("s");
            // Parsed with the "ModSched" type so SchedAnalysis returns the entry without adding it
            // to the list.
            Appointment newApt = SchedAnalysis((Element) nodeList.item(0), "ModSched");

            for (int k = 0; k < appointmentdata.size(); k++) {
                System.out.println("====11====" + appointmentdata.get(k).getScheName() + "======" + modSchedName);
                if (appointmentdata.get(k).getScheName().equals(modSchedName)) {
                    // Appointment does not override equals, so replaceAll swaps only this exact
                    // object for newApt.
                    Collections.replaceAll(appointmentdata, appointmentdata.get(k), newApt);
                }
            }
            // Assumes the list and adapter were already created by a 'Sched2' reply.
            appointmentAdapter.notifyDataSetChanged();
        }

        if (eleRoot.getAttribute("td").equals("error")) {
            Log.d("Sched2", "error");
            // Errors are matched by action and errno; errno 12 and 13 share one message for both
            // AddSched and ModSched, and other codes show nothing.
            if (eleRoot.getAttribute("action").equals("AddSched") && eleRoot.getAttribute("errno").equals("11")) {
                showDialogTip(getString(R.string.addsched_error11), getString(R.string.i_see));
            } else if (eleRoot.getAttribute("action").equals("AddSched") && eleRoot.getAttribute("errno").equals("12")) {
                Log.i(LOG_TAG, "^^^^^^rec AddSched errno12");
                showDialogTip(getString(R.string.addsched_error12), getString(R.string.i_see));
            } else if (eleRoot.getAttribute("action").equals("AddSched") && eleRoot.getAttribute("errno").equals("13")) {
                Log.i(LOG_TAG, "^^^^^^rec AddSched errno13");
                showDialogTip(getString(R.string.addsched_error12), getString(R.string.i_see));
            } else if (eleRoot.getAttribute("action").equals("ModSched") && eleRoot.getAttribute("errno").equals("11")) {
                Log.i(LOG_TAG, "^^^^^^rec AddSched errno11");
                showDialogTip(getString(R.string.addsched_error11), getString(R.string.i_see));
            } else if (eleRoot.getAttribute("action").equals("ModSched") && eleRoot.getAttribute("errno").equals("12")) {
                Log.i(LOG_TAG, "^^^^^^rec AddSched errno12");
                showDialogTip(getString(R.string.addsched_error12), getString(R.string.i_see));
            } else if (eleRoot.getAttribute("action").equals("ModSched") && eleRoot.getAttribute("errno").equals("13")) {
                Log.i(LOG_TAG, "^^^^^^rec AddSched errno13");
                showDialogTip(getString(R.string.addsched_error12), getString(R.string.i_see));
            }

        }
    }

    /**
     * Shows a bottom action sheet for the long-pressed row with edit and delete choices; position
     * is captured for both.
     */
    private void showEditDialog(final int position) {
        editdialog = new Dialog(AppointmentActivity.this, R.style.ActionSheetDialogStyle);
        editdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets dismissEditDialog skip a dialog that is already gone.
                editdialog = null;
            }
        });

        View contentView = LayoutInflater.from(this).inflate(R.layout.edit_event_dialog, null);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.edit_event) {
                    Intent intent = new Intent(mContext, AppointmentAddActivity.class);
                    intent.putExtra("appointment", appointmentdata.get(position));
                    intent.putExtra("ScheName", appointmentdata.get(position).ScheName);
                    intent.putExtra("time", appointmentdata);
                    intent.putExtra("data", device);
                    startActivityForResult(intent, RESULT_CODE_EDIT);
                } else if (id == R.id.del_event) {
                    // Setting the positive button again replaces the listener left by an earlier
                    // dialog, so the confirmation deletes the current position.
                    deleteDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            freshdataRemove(position);
                        }
                    });
                    deleteDialog.setNegativeButton(getString(R.string.cancel), null);
                    deleteDialog.create().show();
                }
                // The sheet closes after either choice; the delete confirmation is a separate
                // dialog and stays open.
                dismissEditDialog();
            }
        };
        contentView.findViewById(R.id.edit_event).setOnClickListener(listener);
        contentView.findViewById(R.id.del_event).setOnClickListener(listener);
        editdialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editdialog.show();
    }

    /**
     * Builds an Appointment from one 's' element: 'n' is the name, 't' the time, 'o' the alarm
     * flag and 'r' a seven-character Sunday-first pattern. For t="8:30" and r="0101001" it gives
     * hour 8, minute 30, repeatTime "1,3,6" and id 510. Only the "add" type appends to
     * appointmentdata, which must already exist.
     */
    public Appointment SchedAnalysis(Element sSchd, String type) {

        String ScheName = sSchd.getAttribute("n");
        String ScheTime = sSchd.getAttribute("t");
        String openAlarm = sSchd.getAttribute("o");
        // This parse throws NumberFormatException on a non-numeric 'o' before the status is worked
        // out.
        Log.d("Sched2", "openAlarm = " + Integer.parseInt(openAlarm));

        // Splits on a space or a colon, so "8:30" gives "8" and "30"; the first two parts are
        // taken as hour and minute.
        String ScheTime_arr[] = ScheTime.split(" |:| ");

        boolean status;
        if (Integer.parseInt(openAlarm) == 1) {
            status = true;
        } else {
            status = false;
        }

        int hour = Integer.parseInt(ScheTime_arr[0]);
        int minute = Integer.parseInt(ScheTime_arr[1]);

        String ScheWeek = sSchd.getAttribute("r");
        int sunday = 0;
        int monday = 0;
        int tuesday = 0;
        int wednesday = 0;
        int thursday = 0;
        int friday = 0;
        int saturday = 0;

        StringBuffer repeatTime = new StringBuffer();

        // Reading charAt(0) through charAt(6) needs 'r' to hold at least seven characters.
        if (ScheWeek.charAt(0) == '1') {
            repeatTime.append(Integer.valueOf(0) + ",");
            sunday = 1;
        }
        if (ScheWeek.charAt(1) == '1') {
            repeatTime.append(Integer.valueOf(1) + ",");
            monday = 1;
        }
        if (ScheWeek.charAt(2) == '1') {
            repeatTime.append(Integer.valueOf(2) + ",");
            tuesday = 1;
        }
        if (ScheWeek.charAt(3) == '1') {
            repeatTime.append(Integer.valueOf(3) + ",");
            wednesday = 1;
        }
        if (ScheWeek.charAt(4) == '1') {
            repeatTime.append(Integer.valueOf(4) + ",");
            thursday = 1;
        }
        if (ScheWeek.charAt(5) == '1') {
            repeatTime.append(Integer.valueOf(5) + ",");
            friday = 1;
        }
        if (ScheWeek.charAt(6) == '1') {
            // Saturday adds no comma, so the string ends with one whenever Saturday is unset.
            repeatTime.append(Integer.valueOf(6));
            saturday = 1;
        }

        // An entry is recorded only if no existing one has the same hour, minute and raw weekday
        // pattern.
        isCleanScheduleExist = false;
        for (int i = 0; i < cleanTimeList.size(); i++) {
            if (hour == cleanTimeList.get(i).hour && minute == cleanTimeList.get(i).minute && ScheWeek.equals(cleanTimeList.get(i).stringDay)) {
                isCleanScheduleExist = true;
                break;
            }
        }
        if (!isCleanScheduleExist) {
            CleanTimeClass c2 = new CleanTimeClass();
            c2.deleteWitch = DeleteCleanTimeClass++;
            c2.setDate(monday, tuesday, wednesday, thursday, friday, saturday, sunday, hour, minute, ScheWeek, ScheName);
            // In modify mode the entry at modifiedIndex is replaced in place, which needs that
            // index to be within cleanTimeList.
            if (isModify) {
                cleanTimeList.remove(modifiedIndex);
                cleanTimeList.add(modifiedIndex, c2);
            } else {
                cleanTimeList.add(c2);
            }
        }

        // The id depends only on the time, so 8:30 gives 60 * 8 + 30 = 510 on any day.
        Appointment appointment = new Appointment(60 * hour + minute, hour, minute, repeatTime.toString(), status, ScheName);
        if ("add".equals(type)) {
            appointmentdata.add(appointment);
        }
        return appointment;
    }

    private void dismissEditDialog() {
        // Guards against a dialog that was already dismissed and nulled by its dismiss listener.
        if (null != editdialog && editdialog.isShowing()) {
            editdialog.dismiss();
        }
    }
}
