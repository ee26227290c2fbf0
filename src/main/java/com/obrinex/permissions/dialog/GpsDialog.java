/*
 * A single-button dialog that shows a message and one action button, configured by chaining
 * setters after construction and then shown; the layout is inflated and its views looked up in the
 * constructor so every setter can run before show(), and onCreate sizes the window to the screen
 * width minus a margin on each side.
 */
package com.obrinex.permissions.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrinex.permissions.R;
import com.obrinex.permissions.utils.SizeUtils;

/**
 * 只有一个确定按钮的，弹框

 */

public class GpsDialog extends Dialog {

	private Context mContext;
	private LayoutInflater mInflater;
	
	private TextView mGpsContentTv;
	private Button mNextBtn;
	
	public GpsDialog(@NonNull Context context) {
		this(context, R.style.RDialog);
	}

	public GpsDialog(@NonNull Context context,
			                            int themeResId) {
		super(context, themeResId);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Views are found in the inflated tree before setContentView, so setContent and setNextBtn
		// act on the same instances that end up displayed.
		View dialogView = mInflater.inflate(R.layout.gps_dialog, null);
		initView(dialogView);
		this.setContentView(dialogView);
	}
	
	private void initView(View dialogView){
		mGpsContentTv = (TextView)dialogView.findViewById(R.id.tv_betauser_content);
		mNextBtn = (Button)dialogView.findViewById(R.id.btn_next);
	}
	
	public GpsDialog setContent(String textContent){
		mGpsContentTv.setText(textContent);
		return this;
	}
	
	public GpsDialog setNextBtn(String textContent, android.view.View.OnClickListener listener){
		mNextBtn.setText(textContent);
		mNextBtn.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * Applies one flag to both back-key cancelling and touch-outside cancelling.
	 */
	public GpsDialog setCancelables(boolean cancelable){
		this.setCancelable(cancelable);
		this.setCanceledOnTouchOutside(cancelable);
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow(); 
		WindowManager.LayoutParams params = window.getAttributes(); 
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_40);
		// The margin is subtracted twice, once per side: a 1080 px window with a 120 px margin
		// gives an 840 px wide dialog.
		params.width = SizeUtils.getWindowWidth(mContext)- 2 * margin;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}
	
	
	

}
