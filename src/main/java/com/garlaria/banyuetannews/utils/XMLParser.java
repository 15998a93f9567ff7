/*
 * Fetches data from the news service over HTTP and turns the XML it returns into lists of beans.
 * The posting helpers send name/value pairs as a UTF-8 form body with 8-second connect and read
 * timeouts and return the reply as a string, while the fetch helpers do a plain GET. Each parse
 * method takes a stream of that XML and walks it with a pull parser, creating one bean per wrapper
 * element and filling it from the child elements that follow. Network exceptions are reported by
 * sending a caller-chosen message code to a Handler when one is given, while parse errors are
 * absorbed and yield whatever items were finished.
 */
package com.garlaria.banyuetannews.utils;

import android.os.Handler;
import android.util.Xml;

import com.garlaria.banyuetannews.FirstActivity;
import com.garlaria.banyuetannews.bean.Ad;
import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.bean.ContentItem;
import com.garlaria.banyuetannews.bean.PosterAd;
import com.garlaria.banyuetannews.bean.PushMsg;
import com.garlaria.banyuetannews.bean.TableItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps no instance fields; every method works only from its arguments and the static constants
 * below.
 */
public class XMLParser {
	/**
	 * Target of doPostAd, and so of doAdJson and getVersion; doPost sends to its own separate URL
	 * instead.
	 */
	final static String baseUrl = "http://api2.news.example/api.ashx";

	/**
	 * Sends params to the list endpoint and returns the reply body. Callers cannot tell a failed
	 * request from an empty reply by the return value alone, since both give the empty string.
	 */
	static public String doPost(Handler handler, int what_error,
			List<NameValuePair> params) throws Exception {
		// Each call keeps its own body, so a concurrent call cannot change the value returned.
		String result = "";
		String url = "http://api3.news.example/GetList.aspx?";

		HttpParams myHttpParams = new BasicHttpParams();
		// Both limits are in milliseconds: 8000 gives up after 8 seconds waiting to connect, or
		// after 8 seconds of silence while reading.
		HttpConnectionParams.setConnectionTimeout(myHttpParams, 8000);
		HttpConnectionParams.setSoTimeout(myHttpParams, 8000);
		HttpClient client = new SystemDefaultHttpClient(myHttpParams);
		HttpPost post = new HttpPost(url);

		try {
			post.setEntity(new UrlEncodedFormEntity(
					params, HTTP.UTF_8));

			HttpResponse response = client.execute(post);
			// Only an exact 200 counts; any other code, 204 included, leaves result empty and
			// sends no message to handler.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// No charset is passed, so the text is decoded with the charset from the
				// response's Content-Type, falling back to ISO-8859-1 when none is declared.
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			// Any exception, from encoding the form to reading the body, ends here: its trace is
			// printed, what_error goes to handler when handler is non-null, and the empty string
			// is returned.
			e.printStackTrace();
			if (handler != null)
				handler.sendEmptyMessage(what_error);
		} finally {
			// Runs on success and on failure; the client is built for this one call and its
			// connections are released here.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	// getting XML from URL
	public String getXmlFromUrl(String url, Handler mHandler,
			int Networkerror) {
		// Returns the GET reply body decoded as UTF-8 whatever the status code, so an error page
		// comes back as text too. On an exception it prints the trace, sends Networkerror to
		// mHandler if non-null, and returns null rather than an empty string.
		String xml = null;
		try {
			HttpParams myHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(myHttpParams, 8000);
			HttpConnectionParams.setSoTimeout(myHttpParams, 8000);
			DefaultHttpClient httpClient = new SystemDefaultHttpClient(myHttpParams);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			xml = EntityUtils.toString(httpEntity, "utf-8");
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			if (mHandler != null)
				mHandler.sendEmptyMessage(Networkerror);
		}
		return xml;
	}

	/**
	 * Works like getXmlFromUrl except for the read timeout: 4000 ms fails a reply that goes silent
	 * for 4 seconds, while connecting may still take up to 8 seconds.
	 */
	public String getXmlFromUrl2(String url, Handler mHandler, int Networkerror) {
		String xml = null;
		try {
			HttpParams myHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(myHttpParams, 8000);
			HttpConnectionParams.setSoTimeout(myHttpParams, 4000);
			DefaultHttpClient httpClient = new SystemDefaultHttpClient(myHttpParams);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			xml = EntityUtils.toString(httpEntity, "utf-8");
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			if (mHandler != null)
				mHandler.sendEmptyMessage(Networkerror);
		}
		return xml;
	}

	/**
	 * Asks doPost for the column list under ParentID 6, sending the content type and request type
	 * as form fields rather than HTTP headers, with ClientType taken from the Client constant.
	 */
	public String getNewsList(Handler handler, int what_error) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Content-type",
				"applocation/vbs.xml"));
		params.add(new BasicNameValuePair("ParentID", "6"));
		params.add(new BasicNameValuePair("Command-Request-Type",
				"getcolumnlist"));
		params.add(new BasicNameValuePair("ClientType", Client));

		// On failure it returns an empty string, not null.
		return doPost(handler, what_error, params);
	}

	/**
	 * Field names and fixed values for the request forms: each *_head string is a form field name
	 * and the matching constant is the value sent under it, as doAdJson pairs them; AppName is the
	 * field name and appname the value.
	 */
	private final static String AppName = "appname";
	private final static String Client = "2";
	private final static String Client_head = "Client";

	private final static String CVersion = "1.0";
	private final static String CVersion_head = "CVersion";

	private final static String SVersion = "2.1";
	private final static String SVersion_head = "SVersion";

	private final static String ReqDTP = "0";
	private final static String ReqDTP_head = "ReqDTP";

	private final static String Pwd_head = "Pwd";
	private final static String SessionKey_head = "SessionKey";
	private final static String UserName_head = "UserName";
	private final static String RequestCode_head = "RequestCode";
	private final static String ResDataType_head = "ResDataType";
	/**
	 * Value sent under ResDataType by doAdJson; getVersion sends "0" instead.
	 */
	private final static String Xml_ResDataType = "1";
	private final static String appname = "YOUR_APP_NAME";

	/**
	 * Reads PushEntity elements into PushMsg beans. For <PushEntity><ID>7</ID></PushEntity>:
	 * START_TAG PushEntity creates the bean, START_TAG ID steps to the text 7 and stores it, the
	 * loop's own next() then passes END_TAG ID, and END_TAG PushEntity appends the bean and clears
	 * it. A field tag outside any PushEntity finds the bean null, and any exception ends parsing.
	 */
	public List<PushMsg> parsePushMsg(InputStream is) throws Exception {
		List<PushMsg> list = new ArrayList<PushMsg>();
		PushMsg pushMsg = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<PushMsg>();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("PushEntity")) {
						pushMsg = new PushMsg();
					} else if (xpp.getName().equals("ID")) {
						// Moves onto the element's text; for an empty element such as <Title/>
						// this lands on its END_TAG, getText returns null and the field is set to
						// null.
						eventType = xpp.next();
						pushMsg.setID(xpp.getText());
					} else if (xpp.getName().equals("Title")) {
						eventType = xpp.next();
						pushMsg.setTitle(xpp.getText());
					} else if (xpp.getName().equals("DataType")) {
						eventType = xpp.next();
						pushMsg.setDataType(xpp.getText());
					} else if (xpp.getName().equals("Content")) {
						eventType = xpp.next();
						pushMsg.setContent(xpp.getText());
					} else if (xpp.getName().equals("SendTime")) {
						eventType = xpp.next();
						pushMsg.setSendTime(xpp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("PushEntity")) {
						// Only the closing tag adds the bean, so a PushEntity cut off before it
						// closes is never added.
						list.add(pushMsg);
						pushMsg = null;
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		// Holds every bean whose closing tag was reached before the end of input or the first
		// exception; it is empty, never null, when none were.
		return list;

	}

	/**
	 * Walks Item elements into ColumnItem beans in the same way, except that nodeid and taxis are
	 * parsed as integers.
	 */
	public List<ColumnItem> parseColumnItem(InputStream is) throws Exception {
		List<ColumnItem> list = new ArrayList<ColumnItem>();
		ColumnItem columnItem = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<ColumnItem>();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("Item")) {
						columnItem = new ColumnItem();
					} else if (xpp.getName().equals("nodeid")) {
						eventType = xpp.next();
						// With <nodeid>12</nodeid> the value stored is 12; text such as " 12" or
						// an empty element's null text makes Integer.parseInt throw, and the catch
						// below then stops parsing, dropping this Item and every later one.
						columnItem.setNodeid(Integer.parseInt(xpp.getText()));
					} else if (xpp.getName().equals("nodename")) {
						eventType = xpp.next();
						columnItem.setNodename(xpp.getText());
					} else if (xpp.getName().equals("taxis")) {
						eventType = xpp.next();
						columnItem.setTaxis(Integer.parseInt(xpp.getText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("Item")) {
						list.add(columnItem);
						columnItem = null;
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return list;

	}

	/**
	 * Walks Item elements into TableItem beans, storing all seven fields as text unchanged.
	 */
	public List<TableItem> parseTableItem(InputStream is) throws Exception {
		List<TableItem> list = new ArrayList<TableItem>();
		TableItem tableItem = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<TableItem>();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("Item")) {
						tableItem = new TableItem();
					} else if (xpp.getName().equals("tableId")) {
						eventType = xpp.next();
						tableItem.setTableId(xpp.getText());
					} else if (xpp.getName().equals("tableTitle")) {
						eventType = xpp.next();
						tableItem.setTableTitle(xpp.getText());
					} else if (xpp.getName().equals("tableText")) {
						eventType = xpp.next();
						tableItem.setTableText(xpp.getText());
					} else if (xpp.getName().equals("tablePic")) {
						eventType = xpp.next();
						tableItem.setTablePic(xpp.getText());
					} else if (xpp.getName().equals("tableUrl")) {
						eventType = xpp.next();
						tableItem.setTableUrl(xpp.getText());
					} else if (xpp.getName().equals("commentsUrl")) {
						eventType = xpp.next();
						tableItem.setCommentsUrl(xpp.getText());
					} else if (xpp.getName().equals("time")) {
						eventType = xpp.next();
						tableItem.setTime(xpp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("Item")) {
						list.add(tableItem);
						tableItem = null;
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return list;

	}

	/**
	 * Walks Item elements into ContentItem beans with nine text fields each; tag names are matched
	 * case-sensitively, so <ZTitle> would not fill ztitle.
	 */
	public List<ContentItem> parseContentItem(InputStream is) throws Exception {
		List<ContentItem> list = new ArrayList<ContentItem>();
		ContentItem contentItem = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<ContentItem>();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("Item")) {
						contentItem = new ContentItem();
					} else if (xpp.getName().equals("zid")) {
						eventType = xpp.next();
						contentItem.setZid(xpp.getText());
					} else if (xpp.getName().equals("ztitle")) {
						eventType = xpp.next();
						contentItem.setZtitle(xpp.getText());
					} else if (xpp.getName().equals("imageurl")) {
						eventType = xpp.next();
						contentItem.setImageurl(xpp.getText());
					} else if (xpp.getName().equals("lasthitsdate")) {
						eventType = xpp.next();
						contentItem.setLasthitsdate(xpp.getText());
					} else if (xpp.getName().equals("source")) {
						eventType = xpp.next();
						contentItem.setSource(xpp.getText());
					} else if (xpp.getName().equals("bianji")) {
						eventType = xpp.next();
						contentItem.setBianji(xpp.getText());
					} else if (xpp.getName().equals("zebian")) {
						eventType = xpp.next();
						contentItem.setZebian(xpp.getText());
					} else if (xpp.getName().equals("zcontent")) {
						eventType = xpp.next();
						contentItem.setZcontent(xpp.getText());
					} else if (xpp.getName().equals("contenturl")) {
						eventType = xpp.next();
						contentItem.setContenturl(xpp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("Item")) {
						list.add(contentItem);
						contentItem = null;
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return list;

	}

	/**
	 * Walks PosterItem elements, not Item, into PosterAd beans; posterOrder is stored as text and
	 * the list keeps document order.
	 */
	public List<PosterAd> parsePosterAd(InputStream is) throws Exception {
		List<PosterAd> list = new ArrayList<PosterAd>();
		PosterAd posterAd = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<PosterAd>();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("PosterItem")) {
						posterAd = new PosterAd();
					} else if (xpp.getName().equals("posterId")) {
						eventType = xpp.next();
						posterAd.setPosterId(xpp.getText());
					} else if (xpp.getName().equals("posterPic")) {
						eventType = xpp.next();
						posterAd.setPosterPic(xpp.getText());
					} else if (xpp.getName().equals("posterText")) {
						eventType = xpp.next();
						posterAd.setPosterText(xpp.getText());
					} else if (xpp.getName().equals("posterOrder")) {
						eventType = xpp.next();
						posterAd.setPosterOrder(xpp.getText());
					} else if (xpp.getName().equals("posterUrl")) {
						eventType = xpp.next();
						posterAd.setPosterUrl(xpp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("PosterItem")) {
						list.add(posterAd);
						posterAd = null;
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return list;

	}

	/**
	 * Walks Advertising elements into Ad beans with four text fields; a field tag met before any
	 * Advertising finds the bean null and ends parsing there.
	 */
	public List<Ad> parseAd(InputStream is) throws Exception {
		List<Ad> list = new ArrayList<Ad>();
		Ad ad = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<Ad>();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("Advertising")) {
						ad = new Ad();
					} else if (xpp.getName().equals("Img")) {
						eventType = xpp.next();
						ad.setImg(xpp.getText());
					} else if (xpp.getName().equals("Tarurl")) {
						eventType = xpp.next();
						ad.setTarurl(xpp.getText());
					} else if (xpp.getName().equals("Des")) {
						eventType = xpp.next();
						ad.setDes(xpp.getText());
					} else if (xpp.getName().equals("Type")) {
						eventType = xpp.next();
						ad.setType(xpp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("Advertising")) {
						list.add(ad);
						ad = null;
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return list;

	}

	/**
	 * Works like doPost but sends to baseUrl: body on a 200, empty string otherwise, and a handler
	 * message only when an exception is thrown.
	 */
	public static String doPostAd(Handler handler, int what_error,
			List<NameValuePair> params) throws Exception {
		String result = "";
		String url = baseUrl;

		HttpParams myHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(myHttpParams, 8000);
		HttpConnectionParams.setSoTimeout(myHttpParams, 8000);
		HttpClient client = new SystemDefaultHttpClient(myHttpParams);
		HttpPost post = new HttpPost(url);

		try {
			post.setEntity(new UrlEncodedFormEntity(
					params, HTTP.UTF_8));

			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null)
				handler.sendEmptyMessage(what_error);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Builds a request with code 10431 from the shared constants, leaving UserName, SessionKey and
	 * Pwd empty. It passes doPostAd a null handler, so a failure shows only as an empty result.
	 */
	public static String doAdJson(Handler handler, int what_error)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(UserName_head, ""));
		params.add(new BasicNameValuePair(SessionKey_head, ""));
		params.add(new BasicNameValuePair(Pwd_head, ""));
		params.add(new BasicNameValuePair(RequestCode_head, "10431"));
		params.add(new BasicNameValuePair(CVersion_head, CVersion));
		params.add(new BasicNameValuePair(SVersion_head, SVersion));
		params.add(new BasicNameValuePair(Client_head, Client));
		params.add(new BasicNameValuePair(ReqDTP_head, ReqDTP));
		params.add(new BasicNameValuePair(ResDataType_head, Xml_ResDataType));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair(AppName, appname));
		// Read at call time from a static field, so the request carries whatever token is set when
		// it is built.
		params.add(new BasicNameValuePair("DeviceToken", FirstActivity.token));

		return doPostAd(null, -1, params);
	}

	/**
	 * Builds a request with code 50001 from literal values instead of the constants: "2.0" for
	 * both version fields, ResDataType "0" and an empty DeviceToken. It then sends it with
	 * doPostAd, which reports exceptions through handler.
	 */
	public static String getVersion(Handler handler, int what_error)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(UserName_head, ""));
		params.add(new BasicNameValuePair(SessionKey_head, ""));
		params.add(new BasicNameValuePair(Pwd_head, ""));
		params.add(new BasicNameValuePair(RequestCode_head, "50001"));
		params.add(new BasicNameValuePair(CVersion_head, "2.0"));
		params.add(new BasicNameValuePair(SVersion_head, "2.0"));
		params.add(new BasicNameValuePair(Client_head, "2"));
		params.add(new BasicNameValuePair(ReqDTP_head, ReqDTP));
		params.add(new BasicNameValuePair(ResDataType_head, "0"));
		params.add(new BasicNameValuePair("DeviceToken", ""));
		params.add(new BasicNameValuePair(AppName, appname));
		return doPostAd(handler, what_error, params);
	}

}
