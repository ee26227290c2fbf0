/*
 * Lists the device's schedule events held in the shared data object and lets the user open, add,
 * delete or toggle them. When the events have not been loaded yet, it sends a schedule request and
 * shows progress; onReceiveData then refreshes the list once the Sched2 reply arrives. Tapping a
 * row opens PurifyAddAppointmentFragment for that event, and the plus button opens it empty. A
 * long press deletes the event after a confirmation dialog, and each row's switch flips the
 * event's on flag and sends the whole event back as a modify command.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.Event;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.view.ECOActionBar;

public class PurifyAppointmentFragment extends BasePurifyModeFragment {
    ListView list;
    EventAdapter adapter;
    TextView empty;

    @Override
    protected int getLayoutId() {
        return R.layout.unibot_appointment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ECOActionBar bar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        bar.setLeftImage(R.drawable.caidanfanhui, this);
        bar.setTitle(R.string.make_an_appointment_time);
        bar.addRightButton(R.drawable.plus_white, R.id.eco_action_more, this);
        list = (ListView) findViewById(R.id.listView_appointment);
        empty = (TextView) findViewById(R.id.usernone);

        // A null event list means nothing has been fetched yet; an empty list is a loaded result
        // with no events.
        if (data.getEvents() == null) {
            getBaseActivity().showProgress();
            sendMessage("<ctl td='GetSched' id='%s' class='127.128'/>", UnibotApi.getRequestId());
        } else {
            initEvents();
        }
        adapter = new EventAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = adapter.getItem(position);
                getBaseActivity().commitFragment(new PurifyAddAppointmentFragment(event));
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = adapter.getItem(position);
                showDialogTip(getString(R.string.delete_appointment_hint), getString(R.string.delete), getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The local list changes immediately, without waiting for a reply;
                        // initEvents then switches to the empty text when the last event is
                        // removed.
                        sendMessage("<ctl td='DelSched'><DelSched name='%s'/></ctl>", event.getName());
                        data.getEvents().remove(event);
                        adapter.notifyDataSetChanged();
                        initEvents();
                    }
                }, null);
                // Returning true consumes the long press so the item click does not also open the
                // editor.
                return true;
            }
        });
    }

    /**
     * Shows either the list or the empty text; while events are still null, both keep their
     * current visibility.
     */
    private void initEvents() {
        if (data.getEvents() == null) return;
        boolean hasEvents = data.getEvents().size() > 0;
        empty.setVisibility(hasEvents ? View.GONE : View.VISIBLE);
        list.setVisibility(hasEvents ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceiveData(ResponseXmlData data) {
        // Every reply is logged in full except those whose td is "Pos".
        if (!data.isMatching("td", "Pos")) {
            Logger.i("PurifyAppointmentFragment", XmlUtil.Xml2String(data.document));
        }
        // Sched2 means the schedule list has arrived, so progress ends and the rows are redrawn;
        // ModSchedResult only ends progress.
        if (data.isMatching("td", "Sched2")) {
            getBaseActivity().dismissProgress();
            initEvents();
            adapter.notifyDataSetChanged();
        } else if (data.isMatching("td", "ModSchedResult")) getBaseActivity().dismissProgress();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getBaseActivity().onBackPressed();
        } else if (id == R.id.eco_action_more) {
            getBaseActivity().commitFragment(new PurifyAddAppointmentFragment());
        }
    }

    class EventAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while events are null, so getItem, which reads the list directly, is not
            // reached before loading.
            return data.getEvents() == null ? 0 : data.getEvents().size();
        }

        @Override
        public Event getItem(int position) {
            return data.getEvents().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holer holer;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.plan_event_item, null);

                holer = new Holer(convertView);
            } else {
                holer = (Holer) convertView.getTag();
            }
            Event event = getItem(position);
            // The position tag lets the shared Holer click handler find this row's event after the
            // view is recycled.
            holer.swich.setTag(position);
            int textColor = 0;
            if ("1".equals(event.getOn())) {
                holer.swich.setSelected(true);
                textColor = 0xff253746;
            } else {
                holer.swich.setSelected(false);
                textColor = 0xffA7A9A3;
            }
            holer.eventName.setTextColor(textColor);
            holer.time.setTextColor(textColor);
            // Pads both parts of an "H:m" time to two digits, so "9:5" shows as "09:05"; a time
            // without a colon is shown as stored.
            String startTimeDisplay = event.getStartTime();
            if (startTimeDisplay != null && startTimeDisplay.contains(":")) {
                String[] t = startTimeDisplay.split(":");
                StringBuilder time = new StringBuilder();
                time.append(t[0].length() == 1 ? "0" + t[0] + ":" : t[0] + ":");
                time.append(t[1].length() == 1 ? "0" + t[1] : t[1]);
                startTimeDisplay = time.toString();
            }

            // The view named time shows the repeat summary, while eventName shows the padded start
            // time.
            holer.time.setText(event.getRepeatText());
            holer.eventName.setText(getString(R.string.start) + " " + startTimeDisplay);
            return convertView;
        }

        class Holer implements View.OnClickListener {
            TextView eventName;
            TextView time;
            View flag;
            ImageView swich;

            /**
             * Holds the row's views and stores itself as the row tag; the flag icon gets a fixed
             * 50dp square with 10dp margins on the left, top and bottom.
             */
            public Holer(View v) {
                eventName = (TextView) v.findViewById(R.id.event_name);
                time = (TextView) v.findViewById(R.id.event_time);
                flag = v.findViewById(R.id.event_flag);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) flag.getLayoutParams();

                llp.width = ElnolorUtil.dp2px(getBaseActivity(), 50);
                llp.height = ElnolorUtil.dp2px(getBaseActivity(), 50);
                int m = ElnolorUtil.dp2px(getActivity(), 10);
                llp.gravity = Gravity.CENTER_VERTICAL;
                llp.setMargins(m, m, 0, m);
                flag.setBackgroundResource(R.drawable.timer);
                swich = (ImageView) v.findViewById(R.id.event_status);
                swich.setOnClickListener(this);
                v.setTag(this);
            }

            @Override
            public void onClick(View v) {
                // Flips the switch, mirrors it into the event as "1" or "0", redraws the rows in
                // the matching colours and sends the full event as a modify command.
                Integer position = (Integer) v.getTag();
                Event event = adapter.getItem(position);
                v.setSelected(!v.isSelected());
                event.setOn(v.isSelected() ? "1" : "0");
                adapter.notifyDataSetChanged();
                sendMessage("<ctl td='ModSched2' class='127.128'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheAirClean'><airClean type='auto'/></ctl></s></Mod></ctl>", event.getName(), event.getName(), event.getOn(), event.getStartTime(), event.getRepeat());
            }
        }
    }

}
