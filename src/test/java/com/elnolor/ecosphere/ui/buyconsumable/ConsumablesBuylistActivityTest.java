/*
 * Opens the consumables purchase list with one offer parsed from JSON and a robot set on
 * MyDeebotManager. It checks the row title, and that tapping the row starts an activity for the
 * offer's shop URL. It also checks that an analytics post carrying the consumable's type and id
 * was queued. The posts are read from GlobalApplication's Volley queue without being sent or
 * removed.
 */
package com.elnolor.ecosphere.ui.buyconsumable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.bean.Consumable;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsumablesBuylistActivityTest {

    @Test
    public void listsTheOffersAndOpensTheShop() throws Exception {
        ArrayList<Consumable> offers = new Gson().fromJson("[{\"id\":\"7\",\"name\":\"Side brush\",\"icon\":\"\",\"url\":\"https://shop.example/brush\"}]",
                new TypeToken<ArrayList<Consumable>>() {}.getType());
        // opened from the consumables screen of the robot chosen on the device list
        PrivateData robot = new PrivateData();
        robot.setDeviceClass("126");
        // The robot is set before the activity is built, mirroring the state the device list
        // leaves behind.
        MyDeebotManager.getInstance().setDevice(new Device(null, robot));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumablesBuylistActivity.class);
        intent.putParcelableArrayListExtra(ConsumablesBuylistActivity.ARG_CONSUMABLE, offers);
        intent.putExtra(ConsumablesBuylistActivity.ARG_CONSUMEABLETYPE, "sideBrush");
        ConsumablesBuylistActivity list = Robolectric.buildActivity(ConsumablesBuylistActivity.class, intent).setup().get();
        ListView view = list.findViewById(R.id.lv_consume);
        // The row is built by calling the adapter's getView directly, so no layout pass of the
        // ListView is needed.
        android.view.View row = view.getAdapter().getView(0, null, view);
        assertEquals("Side brush", ((TextView) row.findViewById(R.id.tv_consumable_title)).getText().toString());
        row.findViewById(R.id.ll_consumable).performClick();
        assertEquals("https://shop.example/brush", shadowOf(list).getNextStartedActivity().getDataString());
        // the tap's analytics event carries the consumable's type and id (the posts still queued, read through cancelAll's filter)
        List<String> posted = new ArrayList<>();
        // cancelAll passes every queued request through the filter. Because it returns false for
        // all of them, the queue is left unchanged, and the filter only collects the bodies of
        // posts to the analytics path.
        GlobalApplication.instance().getmQueue().cancelAll(request -> {
            try {
                if (request.getUrl().endsWith("/ESTIntEd_APPBuried/api/")) posted.add(new String(request.getBody()));
            } catch (AuthFailureError e) {
                throw new AssertionError(e);
            }
            return false;
        });
        // The last matching post and the last event in its body array are taken, because the tap
        // is the most recently queued event.
        JSONArray items = new JSONObject(posted.get(posted.size() - 1)).getJSONArray("body");
        JSONObject event = items.getJSONObject(items.length() - 1);
        assertEquals("ROBOT_SUPPLY_BUY_NOW_DETAIL", event.getString("event_id"));
        assertEquals("sideBrush", event.optString("supply_type"));
        assertEquals("7", event.optString("supply_id"));
    }
}
