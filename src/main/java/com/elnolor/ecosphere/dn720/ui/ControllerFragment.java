/*
 * Drives a four-way direction pad and forwards its presses and releases to the host activity,
 * which must be a ControllerActivity because every handler casts getActivity() to it. Pressing one
 * of the four direction labels calls onControllerDown with the matching ControllerType and marks
 * the label selected. Lifting or cancelling calls onControllerUp and clears the selection. A touch
 * down on the middle area, or a click on the top or bottom area, asks the host to hide the
 * controller.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.dn720.helper.ControllerType;
import com.elnolor.ecosphere.intl.R;

public class ControllerFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private TextView mControllerTop, mControllerRight, mControllerBottom, mControllerLeft;
    private FrameLayout flMiddleView, flBottomView;
    private RelativeLayout rlTopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root gets no layout params from container.
        return inflater.inflate(R.layout.dn720_fragment_controller, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the host activity rather than the fragment's own view, so
        // each id must be reachable in the activity's hierarchy by now; a missing id returns null
        // and the listener call below then throws.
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
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_bottom) {
            ((ControllerActivity) getActivity()).onControllerDown(ControllerType.BOTTOM);
            v.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_left) {
            ((ControllerActivity) getActivity()).onControllerDown(ControllerType.LEFT);
            v.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_right) {
            ((ControllerActivity) getActivity()).onControllerDown(ControllerType.RIGHT);
            v.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.ctl_top) {
            ((ControllerActivity) getActivity()).onControllerDown(ControllerType.TOP);
            v.setSelected(true);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ControllerActivity) getActivity()).hideController();
            v.setSelected(false);
            return true;
        }

        // Release handling runs for any view with this listener, so the host gets onControllerUp
        // even when the gesture began in the middle area.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ((ControllerActivity) getActivity()).onControllerUp();
            v.setSelected(false);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottomView:
                ((ControllerActivity) getActivity()).hideController();
                break;
            case R.id.topView:
                ((ControllerActivity) getActivity()).hideController();
                break;
        }
    }
}
