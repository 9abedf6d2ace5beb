/*
 * Builds JSON request bodies for the SDK check, the model compatibility check and scan uploads,
 * then posts them over HttpURLConnection. Its two transport methods fail in different ways.
 * submitData returns null on any status other than 200 and rethrows exceptions.
 * submitPostStringData does not let an IOException escape; it returns the status code as text, or
 * "err: " plus the message. The endpoint URLs are static strings composed once when the class is
 * initialised, and setScanUrl can rebase only the scan endpoint. Device and user details come from
 * static fields in Constants.
 */
package com.priberio.sdk.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.priberio.sdk.R;
import com.priberio.sdk.common.Constants;
import com.priberio.sdk.common.annotation.NotProguard;
import com.priberio.sdk.pojo.NewProduct;
import com.priberio.sdk.pojo.Product;
import com.priberio.sdk.util.LanguageUtil;
import com.priberio.sdk.util.log.Mylog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加接口的时候注意添加 @NotProguard 注解
 */

@NotProguard
public final class HttpDataHleper {
	

	private static final String TAG = "HttpDataHleper";

	private static final String HEAD_URL = "";

	/**
	 * Passed to submitData as a string through name(), for example RequestMethod.POST.name() gives
	 * "POST".
	 */
	public static enum RequestMethod {
		GET, POST
	}

	/**
	 * 外网环境
	 */
	private static final int OUT = 0;

	/**
	 * 内网环境
	 */
	private static final int INT = 1;

	/**
	 * 测试地址
	 */
	private static final int TEST = 2;

	/**
	 * This is the default base: the server root from UrlConfig with "/app" appended.
	 */
	private static String OUT_URL = com.jalronex.tinsecret.base.UrlConfig.SERVER + "/app";

	// 本地测试
	 private static String IN_URL = "http://192.168.1.119:8081";

	private static String TEST_URL = "http://192.168.1.178:8081";

	/**
	 * Strings built from BASR_URL copy its value when the class is initialised. Reassigning it
	 * later does not change SDKCHECKHTTPURL or CHECK_MECHINE_MODEL_URL; only setScanUrl rebuilds
	 * SCANQUERYHTTPURL.
	 */
	private static String BASR_URL = OUT_URL;

	private static String SDKCHECKHTTPURL = HEAD_URL + BASR_URL
			+ "/plugins/checksdk";

	private static String SCANQUERYHTTPURL = HEAD_URL + BASR_URL
			+ "/plugins/scan";

	private static final String PLUGIN_URL = "/plugins/";

	private static final String CHECKSDK = "checksdk";

	private static final String SCAN = "scan";

	/**
	 * 不兼容机型检测接口
	 */
	public static String CHECK_MECHINE_MODEL_URL = HEAD_URL + BASR_URL
			+ PLUGIN_URL + "ncompatibleModel" + "/check";

	/**
	 * 
	 * @Title: checkMachineModel
	 * @Description: 不兼容机型检测接口，查询一个机型的兼容情况
	 * @param brand
	 * @param model
	 * @param ostype
	 * @return: String
	 */
	public static String checkMachineModel(String brand, String model,
			String ostype) {
		// The JSON body has three keys: "brand", "model" (filled from the second argument) and
		// "ostype".
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("brand", brand);
		jsonObject.addProperty("model", model);
		jsonObject.addProperty("ostype", ostype);

		String params = jsonObject.toString();
		Mylog.e(TAG, "checkMachineModel() url = " + CHECK_MECHINE_MODEL_URL
				+ " params = " + params);
		// submitPostStringData never returns null from a transport failure. Callers get the body,
		// a status code such as "404", or "err: ..." text, and must tell these apart themselves.
		String strResult = submitPostStringData(CHECK_MECHINE_MODEL_URL,
				params, null, "UTF-8", "application/json",
				"application/json", null);

		Mylog.e(TAG, "checkMachineModel()  strResult = " + strResult);

		return strResult;

	}

	/**
	 * 
	 * @Description:处理由服务器反馈的数据
	 * @param inputStream
	 *            网络输入流
	 */
	private static String dealResponseResult(InputStream inputStream) {
		// Copies the stream into memory in 1024-byte chunks until read returns -1.
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				arrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure this returns null. submitPostStringData turns that into "err: ",
			// while submitData passes the null on.
			return null;
		} finally {
			try {
				// The stream is closed in finally whether reading succeeded or failed.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The bytes are decoded with the platform default charset (UTF-8 on Android), not the
		// encoding argument the callers pass.
		return new String(arrayOutputStream.toByteArray());
	}
	
	public static boolean isEmptyString(String string){
		// Returns true only for a non-null, non-empty string: "a" gives true, while "" and null
		// give false.
		return (string != null && string.length() > 0);
	}

	/**
	 * 
	 * @ClassName: HttpDataHleper
	 * @Description: sdk核心功能是否可以可以在对应app上运行
	 * @param context
	 * @return: boolean
	 */
	@NotProguard
	private static boolean isPriberioKeyOk(Context context) {
		// The app passes only if its package name exactly matches an entry in the
		// apps_package_name string array resource. The match is case-sensitive.
		String packName = context.getPackageName();
		if(packName == null || packName.equals("")){
			return false;
		}
		String[] apps_packname = context.getResources().getStringArray(
				R.array.apps_package_name);
		for (String app_package_name : apps_packname) {
			if (app_package_name.equals(packName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @Description: SDK 验证
	 * @param packageName
	 * @param priberioKey
	 */
	public static String sdkCheck(String packageName, String priberioKey){
		String strResult = null;
		try {
			// If the package or the key is null, no request is sent and the method returns null.
			if (packageName != null && priberioKey != null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("packagename", packageName); // 项目name
				jsonObject.put("suntechkey", priberioKey);
				jsonObject.put("ostype", "0"); // 0代表android
				// An empty user name is replaced with "-1" and written back to Constants.userName,
				// so later requests also send "-1".
				if (Constants.userName == null || Constants.userName.length() == 0) {
					Constants.userName = "-1";
				}
				jsonObject.put("userid", Constants.userName);
				jsonObject.put("addr", Constants.address);
				jsonObject.put("timestamp", System.currentTimeMillis() + ""); // 时间戳
				jsonObject.put("imei", Constants.imei); // 手机的imei号码
				jsonObject.put("model", Constants.model); // 手机的机型
				jsonObject.put("osversion", Constants.osVersion); // 系统版本号
				jsonObject.put("lang", Locale.getDefault().getLanguage());
				// A coordinate of -1 means unknown and is sent as an empty string; any other value
				// is sent as the number.
				jsonObject.put("lon", Constants.longitude== -1 ? "":(Constants.longitude)); // 经度
				jsonObject.put("lat", Constants.latitude== -1 ? "":(Constants.latitude)); // 纬度
	     		
				String params = jsonObject.toString();
				Mylog.e(TAG, "url = " + SDKCHECKHTTPURL);
				Mylog.e(TAG, params);
				// submitData returns null for a non-200 status, and its exceptions are caught
				// below, so any failure ends with a null result.
				strResult = HttpDataHleper.submitData(SDKCHECKHTTPURL,
						params, null, RequestMethod.POST.name(), "UTF-8",
						"application/json");
				Mylog.e(TAG, strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 上传扫码信息
	 * 
	 * @param product
	 */
	public static String sendCodeInformation(Product product) {
		
			// There is no try block here, so product must be non-null; NetWorkManager.sendProduct
			// checks this before calling.
			NewProduct newProduct = new NewProduct();
			if (Constants.userName == null || Constants.userName.length() == 0) {
				Constants.userName = "-1";
			}
			newProduct.userid = Constants.userName;
			newProduct.lang = LanguageUtil
					.getLanguageMode(Constants.mContext);
			newProduct.scantype = product.scanMode; // 扫码模式
			newProduct.code = product.id; // 防伪码
			newProduct.lon = product.location_x; // 经度
			newProduct.lat = product.location_y; // 纬度
			newProduct.addr = product.location_adr; // 位置信息
			newProduct.timestamp = System.currentTimeMillis() + ""; // 时间戳
			newProduct.suntechkey = product.suntechkey;
			newProduct.model = Constants.model;

			newProduct.brand = Constants.brand;

			// An empty model or imei is sent as the text "null", while a null value stays null.
			if (newProduct.model != null && newProduct.model.equals("")) {
				newProduct.model = "null";
			}
			newProduct.imei = Constants.imei; // 手机的imei
			
			// 如果imei为空就传递"null"字符串
			if (newProduct.imei != null && newProduct.imei.equals("")) {
				newProduct.imei = "null";
			}
			newProduct.counterfeit = product.counterfeit;
			newProduct.type = product.scanType; // 码制
			newProduct.osversion = Constants.osVersion;
			newProduct.ostype = "0"; // 用于区别Android和ios ==0 代表android
			newProduct.packgename = Constants.packagename; // app的包名

			// fastjson takes the keys sent to the server from NewProduct's field names.
			String result = JSON.toJSONString(newProduct);
			Mylog.e(TAG, "64000000" + result);
			Mylog.e(TAG, "SCANQUERYHTTPURL = " + SCANQUERYHTTPURL);
			String strResult = submitPostStringData(SCANQUERYHTTPURL, result,
					null, "UTF-8", "application/json",
					"application/json", null);
			Mylog.e(TAG, "strResult" + strResult);
		return strResult;

	}
	
	/**
	 * Posts a JSON string that is already built. Any failure yields null instead of an exception.
	 */
	public static String sendCodeInformation(String params) {
		String strResult = null;
		try {
			strResult = HttpDataHleper.submitData(SCANQUERYHTTPURL,
					params, null, RequestMethod.POST.name(), "UTF-8",
					"application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;

	}

	/**
	 * 设置数据收集的是外网地址还是内网地址
	 * 
	 * @param environment
	 *            (0:外网 , 1:内网 , 2:测试)
	 */
	@NotProguard
	public static boolean setScanUrl(int environment,Context context) {

		// If the app's package is not in the allowed list, the method returns false and all URLs
		// stay unchanged.
		if (!isPriberioKeyOk(context)) {
			return false;
		}

		// An unknown environment, such as 5, keeps the current BASR_URL, yet the scan URL is still
		// rebuilt and the method returns true.
		switch (environment) {
		case INT:
			BASR_URL = IN_URL;
			break;

		case OUT:
			BASR_URL = OUT_URL;
			break;
		case TEST:
			BASR_URL = TEST_URL;
			break;

		default:
			break;
		}
		// Only the scan endpoint follows the new base. The SDK check and model check URLs keep the
		// base they were given at class initialisation.
		SCANQUERYHTTPURL = HEAD_URL + BASR_URL + "/plugins/" + SCAN;

		return true;
	}

	/**
	 * 用来提交请求
	 * 
	 * @return String 响应码不是200时返回null
	 * @throws IOException
	 */
	public static String submitData(String strUrlPath, String data,
			Map<String, String> headParams, String methedType,
			String encoding, String type) throws IOException {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrlPath);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connect and read timeouts are both 30 s here, while submitPostStringData allows only
			// 6 s to connect.
			urlConnection.setConnectTimeout(30000);// 设置连接服务器的超时时间
			urlConnection.setReadTimeout(30000);// 设置读取服务器数据的超时时间

			urlConnection.setDoInput(true); // 设置输入流，默认就是true
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod(methedType);
			urlConnection.setUseCaches(false);
			// The same type value is sent as both Content-Type and Accept.
			urlConnection.setRequestProperty("Content-Type", type);
			urlConnection.setRequestProperty("Accept", type);

			// Extra headers are applied after the defaults, and setRequestProperty replaces
			// existing values, so an entry for Content-Type or Accept overrides the type argument.
			if (headParams != null) {
				for (Map.Entry<String, String> entry : headParams.entrySet()) {
					urlConnection.setRequestProperty(entry.getKey(),
							entry.getValue());
				}
			}

			// Closing the writer closes the request body; this must happen before getResponseCode
			// sends the request.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(urlConnection.getOutputStream(), encoding));
			writer.write(data);
			writer.flush();
			writer.close();

			int responseCode = urlConnection.getResponseCode();
			Mylog.e(TAG, "strUrlPath = " + strUrlPath + "  服务器的响应码:" + responseCode);

			// Any status other than 200, including other 2xx codes such as 201, falls through and
			// returns null.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				return dealResponseResult(inputStream);
			}
		} catch (Exception e) {
			Mylog.e(TAG, "strUrlPath = " + strUrlPath + "  异常:" + e.toString());
			// The exception is logged and rethrown, and finally still disconnects.
			throw e;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;

	}

	/**
	 * @Title: submitPostStringData
	 * @Description: 通过设置 contentPropert 来决定获取的数据格式是json或者 String
	 * @return 响应码不是200时返回响应码，出现异常时返回 "err: " 加异常信息
	 */
	public static String submitPostStringData(String strUrlPath, String data,
			String contentLength,
			String encoding, String contentPropert,
			String acceptPropert, String authorization) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrlPath);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			// Connecting is allowed 6 s and reading 30 s.
			urlConnection.setConnectTimeout(6000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setDoInput(true); // 设置输入流，默认就是true
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			// Each header is set only when its argument is non-empty, so passing null leaves that
			// header out.
			if (contentPropert != null && contentPropert.length() > 0) {
				urlConnection.setRequestProperty("Content-Type",
						contentPropert);
			}
			if (acceptPropert != null && acceptPropert.length() > 0) {
				urlConnection.setRequestProperty("Accept",
						acceptPropert);
			}

			if (authorization != null && authorization.length() > 0) {
				urlConnection.setRequestProperty("Authorization",
						authorization);
			}
			// An explicit Content-Length is sent only when the caller supplies one.
			if (contentLength != null && contentLength.length() > 0) {
				urlConnection.setRequestProperty("Content-Length",
						contentLength);
			}

			PrintWriter writer = new PrintWriter(new OutputStreamWriter(
					urlConnection.getOutputStream(), encoding));
			writer.write(data);
			writer.flush();
			writer.close();

			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				String result = dealResponseResult(inputStream);
				// A read failure after a 200 status gives "err: " with no message.
				return result != null ? result : "err: ";
			} else {
				Mylog.e(TAG, " response: " + responseCode);
				// A status other than 200 comes back as its digits, for example 500 gives "500".
				return "" + responseCode;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Mylog.e(
					TAG,
					" IOException: "
							+ (e.getMessage() == null ? "" : e.getMessage()));
			return "err: " + (e.getMessage() == null ? "" : e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

}
