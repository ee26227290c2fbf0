/*
 * Lets the user choose between two appointment clean types, auto or area, and returns the choice
 * to the fragment that opened it. onActivityCreated reads the current type from the arguments and
 * the map-built flag from CleanAppointmentActivity, then updateUI shows a check mark on the chosen
 * row. Tapping a row changes cleanType and redraws. The back button sends cleanType under
 * "choose_cleantype" to the target fragment and pops this fragment.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;

public class AppointmentTypeFragment extends Deebot930BaseFragment implements View.OnClickListener {
    private ECOActionBar mECOActionBar;
    private CleanAppointmentActivity mActivity;
    ImageView chooseFirstImg;
    ImageView chooseSecondImg;
    /**
     * choose cleanType
     */
    private int cleanType;
    /**
     * Copied once from the activity's hasBuildMap, which that activity sets from an asynchronous
     * map-state reply; a reply that arrives after this fragment starts is not seen here.
     */
    boolean hasBuiltMap = false;
    @Override
    protected int getLayoutId() {
        return R.layout.appoint_type_layout;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        mActivity = (CleanAppointmentActivity) getActivity();
        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);

        mECOActionBar.setTitle(getActivity().getString(R.string.appointment_type));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setTitleStyleBold(true);
        chooseFirstImg = (ImageView) findViewById(R.id.chose_first);
        chooseSecondImg = (ImageView) findViewById(R.id.choose_second);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // A missing key falls back to CLEANTYPE_AUTO; with no arguments at all, cleanType
            // keeps the int default of 0.
            cleanType = mBundle.getInt("choose_cleantype", AddAppointmentFrament.CLEANTYPE_AUTO);
        }
        hasBuiltMap = mActivity.hasBuildMap;
        updateUI();
        findViewById(R.id.chose_first_layout).setOnClickListener(this);
        findViewById(R.id.chose_sec_layout).setOnClickListener(this);
    }

    private void updateUI() {
        if (hasBuiltMap) {
            chooseFirstImg.setVisibility(cleanType == AddAppointmentFrament.CLEANTYPE_AUTO ? View.VISIBLE : View.GONE);
            chooseSecondImg.setVisibility(cleanType == AddAppointmentFrament.CLEANTYPE_EREA ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.chose_sec_layout).setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.example.ecosphere.R.id.back) {
            Intent mIntent = new Intent();
            mIntent.putExtra("choose_cleantype", cleanType);
            // request code 1: clean type result
            getTargetFragment().onActivityResult(AddAppointmentFrament.RESULTCODE__CHOOSE_CLEANTYPE, 0, mIntent);
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        switch (view.getId()) {
        case R.id.chose_first_layout:
            cleanType = AddAppointmentFrament.CLEANTYPE_AUTO;
            updateUI();
            break;
        case R.id.chose_sec_layout:
            cleanType = AddAppointmentFrament.CLEANTYPE_EREA;
            updateUI();
        default:
            break;
        }
    }

}
