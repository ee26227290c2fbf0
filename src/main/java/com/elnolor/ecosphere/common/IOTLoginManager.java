package com.elnolor.ecosphere.common;

import android.content.Context;
import android.content.Intent;

import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.AuthCode;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.lib_iot_client.AuthListener;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTClientStatusListener;
import com.elnolor.lib_iot_client.IOTLB;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.lib_iot_client.NeedAuthCallBack;
import com.elnolor.lib_iot_client.NeedInternationalAuthCallBack;
import com.elnolor.lib_iot_client.UnLoginType;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;

import rx.Subscriber;

/**
 * Drives the IoT client's login for the account the account API signed in: the client asks for
 * an auth code (AuthListener), gets it from user/getAuthCode and logs in with it
 * (loginByItToken). The connection state goes out as the broadcasts MainPageActivity waits for.
 */
public class IOTLoginManager {
    private static IOTLoginManager instance;
    private Context context;
    private AuthListener authListener;
    private LoginStatusListener loginStatusListener;

    public static synchronized IOTLoginManager getInstance() {
        if (instance == null) {
            instance = new IOTLoginManager();
        }
        return instance;
    }

    /** the IoT region of the chosen country, LB_WW_US when it has none */
    public static IOTLB getIOTLB() {
        IOTLB lb = IOTLB.getLbFromCountryCode(CountrySelectHelper.getCountrySelectedCode());
        return lb == null ? IOTLB.LB_WW_US : lb;
    }

    public void initIOTClient(Context ctx, LoginStatusListener loginStatusListener) {
        context = ctx.getApplicationContext();
        this.loginStatusListener = loginStatusListener;
        IOTClient client = IOTClient.getInstance(context, getIOTLB());
        authListener = new AuthListener() {
            @Override
            public void onNeedItAuthCode(final NeedAuthCallBack callBack) {
                requestAuthCode(new NeedInternationalAuthCallBack() {
                    @Override
                    public void onAuthCode(String uid, String authCode, com.elnolor.lib_iot_client.IOTLanguage lang) {
                        callBack.onAuthCode(uid, authCode, lang);
                    }

                    @Override
                    public void onFail(int errId, String err) {
                        callBack.onFail(errId, err);
                    }
                });
            }

            @Override
            public void onNeedInternationalAuth(NeedInternationalAuthCallBack callBack) {
                requestAuthCode(callBack);
            }
        };
        client.SetAuthListener(authListener, loginStatusListener);
        client.SetClientStatusListener(new IOTClientStatusListener() {
            @Override
            public void connecting() {
                context.sendBroadcast(new Intent(MainPageActivity.ACTION_IOT_CONNECTING));
            }

            @Override
            public void connected() {
                context.sendBroadcast(new Intent(MainPageActivity.ACTION_IOT_CONNECTED));
            }

            @Override
            public void unLogin(UnLoginType type) {
            }
        });
    }

    /**
     * answers the client's auth request with user/getAuthCode for the signed-in uid; when no code
     * comes, the screen waiting for the login hears that it failed
     */
    private void requestAuthCode(final NeedInternationalAuthCallBack callBack) {
        final String uid = GlobalInfo.getInstance().getLoginUserId();
        Network.getApiService("v1").getAuthCode(uid, GlobalInfo.getInstance().getToken())
                .map(new HttpResultFunc<AuthCode>())
                .compose(RxSchedulersHelper.<AuthCode>io_main())
                .subscribe(new Subscriber<AuthCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onFail(-1, e.getMessage());
                        if (loginStatusListener != null) {
                            loginStatusListener.onLoginFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(AuthCode authCode) {
                        callBack.onAuthCode(uid, authCode == null ? null : authCode.getAuthCode(),
                                LanguageSelectHelper.getIOTLanguage());
                    }
                });
    }

    private static final LoginStatusListener NO_SCREEN = new LoginStatusListener() {
        @Override
        public void onLoginSuccess(String userName, String userId, String token, String resource) {
        }

        @Override
        public void onLoginFail(int errno, String erro) {
        }
    };

    /** after a login answer: later re-logins of the client report to no screen */
    public void updateLoginStatusListener() {
        loginStatusListener = null;
        if (context != null) {
            IOTClient.getInstance(context).SetAuthListener(authListener, NO_SCREEN);
        }
    }

    /** the IoT login failed: without an auth listener the client stops retrying */
    public void onLoginFail() {
        if (context != null) {
            IOTClient.getInstance(context).SetAuthListener(null, NO_SCREEN);
        }
    }

    public void logoutIOTClient() {
        if (context != null) {
            IOTClient.getInstance(context).LogOut(null);
        }
    }
}
