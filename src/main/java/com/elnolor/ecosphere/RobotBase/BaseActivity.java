/*
 * Base screen for talking to one device. On creation it picks the target jid from intent extras.
 * By default it then creates an AtombotManager that calls back into this activity, and starts a
 * background thread that spaces outgoing messages apart. Subclasses give the layout through
 * getLayoutId and finish setup in onAfterActivityCreate, which runs after the manager and content
 * view exist. Every command, whether a DOM Document or a format string, ends in
 * sendCommand(String, String), which queues a Msg for the thread or sends it at once when the
 * queue is stopped. finish and onDestroy flush the queue, and onDestroy closes the manager.
 */
package com.elnolor.ecosphere.RobotBase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.xianbot.entity.Device;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends BaseFragmentActivity implements AtombotManager.AtombotListener {
    /**
     * Stays null when openXmpp returns false; the send paths check for that and only log.
     */
    protected AtombotManager atombotManager;
    /**
     * Read from the "data" extra in onCreate; null when the intent has no such extra.
     */
    public Device device;
    public static final String EXTRA_DEVICE = "device";
    private String LOG_TAG = "BaseActivity";
    /**
     * tag for log
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * 对应的设备JID
     */
    protected String jid;

    /**
     * Created on the first showProgress call and reused after that, so there is at most one
     * progress dialog per activity.
     */
    private ProgressDialog progress;

    /**
     * Found only when getLayoutId is non-zero, so it stays null for layout-less subclasses and for
     * layouts without eco_action_bar.
     */
    protected ECOActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested before anything else, so onConfigurationChanged sees portrait
        // unless a subclass changes it later.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The device's own jid is tried first, then its private data jid if the first is empty.
        device = (Device) getIntent().getSerializableExtra("data");
        if (device != null) {
            if(device.getDevice() != null){
                jid = device.getDevice().getJid();
                LogUtil.i(LOG_TAG,"jid---->"+jid);
            }

            if (TextUtils.isEmpty(jid)) {
                if(device.getPrivateData() != null){
                    jid = device.getPrivateData().getJid();
                    LogUtil.i(LOG_TAG,"jid---->"+jid);
                }

            }
        }

        // A non-null "jid" extra overrides any jid taken from the device. For example, if the
        // device gives "a" and the extra gives "b", jid ends up as "b".
        String jidStr = getIntent().getStringExtra("jid");
        if (jidStr != null) {
            jid = jidStr;
        }
        // The manager and send thread must exist before onAfterActivityCreate, because subclass
        // setup there may already send commands.
        if (openXmpp()) {
            atombotManager = new AtombotManager(this, jid);
            atombotManager.registerAtombotListener(this);
            startSendQuere();
        }

        // A layout id of 0 means the subclass builds its own UI, so no content view is set.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());

            mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        }

        // Runs last, once jid, the manager and mActionBar are all in place.
        onAfterActivityCreate();

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turns full screen on only when landscape is requested and off for any other orientation,
        // so the flag tracks the requested orientation after each configuration change.
        if (getRequestedOrientation() ==  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    /**
     * Return 0 to skip setContentView and the action bar lookup.
     */
    protected abstract int getLayoutId();

    /**
     * Hook for subclass setup, called at the end of onCreate.
     */
    protected abstract void onAfterActivityCreate();

    /**
     * 是否创建 AtombotManager 并启动发送队列
     */
    public boolean openXmpp() {
        // Subclasses return false to run with no manager and no send thread, in which case sends
        // are logged and dropped.
        return true;
    }

    public AtombotManager getAtombotManager() {
        return atombotManager;
    }

    /**
     * Drops the sender argument and forwards to the single-argument callback that subclasses
     * implement.
     */
    public void onReceiveMessage(String to, Document doc) {
        onReceiveMessage(doc);
    }

    /**
     * One Toast is reused so that quick successive calls replace the text instead of stacking
     * toasts.
     */
    Toast mToast;

    /**
     * 显示提示
     */
    public void showToast(int resID) {
        showToast(getString(resID));
    }

    /**
     * 显示提示
     */
    public void showToast(String text) {
        if (mToast == null)
            mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        mToast.setText(text);
        mToast.show();
    }

    public void showProgress() {
        showProgress(getString(R.string.progress_hint));
    }

    public void showProgress(String msg) {
        // Touching outside does not close the dialog; only dismissProgress does.
        if (progress == null) {
            progress = new ProgressDialog(this, R.style.LodingDialog);
            progress.setCanceledOnTouchOutside(false);
        }
        progress.setMessage(msg);
        // Calling this again while the dialog is showing only updates the message.
        if (!progress.isShowing())
            progress.show();
    }

    /**
     * Builds and shows a tip dialog. The ok text replaces the layout's default only when
     * non-empty, and the cancel button is made visible only when cancelBtnTxt is non-empty. The
     * dialog is returned so the caller can dismiss it itself.
     */
    public Dialog showDialogTip(String msg, String okBtnTxt, String cancelBtnTxt, final OnClickListener okCilcker, final OnClickListener cancelclickrer) {
        final Dialog dialog = new android.app.Dialog(this, R.style.UnibotDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
        TextView content = (TextView) contentView.findViewById(R.id.content);
        content.setText(msg);

        dialog.setContentView(contentView);

        final TextView btnOk = (TextView) contentView.findViewById(R.id.sure);
        final TextView btnCancel = (TextView) contentView.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(okBtnTxt))
            btnOk.setText(okBtnTxt);

        if (!TextUtils.isEmpty(cancelBtnTxt)){
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelBtnTxt);
        }

        // Each button first dismisses the dialog and then calls the caller's listener, if one was
        // given, passing the button view.
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (cancelclickrer != null) {
                    cancelclickrer.onClick(btnCancel);
                }
            }
        });

        contentView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (okCilcker != null)
                    okCilcker.onClick(btnOk);
            }
        });

        // The back key closes the dialog without running either listener, and touches outside it
        // are ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    /**
     * Same flow as showDialogTip, but inflates the image layout and sets img as a drawable
     * resource on tips_img.
     */
    public Dialog showDialogWithImgTip(String msg, int img, String okBtnTxt, String cancelBtnTxt, final OnClickListener okCilcker, final OnClickListener cancelclickrer) {
        final Dialog dialog = new android.app.Dialog(this, R.style.UnibotDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_tips_withimg, null);
        TextView content = (TextView) contentView.findViewById(R.id.content);
        content.setText(msg);
        ImageView tipsImg = (ImageView) contentView.findViewById(R.id.tips_img);
        tipsImg.setImageResource(img);

        dialog.setContentView(contentView);

        final TextView btnOk = (TextView) contentView.findViewById(R.id.sure);
        final TextView btnCancel = (TextView) contentView.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(okBtnTxt))
            btnOk.setText(okBtnTxt);

        if (!TextUtils.isEmpty(cancelBtnTxt)){
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelBtnTxt);
        }

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (cancelclickrer != null) {
                    cancelclickrer.onClick(btnCancel);
                }
            }
        });

        contentView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (okCilcker != null)
                    okCilcker.onClick(btnOk);
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    public Dialog showDialogTip(String title,String msg, String okBtnTxt, String cancelBtnTxt, final OnClickListener okCilcker, final OnClickListener cancelclickrer) {
        final Dialog dialog = new android.app.Dialog(this, R.style.UnibotDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);

        // The title view is shown only for a non-empty title, otherwise the layout keeps its own
        // visibility.
        if (!StringUtil.isEmpty(title)){
            TextView tvTitle = (TextView) contentView.findViewById(R.id.title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        TextView content = (TextView) contentView.findViewById(R.id.content);
        content.setText(msg);

        dialog.setContentView(contentView);

        final TextView btnOk = (TextView) contentView.findViewById(R.id.sure);
        final TextView btnCancel = (TextView) contentView.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(okBtnTxt))
            btnOk.setText(okBtnTxt);

        if (!TextUtils.isEmpty(cancelBtnTxt)){
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelBtnTxt);
        }

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (cancelclickrer != null) {
                    cancelclickrer.onClick(btnCancel);
                }
            }
        });

        contentView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (okCilcker != null)
                    okCilcker.onClick(btnOk);
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    /**
     * Uses a different dialog style and returns nothing. The optional dismiss listener runs on
     * every close, whether from a button or the back key.
     */
    public void showDialogTip(String msg, String okBtnTxt, String cancelBtnTxt, final OnClickListener okCilcker, final OnClickListener cancelclickrer, OnDismissListener dismissListener) {
        final Dialog dialog = new android.app.Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
        TextView content = (TextView) contentView.findViewById(R.id.content);
        content.setText(msg);

        dialog.setContentView(contentView);

        final TextView btnOk = (TextView) contentView.findViewById(R.id.sure);
        final TextView btnCancel = (TextView) contentView.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(okBtnTxt))
            btnOk.setText(okBtnTxt);

        if (!TextUtils.isEmpty(cancelBtnTxt)){
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelBtnTxt);
        }

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (cancelclickrer != null) {
                    cancelclickrer.onClick(btnCancel);
                }
            }
        });

        contentView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (okCilcker != null)
                    okCilcker.onClick(btnOk);
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (dismissListener != null)
            dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public void dismissProgress() {
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }


    public void commitFragment(String className) {
        commitFragment(android.R.id.content, className);
    }

    public void commitFragment(Fragment fg) {
        commitFragment(android.R.id.content, fg, true);
    }

    public void commitFragment(int resId, String className) {
        commitFragment(resId, className, true);
    }

    /**
     * className must name a Fragment subclass with an accessible no-argument constructor. If
     * reflection fails, the stack trace is printed and no transaction is made.
     */
    public void commitFragment(int resId, String className,
                               boolean hasAnimation) {
        try {
            Fragment fg = (Fragment) Class.forName(className).newInstance();
            commitFragment(resId, fg, hasAnimation);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void commitFragment(int resId, Fragment fg,
                               boolean hasAnimation) {
        commitFragment(resId, fg, null, hasAnimation);
    }

    /**
     * Replaces whatever fragment is in container resId, tagging the new one with className (which
     * may be null).
     */
    public void commitFragment(int resId, Fragment fg,
                               String className, boolean hasAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(resId, fg, className);
        // hasAnimation only decides whether the replacement goes on the back stack, so Back can
        // undo it; no animation is set here.
        if (hasAnimation)
            transaction.addToBackStack(className);
        else
            transaction.disallowAddToBackStack();
        // Committing allows state loss, so this works even after the activity saved its state, but
        // such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    public void showDialogTip(String msg, String okBtnTxt) {
        showDialogTip(msg, okBtnTxt, null, null, null);
    }

    public void sendCommand(Document doc) {
        sendCommand(jid, doc);
    }

    /**
     * Each guard logs and returns, so a null manager, a null doc or an empty jid sends nothing.
     */
    public void sendCommand(String jid, Document doc) {
        if (atombotManager == null) {
            LogUtil.e(LOG_TAG, "null atombotManager,can not send");
            return;
        }
        if (doc == null) {
            LogUtil.e(LOG_TAG, "null doc,can not send");
            return;
        }
        if (TextUtils.isEmpty(jid)) {
            LogUtil.e(LOG_TAG, "null jid,can not send");
            return;
        }

        // The [1] index keeps the text after the first double quote followed by ?>, which is the
        // closing of the XML declaration, so the serialized text must contain one.
        String docStr = toStringFromDoc(doc);

        // strip the XML declaration and the indentation between tags
        String msg = docStr.split("\"\\?>")[1];
        // For example, "<a>\n    <b/>\n</a>" becomes "<a><b/></a>".
        msg = msg.replaceAll(">\n[^<]*<", "><");
        sendCommand(jid, msg);
    }

    /**
     * With no arguments the format is sent as is, so a literal % in it is not parsed. For example,
     * ("<a v='%d'/>", 5) sends "<a v='5'/>".
     */
    public void sendCommands(String format, Object... args) {
        if (args == null || args.length == 0)
            sendCommand(jid, format);
        else
            sendCommand(jid, String.format(format, args));
    }

    public void sendCommandsWithJid(String jid,String format,Object ... args) {
        if (args == null || args.length == 0)
            sendCommand(jid, format);
        else
            sendCommand(jid, String.format(format, args));
    }

    /**
     * Final common path for every outgoing command, checked for empty msg and jid before a Msg is
     * built.
     */
    public void sendCommand(String jid, String msg) {
        if (TextUtils.isEmpty(msg)) {
            LogUtil.e(LOG_TAG, "null msg,can not send");
            return;
        }
        if (TextUtils.isEmpty(jid)) {
            LogUtil.e(LOG_TAG, "null jid,can not send");
            return;
        }
        Msg m = new Msg();
        m.to = jid;
        m.msg = msg;
        // Locking msgs keeps the isQuere check and the add together, so stopSendQuere cannot flush
        // between them and leave a message behind.
        synchronized (msgs) {
            if (mQuereThread != null && isQuere) {
                msgs.add(m);
                // Only the change from empty to one entry needs to wake the thread out of its long
                // idle sleep; later messages are found by the running loop.
                if (msgs.size() == 1)
                    mQuereThread.interrupt();
            } else {
                // With no running queue, such as after finish or when openXmpp is false, the
                // message goes out at once on the calling thread.
                LogUtil.e(LOG_TAG, "null thread");
                send(m);

            }
        }
    }

    /**
     * Created once by startSendQuere; it sleeps while the queue is empty and is woken by
     * interrupt.
     */
    private Thread mQuereThread;
    /**
     * A synchronized list, but compound steps such as check-then-remove still lock msgs
     * explicitly.
     */
    List<Msg> msgs = Collections.synchronizedList(new ArrayList<Msg>());
    long lastSendTime = 0;

    /**
     * Sends directly through the manager; it is reached from the send thread, from sendCommand
     * when there is no queue, and from stopSendQuere.
     */
    private void send(Msg m) {
        if (atombotManager == null) {
            LogUtil.e(LOG_TAG, "null atombotManager,can not send");
            return;
        }
        LogUtil.i(LOG_TAG, m.to + "->" + m.msg);
        atombotManager.sendCtlMessage(m.to, m.msg);
    }

    private void startSendQuere() {
        if (mQuereThread == null) {
            mQuereThread = new Thread() {
                @Override
                public void run() {
                    // Each message waits 90 ms before it is taken, so queued messages leave at
                    // least about 90 ms apart. Three quick sends go out at roughly 90, 180 and 270
                    // ms.
                    while (isQuere) {
                        try {
                            if (msgs.size() > 0) {
                                sleep(90);
                                Msg m = null;
                                synchronized (msgs) {
                                    // The checks are repeated under the lock because stopSendQuere
                                    // may have emptied the queue during the 90 ms sleep.
                                    if (isQuere && msgs.size() > 0)
                                        m = msgs.remove(0);
                                }
                                if (m != null) {
                                    send(m);
                                }
                            } else {
                                // idle until a new message interrupts the sleep
                                sleep(60000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mQuereThread.start();
        }
    }

    /**
     * Volatile so that the send thread sees the change made by stopSendQuere on another thread.
     */
    private volatile boolean isQuere = true;

    /**
     * Flushes pending commands before the activity finishes.
     */
    @Override
    public void finish() {
        stopSendQuere();
        super.finish();
    }

    /**
     * Clearing isQuere under the lock makes later sendCommand calls send directly. Each message
     * still queued is sent right away on the calling thread, and a second call finds the queue
     * empty.
     */
    private void stopSendQuere() {
        synchronized (msgs) {
            isQuere = false;
            for (int i = msgs.size() - 1; i >= 0; i--) {
                Msg m = msgs.remove(i);
                send(m);
            }
        }
    }

    /**
     * One pending send: target jid and the already serialized message text.
     */
    class Msg {
        String to;
        String msg;
    }

    /**
     * Returns an indented XML string of the Document's root element.
     *
     * @param doc the input Document
     * @return a String of the Document, or null if doc is null
     */
    protected String toStringFromDoc(Document doc) {
        String result = null;
        if (doc != null) {
            StringWriter strWtr = new StringWriter();
            StreamResult strResult = new StreamResult(strWtr);
            TransformerFactory tfac = TransformerFactory.newInstance();

            try {
                Transformer t = tfac.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty(OutputKeys.METHOD, "xml");
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                        "4");

                // Only the root element is transformed, with 4-space indentation.
                t.transform(new DOMSource(doc.getDocumentElement()), strResult);
            } catch (Exception e) {
                System.err.println("XML.toString(Document): " + e);
            }
            // After a transform error the result is whatever was written, which can be an empty
            // string, not null.
            result = strResult.getWriter().toString();
            try {
                strWtr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * Runs even when the system destroys the activity without finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also when the system destroys the activity without finish(): what is still queued goes
        // out, and the send thread ends.
        stopSendQuere();
        // The interrupt wakes the thread from its idle sleep so the loop sees isQuere false and
        // ends.
        if (mQuereThread != null) {
            mQuereThread.interrupt();
        }

        if (atombotManager != null) {
            atombotManager.close();
        }
    }

    /**
     * Does nothing below API 19. Above it, both system bars are made translucent and the status
     * bar gets an opaque tint.
     */
    public void setbarTintEnabled(int color, boolean isLightMode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // enable status bar tint
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarAlpha(255);
            // The second vendor light-mode call is tried only when the first one fails; if either
            // succeeds, the requested color is used.
            boolean isFlyme = tintManager.FlymeSetStatusBarLightMode(window, isLightMode);
            boolean isMiui = !isFlyme && tintManager.MIUISetStatusBarLightMode(window, isLightMode);
            if (isFlyme || isMiui) {
                tintManager.setStatusBarTintResource(color);
            } else {
                // 如果系统当前既不是flyme也不是miui系统，就显示一个状态条颜色
                if (isLightMode) {// 如果要设置字体为深色，标题栏为白色，就给状态栏设置无颜色
                    tintManager.setStatusBarTintResource(R.color.none_color);// 设置一个颜色给系统栏
                } else {
                    tintManager.setStatusBarTintResource(color);// 设置一个颜色给系统栏
                }

            }
        }
    }
}
