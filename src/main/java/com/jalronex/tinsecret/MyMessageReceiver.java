/*
 * Receives push events from the Alibaba push SDK by overriding the hooks of MessageReceiver, and
 * passes some of them on to the React Native layer or to local storage. onHandleCall parses the
 * JSON body of the incoming intent and reads its numeric "type" field. Type 1 is handled as a
 * notification and ends in onNotification, and type 2 is handled as a custom message and ends in
 * onMessage. Both of these emit an "aliMesAndChangeState" event through NativeEventModule, but
 * only while RnTest.reactApplicationContext is set. onNotificationOpened stores where a tapped
 * notification should lead under the StoreHelper key "noticeClick", and a stored "appState" of
 * "in" changes both what is built and what is sent.
 */
package com.jalronex.tinsecret;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.impl.j;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.c;
import com.alibaba.sdk.android.push.notification.e;
import com.alibaba.sdk.android.push.notification.f;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {
	// 消息接收部分的LOG_TAG
	public static final String REC_TAG = "receiver";
	/**
	 * Logger used by onHandleCall; the Log calls in the other methods write under their own tags
	 * instead.
	 */
	static AmsLogger logger = AmsLogger.getLogger("MPS:MessageReceiver");
	/**
	 * A single instance is kept for the receiver and reused for every type-1 message that
	 * onHandleCall decides to show.
	 */
	private e messageNotification = new e();

	  @Override
	    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
	        Log.e("alipush", "title: " + title + ", summary: " + summary+ ", extraMap: " + extraMap);
	        // This broadcast goes out on every call, before any category or React check, and
	        // always carries a count of 1 together with MainActivity as the class name.
	        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
	        intent.putExtra("packageName", context.getPackageName());
	        intent.putExtra("className", "com.jalronex.tinsecret.MainActivity");
	        intent.putExtra("notificationNum", 1);
	        context.sendBroadcast(intent);
			Log.e("TAG========", "title: " + title + ", summary: " + summary+ ", extraMap: " + extraMap);

		 // Built from the receiver's own context; its "appState" value below decides whether
		 // notice details are added to the event.
		 StoreHelper storeHelper = new StoreHelper(context);

	        if (RnTest.reactApplicationContext!=null) {
	            // Without a non-empty "category" extra, no event is sent at all.
	            if (!TextUtils.isEmpty(extraMap.get("category"))) {
	                Log.i("aliPush", "categoty---->" + extraMap.get("category"));
	                // A non-numeric category throws NumberFormatException out of this method; when
	                // the call comes from onHandleCall, its RuntimeException catch logs it as
	                // "Notify message error".
	                int cate = Integer.parseInt(extraMap.get("category"));
	                // The string form of an int is never empty, so this branch runs whenever the
	                // parse succeeded.
	                if (!TextUtils.isEmpty(cate + "")) {
	                    WritableMap userNames = new WritableNativeMap();
						// The result field is always "newNotice"; body, category and URL are added
						// only while MainApplication.context is set and "appState" is "in".
						userNames.putString("result","newNotice");
						if (MainApplication.context!=null){
							StoreHelper helper =new StoreHelper(MainApplication.context);
							if("in".equals(storeHelper.getString("appState"))){
								if (!TextUtils.isEmpty(summary)) {
									userNames.putString("noticeBody",summary);
									userNames.putString("noticeCate",cate+"");
									Log.e("TAG========","category "+cate);
								}
								// Category 3 also forwards the "url" extra, e.g. {category:"3",
								// url:U} yields noticeCate "3" and noticeUrl U.
								if (cate==3) {
									if (!TextUtils.isEmpty(extraMap.get("url"))) {
										String url = extraMap.get("url");
										Log.i("TAG========", "url---->" + url);
										userNames.putString("noticeUrl", url);
									}
								}
							}
						}

						// Sent even when no details were added, so the payload is then just
						// {result:"newNotice"}.
						new NativeEventModule(RnTest.reactApplicationContext)
								.sendTransMisson("aliMesAndChangeState", userNames);
	                }
	            }
	        }
	    }
	  @Override
	  public void onHandleCall(Context context, Intent intent) {
		// The outer catch of Throwable keeps every failure inside this method, so nothing is
		// thrown back to the SDK.
		try {
			logger.d("handle message");
			String messageID = intent.getStringExtra("id");
			logger.d("messageId:" + messageID);
			// Messages with no id are dropped before the body is looked at.
			if (StringUtil.isEmpty(messageID)) {
				logger.e("Null messageId!");
				return;
			}
			String body = intent.getStringExtra("body");
			String taskID = intent.getStringExtra("task_id");
			String extData = intent.getStringExtra("extData");
			Map<String, String> map = null;

			logger.i("[AMS]msg receive:" + body);
			// An empty body is only logged; no notification or message is dispatched for it.
			if (StringUtil.isEmpty(body)) {
				logger.e("json body is Empty!");
			} else {
				// 解析协议
				try {
					// If parsing fails, map stays null, the map.get call below throws
					// NullPointerException, and that catch logs "Wrong message Type Define!" and
					// returns.
					JSONObject bodyJSONObj = new JSONObject(body);
					map = JSONUtils.toMap(bodyJSONObj);
				} catch (JSONException e) {
					logger.e("Parse json error:", e);
				}

				// 判断数据类型
				int type = 0;
				try {
					// A missing "type" makes parseInt(null) throw NumberFormatException, which
					// takes the same log-and-return path.
					type = Integer.parseInt(map.get("type"));
				}catch (Throwable e) {
					logger.e("Wrong message Type Define!", e);
					return;
				}


				// 勿扰模式
				if (j.a().b()) {
						logger.d("[AMS]Push received in DoNotDisturb time window, ignored.");
						return;
				}

				// The intent's task_id and extData are put into the parsed map afterwards, so they
				// replace any keys of the same name from the body.
				map.put("task_id", taskID);
				map.put("extData", extData);
				// The service supplies the app key that both message types pass along with the map
				// and the message id.
				SecurityBoxService service = SecurityBoxServiceFactory.
						getSecurityBoxService();

				// Type 1 takes the notification path, type 2 the custom-message path, and any
				// other number is only logged.
				switch (type) {
					case 1:
						c cPushMessage = null;
						try {
							String appId = service.getAppKey();
							 cPushMessage =
									e.a(context, map, appId, messageID);

							// A null result ends the handling with a log line; nothing is shown
							// and onNotification is not called.
							if (cPushMessage == null) {
								logger.e("Notify title is null or server push data Error appId =  " + appId);
								return;
							}


							// app前台运行
							if (!cPushMessage.u() && f.a(context)) {
								// When u() is false and f.a(context) is true, no notification is
								// built. The values from b(), c(), f(), a(), j() and e() go to
								// onNotificationReceivedInApp, which only logs them, and
								// onNotification is skipped.
								logger.i("do not build notification when app in foreground");
								onNotificationReceivedInApp(context, cPushMessage.b(),
										cPushMessage.c(), cPushMessage.f(),
										cPushMessage.a(), cPushMessage.j(), cPushMessage.e());
								return;
							}

							// Without MainApplication.context, the notification is always built;
							// otherwise it is built only while the stored "appState" is not "in".
							if (MainApplication.context!=null){
								StoreHelper helper =new StoreHelper(MainApplication.context);

								if(!"in".equals(helper.getString("appState"))){
								messageNotification.a(context, cPushMessage);
								}
							}else {
								messageNotification.a(context, cPushMessage);
							}
							// Called whether or not a notification was built, with b(), c() and
							// f() as the title, summary and extras.
							onNotification(context,cPushMessage.b(), cPushMessage.c(),cPushMessage.f());
						} catch (RuntimeException e) {
							// This catch also receives the NumberFormatException that
							// onNotification throws for a non-numeric category.
							logger.e("Notify message error:", e);
						}

						break;
					case 2:
						// Read outside the inner try, so a failure here is caught only by the
						// outer Throwable handler.
						String appId =  service.getAppKey();

						try {
							// A null message is dropped silently, without a log line.
							CPushMessage message = e.a(map, appId, messageID);
							if (message == null) {
								return;
							}
							// Failures while logging are caught on their own, so they never stop
							// delivery to onMessage.
							try{
								 //ut log
								String device = service.getMpsDeviceId();
								logger.i("messageId=" + message.getMessageId() + ";appId="
										+ message.getAppId() + ";deviceId=" + device
										+ ";messageType=msg", (Throwable) null, 1);
							}catch (Throwable t) {
								logger.e("ut log error", t);
							}
							onMessage(context,message);
						} catch (Throwable e) {
							logger.e("Custom message parse error:", e);
						}
						break;

					default:
						logger.e("Wrong message Type Define!");
						break;
				}
		}
		}catch (Throwable throwable){
			logger.e("onHandleCallException",throwable);
		}
	}

	// 推送消息
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		// The content is expected to be a JSON object with an integer "category"; content that is
		// not JSON, or that lacks the field, raises JSONException and is only printed.
		Log.e("aliPush", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

		if (RnTest.reactApplicationContext!=null) {
			if (!TextUtils.isEmpty(cPushMessage.getContent())) {
				String openNotificationTag = cPushMessage.getContent();
				try {
					JSONObject json = new JSONObject(openNotificationTag);
					int cate = json.getInt("category");
					// Only category 1 leads to an event, with result "checkLoginOther"; other
					// categories are parsed and ignored.
					if (cate==1) {
						WritableMap userNames = new WritableNativeMap();
						userNames.putString("result","checkLoginOther");

						new NativeEventModule(RnTest.reactApplicationContext)
								.sendTransMisson("aliMesAndChangeState", userNames);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		// Here the extras arrive as a JSON string, unlike the Map that onNotification receives.
		StoreHelper helper=new StoreHelper(context);
		try {
			JSONObject json = new JSONObject(extraMap);
			int type = json.getInt("category");

			// Category 1 stores "goToNotice", 2 stores "goToChat" and 3 stores "goToWebView"; any
			// other value leaves "noticeClick" unchanged.
			if (type==1) {
					helper.setString("noticeClick","goToNotice");
			}else if (type==2){
				helper.setString("noticeClick","goToChat");

			}else if (type==3){
				// getString throws JSONException when "url" is missing, so category 3 without a
				// URL stores nothing at all and skips the log line below.
				if (!TextUtils.isEmpty(json.getString("url"))) {
					String url=json.getString("url");
					Log.i("aliPush","url---->"+url);
					helper.setString("webUrl",url);
				}
				helper.setString("noticeClick","goToWebView");
			}
			Log.e("aliPush", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ",type: " + type);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		// Shown on every tap of a notification that has no action; nothing is stored for it.
		Toast.makeText(context, "用户点击了通知222", Toast.LENGTH_SHORT).show();
		Log.e("aliPush", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
	}

	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
		// Only logs; onHandleCall sends foreground notifications here instead of building them.
		Log.e("TAG========", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
	}

	@Override
	protected void onNotificationRemoved(Context context, String messageId) {
		Log.e("aliPush", "onNotificationRemoved");
	}
}
