/*
 * Lets the user tick days of the week for an appointment and returns the choice to the calling
 * screen. Each day's check image is either VISIBLE or GONE, and that visibility is the only record
 * of the selection. The incoming "data" extra is a space-separated string of localized day names,
 * and img_xianShi uses it to tick those days first. Leaving by the back button or by hardware back
 * rebuilds that string from the visible images in Sunday-to-Saturday order. It is returned under
 * "data" with result code 1001.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.CommonActivity;

import java.util.ArrayList;

/**
 * The user selects the day of the appointment.
 */


public class YuYue_zhou_dg726Activity extends CommonActivity {
	
	private static final String TAG = YuYue_zhou_dg726Activity.class.getName();
	private LinearLayout lly_zhouRi;
	private LinearLayout lly_zhouYi;
	private LinearLayout lly_zhouEr;
	private LinearLayout lly_zhouSan;
	private LinearLayout lly_zhouSi;
	private LinearLayout lly_zhouWu;
	private LinearLayout lly_zhouLiu;

	private ImageView img_zhouRi;
	private ImageView img_zhouYi;
	private ImageView img_zhouEr;
	private ImageView img_zhouSan;
	private ImageView img_zhouSi;
	private ImageView img_zhouWu;
	private ImageView img_zhouLiu;
	/**
	 * Holds the seven check images in Sunday-first order; it is cleared before filling so a
	 * repeated init does not duplicate them.
	 */
	private ArrayList<ImageView> list_img = new ArrayList<ImageView>();
	/**
	 * First holds the incoming selection, then is overwritten by getChecked with the outgoing one.
	 */
	private String data = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_zhou_dg726);
		
		// The views must be bound before img_xianShi changes their visibility.
		initializes_Ccomponent();
		data = getIntent().getStringExtra("data");
		if (data == null) {
			// Replacing a missing extra with an empty string keeps the split in img_xianShi from
			// failing on null.
			data = "";
		} 
		img_xianShi(data);
	}

	/**
	 * Initialize some components.
	 */
	@Override
	public void initializes_Ccomponent() {
		lly_zhouRi = (LinearLayout) findViewById(R.id.lly_zhouRi);
		lly_zhouYi = (LinearLayout) findViewById(R.id.lly_zhouYi);
		lly_zhouEr = (LinearLayout) findViewById(R.id.lly_zhouEr);
		lly_zhouSan = (LinearLayout) findViewById(R.id.lly_zhouSan);
		lly_zhouSi = (LinearLayout) findViewById(R.id.lly_zhouSi);
		lly_zhouWu = (LinearLayout) findViewById(R.id.lly_zhouWu);
		lly_zhouLiu = (LinearLayout) findViewById(R.id.lly_zhouLiu);

		img_zhouRi = (ImageView) findViewById(R.id.img_zhouRi);
		img_zhouYi = (ImageView) findViewById(R.id.img_zhouYi);
		img_zhouEr = (ImageView) findViewById(R.id.img_zhouEr);
		img_zhouSan = (ImageView) findViewById(R.id.img_zhouSan);
		img_zhouSi = (ImageView) findViewById(R.id.img_zhouSi);
		img_zhouWu = (ImageView) findViewById(R.id.img_zhouWu);
		img_zhouLiu = (ImageView) findViewById(R.id.img_zhouLiu);

		// Each row toggles only its own day's check image.
		lly_zhouRi.setOnClickListener(new lly_zhouRi_Listener());
		lly_zhouYi.setOnClickListener(new lly_zhouYi_Listener());
		lly_zhouEr.setOnClickListener(new lly_zhouEr_Listener());
		lly_zhouSan.setOnClickListener(new lly_zhouSan_Listerer());
		lly_zhouSi.setOnClickListener(new lly_zhouSi_Listener());
		lly_zhouWu.setOnClickListener(new lly_zhouWu_Listener());
		lly_zhouLiu.setOnClickListener(new lly_zhouLiu_Listener());
		
		list_img.clear();
		list_img.add(img_zhouRi);
		list_img.add(img_zhouYi);
		list_img.add(img_zhouEr);
		list_img.add(img_zhouSan);
		list_img.add(img_zhouSi);
		list_img.add(img_zhouWu);
		list_img.add(img_zhouLiu);
	}
	
	class lly_zhouRi_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			img_xianShi_yinCang(img_zhouRi);
		}
	}

	class lly_zhouYi_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			img_xianShi_yinCang(img_zhouYi);
		}
	}

	class lly_zhouEr_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			img_xianShi_yinCang(img_zhouEr);
		}
	}

	class lly_zhouSan_Listerer implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			img_xianShi_yinCang(img_zhouSan);
		}
	}

	class lly_zhouSi_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			img_xianShi_yinCang(img_zhouSi);
		}
	}

	class lly_zhouWu_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			img_xianShi_yinCang(img_zhouWu);
		}
	}

	class lly_zhouLiu_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			img_xianShi_yinCang(img_zhouLiu);
		}
	}
	
	/**
	 * Saves the selected days of the week.
	 * @return
     */
	public String getChecked() {
		// Reset first so the result reflects only the days ticked right now.
		data = "";
		if (img_zhouRi.getVisibility() == View.VISIBLE) {
			// Each ticked day appends its name and a space. For example, with Monday and Friday
			// ticked, the result is the Monday string, a space, the Friday string, a space.
			data = data + getString(R.string.dg726_zhouRi)+" ";
		}
		if (img_zhouYi.getVisibility() == View.VISIBLE) {
			data = data + getString(R.string.dg726_zhouYi)+" ";
		}
		if (img_zhouEr.getVisibility() == View.VISIBLE) {
			data = data + getString(R.string.dg726_zhouEr)+" ";
		}
		if (img_zhouSan.getVisibility() == View.VISIBLE) {
			data = data + getString(R.string.dg726_zhouSan)+" ";
		}
		if (img_zhouSi.getVisibility() == View.VISIBLE) {
			data = data + getString(R.string.dg726_zhouSi)+" ";
		}
		if (img_zhouWu.getVisibility() == View.VISIBLE) {
			data = data + getString(R.string.dg726_zhouWu)+" ";
		}
		if (img_zhouLiu.getVisibility() == View.VISIBLE) {
			data = data + getString(R.string.dg726_zhouLiu)+" ";
		}
		// With no day ticked, data is still the empty string from the reset above.
		if (data == null || data == "") {
			data = "";
		}
		return data;
	}
	
	public void back(View view) {
		Intent intent = new Intent();
		intent.putExtra("data", getChecked());
		// The caller reads the "data" extra under result code 1001.
		setResult(1001, intent);
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
    
    @Override
    public void onBackPressed() {
    	Intent intent = new Intent();
		intent.putExtra("data", getChecked());
		setResult(1001, intent);
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
    }
	
	/**
	 * Display/hide the selected days of the user.
	 * @param img
     */
	public void img_xianShi_yinCang(ImageView img) {
		// Only VISIBLE and GONE are swapped; an image in any other state is left unchanged.
		if (img.getVisibility() == View.VISIBLE) {
			img.setVisibility(View.GONE);
		} else if (img.getVisibility() == View.GONE) {
			img.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Displays the selected days of the user
	 * @param day
     */
	public void img_xianShi(String day){
		Log.i(TAG, "1data---->"+day);
		// Splitting on a single space reverses getChecked. The trailing space it adds yields no
		// extra token, because split drops trailing empty strings.
		String[] str = day.split(" ");
		for (int i = 0; i < str.length; i++) {
			// Each token is checked against all seven day names. Unknown tokens are ignored, and a
			// repeated name just sets the same image visible again.
			if (str[i].equals(getString(R.string.dg726_zhouRi))) {
				img_zhouRi.setVisibility(View.VISIBLE);
			}
			if (str[i].equals(getString(R.string.dg726_zhouYi))) {
				img_zhouYi.setVisibility(View.VISIBLE);
			}
			if (str[i].equals(getString(R.string.dg726_zhouEr))) {
				img_zhouEr.setVisibility(View.VISIBLE);
			}
			if (str[i].equals(getString(R.string.dg726_zhouSan))) {
				img_zhouSan.setVisibility(View.VISIBLE);
			}
			if (str[i].equals(getString(R.string.dg726_zhouSi))) {
				img_zhouSi.setVisibility(View.VISIBLE);
			}
			if (str[i].equals(getString(R.string.dg726_zhouWu))) {
				img_zhouWu.setVisibility(View.VISIBLE);
			}
			if (str[i].equals(getString(R.string.dg726_zhouLiu))) {
				img_zhouLiu.setVisibility(View.VISIBLE);
			}
		}
	}
}
