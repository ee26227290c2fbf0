/*
 * Adapts the IoT platform's ILoginAdapter contract onto the Open Account SDK. init picks the
 * environment, configures the SDK and starts async init; only on success does it register a
 * session listener and copy session fields into sessionInfo, so getSessionId and getSessionData
 * hold defaults until then. login first fetches an auth code through IOTClient and then exchanges
 * it with the SDK, while logout runs before-logout hooks and then calls the SDK. refreshSession
 * queues callbacks and asks the SDK to refresh on a pool thread; OASessionListener.onStateChanged
 * updates sessionInfo, fires and clears the queued callbacks and resets isRefreshing.
 */
package com.elnolor.lib_iot_client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.alibaba.sdk.android.openaccount.Environment;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.OpenAccountSessionService;
import com.alibaba.sdk.android.openaccount.callback.InitResultCallback;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.User;
import com.alibaba.sdk.android.openaccount.session.SessionListener;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.aliyun.iot.aep.sdk.login.ILoginAdapter;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.IRefreshSessionCallback;
import com.aliyun.iot.aep.sdk.login.data.SessionInfo;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OALoginAdapter implements ILoginAdapter {
    private final String TAG = "OALoginAdapter";
    /**
     * Created and registered only inside init's success callback, so it stays null if SDK init
     * fails.
     */
    private SessionListener defaultOASessionListener;
    private Context context;
    private boolean isDebug = false;
    /**
     * Notified on successful login and logout; duplicates are not filtered, so a listener
     * registered twice is notified twice.
     */
    private List<ILoginStatusChangeListener> mLoginStatusChangeListenerList = new ArrayList<>();

    /**
     * Pending refresh callbacks, added under this adapter's monitor in refreshSession and drained
     * by the synchronized dealCacheRefreshListeners, so both use the same lock.
     */
    private volatile List<IRefreshSessionCallback> mRefreshCallbacks = new ArrayList<>();
    private List<OnBeforeLogoutListener> mBeforeLogoutListener = new ArrayList<>();
    /**
     * Read by refreshSession to skip a new SDK call, and set back to false in
     * OASessionListener.onStateChanged.
     */
    private volatile boolean isRefreshing = false;

    /**
     * Starts as an empty SessionInfo, so getSessionData never returns null, but its fields keep
     * default values until updateSession first runs.
     */
    private SessionInfo sessionInfo = new SessionInfo();

    public OALoginAdapter(Context c) {
        // Delegates with isDebug false, so init leaves SDK debug off.
        this(c, false);
    }

    public OALoginAdapter(Context c, boolean isDebug) {
        this.context = c;
        this.isDebug = isDebug;
    }

    /**
     * A null or empty host is ignored and the ConfigManager keeps its current gateway host.
     */
    public void setDefaultOAHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            ConfigManager.getInstance().setApiGatewayHost(host);
        }
    }

    /**
     * The env match is case-insensitive and anything else, including null, selects ONLINE; for
     * example "test" gives TEST and "prod" gives ONLINE.
     */
    public void init(String env) {
        log("init() OALoginAdapter , env is:" + env);
        if ("TEST".equalsIgnoreCase(env)) {
            ConfigManager.getInstance().setEnvironment(Environment.TEST);
        } else if ("PRE".equalsIgnoreCase(env)) {
            ConfigManager.getInstance().setEnvironment(Environment.PRE);
        } else {
            ConfigManager.getInstance().setEnvironment(Environment.ONLINE);
        }
        // These settings are applied before asyncInit below so the SDK initializes with them.
        ConfigManager.getInstance().setSecGuardImagePostfix(IOTClient.securityGuardAuthcode);
        ConfigManager.getInstance().setUseSingleImage(true);
        ConfigManager.getInstance().setAPIGateway(true);

        if (isDebug) {
            OpenAccountSDK.turnOnDebug();
        }
        // Completion is reported later on the callback; on failure only a log line is written, no
        // listener is registered and sessionInfo keeps its defaults.
        OpenAccountSDK.asyncInit(context, new InitResultCallback() {
            @Override
            public void onSuccess() {
                log("OpenAccountSDK init success");

                defaultOASessionListener = new OASessionListener();
                OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
                accountService.addSessionListener(defaultOASessionListener);

                // Copies the SDK session into sessionInfo right after registering the listener, so
                // it is filled without waiting for the first state change.
                updateSession();

            }

            @Override
            public void onFailure(int code, String msg) {
                log("OpenAccountSDK init failed:" + msg);
            }
        });

    }

    /**
     * Only switches debug on; passing false does not turn it off.
     */
    public void setIsDebuggable(boolean isDebugable) {
        if (isDebugable) {
            OpenAccountSDK.turnOnDebug();
        }
    }

    // 需要注意IsForce参数，会在接口返回后刷新Session，并调用callback
    @Override
    public void refreshSession(final boolean IsForce, IRefreshSessionCallback callback) {
        // The callback is queued before the isRefreshing check so a call made during a refresh is
        // still served when the listener drains the queue; a null callback is not queued.
        if (callback != null) {
            synchronized (this) {
                mRefreshCallbacks.add(callback);
            }
        }
        // While a refresh is in progress, no second SDK call is made and the queued callback waits
        // for the pending one.
        if (isRefreshing) {
            return;
        }
        // The SDK call runs on the shared thread pool so the caller is not blocked; the outcome
        // arrives through OASessionListener, and queued callbacks are only ever given
        // onRefreshSuccess.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                log("refreshSession() is force:" + IsForce);
                OpenAccountSessionService accountService = OpenAccountSDK.getService(OpenAccountSessionService.class);
                accountService.refreshSession(IsForce);
            }
        });

    }

    @Override
    public void registerLoginListener(ILoginStatusChangeListener listener) {
        // No null check, so a null listener is stored and would be iterated later.
        mLoginStatusChangeListenerList.add(listener);
    }

    @Override
    public void unRegisterLoginListener(ILoginStatusChangeListener listener) {
        mLoginStatusChangeListenerList.remove(listener);

    }

    // 登录
    @Override
    public void login(final ILoginCallback callback) {
        // Step one of login: an auth code is requested from IOTClient, then exchanged with the
        // SDK; an error here goes straight to callback and bypasses OALoginCallback, so status
        // listeners are not told.
        IOTClient.getInstance(context).GetAuthCode("elnolorForLiving", new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String authCode) {

                OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
                // If authCodeLogin throws, the stack trace is printed and callback receives
                // a failure.
                try {
                    // OALoginCallback notifies the status listeners before the caller.
                    accountService.authCodeLogin(context, authCode, new OALoginCallback(callback));
                } catch (Exception e) {
                    e.printStackTrace();
                    new OALoginCallback(callback).onFailure(-1, e.toString());
                }
            }

            @Override
            public void onErr(int errNo, String err) {
                callback.onLoginFailed(errNo, err);
            }
        });
    }

    //退出登录
    @Override
    public void logout(ILogoutCallback callback) {
        // Hooks run synchronously and before the SDK call, so they run even if logout then fails.
        for (OnBeforeLogoutListener l : mBeforeLogoutListener) {
            l.doAction();
        }
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        // If logout throws, the error is logged and callback receives a failure.
        try {
            accountService.logout(context, new OALogoutCallback(callback));
        } catch (Exception e) {
            log("logout failure" + e.toString());
            new OALogoutCallback(callback).onFailure(-1, e.toString());
        }
    }

    //是否登录
    @Override
    public boolean isLogin() {
        // Reports false when the SDK has no session object.
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        OpenAccountSession session = accountService.getSession();
        boolean isLogin = false;
        if (session != null) {
            isLogin = session.isLogin();
        }
        return isLogin;
    }

    // 获取用户资料
    @Override
    public UserInfo getUserData() {
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);

        OpenAccountSession session = accountService.getSession();
        // A null session or user falls through to return null at the end.
        User user = session == null ? null : session.getUser();

        UserInfo info = new UserInfo();
        if (user != null) {
            // Plain user fields are used when openId is empty or there is no extra info; otherwise
            // the values come from the nested "openaccount_other_info" map.
            if (TextUtils.isEmpty(user.openId) || session.getOtherInfo() == null) {
                info.userAvatarUrl = user.avatarUrl;
                info.userId = user.id;
                info.userNick = user.nick;
                info.userPhone = user.mobile;

                // An empty nick falls back to email, so a user with only an email still gets a
                // display name.
                if (TextUtils.isEmpty(user.nick) && !TextUtils.isEmpty(user.email)) {
                    info.userNick = user.email;
                }
            } else {
                // Any missing map or wrong type makes the whole result null rather than partial;
                // an id of 42L becomes "42", while a missing id becomes the text "null".
                try {
                    Map<String, Object> otherInfoMap;
                    otherInfoMap = (Map<String, Object>) session.getOtherInfo().get("openaccount_other_info");
                    info.userAvatarUrl = (String) otherInfoMap.get("avatarUrl");
                    info.userId = "" + (Long) otherInfoMap.get("id");
                    info.userNick = (String) otherInfoMap.get("displayName");
                } catch (Exception e) {
                    return null;
                }
            }

            return info;
        }
        return null;
    }

    @Override
    public Object getSessionData() {
        // Returns the same instance updateSession writes into, so a caller holding it sees later
        // updates.
        return sessionInfo;
    }

    @Override
    public String getSessionId() {
        return sessionInfo.sessionId;
    }

    private boolean isSessionExpired() {
        return OpenAccountSDK.getService(SessionManagerService.class).isSessionExpired();
    }

    /**
     * 更新当前session存储的信息
     */
    private void updateSession() {
        // When the SDK session manager is unavailable, sessionInfo is left unchanged.
        SessionManagerService sessionManagerService = OpenAccountSDK.getService(SessionManagerService.class);
        if (sessionManagerService == null) {
            return;
        }
        if (sessionInfo == null) {
            sessionInfo = new SessionInfo();
        }

        // A null creation time or expiry becomes 0, and the expiry is narrowed to int with
        // intValue.
        sessionInfo.sessionCreateTime = sessionManagerService.getSessionCreationTime() != null ?
                sessionManagerService.getSessionCreationTime().longValue() : 0;
        sessionInfo.sessionId = sessionManagerService.getSessionId();
        sessionInfo.sessionExpire = sessionManagerService.getSessionExpiredIn() != null ?
                sessionManagerService.getSessionExpiredIn().intValue() : 0;

        log("updateSession() sessionInfo:" + sessionInfo.toString());
    }

    /**
     * Hook run at the start of logout, before the SDK is asked to log out.
     */
    public interface OnBeforeLogoutListener {
        void doAction();
    }

    /**
     * Null is ignored; duplicates are kept and each copy runs on logout.
     */
    public void registerBeforeLogoutListener(OnBeforeLogoutListener l) {
        if (l != null) {
            mBeforeLogoutListener.add(l);
        }
    }

    /**
     * remove drops only the first matching entry; any exception is swallowed.
     */
    public void unRegisterBeforeLogoutListener(OnBeforeLogoutListener l) {
        if (l == null) {
            return;
        }
        try {
            mBeforeLogoutListener.remove(l);
        } catch (Exception e) {
        }
    }

    /**
     * Each queued non-null callback gets onRefreshSuccess once, then the queue is cleared so the
     * next refresh starts empty.
     */
    private synchronized void dealCacheRefreshListeners() {
        log("dealCacheRefreshListeners() Deal cache listener size:" + mRefreshCallbacks.size());
        for (IRefreshSessionCallback callback : mRefreshCallbacks) {
            if (callback != null) {
                callback.onRefreshSuccess();
            }
        }
        mRefreshCallbacks.clear();
    }

    /**
     * Wraps the caller's callback, which may be null; status listeners are told only on success.
     */
    private class OALoginCallback implements LoginCallback {
        private ILoginCallback loginCallback;

        public OALoginCallback(ILoginCallback loginCallback) {
            this.loginCallback = loginCallback;
        }

        public void onSuccess(OpenAccountSession session) {
            log("login Success" + "" + getSessionString(session));

            // Status listeners are notified before the caller's onLoginSuccess.
            for (ILoginStatusChangeListener listener : mLoginStatusChangeListenerList) {
                listener.onLoginStatusChange();
            }

            if (loginCallback != null) {
                loginCallback.onLoginSuccess();
            }
        }

        /**
         * A failure reaches only the caller, not the status listeners.
         */
        public void onFailure(int code, String msg) {
            log("login failed " + " code:" + code + " msg:" + msg);
            if (loginCallback != null) {
                loginCallback.onLoginFailed(code, msg);
            }
        }
    }

    private class OALogoutCallback implements LogoutCallback {

        private ILogoutCallback logoutCallback;

        public OALogoutCallback(ILogoutCallback logoutCallback) {
            this.logoutCallback = logoutCallback;
        }

        @Override
        public void onFailure(int code, String msg) {
            log("logout failure" + "code:" + code + " msg:" + msg);
            if (logoutCallback != null) {
                logoutCallback.onLogoutFailed(code, msg);
            }
        }

        @Override
        public void onSuccess() {
            log("logout Success");
            // Same order as login: status listeners first, then the caller.
            for (ILoginStatusChangeListener listener : mLoginStatusChangeListenerList) {
                listener.onLoginStatusChange();
            }

            if (logoutCallback != null) {
                logoutCallback.onLogoutSuccess();
            }
        }
    }

    private class OASessionListener implements SessionListener {

        @Override
        public void onStateChanged(OpenAccountSession openAccountSession) {
            log("onStateChanged() refreshCacheList size:" + mRefreshCallbacks.size());
            // sessionInfo is refreshed before the queued callbacks fire, so they read the new
            // session id.
            updateSession();
            if (!mRefreshCallbacks.isEmpty()) {
                dealCacheRefreshListeners();
            }
            // Cleared after the callbacks run, which lets the next refreshSession call reach the
            // SDK again.
            isRefreshing = false;
        }
    }

    private void log(String log) {
        Log.i(TAG, log);
    }

    /**
     * Used only for the login log line; a null session gives an empty string.
     */
    private String getSessionString(OpenAccountSession session) {
        if (session == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("userid:").append(session.getUserId())
                .append(" loginTime:").append(session.getLoginTime())
                .append(" user:").append(session.getUser() == null ? "" : session.getUser().toString());
        return builder.toString();
    }

}
