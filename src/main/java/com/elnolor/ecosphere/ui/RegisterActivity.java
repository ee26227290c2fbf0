/*
 * Collects an email, a password typed twice and agreement to the terms, then registers the account
 * and signs the user straight in. onCreate binds the views and wires the listeners. The register
 * button's listener validates the form and calls directRegister, which confirms the email in a
 * dialog, sends the RSA-encrypted credentials and on success hands off to loginIot. loginIot
 * connects the IoT client and opens the main page, or falls back to the login screen on failure.
 * The chosen country name lives in countrySelectName, is refreshed when the country picker
 * returns, and registration is refused while it is empty.
 */
package com.elnolor.ecosphere.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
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
import com.elnolor.utils.security.MD5Util;
import com.elnolor.utils.security.RSAUtil;

import java.util.HashMap;

public class RegisterActivity extends BaseFragmentActivity{
	private TextView tv_xieYi;
	private RelativeLayout rll_yuYan;
	private RelativeLayout rll_bark;
	private TextView tv_message;
	private Button btn_register;
	private EditText edt_email;
	private EditText edt_pass;
	private CheckBox passwordvisible;
	private CheckBox passwordRepeatvisible;
	private EditText edt_pass_repeat;
	private TextView tv_diQu;
	private TextView tv_zhongJian;
	private TextView tv_youBian;
	private ProgressDialog dialog = null;
   public ProgressDialog getDialog() {
		return dialog;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Starts true; the register listener reaches directRegister only while it is true.
	 */
	private boolean select=true;
	private String TAG= RegisterActivity.class.getSimpleName();

	private TextView tvAgreements;
	private CheckBox cbAgree;
	private LinearLayout lly_select;

	/**
	 * Binds the views, sets the title bar texts and wires each listener. initSpan runs last
	 * because it needs tvAgreements already bound.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.zhw_registered);
		tv_xieYi=(TextView) findViewById(R.id.tv_xieYi);
        rll_yuYan=(RelativeLayout) findViewById(R.id.rll_yuYan);
        rll_bark=(RelativeLayout) findViewById(R.id.rll_bark);
        tv_message=(TextView) findViewById(R.id.tv_message);
        tv_diQu=(TextView) findViewById(R.id.tv_diQu);
        btn_register=(Button) findViewById(R.id.btn_register);
        edt_email=(EditText) findViewById(R.id.edt_email);
        edt_pass=(EditText) findViewById(R.id.edt_pass);
        edt_pass_repeat=(EditText) findViewById(R.id.edt_pass_repeat);
        tv_youBian=(TextView) findViewById(R.id.tv_youBian);
        tv_youBian.setText(R.string.login);
        tv_zhongJian=(TextView)findViewById(R.id.tv_zhongJian);
        tv_zhongJian.setText(getString(R.string.register));

        passwordvisible = (CheckBox) findViewById(R.id.passwordvisible);
        passwordRepeatvisible = (CheckBox) findViewById(R.id.passwordrepeatvisible);
        passwordvisible.setOnCheckedChangeListener(onChangeListener);
        passwordRepeatvisible.setOnCheckedChangeListener(onChangeListener);
        tvAgreements = findViewById(R.id.tv_agreement);
		cbAgree = findViewById(R.id.cb_agree);
		// Cleared on every creation, so btn_register_Listener ignores taps until the user ticks it
		// again.
		cbAgree.setChecked(false);
		cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only restyles the button; the actual gate on registration is the isChecked test
				// in btn_register_Listener.
				if (isChecked){
					btn_register.setTextColor(Color.parseColor("#005eb8"));
					btn_register.setBackgroundResource(R.drawable.register_button_bg);
				}else{
					btn_register.setTextColor(Color.parseColor("#a7a9ac"));
					btn_register.setBackgroundResource(R.drawable.register_button_unselect_bg);
				}
			}
		});

		// Read from the shared country helper so the field shows any earlier choice; an empty name
		// later blocks registration.
		countrySelectName = CountrySelectHelper.getCountrySelectedName();
		tv_diQu.setText(countrySelectName);

        tv_xieYi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegisterActivity.this, CommonWebViewActivity.class);
				intent.putExtra("title",RegisterActivity.this.getString(R.string.User_agreement));
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
        rll_yuYan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 100 is the one onActivityResult checks before refreshing the
				// country name.
				startActivityForResult(new Intent(RegisterActivity.this,CountrySelectActivity.class),100);
			}
		});
		tv_youBian.setOnClickListener(new tv_youBian_Listener());
		btn_register.setOnClickListener(new btn_register_Listener());
		rll_bark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initSpan();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	//设置光标位置在内容的最后
	public void setEditTextCursorLast(EditText editText) {
		// Places a collapsed selection at the text length, so for a length of 8 the caret lands
		// after the eighth character; the instanceof check skips the move if the Editable is not
		// Spannable.
		Editable ea = editText.getText();
		if(ea instanceof Spannable) {
			Spannable spanText = (Spannable)ea;
			Selection.setSelection(spanText, ea.length());
		}
	}

	private String countrySelectName;
	/**
	 * 注册
	 * @param email 邮箱
	 * @param passwd 密码
	 */
	private void register(final  String email, final String passwd){

		// Sends the email and the password as entered, each RSA-encrypted with the API public key,
		// with no MD5 step. On success it records a registration event, opens RegisterHintActivity
		// with the trimmed email and a value ZhwMethodAll.String_JieQu derives from it, then
		// closes this screen. Encryption or setup errors are only printed, so the user sees no
		// message.
		try {
			String strEmail = RSAUtil.encryptByCertificate(email,APIConfig.getPublicKey());
			String strPasswd = RSAUtil.encryptByCertificate(passwd, APIConfig.getPublicKey());
			Network.getApiService("v1")
					.register(strEmail, strPasswd,new HashMap<String, Object>())
					.map(new HttpResultFunc<UserLogin>())
					.compose(RxSchedulersHelper.<UserLogin>io_main())
					.subscribe(new IntlProgressSubscriber<UserLogin>(this, true) {
						@Override
						public void success(UserLogin login) {
							BigdataManager.getInstance().send("LOGIN_REG",login.getUid(),login.getUserName());
							Intent intent = new Intent(RegisterActivity.this, RegisterHintActivity.class);
							intent.putExtra("email", email.trim());
							intent.putExtra("email_pingTai", ZhwMethodAll.String_JieQu(email.trim()));
							startActivity(intent);
							finish();
							LogUtil.i("register", " login ==> " + login);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a confirmation dialog quoting the email; the request is sent only from its register
	 * button, and the cancel side passes null. The password is MD5-hashed before RSA encryption,
	 * while the email is encrypted as is. On success the returned UserLogin is stored in
	 * GlobalInfo before loginIot runs.
	 */
	private void directRegister(final String email,final String passwd) {

		AnimationDialog.getInstance().showTip("", R.style.tip_title_text_style, R.color.black,
				getString(R.string.register_confirm_email) + email, getString(R.string.random_deebot_btn_cancel),
				R.color.blue_005eb8, getString(R.string.register), R.color.blue_005eb8, RegisterActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							String strEmail = RSAUtil.encryptByCertificate(email,APIConfig.getPublicKey());
							String strPasswd = RSAUtil.encryptByCertificate(MD5Util.md5(passwd), APIConfig.getPublicKey());

							Network.getApiService("v1")
									.directRegister(strEmail, strPasswd,new HashMap<String, Object>())
									.map(new HttpResultFunc<UserLogin>())
									.compose(RxSchedulersHelper.<UserLogin>io_main())
									.subscribe(new IntlProgressSubscriber<UserLogin>(RegisterActivity.this, true) {
										@Override
										public void success(UserLogin login) {
											GlobalInfo.getInstance().setUserInfo(login);
											loginIot();
										}
									});
						} catch (Exception e) {
							// Exceptions from encryption or request setup are printed and
							// swallowed, with no error shown.
							e.printStackTrace();
						}
					}
				},null);

	}

	/**
	 * Shows a progress dialog, then starts the IoT client. Each of the listener's two callbacks
	 * resets the login status listener and cancels that dialog before navigating away.
	 */
	protected void loginIot() {
		AnimationDialog.getInstance().showProgress(RegisterActivity.this);
		IOTLoginManager.getInstance().initIOTClient(RegisterActivity.this, new LoginStatusListener(){
			@Override
			public void onLoginSuccess(String iotSid, String userId, String authCode, String resId) {

				BigDataConstants.getDomain(RegisterActivity.this);
				IOTLoginManager.getInstance().updateLoginStatusListener();
				AnimationDialog.getInstance().cancle(RegisterActivity.this);

				// Saved to preferences only when non-empty, so an empty result leaves an older
				// stored value in place.
				NetworkConfig.webUrl = DataParseUtil.getUsersUrl(RegisterActivity.this);
				if (!TextUtils.isEmpty(NetworkConfig.webUrl))
					GlobalApplication.instance().setPreference("ecoWebUrl", NetworkConfig.webUrl);

				// Built from the callback's user id, resource id and auth code. The account is
				// stored in GlobalInfo and on the application object, and is also passed to
				// MainPageActivity as the extra account.
				AccountInfo ai = new AccountInfo();
				ai.setUserId(userId);
				ai.setResourceId(resId);
				ai.setToken(authCode);
				GlobalInfo.getInstance().setAccountInfo(ai);
				((GlobalApplication)getApplication()).setAccountInfo(ai);
				Intent l_intent = new Intent(RegisterActivity.this, MainPageActivity.class);
				l_intent.putExtra("account",ai);
				startActivity(l_intent);
				sendBroadcast(new Intent("ACTION_GO_MAINPAGE"));
				finish();
			}

			@Override
			public void onLoginFail(int errCode, String s) {
				LogUtil.i(TAG, "zhang---------errCode----->" + errCode +" s "+ s);
				IOTLoginManager.getInstance().updateLoginStatusListener();
				IOTLoginManager.getInstance().onLoginFail();
				AnimationDialog.getInstance().cancle(RegisterActivity.this);
				// Whatever errCode reports, the user sees the same timeout message and is sent to
				// LoginActivity.
				String err_msg =getString(R.string.AUTH_RESULT_WEB_LOGIN_TIMEOUT);
				try {
					AnimationDialog.getInstance().errTip(err_msg,RegisterActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent_lg = new Intent(RegisterActivity.this,LoginActivity.class);
				startActivity(intent_lg);
				finish();
			}
		});

	}


	/**
	 * get user select
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled pick leaves the current country untouched. The
		// new name is read back from CountrySelectHelper, not from data.
		if (resultCode != -1) {
			return;
		}
		if (requestCode == 100) {
			countrySelectName = CountrySelectHelper.getCountrySelectedName();
			tv_diQu.setText(countrySelectName);
		}
	}

	//	"[url]" + "[/url]"  ,  "[url2]" + "[/url2]"
	private void initSpan() {
		// Strips the four link markers from the agreement text and makes the two wrapped phrases
		// clickable. Example: for Agree [url]Terms[/url] and [url2]Privacy[/url2], start is 6 and
		// end is 16 minus 5, so 11, covering Terms in Agree Terms and Privacy. start2 is 27 minus
		// 11, so 16, and end2 is 40 minus 17, so 23, covering Privacy.
		String strArg = getString(R.string.iRegister_agreeProtocolDesc_text);

		int start = strArg.indexOf("[url]");
		int end = strArg.indexOf("[/url]");

		int start2 = strArg.indexOf("[url2]");
		int end2 = strArg.indexOf("[/url2]");

		LogUtil.d("start", start + "");
		LogUtil.d("end", end + "");
		LogUtil.d("start2", start2 + "");
		LogUtil.d("end2", end2 + "");

		// The shifts assume the [url] pair comes before the [url2] pair. When [url] is absent both
		// indexes are -1, so no shift happens.
		if (start < end) {
			start = strArg.indexOf("[url]");
			end = strArg.lastIndexOf("[/url]") - "[url]".length();

			start2 = strArg.indexOf("[url2]") - "[url]".length() - "[/url]".length();
			end2 = strArg.lastIndexOf("[/url2]") - "[url]".length() - "[/url]".length() - "[url2]".length();
		}

		// Any missing marker leaves a negative index, so the view keeps its layout text and gets
		// no links.
		if (start >= 0 && end >= 0 && start2 >= 0 && end2 >= 0) {
			SpannableString spanableInfo = new SpannableString(strArg.replace("[url]", "").replace("[/url]", "").replace("[url2]", "").replace("[/url2]", ""));

			spanableInfo.setSpan(new Clickable(protocol), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new Clickable(agreement), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvAgreements.setText(spanableInfo);
			tvAgreements.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Forwards span clicks to the given listener and draws the span underlined in color_005eb8
	 * over the default link color.
	 */
	class Clickable extends ClickableSpan {
		private final View.OnClickListener mListener;
		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		public void updateDrawState(TextPaint ds) {// 设置链接样式
			super.updateDrawState(ds);
			ds.setUnderlineText(true); // 设置下划线
			ds.setColor(getResources().getColor(R.color.color_005eb8));
		}
	}

	/**
	 * Shared by both eye checkboxes; the view id picks which field switches between plain and
	 * masked text, and the caret is then moved to the end.
	 */
	CompoundButton.OnCheckedChangeListener onChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.passwordvisible) {
				if (isChecked) {
					edt_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					edt_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				setEditTextCursorLast(edt_pass);
			} else if (id == R.id.passwordrepeatvisible) {
				if (isChecked) {
					edt_pass_repeat.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					edt_pass_repeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				setEditTextCursorLast(edt_pass_repeat);
			}
		}
	};

	/**
	 * Runs checks in order and stops at the first failure: agreement box, email, password,
	 * repeated password, equality after trimming, country, select flag and network. Example:
	 * abc123 and abc123 with a trailing space match because both are trimmed, and the trimmed
	 * value is sent.
	 */
	class btn_register_Listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (!cbAgree.isChecked()) return;
			if(!TextUtils.isEmpty(edt_email.getText())&&
					!TextUtils.isEmpty(edt_pass.getText())){
				// Sent whenever both fields are non-empty, even if a check below then fails.
				BigdataManager.getInstance().send("LOGIN_REG_PREPARE");
			}
			if(ZhwMethodAll.editText_email_YanZheng(RegisterActivity.this, edt_email, tv_message)){
				if(ZhwMethodAll.editText_pass_YanZheng(RegisterActivity.this, edt_pass, tv_message)){
					if(ZhwMethodAll.editText_pass_YanZheng(RegisterActivity.this, edt_pass_repeat, tv_message)){
						if(edt_pass.getText().toString().trim().
								equals(edt_pass_repeat.getText().toString().trim())){
								if (TextUtils.isEmpty(countrySelectName)){
									tv_message.setText(RegisterActivity.this.getString(R.string.select_guoJia_diQu));
								}else{
									if(select){
										if(IfNetworkConnection.ifNetworkConnection(RegisterActivity.this)){
											directRegister(edt_email.getText().toString().trim(), edt_pass.getText().toString().trim());
										}else{
											tv_message.setText(RegisterActivity.this.getString(R.string.netWork_abnormal));
										}
									}else{
										tv_message.setText(RegisterActivity.this.getString(R.string.gouXuanHuiYuanXieYi));
									}
								}
						}else{
							tv_message.setText(RegisterActivity.this.getString(R.string.password_two_no));
						}
					}
				}
			}
		}
	}

	/**
	 * Target of the first span: the user agreement title with type 1, while tv_xieYi uses the same
	 * title with type 2.
	 */
	private View.OnClickListener protocol = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this, CommonWebViewActivity.class);
			intent.putExtra("title", RegisterActivity.this.getString(R.string.User_agreement));
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	};

	private View.OnClickListener agreement = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this, CommonWebViewActivity.class);
			intent.putExtra("title", RegisterActivity.this.getString(R.string.privacy));
			intent.putExtra("type", 4);
			startActivity(intent);
		}
	};

	/**
	 * Finishes after starting login, so back from login does not return here.
	 */
	class tv_youBian_Listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
			finish();
		}
	}
}
