/*
 * Shows a dialog with a title, a content view supplied by the caller, and negative and positive
 * buttons, built inside a DialogFragment. The setters only store values in fields, and
 * onCreateDialog reads them when it builds the dialog, so they must be set before show. The
 * negative button always dismisses after running its callback, while the positive one dismisses
 * only when asked to. The window is sized from the screen metrics minus fixed margins.
 */
package com.elnolor.ecosphere.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

public class ViewDialog extends DialogFragment {

    private View contentView;
    private String title;
    private int titleColor;
    private String negative;
    private int negativeColor;
    private Callback nCallback;
    private String positive;
    private int positiveColor;
    private Callback pCallback;
    /**
     * False from the two-argument setPositive, so with that overload the positive button leaves
     * the dialog open.
     */
    private boolean dialogDismissByPositive;

    public interface Callback {
        void onClick();
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        // Only a WebView gets a client installed; other views are stored unchanged.
        if(contentView instanceof WebView){
            ((WebView) contentView).setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true tells the WebView not to load the requested URL, so links
                    // followed inside the page do nothing.
                    return true;
                }
            });
        }
    }

    public void setTitle(String title) {
        setTitle(title, Color.parseColor("#ff253746"));
    }

    public void setTitle(String title, int titleColor) {
        this.title = title;
        this.titleColor = titleColor;
    }

    public void setNegative(String negative, Callback nCallback) {
        setNegative(negative, Color.parseColor("#ffa5a8aa"), nCallback);
    }

    public void setNegative(String negative, int negativeColor, Callback nCallback) {
        this.negative = negative;
        this.negativeColor = negativeColor;
        this.nCallback = nCallback;
    }

    /**
     * dismissByPositive decides whether a positive click also closes the dialog.
     */
    public void setPositive(String positive, int positiveColor, Callback pCallback, boolean dismissByPositive) {
        this.positive = positive;
        this.positiveColor = positiveColor;
        this.pCallback = pCallback;
        this.dialogDismissByPositive = dismissByPositive;
    }

    public void setPositive(String positive, Callback pCallback) {
        setPositive(positive, Color.parseColor("#ff0057b2"), pCallback, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before setContentView further down, or the window
        // throws.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a root, so the root layout params in dialog_view are dropped; the
        // window size is set explicitly below.
        View decorView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view,null);
        FrameLayout contentContainer = (FrameLayout) decorView.findViewById(R.id.fl_content_container);
        // contentView should be set before the dialog is created; it is detached from any previous
        // parent first. The -1, -1 arguments are MATCH_PARENT in both directions.
        if(contentView != null){
            if(contentView.getParent() instanceof ViewGroup){
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            contentContainer.addView(contentView,-1,-1);
        }
        TextView titleText = (TextView) decorView.findViewById(com.elnolor.utils.R.id.tv_title);
        titleText.setText(title);
        titleText.setTextColor(this.titleColor);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX avoids scaling it again.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_15));

        TextView nText = (TextView) decorView.findViewById(R.id.tv_negative);
        nText.setText(this.negative);
        nText.setTypeface(Typeface.DEFAULT_BOLD);
        nText.setTextColor(this.negativeColor);
        nText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_14));
        // Callback fields are read at click time, not when the dialog is built, so a later
        // setNegative still changes what a click runs.
        nText.setOnClickListener(v -> {
            if(this.nCallback != null){
                this.nCallback.onClick();
            }
            dismiss();
        });

        TextView pText = (TextView) decorView.findViewById(R.id.tv_positive);
        pText.setText(this.positive);
        pText.setTypeface(Typeface.DEFAULT_BOLD);
        pText.setTextColor(this.positiveColor);
        pText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_14));
        // Without dialogDismissByPositive the dialog stays open after the callback runs.
        pText.setOnClickListener(v -> {
            if(this.pCallback != null){
                this.pCallback.onClick();
            }
            if(this.dialogDismissByPositive){
                dismiss();
            }
        });

        dialog.setContentView(decorView);
        Window window = dialog.getWindow();
        // Sizing and background are skipped if the dialog has no window.
        if(window != null){
            window.setBackgroundDrawableResource(R.drawable.view_dialog_bg);
            DisplayMetrics dm = this.getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            int screenWidth = dm.widthPixels;
            int dimens_48 = getResources().getDimensionPixelOffset(R.dimen.dimens_48);
            // Width leaves dimens_18 on each side and height leaves dimens_48 at top and bottom: a
            // 1080 by 1920 screen with 54 and 144 pixel dimensions gives 972 by 1632.
            window.setLayout(screenWidth - getResources().getDimensionPixelOffset(R.dimen.dimens_18)*2,screenHeight - 2*dimens_48);
        }


        return dialog;
    }

    public void show(Activity activity){
        // Uses the platform FragmentManager with an empty tag.
        show(activity.getFragmentManager(),"");
    }

    private DisplayMetrics getDisplayMetrics(){
        DisplayMetrics dm = new DisplayMetrics();
        // If no WindowManager is returned, the metrics are left unfilled.
        WindowManager windowManager = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm); //拿到显示屏的参数大小
        }
        return dm;
    }

}
