/*
 * Helper that shows one dialog at a time through a static MyDialog: each show method dismisses the
 * current dialog, then builds a new one for the given Activity. Every show and cancel method
 * returns early unless the context is an Activity that is not finishing, so a plain Context or a
 * closing screen gets nothing. The tip methods inflate dialog_tips and wire its sure button, plus
 * cancel in showTip, to dismiss the shared dialog before calling any listener passed in.
 */
package com.elnolor.ecosphere.purifier3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.StringUtils;

/**
 * 管理提示对话框
 * 
 */
public class AnimationDialog {
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static AnimationDialog animationDialog;
	/**
	 * Shared across all callers and screens. Each show method replaces it, and each click handler
	 * dismisses whatever it holds at click time, which may be a newer dialog.
	 */
	private static MyDialog myDislog;

	public static AnimationDialog getInstance() {
		if (animationDialog == null)
			animationDialog = new AnimationDialog();
		return animationDialog;
	}

	private AnimationDialog() {
	}

	public void showProgress(Context context) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		} else {
			return;
		}
		// Closes whatever dialog any screen showed last before replacing it.
		if (null != myDislog && null != myDislog.getDialog()) {
			myDislog.getDialog().dismiss();
		}
		myDislog = new MyDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_progress, null);

		// Back can cancel the spinner but a touch outside cannot; the tips below use the same pair
		// of settings.
		myDislog.builderDialog(view, false).setCancelable(true)
				.setCanceledOnTouchOutside(false).show();

	}

	public void errTip(String tip, final Context context) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		} else {
			return;
		}
		if (myDislog != null) {
			myDislog.getDialog().dismiss();
		}
		myDislog = new MyDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_tips, null);
		TextView text = (TextView) view.findViewById(R.id.content);
		text.setText(tip);
		// The sure button dismisses the shared dialog as it is at click time, not necessarily the
		// one built here.
		view.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						if (myDislog != null) {
							myDislog.getDialog().dismiss();
						}
					}
				});

		myDislog.builderDialog(view,true).setCancelable(true)
				.setCanceledOnTouchOutside(false).show();
	}
	
	/**
	 * Like the one-message errTip, but with an optional title and custom button text. The title
	 * shows only when titleText is non-empty, and btnOkListener, which may be null, runs after the
	 * dismiss.
	 */
	public void errTip(String titleText,String tip,String okText, final Context context,final View.OnClickListener btnOkListener) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		} else {
			return;
		}
		if (null != myDislog) {
			myDislog.getDialog().dismiss();
		}
		myDislog = new MyDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_tips, null);
		if (!StringUtils.isEmpty(titleText)) {
			// The title id comes from the lottie library's R class; findViewById finds the title
			// only if that id matches the one in dialog_tips.
			view.findViewById(com.airbnb.lottie.R.id.title).setVisibility(View.VISIBLE);
			TextView title = (TextView) view.findViewById(com.airbnb.lottie.R.id.title);
			title.setText(titleText);
		}
		TextView text = (TextView) view.findViewById(R.id.content);
		text.setText(tip);
		TextView textOK = (TextView) view.findViewById(R.id.sure);
		textOK.setText(okText);
		view.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != myDislog) {
							myDislog.getDialog().dismiss();
						}
						if (null != btnOkListener) {
							btnOkListener.onClick(v);
						}
					}
				});

		myDislog.builderDialog(view,true).setCancelable(true)
				.setCanceledOnTouchOutside(false).show();
	}

	/**
	 * Dismisses without clearing myDislog, so later calls still see and dismiss the same dialog.
	 * Only a dialog shown on this context is dismissed: the one dialog is shared by all screens, and
	 * a screen still polling behind another (the dashboard) must not close that screen's tip.
	 */
	public void cancle(Context context) {
		if(context instanceof Activity){
			if(((Activity)context).isFinishing()){
				return;
			}
		}else{
			return;
		}
		if(myDislog!=null&&myDislog.getDialog()!=null
				&&((ContextWrapper)myDislog.getDialog().getContext()).getBaseContext()==context){
			myDislog.getDialog().dismiss();
		}
	}

	/**
	 * Unlike the other tips, this one ignores back and outside touches, so only the sure button
	 * closes it.
	 */
	public void warningTip(String tip, final Context context) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		} else {
			return;
		}
		if (myDislog != null) {
			myDislog.getDialog().dismiss();
		}
		// The view is inflated before the new MyDialog is created; the handler reads myDislog at
		// click time, so it still reaches the dialog assigned below.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_tips, null);
		TextView text = (TextView) view.findViewById(R.id.content);
		text.setText(tip);
		view.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (myDislog != null) {
							myDislog.getDialog().dismiss();
						}
					}
				});
		myDislog = new MyDialog(context);
		myDislog.builderDialog(view,true).setCancelable(false)
				.setCanceledOnTouchOutside(false).show();

	}
	
	/**
	 * titleAppearance is a style resource; titleColor, cancleColor and okColor are color resource
	 * ids.
	 */
	public void showTip(String titleText,int titleAppearance,int titleColor,String tip,String cancleText,int cancleColor,String okText, int okColor,final Context context,final View.OnClickListener btnOkListener,final View.OnClickListener btnCancelListener) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		} else {
			return;
		}
		if (null != myDislog) {
			myDislog.getDialog().dismiss();
		}
		myDislog = new MyDialog(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_tips, null);
		if (!StringUtils.isEmpty(titleText)) {
			view.findViewById(com.airbnb.lottie.R.id.title).setVisibility(View.VISIBLE);
			TextView title = (TextView) view.findViewById(com.airbnb.lottie.R.id.title);
			title.setText(titleText);
			// The appearance is applied before the color, so titleColor overrides any color the
			// style sets.
			title.setTextAppearance(context, titleAppearance);
			title.setTextColor(context.getResources().getColor(titleColor));
		}
		// The cancel button and its divider appear only when cancleText is non-empty; otherwise
		// cancleColor and btnCancelListener are unused.
		if (!StringUtils.isEmpty(cancleText)) {
			view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			view.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			cancel.setText(cancleText);
			cancel.setTextColor(context.getResources().getColor(cancleColor));
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != myDislog) {
						myDislog.getDialog().dismiss();
					}
					if (null != btnCancelListener) {
						btnCancelListener.onClick(v);
					}
				}
			});
		}
		TextView text = (TextView) view.findViewById(R.id.content);
		text.setText(tip);
		TextView textOK = (TextView) view.findViewById(R.id.sure);
		textOK.setText(okText);
		// okColor is resolved in every case, so it must be a valid color id even when okText is
		// empty.
		textOK.setTextColor(context.getResources().getColor(okColor));
		view.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != myDislog) {
							myDislog.getDialog().dismiss();
						}
						if (null != btnOkListener) {
							btnOkListener.onClick(v);
						}
					}
				});

		myDislog.builderDialog(view,true).setCancelable(true)
				.setCanceledOnTouchOutside(false).show();
	}

}
