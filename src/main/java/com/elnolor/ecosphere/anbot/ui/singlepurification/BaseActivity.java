/*
 * Base activity for screens that talk to one robot through an AtombotManager. onCreate resolves
 * the target jid from the intent, then creates and registers the manager and sets the layout if
 * there is one. Only then does it call onAfterActivityCreate, so subclasses can use both.
 * sendCommand serializes a DOM Document to a compact XML string and hands it to the manager for
 * that jid. Toast, progress and tip dialogs are kept in fields so they can be reused or dismissed
 * in onDestroy, which also closes the manager.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.xianbot.entity.Device;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public abstract class BaseActivity extends BaseFragmentActivity implements AtombotManager.AtombotListener {
	private String LOG_TAG = BaseActivity.class.getSimpleName();
	public static final String EXTRA_DEVICE = "device";
	protected Device device;
	/**
	 * Target of sendCommand(Document); if it stays null or empty, sends are logged and dropped.
	 */
	protected String jid;
	protected AtombotManager atombotManager;
	protected ECOActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		Intent intent = getIntent();
		device = (Device) intent.getSerializableExtra("data");
		// The jid is picked in order: the device info's jid, then the private data's jid if that
		// was empty, and finally a non-null jid extra overrides both. E.g. a device with jid A
		// plus a jid extra B ends with B.
		if (device != null) {
			if (device.getDevice() != null) {
				jid = device.getDevice().getJid();
			}
			if (TextUtils.isEmpty(jid) && device.getPrivateData() != null) {
				jid = device.getPrivateData().getJid();
			}
		}
		String argumentJid = getIntent().getStringExtra("jid");
		if (argumentJid != null) {
			jid = argumentJid;
		}
		// Created whatever jid resolved to, null included, and this activity receives its
		// messages.
		atombotManager = new AtombotManager(this, jid);
		atombotManager.registerAtombotListener(this);
		// A zero layout id skips setContentView and leaves mActionBar null, for subclasses that
		// set their own content or only host fragments.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
			mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
		}
		// Runs last, after the manager and any layout exist.
		onAfterActivityCreate();
	}

	public AtombotManager getAtombotManager() {
		return atombotManager;
	}

	protected abstract int getLayoutId();

	protected abstract void onAfterActivityCreate();

	@Override
	public void onReceiveMessage(String platform, Document doc) {
		onReceiveMessage(doc);
	}

	private ProgressDialog progress;

	Toast mToast;

	Dialog tip;

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen rather than
	 * queueing another.
	 */
	public void showToast(String S) {
		if(mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mToast.setText(S);
		mToast.show();
	}

	
	public void showProgress() {
		showProgress("加载中...");
	}
	/**
	 * The dialog is created once and kept; later calls only change its message and show it if
	 * hidden, so repeated calls do not stack dialogs.
	 */
	public void showProgress(String msg) {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setCanceledOnTouchOutside(false);
		}

		progress.setMessage(msg);
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	/**
	 * Builds a new dialog on every call; an empty buttonText keeps the layout's own label. Back
	 * can cancel it but a touch outside cannot.
	 */
	public void showDialogTip(String content,String buttonText) {
		tip = new Dialog(this, R.style.ActionSheetDialogStyle);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
		((TextView)v.findViewById(R.id.content)).setText(content);
		tip.setContentView(v);
		TextView buttonView=(TextView)v.findViewById(R.id.sure);
		if(!TextUtils.isEmpty(buttonText)) {
			buttonView.setText(buttonText);
		}
		v.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tip != null && tip.isShowing()){
					tip.dismiss();
				}
			}
		});
		// Clearing the field on dismiss lets onDestroy and the button handler skip a dialog that
		// is already gone.
		tip.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				tip = null;
			}
		});
		tip.setCancelable(true);
		tip.setCanceledOnTouchOutside(false);
		tip.show();
	}
	
	public void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
	
	public void commitFragment(String fragmentClassName) {
		commitFragment(android.R.id.content, fragmentClassName);
	}

	public void commitFragment(Fragment fragment) {
		commitFragment(android.R.id.content, fragment, true);
	}

	public void commitFragment(int container, String fragmentClassName) {
		commitFragment(container, fragmentClassName, true);
	}

	/**
	 * Instantiates the named class through its public no-argument constructor. If the class is
	 * missing or cannot be created, the error is printed and nothing is committed.
	 */
	public void commitFragment(int container, String fragmentClassName, boolean addToBackStack) {
		try {
			Class<?> cls = Class.forName(fragmentClassName);
			Fragment fragment = (Fragment) cls.newInstance();
			commitFragment(container, fragment, addToBackStack);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void commitFragment(int container, Fragment fragment, boolean addToBackStack) {
		commitFragment(container, fragment, null, addToBackStack);
	}

	public void commitFragment(int container, Fragment fragment, String tag, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment the container holds. commitAllowingStateLoss avoids an
		// exception when called after state is saved, at the cost of losing the change if the
		// activity is later restored.
		transaction.replace(container, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		} else {
			transaction.disallowAddToBackStack();
		}
		transaction.commitAllowingStateLoss();
	}

	public void sendCommand(Document doc) {
		sendCommand(jid, doc);
	}

	public void sendCommand(String jid, Document doc) {
		if (atombotManager == null) {
			LogUtil.e(LOG_TAG,"null atombotManager,can not send");
			return;
		}
		if (doc == null) {
			LogUtil.e(LOG_TAG,"null doc,can not send");
			return;
		}
		if (TextUtils.isEmpty(jid)) {
			LogUtil.e(LOG_TAG,"null jid,can not send");
			return;
		}
		String ctl = toStringFromDoc(doc);
		// Keeps only the text after the XML declaration, which ends with a quote followed by ?>,
		// then joins tags separated by a newline and indentation. E.g. '<?xml version="1.0"
		// encoding="UTF-8"?><ctl>\n    <a/>\n</ctl>' becomes '<ctl><a/></ctl>'. The serialized
		// text must contain that declaration, or index 1 is absent.
		ctl = ctl.split("\"\\?>")[1].replaceAll(">\n[^<]*<", "><");
		LogUtil.i(LOG_TAG, "ctl="+ctl);
		atombotManager.sendCtlMessage(jid, ctl);
	}

	/**
	 * Serializes from the document element with UTF-8 and four-space indentation. A transform
	 * failure is printed, and whatever was written so far is returned, possibly an empty string.
	 * Null comes back only for a null doc.
	 */
	protected String toStringFromDoc(Document doc) {
		String XMLString = null;
		if (doc != null) {
			StringWriter strWtr = new StringWriter();
			StreamResult strResult = new StreamResult(strWtr);
			TransformerFactory tfac = TransformerFactory.newInstance();
			try {
				Transformer t = tfac.newTransformer();
				t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				t.setOutputProperty(OutputKeys.INDENT, "yes");// 是否缩进 yes 为缩进
				t.setOutputProperty(OutputKeys.METHOD, "xml");// xml,html,text
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				t.transform(new DOMSource(doc.getDocumentElement()), strResult);
			} catch (Exception e) {
				System.err.println("XML.toString(Document): " + e);
			}
			XMLString = strResult.getWriter().toString();
			try {
				strWtr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return XMLString;
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before super.onDestroy so no window outlives the activity; the
		// manager is closed last.
		dismissProgress();
		if (tip != null && tip.isShowing()) {
			tip.dismiss();
		}
		super.onDestroy();
		if (atombotManager != null) {
			atombotManager.close();
		}
	}

}
