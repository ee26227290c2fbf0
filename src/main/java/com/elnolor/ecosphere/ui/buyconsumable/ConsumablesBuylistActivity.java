/*
 * Screen that lists consumables handed over in its launch intent. jumpConsumableBuylist packs the
 * list and a consume type into extras. onCreate reads them in initData and then builds the adapter
 * in initView. Tapping an item logs an analytics event, then opens the item's URL in whatever app
 * handles it.
 */
package com.elnolor.ecosphere.ui.buyconsumable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.ui.bean.Consumable;

import java.util.ArrayList;
import java.util.List;

public class ConsumablesBuylistActivity extends BaseFragmentActivity {
    /**
     * Extra keys shared by jumpConsumableBuylist, which writes them, and initData, which reads
     * them.
     */
    public static final String ARG_CONSUMABLE = "ARG_CONSUMABLE";
    public static final String ARG_CONSUMEABLETYPE = "ARG_CONSUMEABLETYPE";
    private List<Consumable> mConsumableList;
    private ListView mConsumesLv;
    private ConsumableBuylistAdapter mAdapter;
    private String consumeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumables_buylist);
        // Must run before initView, because the adapter wraps mConsumableList and that list is
        // created here.
        initData();
        initView();
    }

    public static void jumpConsumableBuylist(Context context, ArrayList<Consumable> consumableList, String consumeType) {
        Intent intent = new Intent();
        intent.setClass(context, ConsumablesBuylistActivity.class);
        intent.putParcelableArrayListExtra(ARG_CONSUMABLE, consumableList);
        intent.putExtra(ARG_CONSUMEABLETYPE, consumeType);
        context.startActivity(intent);
    }

    public void back(View v) {
        finish();
        // 0 gives the screen below no enter animation, while this screen slides out to the right.
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    private void initData() {
        // The list is created before the extras are checked, so missing or empty extras leave an
        // empty list rather than null.
        mConsumableList = new ArrayList<Consumable>();
        Bundle b = getIntent().getExtras();
        if (null != b) {
            List<Consumable> consumableList = b.getParcelableArrayList(ARG_CONSUMABLE);
            if (null != consumableList && !consumableList.isEmpty()) {
                mConsumableList.addAll(consumableList);
            }
            // Stays null when the activity starts without extras.
            consumeType = b.getString(ARG_CONSUMEABLETYPE);
        }
    }

    private void initView() {
        mConsumesLv = (ListView) findViewById(R.id.lv_consume);
        mAdapter = new ConsumableBuylistAdapter(mConsumableList, this);
        mConsumesLv.setAdapter(mAdapter);
        mAdapter.setOnConsumableClickListener(new ConsumableBuylistAdapter.onConsumableClickListener() {
            @Override
            public void onConsumableClick(Consumable consumable) {
                // An empty id is sent when the tapped item is null, so the event is still logged.
                String cid = "";
                if (consumable != null) {
                    cid = consumable.getId();
                } 
                // The event fires on every tap, even when the item has no URL to open.
                BigdataManager.getInstance().sendOperate(
                        "ROBOT_SUPPLY_BUY_NOW_DETAIL",
                        consumeType, cid);
                // Only items with a non-empty URL open anything; other taps do nothing beyond the
                // event.
                if (consumable != null && !TextUtils.isEmpty(consumable.getUrl())) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(consumable.getUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            }
        });
    }
}
