package com.elnolor.ecosphere.debot930.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

public class IntroduceDialogActivity extends BaseFragmentActivity implements OnClickListener{
    	private TextView introduceTips,nextText,introduceTipsTitle;
	private ImageView introduceImg;
	private LinearLayout updateBtnLayout;
	/**
	 * Page index: 0 is set up in onCreate, pages 1 to 3 in onClick, and 4 finishes.
	 */
	int currentPage=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the window finishes the activity on any page.
		setFinishOnTouchOutside(true);
		setContentView(R.layout.de5g_introduce_dialog_layout);
		introduceImg=(ImageView) findViewById(R.id.introduce_img);
		introduceTips=(TextView) findViewById(R.id.introduce_tips);
		nextText=(TextView) findViewById(R.id.update_btn);
		introduceTipsTitle=(TextView) findViewById(R.id.introduce_tips_title);
		updateBtnLayout=(LinearLayout) findViewById(R.id.update_layout);
		updateBtnLayout.setOnClickListener(this);
		introduceImg.setImageResource(R.drawable.de5g_map_update);
		introduceTipsTitle.setText(getString(R.string.introduce_map_refresh));
		introduceTips.setText(R.string.introduce_map_refresh_tip);
		nextText.setText(R.string.next_step);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.update_layout:
			// The index moves by exactly one per tap. Starting at 0, taps one to three show pages
			// 1 to 3, and the fourth tap reaches 4 and finishes.
			currentPage=currentPage+1;
			if(currentPage==1){
				introduceImg.setImageResource(R.drawable.guide_930map);
				// The title reuses an existing label and appends a colon, as page 2 does.
				introduceTipsTitle.setText(getString(R.string.virtual_boundary)+":");
				introduceTips.setText(R.string.home_introduce2);
				nextText.setText(R.string.next_step);
			}else if(currentPage==2){
				introduceImg.setImageResource(R.drawable.guide_930disturb);
				introduceTips.setText(R.string.home_introduce3);
				introduceTipsTitle.setText(getString(R.string.duandian_name)+":");
				nextText.setText(R.string.next_step);
			}else if(currentPage==3){
				introduceImg.setImageResource(R.drawable.de5g_guide_shuffle);
				introduceTipsTitle.setText(getString(R.string.introduce_title_1));
				introduceTips.setText(R.string.home_clean_tips1);
				// Only the last page changes the button text from "next step".
				nextText.setText(R.string.i_know_tips);
			}else if(currentPage==4){
				finish();
			}
			break;
		}
		
	}
}
