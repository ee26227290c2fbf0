/*
 * Logs the app into a remote server through native calls, binds a terminal by MAC address and
 * keeps a periodic online-state heartbeat. One shared instance holds the credentials from
 * startLogin so that reLogin can repeat them. LoginTask resolves two server addresses, then runs
 * native login, init, bind and peer-to-peer start in that order on a background thread, and
 * reports one boolean to the listener. startHeart must be called separately after login, and the
 * timer it creates is what isLogin and reLogin read as the logged-in state.
 */
package com.elnolor.ecosphere.anbot.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnolor.ecosphere.anbot.jniutil.AnbotJniUtil;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class AppServerLogin {

    /**
     * Created lazily by getInstance and reset to null by exitAppServer, so the next getInstance
     * after exit returns a new object with no stored credentials.
     */
    private static AppServerLogin instance = null;
    private final String TAG = "com.elnolor.ecosphere.anbot.login.AppServerLogin";
    /**
     * Resolved addresses are static and cached after the first successful lookup, so they outlive
     * exitAppServer and are not looked up again.
     */
    private static String appIp;
    private static String netIp;
    private String account;
    private String pwd;
    private String macAddress;
    private Timer timer;

    private AppServerLogin() {

    }


    public static AppServerLogin getInstance() {
        if (instance == null)
            instance = new AppServerLogin();
        return instance;
    }

    /**
     * The application context is kept rather than the passed one because it is stored beyond this
     * call. With no network the listener gets false at once on the calling thread and no task
     * runs.
     */
    public void startLogin(Context context, String account, String password, String macAddress, OnLoginListener onListener) {
        mContext = context.getApplicationContext();
        this.account = account;
        this.pwd = password;
        this.macAddress = macAddress;
        if (ElnolorUtil.isNetworkAvailable(context))
            new LoginTask(account, password, macAddress, onListener).execute();
        else
            onListener.onLoginListener(false);
    }

    /**
     * Logs in again with the stored credentials unless the heartbeat is running.
     */
    public void reLogin(final OnLoginListener onListener) {
        if (timer != null)
            return;
        if (mContext != null && !TextUtils.isEmpty(account))
            startLogin(mContext, account, pwd, macAddress, onListener);
    }


    private Context mContext;

    public interface OnLoginListener {
        public void onLoginListener(boolean isSuccess);
    }

    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        String account;
        String psw;
        String macAddress;
        OnLoginListener mOnLoginListener;

        public LoginTask(String account, String psw, String macAddress, OnLoginListener onLoginListener) {
            this.account = account;
            this.psw = psw;
            this.macAddress = macAddress;
            this.mOnLoginListener = onLoginListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (TextUtils.isEmpty(appIp)) {
                    InetAddress manage = InetAddress.getByName("app-server.example");
                    appIp = manage.getHostAddress();
                    LogUtil.d(TAG, "appIp : " + appIp);
                }

                if (TextUtils.isEmpty(netIp)) {
                    InetAddress net = InetAddress.getByName("net-server.example");
                    netIp = net.getHostAddress();
                    LogUtil.d(TAG, "netIp : " + netIp);
                }
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                return false;
            }
            // Bind and peer-to-peer start each run only after the step before succeeds, so the
            // result is the login outcome, or the bind outcome once login passed.
            boolean isSuccess = AnbotJniUtil.loginServer(instance, appIp, "00000" + account, psw);
            if (isSuccess) {
                AnbotJniUtil.init();
                isSuccess = AnbotJniUtil.bindTerm(macAddress, account);
                if (isSuccess) {
                    AnbotJniUtil.p2pStart(account, netIp, "123456");
                } else {
                    System.out.println("========bind failed");
                }
            } else {
                System.out.println("========login failed");
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mOnLoginListener != null)
                mOnLoginListener.onLoginListener(result);
        }
    }

    public void startHeart() {
        stopHeart();
        timer = new Timer();
        // The first poll fires at once and then every 15000 ms; a null state from the native call
        // ends the heartbeat, which also makes isLogin return false.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                byte[] buffer = new byte[256];
                byte[] s = AnbotJniUtil.getTermOnlineState(buffer);
                if (s == null) {
                    stopHeart();
                }
            }
        }, 0, 15 * 1000);
    }

    public void stopHeart() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public boolean isLogin() {
        return timer != null;
    }

    public static void exitAppServer() {
        if (instance != null) {
            instance.stopHeart();
            // The MAC is copied before instance is cleared so the teardown thread still has it,
            // and the native stop and exit run off the calling thread.
            final String mac = instance.macAddress;
            new Thread() {
                public void run() {
                    AnbotJniUtil.stopP2P();
                    AnbotJniUtil.exit(mac);
                }
            }.start();

            instance = null;
        }
    }

    public void onLineCall(String mac, byte isOnline) {
        if (mContext == null)
            return;
        if (mac.equals(macAddress)) {
            if (isOnline == 0) {
                // Only the logged-in MAC reporting 0 shows the toast, and posting to the main
                // looper puts it on the UI thread whatever thread delivered the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext, "管家已离线", Toast.LENGTH_LONG).show();
                    }
                });

            }
        }
    }


}
