/*
 * Displays the contact details of one ContactUsArea, received as a serializable extra: service
 * provider, phone hours, email and phone number. Tapping the email opens a mail composer through a
 * mailto URI. Tapping the phone number first shows a confirmation dialog and then opens the
 * dialer. Without an area the screen closes before any layout is set.
 */
package com.elnolor.ecosphere.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.bean.common.ContactUsArea;

public class ContactUsActivity extends BaseFragmentActivity{

    /**
     * Extra key under which ContactUsListActivity passes the selected area.
     */
    public static String INTENT_ARG_AREA = "area";
    private ContactUsArea area;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        area = (ContactUsArea) getIntent().getSerializableExtra(INTENT_ARG_AREA);
        // Finishing before setContentView, and returning, keeps initViews from dereferencing a
        // null area.
        if(area == null){
            finish();
            return;
        }
        setContentView(R.layout.activity_contact_area);
        initViews();
    }

    public void back(View view) {
        finish();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.titleContent)).setText(getString(R.string.setting_contact_us));
        ((TextView)findViewById(R.id.tv_provider)).setText(area.getServiceProvider());
        ((TextView)findViewById(R.id.tv_available_time)).setText(area.getPhoneAvailableTime());
        ((TextView)findViewById(R.id.tv_email)).setText(area.getEmail());
        ((TextView)findViewById(R.id.tv_phone)).setText(area.getPhoneNo());

        findViewById(R.id.tv_email).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Any exception from starting the mail intent, including when no mail app is
                // present, is swallowed, so the tap does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"+area.getEmail()));
                    startActivity(intent);
                } catch (Exception e) {
                    // ignore
                }
            }
        });

        findViewById(R.id.tv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone();
            }
        });

    }

    private void callPhone(){

        // The dialog body is the phone number and its buttons are cancel and call. Only call gets
        // a listener, and ACTION_DIAL only fills in the dialer without placing the call.
        AnimationDialog.getInstance().showTip("", R.style.tip_title_text_style,
                R.color.black,
                area.getPhoneNo(),
                getString(R.string.random_deebot_btn_cancel),R.color.blue_005eb8 ,
                getString(R.string.setting_contact_us_call), R.color.blue_005eb8, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + area.getPhoneNo()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
