/*
 * Binds a phone number and password to the account in two network steps. The user picks a region
 * from a popup, then requests an SMS code: getVerifyCode posts the number with type "4" and, on
 * success, starts a 60-second countdown that disables the resend text. commit then checks the form
 * locally, and startBind posts the number, code and password to the bind URL. On success the
 * entered number is returned to the caller through setResult with MyAccountActivity.RESULT_CODE,
 * and the screen finishes.
 */
package com.jalronex.tinsecret.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.UrlUtils;
import com.jalronex.tinsecret.gsonResponse.BindCheckResponse;
import com.jalronex.tinsecret.okhttp.CommonOkHttpClient;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataHandle;
import com.jalronex.tinsecret.okhttp.listener.DisposeDataListener;
import com.jalronex.tinsecret.okhttp.request.CommonRequest;
import com.jalronex.tinsecret.okhttp.request.RequestParams;
import com.jalronex.tinsecret.okhttp.response.CommonJsonCallback;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView count_down_text;

	private EditText verification_edit, account_edit, pwd_again_edit,
			pwd_text;

	 /**
	  * Set in onCreate and used as the context inside the anonymous callbacks, where a plain this
	  * would refer to the listener.
	  */
	 public BindPhoneActivity thisActivity;

	private TextView type_text;

	private TextView commit_text,
			country_code_text;

	/**
	 * verifyParams is the form key the number is sent under, and verifyType is the code type for
	 * the SMS request; onCreate fixes all of these for phone binding.
	 */
	private String title = "", editText, accountName = "",
			verifyParams = "", verifyType = "", verifyUrl = "", bindUrl = "",nullStr;

	private LinearLayout country_code_Layout;

	 /**
	  * countryCodeTemp follows the popup choice, while countryCode takes that value only when a
	  * verification code is sent successfully, and startBind sends countryCode. Example: request a
	  * code under the default 86, then pick Taiwan (886) and submit without a new code, and the
	  * bind still sends 86.
	  */
	 private String countryCode="86",countryCodeTemp="86";

	private PopupWindow mPopupWindow;

	private AlertDialog dialog;

	/**
	 * Created in onCreate with 60000 ms in total and 1000 ms ticks, and cancelled in onDestroy.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		timeCount = new TimeCount(60000, 1000);
		thisActivity = this;
		country_code_Layout = (LinearLayout) findViewById(R.id.country_code_Layout);
		country_code_text = (TextView) findViewById(R.id.country_code_text);
			country_code_Layout.setVisibility(View.VISIBLE);
			nullStr=getString(R.string.input_phone);
			editText =getString(R.string.input_phone);
			title = getString(R.string.bind_phone_code);
			verifyParams = "phoneNumber";
			verifyType = "4";
			verifyUrl = UrlUtils.GetCode_Phone;
			bindUrl = UrlUtils.Bind_Phone_New;
			accountName = getString(R.string.phone_code_m);
		initView();
	}

	public void initView() {
		registerTopBar(title);
		mPopupWindow = new PopupWindow(this);
		country_code_Layout.setOnClickListener(this);
		account_edit = (EditText) findViewById(R.id.account_edit);
		account_edit.setHint(editText);
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText(accountName);
		verification_edit = (EditText) findViewById(R.id.verification_edit);
		commit_text = (TextView) findViewById(R.id.commit_text);
		commit_text.setOnClickListener(this);
		count_down_text = (TextView) findViewById(R.id.count_down_text);
		count_down_text.setOnClickListener(this);
		pwd_again_edit = (EditText) findViewById(R.id.pwd_again_edit);
		pwd_text = (EditText) findViewById(R.id.pwd_text);
	}

	// 获取验证码
	public void getVerifyCode() {
		// An empty number only shows the hint toast, and a number with any non-digit returns
		// early. The pattern uses *, so it checks the characters but not the length: "13800 0000"
		// fails because of the inner space that trim leaves, while "1" passes.
		try {
			String text = account_edit.getText().toString().trim();
			RequestParams params = new RequestParams();
				if (TextUtils.isEmpty(text)) {
					toastUtil(this, nullStr);
				}else {
					if (!Pattern.compile("[0-9]*").matcher(text).matches()) {
						toastUtil(this, getString(R.string.input_truth_phone));
						return;
					}
					// The progress indicator shown here is hidden in both callbacks.
					showProgress(this);
					params.put("phoneRegion", countryCodeTemp);
					params.put(verifyParams, text);
			params.put("type", verifyType);
			CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(verifyUrl, params,
					this), new CommonJsonCallback(
					new DisposeDataHandle(new DisposeDataListener() {

						@Override
						public void onSuccess(Object responseObj) {
							LogUtils.i("validate==", "success------>"
									+ responseObj.toString());
							// Only a successful request commits the chosen region and starts the
							// countdown, so after a failure the resend text stays clickable.
							countryCode=countryCodeTemp;
							hideProgress(thisActivity);
							timeCount.start();
							try {
								JSONObject jsonObject = new JSONObject(responseObj
										.toString());
								// A server message takes priority over the local success text.
								if (jsonObject.has("msg")) {
									toastUtil(thisActivity,
											jsonObject.getString("msg"));
								} else {
									toastUtil(thisActivity,
											getString(R.string.verify_get_success));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Object responseObj) {
							LogUtils.i("validate==", "fail------>"
									+ responseObj.toString());
							hideProgress(thisActivity);
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(responseObj.toString());
								// A failure body that is not JSON throws here and is only logged,
								// so no toast appears in that case.
								if (jsonObject.has("msg")) {
									toastUtil(thisActivity,
											jsonObject.getString("msg"));
								} else {
									toastUtil(
											thisActivity,
											getString(R.string.verification_code_error));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					})));
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 验证码的获取时间控制
	class TimeCount extends CountDownTimer {
		/**
		 * Drives the resend text: each tick disables it, greys it and shows the seconds left, and
		 * onFinish restores its label, theme colour and clickability.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			count_down_text.setClickable(true);
			count_down_text.setText(R.string.get_verification_code);
			count_down_text.setTextColor(getResources().getColor(
					R.color.theme_color));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			count_down_text.setClickable(false);
			count_down_text.setTextColor(getResources().getColor(
					R.color.gray1));
			// Integer division truncates the seconds; for example, 59500 ms left shows as 59s.
			count_down_text.setText(getResources().getString(
					R.string.get_again)
					+ "("
					+ millisUntilFinished
					/ 1000
					+ "s)");
		}
	}

	/**
	 * Reuses the single PopupWindow created in initView and inflates a fresh content view on each
	 * call. The window is shown below the region row, shifted 50 px left. The option listeners are
	 * attached after showing; each one sets countryCodeTemp and the label, then dismisses the
	 * window.
	 */
	public void showCountryDialog() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.pop_country_code, null);
		mPopupWindow.setContentView(popView);
		mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Together with setOutsideTouchable, the background lets a tap outside the popup close it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setAnimationStyle(R.style.pop_country_add);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(country_code_Layout, -50, 0);
		LinearLayout main_land_layout = (LinearLayout) popView
				.findViewById(R.id.main_land_layout);
		LinearLayout taiwan_layout = (LinearLayout) popView
				.findViewById(R.id.taiwan_layout);
		LinearLayout malaysia_layout = (LinearLayout) popView
				.findViewById(R.id.malaysia_layout);
		main_land_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryCodeTemp = "86";
				country_code_text.setText(getString(R.string.main_land));
				mPopupWindow.dismiss();
			}
		});
		taiwan_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryCodeTemp = "886";
				country_code_text.setText(getString(R.string.tai_wan));
				mPopupWindow.dismiss();
			}
		});
		malaysia_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryCodeTemp = "60";
				country_code_text.setText(getString(R.string.malaysia));
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Checks the number, code, password and confirmation in that order, then whether the two
	 * passwords match. It toasts the first check that fails and calls startBind only when all
	 * pass. The passwords are compared after trim, so "abc " and "abc" match.
	 */
	public void commit() {
		String verifyCode = verification_edit.getText().toString().trim();
		String accountEdit = account_edit.getText().toString().trim();
		String password = pwd_text.getText().toString().trim();
		String confirmPassword = pwd_again_edit.getText().toString().trim();
			if (TextUtils.isEmpty(accountEdit)) {
				toastUtil(thisActivity, nullStr);
			}else{
			if (TextUtils.isEmpty(verifyCode)) {
				toastUtil(
						thisActivity,
						getString(R.string.verification_code_input));
			} else if (TextUtils.isEmpty(password)) {
				toastUtil(thisActivity, "请输入密码");
			} else if (TextUtils.isEmpty(confirmPassword)) {
				toastUtil(thisActivity, "请输入确认密码");
			} else if (!password.equals(confirmPassword)) {
				toastUtil(thisActivity, "两次输入的密码不一致，请重新输入");
			} else {
				startBind();
			}
		}
	}

	/**
	 * Posts the given value under the key cate, with type, to the bind-check URL. If the
	 * response's data is true, it shows a confirmation dialog with the server message; otherwise
	 * it binds straight away. On failure it toasts only when the body has a msg.
	 */
	public void checkBind(String cate, String type, String validateCode) {
		RequestParams params = new RequestParams();
		params.put(cate, validateCode);
		params.put("type", type);
		CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(
				UrlUtils.BindCheck, params, this), new CommonJsonCallback(
				new DisposeDataHandle(new DisposeDataListener() {

					@Override
					public void onSuccess(Object responseObj) {
						LogUtils.i("newBind=", "success:  "
								+ responseObj.toString());
						Gson gson = new Gson();
						BindCheckResponse response = gson.fromJson(
								responseObj.toString(),
								BindCheckResponse.class);
						if (response.isData()) {
							showCheckdialog(response.getMsg());
						} else {
							startBind();
						}
					}

					@Override
					public void onFailure(Object responseObj) {
						LogUtils.i("newBind=", "fial:  "
								+ responseObj.toString());
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseObj.toString());
							if (jsonObject.has("msg")) {
								toastUtil(thisActivity, jsonObject
										.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				})));
	}

	/**
	 * The custom layout is set after show(), and its views are then found through the dialog.
	 * Outside taps do not close it, so the user must choose confirm, which binds, or cancel.
	 */
	public void showCheckdialog(String content) {
		dialog = new AlertDialog.Builder(thisActivity, R.style.testDlg)
				.create();
		dialog.show();
		dialog.setContentView(R.layout.checbind);// 自己定义的layout
		dialog.setCanceledOnTouchOutside(false);
		TextView cancel_text = (TextView) dialog.findViewById(R.id.cancel_text);
		TextView confirm_text = (TextView) dialog
				.findViewById(R.id.confirm_text);
		TextView msg_text = (TextView) dialog.findViewById(R.id.msg_text);
		msg_text.setText(content);
		confirm_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBind();
				dialog.dismiss();
			}
		});
		cancel_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reads the fields afresh at call time, because it is also reached from the dialog and
	 * checkBind. It sends countryCode, the region of the last code sent, not the current popup
	 * choice.
	 */
	public void startBind() {
		String verifyCode = verification_edit.getText().toString().trim();
		String accountEdit = account_edit.getText().toString().trim();
		String password = pwd_text.getText().toString().trim();
		showProgress(this);
		RequestParams params = new RequestParams();
		params.put("phoneRegion", countryCode);
		params.put(verifyParams, accountEdit);
		params.put("validateCode", verifyCode);
		params.put("password", password);
		CommonOkHttpClient.sendRequest(CommonRequest.createPostRequest(bindUrl,
				params, this), new CommonJsonCallback(
				new DisposeDataHandle(new DisposeDataListener() {
					@Override
					public void onSuccess(Object responseObj) {
						LogUtils.i("newBind=",
								"success------>" + responseObj.toString());
						try {
							JSONObject jsonObject = new JSONObject(responseObj
									.toString());
							if (jsonObject.has("msg")) {
								toastUtil(thisActivity, jsonObject.getString("msg"));
							} else {
								toastUtil(thisActivity,
										getString(R.string.bind_success));
							}
							// Returns the trimmed number to the caller under the "result" extra.
							Intent intent=new Intent();
							intent.putExtra("result", account_edit.getText().toString().trim());
							setResult(MyAccountActivity.RESULT_CODE, intent);
							finish();
						} catch (Exception e) {

						}
						// Runs after finish() is requested, and also when JSON parsing throws,
						// because the catch falls through to this line.
						hideProgress(thisActivity);
					}

					@Override
					public void onFailure(Object responseObj) {
						LogUtils.i("newBind=", "fail------->" + responseObj.toString());
						hideProgress(thisActivity);
						try {
							JSONObject jsonObject = new JSONObject(responseObj.toString());
							if (jsonObject.has("msg")) {
								toastUtil(thisActivity, jsonObject.getString("msg"));
							} else {
								toastUtil(thisActivity, getString(R.string.bind_fail));
							}
						} catch (Exception e) {
							// A failure body that is not JSON still gets the generic bind-fail
							// toast.
							toastUtil(thisActivity, getString(R.string.bind_fail));
						}

					}
				})));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.count_down_text:
				getVerifyCode();
			break;
		case R.id.commit_text:
			commit();
			break;
		case R.id.country_code_Layout:
			showCountryDialog();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks that would otherwise keep updating count_down_text after the activity is
		// destroyed.
		timeCount.cancel();
		super.onDestroy();
	}

}
