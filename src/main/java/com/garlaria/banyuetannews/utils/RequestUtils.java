/*
 * Sends form-encoded POST requests to one API endpoint with Apache HttpClient and returns the
 * response body as a string. getAppList fills the fixed set of fields the endpoint is sent, with
 * empty user name, session key, password and device token, and hands them to doPost. doPost
 * returns an empty string on any non-200 status or exception, and on an exception it also sends an
 * empty message carrying the caller's flag to the given Handler.
 */
package com.garlaria.banyuetannews.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class RequestUtils {
	private static final String baseUrl = "http://api2.newsapp.example/api.ashx";
	private final static String UserName_head = "UserName";
	private final static String SessionKey_head = "SessionKey";
	private final static String Pwd_head = "Pwd";
	private final static String RequestCode_head = "RequestCode";
	private final static String CVersion_head = "CVersion";// 客户端版本号

	private final static String SVersion_head = "SVersion";// 服务器版本号
	private final static String Client_head = "Client";
	private final static String ReqDTP_head = "ReqDTP";
	private final static String ResDataType_head = "ResDataType";
	private final static String DeviceToken_head = "DeviceToken";
	/**
	 * Version strings are sent verbatim in the CVersion and SVersion form fields.
	 */
	private final static String CVersion = "1.5";

	private final static String SVersion = "2.1";// 服务器版本号
	private static final String ReqDTP = "0"; // 请求数据类型

	private final static String Json_ResDataType = "0";// 返回数据类型
	private final static String Client = "2";

	/**
	 * The call blocks until a response or timeout, so it has to run off the UI thread.
	 */
	public static String doPost(Handler hd, int flag, List<NameValuePair> params) throws Exception {
		String result = "";
		String url = baseUrl;
		BasicHttpParams httpParams = new BasicHttpParams();
		// 8000 ms to connect and 8000 ms of socket silence; either timeout ends up in the catch
		// below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
		HttpConnectionParams.setSoTimeout(httpParams, 8000);
		HttpClient client = new SystemDefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(url);
		HttpResponse response;
		try {
			// Pairs are URL-encoded as UTF-8 in list order, e.g. an empty UserName and RequestCode
			// 5001 give UserName=&RequestCode=5001 in the body.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(p_entity);
			response = client.execute(post);
			// A non-200 status leaves result empty without notifying the handler; only exceptions
			// send the flag message.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// With a null handler the failure is only logged and the caller sees just the empty
			// string.
			if (hd != null) {
				hd.sendEmptyMessage(flag);
			}
		} finally {
			// Shutting the connection manager down in finally releases the connection on success
			// and failure alike; each call builds its own client.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	public static String getAppList(Handler hd, int flag) throws Exception {
		// The request code selects the operation and is sent as text in the RequestCode field.
		int RequestCode = 5001;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(UserName_head, ""));
		params.add(new BasicNameValuePair(SessionKey_head, ""));
		params.add(new BasicNameValuePair(Pwd_head, ""));
		params.add(new BasicNameValuePair(RequestCode_head, RequestCode + ""));
		params.add(new BasicNameValuePair(CVersion_head, CVersion));
		params.add(new BasicNameValuePair(SVersion_head, SVersion));
		params.add(new BasicNameValuePair(Client_head, Client));
		params.add(new BasicNameValuePair(ReqDTP_head, ReqDTP));
		params.add(new BasicNameValuePair(ResDataType_head, Json_ResDataType));
		params.add(new BasicNameValuePair(DeviceToken_head, ""));
		// apptype is sent empty as well.
		params.add(new BasicNameValuePair("apptype", ""));
		return doPost(hd, flag, params);

	}
	
}
