/*
 * Shows the robot's available voice languages and lets the user switch the active one. It sends a
 * GetLanguages request and, until a Languages reply arrives, resends it every 5 seconds from the
 * handler. The reply is turned into entries carrying a native display name, sorted and shown.
 * Picking a row marks it and updates the right-hand icon, and tapping that icon sends
 * setActiveLanguage with the picked code and closes the screen.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

@SuppressLint("DefaultLocale")
public class DuoLanguageActivity extends BaseActivity {
	private ListView listView;
	private DuoLanguageBase adapter;
	private ArrayList<DuoLanguageEntity> list_entity;
	private RelativeLayout rll_bark;
	/**
	 * select is the language the device reports as active, and select_hou is the one the user
	 * tapped.
	 */
	private String select = "";// 初始语言
	private String select_hou = "";// 之后选择的语言；
	private ImageView img_youBian;
	private TextView tv_zhongJian, tv_youBian;
	private String TAG = DuoLanguageActivity.class.getSimpleName();

	/**
	 * Set by onReceiveMessage and read by the handler to stop resending the request.
	 */
	private boolean hasResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duo_language);
		listView = (ListView) findViewById(R.id.listView);
		jid = MyDeebotManager.getMyDeebotManager().getJid();

		rll_bark = (RelativeLayout) findViewById(R.id.rll_bark);
		tv_zhongJian = (TextView) findViewById(R.id.tv_zhongJian);
		tv_zhongJian.setText(R.string.multi_lingual_a);
		tv_youBian = (TextView) findViewById(R.id.tv_youBian);
		tv_youBian.setVisibility(View.GONE);
		img_youBian = (ImageView) findViewById(R.id.img_youBian);
		img_youBian.setVisibility(View.VISIBLE);

		rll_bark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_youBian.setOnClickListener(new img_youBian_Listener());
		sendCommand(DeviceInfoDocument.GetLanguages());
		list_entity = new ArrayList<DuoLanguageEntity>();
		adapter = new DuoLanguageBase(this, list_entity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new listView_Listener());
		// Schedules the first retry check 5000 ms after the initial request.
		handler.sendEmptyMessageDelayed(1, 5 * 1000);
	}

	/**
	 * On message 1 it resends the request and reschedules itself while no reply has come. Once
	 * hasResponse is true it removes any pending message, which ends the loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (!hasResponse) {
					sendCommand(DeviceInfoDocument.GetLanguages());
					handler.sendEmptyMessageDelayed(1, 5 * 1000);
				} else {
					handler.removeMessages(1);
				}
			}
		}
	};

	@Override
	public void onReceiveMessage(Document document) {
		String text = toStringFromDoc(document);
		if(text.contains("pos")){
		}
		ResponseXmlData responseData = new ResponseXmlData(document);
		// Documents that isMatching rejects for "td" and "Languages" are ignored.
		if (responseData.isMatching("td", "Languages")) {// 设备多语言
			hasResponse = true;
			// When the reply has no "l" elements, hasResponse is already true, so polling stops
			// and the list stays as it was.
			List<ResponseXmlData> languages = responseData.getElementList("l");
			if (languages == null) {
				return;
			}

			DuoLanguageEntity entity;
			// The list is cleared in place because the adapter holds this same list object, so
			// notifyDataSetChanged picks up the new entries.
			if (list_entity != null) {
				list_entity.clear();
			} else {
				list_entity = new ArrayList<DuoLanguageEntity>();
			}

			String ac = "";
			String n = "";
			for (int i = 0; i < languages.size(); i++) {
				ResponseXmlData data = languages.get(i);
				ac = data.getAttrString("ac");
				n = data.getAttrString("n");

				entity = new DuoLanguageEntity();
				entity.setN(n);

				// An entry with ac "1" is the current language and sets select; if several have
				// it, the last one wins.
				if ("1".equals(ac)) {//当前使用语言
					entity.setAc("1");
					select = entity.getN();
				} else {
					entity.setAc("0");
				}

				// Codes are compared upper-cased, so "fr" and "FR" get the same display name; a
				// code not listed leaves setQuanCheng uncalled.
				if (n == null || "".equals(n)) {
					entity.setQuanCheng("");
				} else {
					if ("AR".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u0627\u0644\u0639\u0631\u0628\u064a\u0629");
					} else if ("CS".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u010desk\u00fd");
					} else if ("DA".equals(n.toUpperCase())) {
						entity.setQuanCheng("Dansk");
					} else if ("NL".equals(n.toUpperCase())) {
						entity.setQuanCheng("Nederlands");
					} else if ("EN".equals(n.toUpperCase())) {
						entity.setQuanCheng("English");
					} else if ("ET".equals(n.toUpperCase())) {
						entity.setQuanCheng("Eesti");
					} else if ("FR".equals(n.toUpperCase())) {
						entity.setQuanCheng("Fran\u00e7ais");
					} else if ("DE".equals(n.toUpperCase())) {
						entity.setQuanCheng("Deutsch");
					} else if ("HE".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u05e2\u05d1\u05e8\u05d9");
					} else if ("HU".equals(n.toUpperCase())) {
						entity.setQuanCheng("Magyar");
					} else if ("ID".equals(n.toUpperCase())) {
						entity.setQuanCheng("Indonesia");
					} else if ("IT".equals(n.toUpperCase())) {
						entity.setQuanCheng("Lingua italiana");
					} else if ("JP".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u65e5\u672c\u8a9e");
					} else if ("KO".equals(n.toUpperCase())) {
						entity.setQuanCheng("\ud55c\uad6d\uc5b4");
					} else if ("LV".equals(n.toUpperCase())) {
						entity.setQuanCheng("Latvijas");
					} else if ("LT".equals(n.toUpperCase())) {
						entity.setQuanCheng("Lietuvos");
					} else if ("MY".equals(n.toUpperCase())) {
						entity.setQuanCheng("Malay");
					} else if ("NO".equals(n.toUpperCase())) {
						entity.setQuanCheng("Norsk spr\u00e5k");
					} else if ("FA".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u0641\u0627\u0631\u0633\u06cc");
					} else if ("PL".equals(n.toUpperCase())) {
						entity.setQuanCheng("Polski");
					} else if ("PT".equals(n.toUpperCase())) {
						entity.setQuanCheng("Portugu\u00eas");
					} else if ("RU".equals(n.toUpperCase())) {
						entity.setQuanCheng("P\u0443\u0441\u0441\u043a\u0438\u0439");
					} else if ("ES".equals(n.toUpperCase())) {
						entity.setQuanCheng("Espa\u00f1ol");
					} else if ("SV".equals(n.toUpperCase())) {
						entity.setQuanCheng("Svenska");
					} else if ("TH".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u0e44\u0e17\u0e22");
					} else if ("HK".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u7ca4\u8a9e");
					} else if ("ZH".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u4e2d\u6587\u7b80\u4f53");
					} else if ("SK".equals(n.toUpperCase())) {
						entity.setQuanCheng("Slovensk\u00fd jazyk");
					} else if ("TW".equals(n.toUpperCase())) {
						entity.setQuanCheng("\u570b\u8a9e");
					}

				}
				list_entity.add(entity);
			}
			// The list is re-sorted on each reply, and click positions index this sorted list
			// because the adapter shows the same object.
			Collections.sort(list_entity, new DuoLanguageEntity.SortByName());
			adapter.notifyDataSetChanged();
		}
	}

	class listView_Listener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtil.i(TAG, "position---->" + position);
			// position indexes list_entity directly.
			select_hou = list_entity.get(position).getN();
			chongZhi(list_entity, position);

			// The icon is marvel_no when the pick equals the current language and marvel_ok
			// otherwise.
			if (!TextUtils.isEmpty(select) && select.equals(select_hou)) {
				img_youBian.setImageResource(R.drawable.marvel_no);
			} else {
				img_youBian.setImageResource(R.drawable.marvel_ok);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 当前选中与其它变为未选中
	 */
	private void chongZhi(ArrayList<DuoLanguageEntity> list_entity,
			int position) {
		if (list_entity == null || list_entity.size() == 0) {
			return;
		}
		DuoLanguageEntity entity;
		for (int i = 0; i < list_entity.size(); i++) {
			entity = list_entity.get(i);
			if (position == i) {
				entity.setAc("1");
			} else {
				entity.setAc("0");
			}
		}
	}

	class img_youBian_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Does nothing when no row has been picked or the pick equals the current language;
			// select starts as "", so it is never null.
			if (select.equals(select_hou)
					|| TextUtils.isEmpty(select_hou)) {
				return;
			}
			LogUtil.i(TAG, "zhuJi_language_type---------->"
					+ select_hou.toUpperCase());
			// The code is sent upper-cased, so "fr" goes out as "FR".
			sendCommand(DeviceInfoDocument.setActiveLanguage(select_hou
					.toUpperCase()));
			// The screen closes right after sending, without waiting for the device to confirm.
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removing the pending message stops the handler from resending the request after the
			// activity is gone.
			handler.removeMessages(1);
		}
		super.onDestroy();
	}

	@Override
	public void onContextCastException(Exception e) {

	}

	@Override
	protected int getLayoutId() {
		// The layout is set directly in onCreate with setContentView, not through this value.
		return 0;
	}

	@Override
	protected void onAfterActivityCreate() {
		
	}

}
