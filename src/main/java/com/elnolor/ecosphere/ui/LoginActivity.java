/*
 * Login screen that collects an email, a password and a selected country, validates them and then
 * signs in in two stages. The first stage encrypts the credentials with the API public key and
 * calls the v1 login endpoint; on success it stores the returned user data globally and starts the
 * second stage, the IoT client login. When the IoT login succeeds, an AccountInfo built from its
 * user id, token and resource id goes to GlobalInfo and the application, the main page opens and
 * this activity finishes. The progress dialog shown on the login tap is cancelled when either
 * stage reports success or failure. A receiver registered in onCreate and unregistered in
 * onDestroy turns timeout broadcasts into error tips.
 */
package com.elnolor.ecosphere.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.config.NetworkConfig;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.language.ZhwMethodAll;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.StringUtil;
import com.elnolor.utils.security.RSAUtil;

import java.util.HashMap;

public class LoginActivity extends BaseFragmentActivity {
	private TextView tv_is_show_pass, tv_youBian, tv_guoJia_diQu, tv_pass_recover, tv_message, tv_zhongJian;
	private Button btn_login;
	private EditText edt_email, edt_pass;
	private LinearLayout lly_select_country;
	/**
	 * True while the password is masked; it starts true in the constructor and is flipped only by
	 * the eye toggle.
	 */
	private boolean is_edt_pass;
	private String countryCode, countrySelectName;
	private RelativeLayout rll_bark;
	private String lujing, canshu;
	private final String TAG = LoginActivity.class.getSimpleName();
	private Context context = this;
	private RequestQueue mQueue;
	private AccountInfo accountInfo;
	/**
	 * Created with the activity so that onDestroy always has the same instance to unregister.
	 */
	private RequestReceiver receiver = new RequestReceiver();
	/**
	 * Action of the error broadcasts this screen listens for; an int extra "code" of 1 or 2
	 * selects the timeout tip.
	 */
	public final static String FILTERSTIRNG = "com.elnolor.intl.request.error";

	private int inputErrTimes;
	private static final int PASSWORD_WRONG_TIME_APPEARE_TIPS = 3;

	public final static String TESTUSERNAME = "test";
	public final static String TESTPASSWORD = "123456";

	public LoginActivity() {
		super();
		is_edt_pass = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.login);
		// Clears the cache of the shared Volley queue, when there is one, so responses cached
		// earlier are dropped before a new login.
		mQueue = ((GlobalApplication) getApplication()).getmQueue();
		if (mQueue != null) {
			if (mQueue.getCache() != null) {
				mQueue.getCache().clear();
			}
		}

		tv_zhongJian = (TextView) findViewById(R.id.tv_zhongJian);
		tv_youBian = (TextView) findViewById(R.id.tv_youBian);
		tv_zhongJian.setText(getString(R.string.login));
		tv_youBian.setText(getString(R.string.register));

		rll_bark = (RelativeLayout) findViewById(R.id.rll_bark);
		tv_guoJia_diQu = (TextView) findViewById(R.id.tv_guoJia_diQu);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_is_show_pass = (TextView) findViewById(R.id.tv_is_show_pass);
		lly_select_country = (LinearLayout) findViewById(R.id.lly_select_country);
		tv_pass_recover = (TextView) findViewById(R.id.tv_pass_recover);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_pass = (EditText) findViewById(R.id.edt_pass);
		btn_login = (Button) findViewById(R.id.btn_login);
		// The country name comes from CountrySelectHelper and not from the intent; it is read
		// again in onResume and onActivityResult so the label follows the selection screen.
		countrySelectName = CountrySelectHelper.getCountrySelectedName();
		LogUtil.i(TAG, "countryName----->" + countrySelectName);

		tv_guoJia_diQu.setText(countrySelectName);
		tv_is_show_pass.setOnClickListener(new tv_is_show_pass_Listener());
		tv_youBian.setOnClickListener(new tv_register_Listener());
		tv_pass_recover.setOnClickListener(new tv_pass_recover_Listener());
		lly_select_country.setOnClickListener(new lly_select_country_Listener());

		rll_bark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_login.setOnClickListener(new btn_login_Listener());
		// Fills in the email field with the stored account's user name when an account is already
		// known.
		if (GlobalInfo.getInstance().getAccountInfo() != null) {
			edt_email.setText(GlobalInfo.getInstance().getAccountInfo().getUserName());
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(FILTERSTIRNG);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The error counter starts again from zero each time the screen comes back to the
		// foreground.
		inputErrTimes = 0;
		countrySelectName = CountrySelectHelper.getCountrySelectedName();
		tv_guoJia_diQu.setText(countrySelectName);
	}

	// login
	private void login(String username, String password) {
		try {
			String pubKey = APIConfig.getPublicKey();
			// The user name is RSA-encrypted directly; the password is first turned into a
			// signature by createSign and that signature is encrypted, so the request carries only
			// encrypted values.
			String uname = RSAUtil.encryptByCertificate(username, pubKey);
			String pswd = StringUtil.createSign(password);
			String passwordRSA = RSAUtil.encryptByCertificate(pswd, pubKey);
			HashMap<String, Object> param = new HashMap<>();
			// The request is composed with RxSchedulersHelper.io_main and mapped through
			// HttpResultFunc into UserLogin before it reaches the progress subscriber.
			Network.getApiService("v1").login(uname, passwordRSA, param)
					.compose(RxSchedulersHelper.io_main())
					.map(new HttpResultFunc<UserLogin>())
					.subscribe(new IntlProgressSubscriber<UserLogin>(this, false) {
						@Override
						public void success(UserLogin data) {
							LogUtil.i("login", "login success " + GlobalInfo.getInstance().getIOTUserId());
							// The user data is stored first; the IoT login runs only after this
							// first stage has succeeded.
							GlobalInfo.getInstance().setUserInfo(data);

							BigdataManager.getInstance().send("LOGIN_OPER");
							loginIot();
						}

						@Override
						public void onError(Throwable e) {
							// After the default error handling, the progress dialog is cancelled
							// and the IoT login is not attempted.
							super.onError(e);
							AnimationDialog.getInstance().cancle(context);
						}
					});
		} catch (Exception e) {
			// Exceptions from encryption or from building the request are only printed, and no
			// network call is made.
			e.printStackTrace();
		}
	}

	protected void loginIot() {
		IOTLoginManager.getInstance().initIOTClient(LoginActivity.this, new LoginStatusListener() {
			@Override
			public void onLoginSuccess(String s, String userId, String token, String resourceId) {
				// On IoT success, the domain and the login listener are updated and the progress
				// dialog is cancelled before the account is built.
				BigDataConstants.getDomain(LoginActivity.this);
				IOTLoginManager.getInstance().updateLoginStatusListener();
				AnimationDialog.getInstance().cancle(context);
				// The web URL is persisted under "ecoWebUrl" only when it is non-empty, so an
				// empty result never overwrites a stored value.
				NetworkConfig.webUrl = DataParseUtil.getUsersUrl(context);
				if (!TextUtils.isEmpty(NetworkConfig.webUrl)) {
					GlobalApplication.instance().setPreference("ecoWebUrl", NetworkConfig.webUrl);
				}
				accountInfo = new AccountInfo();
				accountInfo.setUserId(userId);
				accountInfo.setResourceId(resourceId);
				accountInfo.setToken(token);
				// The same AccountInfo goes to GlobalInfo, to the application and, as the
				// "account" extra, to the main page intent.
				GlobalInfo.getInstance().setAccountInfo(accountInfo);
				((GlobalApplication) getApplication()).setAccountInfo(accountInfo);
				// 去主界面
				Intent intent = new Intent(context, MainPageActivity.class);
				intent.putExtra("account", accountInfo);
				startActivity(intent);
				sendBroadcast(new Intent("ACTION_GO_MAINPAGE"));
				// Finishing after starting the main page removes the login screen from the back
				// stack.
				finish();
			}

			@Override
			public void onLoginFail(int errorCode, String s) {
				LogUtil.i(TAG, "alex---------errCode----->" + errorCode + " s " + s);
				// The listener is reset and IOTLoginManager is told of the failure before the
				// generic login_fail tip appears; errorCode is only logged.
				IOTLoginManager.getInstance().updateLoginStatusListener();
				IOTLoginManager.getInstance().onLoginFail();
				AnimationDialog.getInstance().cancle(context);
				String failmsg = getString(R.string.login_fail);
				try {
					AnimationDialog.getInstance().errTip(failmsg, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; request code 100 matches the country selection
		// started by lly_select_country_Listener.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 100:
			countrySelectName = CountrySelectHelper.getCountrySelectedName();
			tv_guoJia_diQu.setText(countrySelectName);
			break;
		}
	}

	class btn_login_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String name = edt_email.getText().toString().trim();
			String pssword = edt_pass.getText().toString().trim();
			// The analytics event is sent whenever both trimmed fields are non-empty, even if a
			// later check stops the login.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pssword)) {
				BigdataManager.getInstance().send("LOGIN_OPER_PREPARE");
			}
			// Checks run in order: email, password, country, then network; the first one that
			// fails returns before the progress dialog appears.
			if (ZhwMethodAll.editText_email_YanZheng(context, edt_email, tv_message) == false) {
				return;
			}
			if (ZhwMethodAll.editText_pass_YanZheng(context, edt_pass, tv_message) == false) {
				return;
			}
			if (TextUtils.isEmpty(countrySelectName)) {
				tv_message.setText(null);
				Toast.makeText(context, R.string.select_guoJia_diQu, Toast.LENGTH_LONG).show();
				return;
			}
			if (IfNetworkConnection.ifNetworkConnection(context) == false) {
				InteractivePrompt.tiplong(context, getString(R.string.net_not_conned));
				tv_message.setText(null);
				return;
			}
			// The progress dialog is shown only after every check has passed, and the login
			// callbacks cancel it.
			AnimationDialog.getInstance().showProgress(context);
			login(name, pssword);
		}
	}

	class lly_select_country_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, CountrySelectActivity.class);
			startActivityForResult(intent, 100);
		}
	}

	class tv_pass_recover_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			BigdataManager.getInstance().send("USER_PASSWORD_FORGET");
			Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(intent);
		}
	}

	class tv_register_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
	}

	class tv_is_show_pass_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String str = null;
			str = edt_pass.getText().toString().trim();
			// With an empty password the toggle does nothing, and the icon and state stay as they
			// were.
			if (str == null || "".equals(str)) {
				return;
			}
			// Switches between two input types and swaps the eye icon to match, flipping
			// is_edt_pass so the next tap reverses the change.
			if (is_edt_pass == true) {
				tv_is_show_pass.setBackgroundResource(R.drawable.eye_on);
				edt_pass.setInputType(0x90);
				is_edt_pass = false;
			} else {
				tv_is_show_pass.setBackgroundResource(R.drawable.eye_off);
				edt_pass.setInputType(0x81);
				is_edt_pass = true;
			}
		}
	}

	public class RequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Codes 1 and 2 are handled the same way; any other code, including the default 0 when
			// the extra is missing, is ignored.
			if (intent.getAction().equalsIgnoreCase(FILTERSTIRNG)) {
				int code = intent.getIntExtra("code", 0);
				if (code == 1) {
					AnimationDialog.getInstance().cancle(context);
					AnimationDialog.getInstance().errTip((getResources().getString(R.string.netWork_timeout)), context);
				} else if (code == 2) {
					AnimationDialog.getInstance().cancle(context);
					AnimationDialog.getInstance().errTip((getResources().getString(R.string.netWork_timeout)), context);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Unregisters the receiver registered in onCreate so it does not outlive the activity.
			unregisterReceiver(receiver);
		}
	}
}
