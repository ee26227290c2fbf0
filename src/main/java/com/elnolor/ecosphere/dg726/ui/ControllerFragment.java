/*
 * An on-screen pad with four direction keys and three surrounding areas, which passes touches to
 * the hosting Controller_dg726Activity. Holding a key sends onControllerDown with its direction;
 * releasing or cancelling the touch sends onControllerUp. Touching the middle area, or clicking
 * the top or bottom area, calls hideController. The views are found through the activity after it
 * is created, and each call casts the host, so the fragment works only inside
 * Controller_dg726Activity.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.dg726.helper.ControllerType;
import com.elnolor.ecosphere.intl.R;

public class ControllerFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private TextView mControllerTop;
    private TextView mControllerRight;
    private TextView mControllerBottom;
    private TextView mControllerLeft;
    private FrameLayout flMiddleView;
    private RelativeLayout rlTopView;
    private FrameLayout flBottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so any layout parameters on the layout's root are not applied.
        return inflater.inflate(R.layout.dg726_fragment_controller, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mControllerTop = (TextView) getActivity().findViewById(R.id.ctl_top);
        mControllerRight = (TextView) getActivity().findViewById(R.id.ctl_right);
        mControllerBottom = (TextView) getActivity().findViewById(R.id.ctl_bottom);
        mControllerLeft = (TextView) getActivity().findViewById(R.id.ctl_left);
        flMiddleView = (FrameLayout) getActivity().findViewById(R.id.middleView);
        rlTopView = (RelativeLayout) getActivity().findViewById(R.id.topView);
        flBottomView = (FrameLayout) getActivity().findViewById(R.id.bottomView);

        mControllerTop.setOnTouchListener(this);
        mControllerRight.setOnTouchListener(this);
        mControllerBottom.setOnTouchListener(this);
        mControllerLeft.setOnTouchListener(this);
        rlTopView.setOnClickListener(this);
        flMiddleView.setOnTouchListener(this);
        flBottomView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.ctl_bottom) {
            ((Controller_dg726Activity) getActivity()).onControllerDown(ControllerType.BOTTOM);
            view.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.ctl_left) {
            ((Controller_dg726Activity) getActivity()).onControllerDown(ControllerType.LEFT);
            view.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.ctl_right) {
            ((Controller_dg726Activity) getActivity()).onControllerDown(ControllerType.RIGHT);
            view.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.ctl_top) {
            ((Controller_dg726Activity) getActivity()).onControllerDown(ControllerType.TOP);
            view.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((Controller_dg726Activity) getActivity()).hideController();
            view.setSelected(false);
            return true;
        }
        // Releasing or cancelling the touch on any of these views stops the move and removes the
        // highlight, so a key does not stay pressed when the gesture is taken away.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ((Controller_dg726Activity) getActivity()).onControllerUp();
            view.setSelected(false);
        }

        // Always consuming the event keeps this listener receiving the rest of the gesture,
        // including the up or cancel event that stops the move.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottomView:
                ((Controller_dg726Activity) getActivity()).hideController();
                break;
            case R.id.topView:
                ((Controller_dg726Activity) getActivity()).hideController();
                break;
            default:
                break;
        }
    }

}
