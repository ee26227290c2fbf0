/*
 * Dialog-style guide that steps through four pages of feature tips. onCreate fills in the first
 * page. Each tap on update_layout advances currentPage and swaps the image, title and tip. The tap
 * after the last page closes the activity, and touching outside the window closes it at any page.
 */
package com.elnolor.ecosphere.de5g.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

public class De5gIntroduceDialogActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView introduceImg;
    private TextView introduceTips;
    private TextView nextText;
    private TextView introduceTipsTitle;
    private LinearLayout updateBtnLayout;
    /**
     * The page being shown: 0 is the page set in onCreate, 1 to 3 are set by taps, and 4 finishes.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a tap outside the dialog window dismiss the guide without stepping through it.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.de5g_introduce_dialog_layout);
        introduceImg = (ImageView) findViewById(R.id.introduce_img);
        introduceTips = (TextView) findViewById(R.id.introduce_tips);
        nextText = (TextView) findViewById(R.id.update_btn);
        introduceTipsTitle = (TextView) findViewById(R.id.introduce_tips_title);
        updateBtnLayout = (LinearLayout) findViewById(R.id.update_layout);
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
                // The counter is incremented before the checks, so the first tap shows page 1.
                currentPage++;
                if(currentPage == 1){
                    introduceImg.setImageResource(R.drawable.guide_930map);
                    // A colon is added to the feature name to form the page title.
                    introduceTipsTitle.setText(getString(R.string.virtual_boundary) + ":");
                    introduceTips.setText(R.string.home_introduce2);
                    nextText.setText(R.string.next_step);
                } else if(currentPage == 2){
                    introduceImg.setImageResource(R.drawable.guide_930disturb);
                    introduceTips.setText(R.string.home_introduce3);
                    introduceTipsTitle.setText(getString(R.string.duandian_name) + ":");
                    nextText.setText(R.string.next_step);
                } else if(currentPage == 3){
                    introduceImg.setImageResource(R.drawable.de5g_guide_shuffle);
                    introduceTipsTitle.setText(getString(R.string.introduce_title_1));
                    introduceTips.setText(R.string.home_clean_tips1);
                    // The last page changes the button text to an acknowledgement, and the next
                    // tap reaches page 4.
                    nextText.setText(R.string.i_know_tips);
                } else if(currentPage == 4){
                    finish();
                }
                break;
        }
    }
}
