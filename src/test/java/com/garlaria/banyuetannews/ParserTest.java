/*
 * Checks the XML and JSON parsers that turn server replies into beans. XML bodies are built in
 * memory and passed to XMLParser's methods. Each result list is flattened into one line per bean,
 * joined by newlines, so a whole list compares as one string. Further cases pin truncated records,
 * a non-numeric node id, a failed request running beside another request, and JSON wrapper replies
 * with their MsgBody sub-objects.
 */
package com.garlaria.banyuetannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlaria.banyuetannews.bean.Ad;
import com.garlaria.banyuetannews.bean.AppVerUpdate;
import com.garlaria.banyuetannews.bean.ColumnItem;
import com.garlaria.banyuetannews.bean.ContentItem;
import com.garlaria.banyuetannews.bean.MsgBody;
import com.garlaria.banyuetannews.bean.PosterAd;
import com.garlaria.banyuetannews.bean.PushMsg;
import com.garlaria.banyuetannews.bean.RecommendAppBean;
import com.garlaria.banyuetannews.bean.SerResMessage;
import com.garlaria.banyuetannews.bean.TableItem;
import com.garlaria.banyuetannews.utils.JsonUtil;
import com.garlaria.banyuetannews.utils.XMLParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ParserTest {
	/**
	 * The same instance also serves the nested news list request made from the handler in the
	 * failed-request test.
	 */
	final XMLParser parser = new XMLParser();

	static InputStream xml(String body) {
		// Prepends a UTF-8 declaration and encodes the body as UTF-8 so the Chinese text survives
		// the parse.
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	static <T> String rows(List<T> list, Function<T, String> row) {
		List<String> out = new ArrayList<>();
		for (T t : list) out.add(row.apply(t));
		// An empty list gives an empty string.
		return String.join("\n", out);
	}

	static String column(int id, String name) {
		return "<Item><nodeid>" + id + "</nodeid><nodename>" + name + "</nodename><taxis>" + id + "</taxis></Item>";
	}

	static String columns(List<ColumnItem> list) {
		return rows(list, c -> c.getNodeid() + " " + c.getNodename());
	}

	@Test
	public void columnsListPagesAndArticlesBecomeBeans() throws Exception {
		assertEquals("3 时政\n5 经济", columns(parser.parseColumnItem(xml("<Items>" + column(3, "时政") + column(5, "经济") + "</Items>"))));

		List<TableItem> items = parser.parseTableItem(xml("<Items><Item><tableId>11</tableId><tableTitle>标题</tableTitle>"
				+ "<tableText>摘要 &amp; 导语</tableText><tablePic>pic1.png</tablePic>"
				+ "<tableUrl>GetContent.aspx?id=11&amp;t=1</tableUrl><commentsUrl>11.html</commentsUrl>"
				+ "<time>2013-09-28</time></Item><Item><tableId>12</tableId><tableTitle>二</tableTitle></Item></Items>"));
		// The second item has only an id and a title, so its other fields stay null; entities such
		// as &amp; arrive decoded.
		assertEquals("11|标题|摘要 & 导语|pic1.png|GetContent.aspx?id=11&t=1\n12|二|null|null|null",
				rows(items, t -> t.getTableId() + "|" + t.getTableTitle() + "|" + t.getTableText() + "|" + t.getTablePic() + "|" + t.getTableUrl()));

		List<ContentItem> content = parser.parseContentItem(xml("<Items><Item><zid>11</zid><ztitle>标题</ztitle>"
				+ "<lasthitsdate>2013-09-28 09:30:00</lasthitsdate><source>来源</source><bianji>编辑</bianji><zebian>责编</zebian>"
				+ "<zcontent>&lt;p&gt;正文&lt;img src=&quot;a.png&quot;/&gt;&lt;/p&gt;</zcontent>"
				+ "<contenturl>11.html</contenturl><imageurl></imageurl></Item></Items>"));
		// Escaped markup in zcontent comes back as real tags, and an empty imageurl element yields
		// null rather than an empty string.
		assertEquals("11|标题|2013-09-28 09:30:00|来源|编辑|责编|<p>正文<img src=\"a.png\"/></p>|11.html|null",
				rows(content, c -> c.getZid() + "|" + c.getZtitle() + "|" + c.getLasthitsdate() + "|" + c.getSource() + "|" + c.getBianji()
						+ "|" + c.getZebian() + "|" + c.getZcontent() + "|" + c.getContenturl() + "|" + c.getImageurl()));
	}

	@Test
	public void adsPostersAndPushMessagesBecomeBeans() throws Exception {
		List<Ad> ads = parser.parseAd(xml("<Ads><Advertising><Img>ad1.png</Img>"
				+ "<Tarurl>a?x=1&amp;y=2</Tarurl><Des>广告</Des><Type>1</Type></Advertising>"
				+ "<Advertising><Img>ad2.png</Img><Tarurl></Tarurl></Advertising></Ads>"));
		// An empty Tarurl likewise gives null.
		assertEquals("ad1.png a?x=1&y=2\nad2.png null",
				rows(ads, a -> a.getImg() + " " + a.getTarurl()));

		List<PosterAd> posters = parser.parsePosterAd(xml("<Posters><PosterItem><posterId>1</posterId><posterPic>p.png</posterPic>"
				+ "<posterText>焦点</posterText><posterOrder>02</posterOrder><posterUrl>p.html</posterUrl></PosterItem></Posters>"));
		// posterOrder keeps its leading zero as text.
		assertEquals("1|p.png|焦点|02|p.html",
				rows(posters, p -> p.getPosterId() + "|" + p.getPosterPic() + "|" + p.getPosterText() + "|" + p.getPosterOrder() + "|" + p.getPosterUrl()));

		List<PushMsg> push = parser.parsePushMsg(xml("<List><PushEntity><ID>7</ID><Title>推送</Title><DataType>3</DataType>"
				+ "<Content>p7.html</Content><SendTime>t</SendTime></PushEntity></List>"));
		assertEquals("7|推送|3|p7.html",
				rows(push, m -> m.getID() + "|" + m.getTitle() + "|" + m.getDataType() + "|" + m.getContent()));
	}

	@Test
	public void recordsCountOnlyWhenClosedAndBadNodeidEndsTheParse() throws Exception {
		// An Item cut off before its closing tag is not added; only closed records count.
		assertEquals("3 时政", columns(parser.parseColumnItem(xml("<Items>" + column(3, "时政") + "<Item><nodeid>5</nodeid><nodename>经济"))));
		// A non-numeric nodeid ends the parse at that item, so the valid column after it is lost
		// too.
		assertEquals("3 时政", columns(parser.parseColumnItem(xml("<Items>" + column(3, "时政")
				+ "<Item><nodeid>x</nodeid><nodename>坏</nodename></Item>" + column(5, "经济") + "</Items>"))));
		// The second PushEntity never closes, so only ID 1 is returned.
		assertEquals("1", rows(parser.parsePushMsg(xml("<List><PushEntity><ID>1</ID></PushEntity><PushEntity><ID>2</ID><Title>半")),
				PushMsg::getID));
	}

	@Test
	public void aFailedRequestReturnsNoBodyWhileAnotherRequestAnswers() throws Exception {
		TestServer.start();
		TestServer.write("columns.tsv", "3\t时政\t1");
		String port = System.getProperty("http.proxyPort");
		String[] other = new String[1];
		// Intercepts any message the version request posts. It restores the working proxy, then
		// makes a news list request from inside and records its reply.
		Handler failed = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				System.setProperty("http.proxyPort", port);
				try {
					other[0] = parser.getNewsList(null, 0);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return true;
			}
		};
		// Binding and then closing a server socket gives a port nothing listens on, so the version
		// request cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			// The failed version request returns an empty string, while the nested request still
			// received a reply containing the column name.
			assertEquals("", XMLParser.getVersion(failed, 130));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(other[0].contains("时政"));
	}

	@Test
	public void versionAppListAndPushJsonRepliesBecomeBeans() throws Exception {
		JsonUtil json = new JsonUtil();
		SerResMessage version = (SerResMessage) json.parseJson("{\"ErrorCode\":0,\"MsgBody\":{\"UpdateOpera\":1,\"NewVersion\":\"2.0\","
				+ "\"DownUrl\":\"app.apk\",\"UserIP\":\"127.0.0.1\",\"UpdateText\":\"一\\n二\"}}", SerResMessage.class);
		AppVerUpdate update = (AppVerUpdate) json.parseJsonSubObject(version.getMsgBody(), AppVerUpdate.class);
		assertEquals(0, version.getErrorCode());
		// The escaped \n in UpdateText arrives as a real newline.
		assertEquals("AppVerUpdate [UpdateOpera=1, NewVersion=2.0, DownUrl=app.apk, UserIP=127.0.0.1, UpdateText=一\n二]",
				update.toString());
		SerResMessage noVersion = (SerResMessage) json.parseJson("{\"ErrorCode\":1}", SerResMessage.class);
		assertEquals(1, noVersion.getErrorCode());
		// Without a MsgBody, the sub-object parse returns null instead of throwing.
		assertNull(json.parseJsonSubObject(noVersion.getMsgBody(), AppVerUpdate.class));

		SerResMessage apps = (SerResMessage) json.parseJson("{\"ErrorCode\":0,\"MsgBody\":[{\"ID\":3,\"AppName\":\"天气\",\"Des\":\"d\","
				+ "\"Type\":\"工具\",\"AddTime\":\"2013\",\"Icon\":\"app1.png\",\"DownLoadPath\":\"\",\"Version\":\"1.2\"},"
				+ "{\"ID\":4,\"AppName\":\"地图\"}]}", SerResMessage.class);
		// The anonymous TypeToken subclass keeps the List's element type for parsing the MsgBody
		// array.
		List<RecommendAppBean> list = json.parseJsonForList(apps.getMsgBody(), new TypeToken<List<RecommendAppBean>>() {}.getType());
		// Fields missing from the second app stay null, while an empty DownLoadPath stays an empty
		// string, unlike empty XML elements.
		assertEquals("3|天气|工具|app1.png||1.2\n4|地图|null|null|null|null",
				rows(list, a -> a.getID() + "|" + a.getAppName() + "|" + a.getType() + "|" + a.getIcon() + "|" + a.getDownLoadPath() + "|" + a.getVersion()));

		// This ErrorCode is a string, whereas SerResMessage's ErrorCode is compared as an int.
		MsgBody push = (MsgBody) json.parseJson("{\"ErrorCode\":\"0\",\"MsgBody\":{\"ID\":\"7\",\"Title\":\"推送\",\"DataType\":\"1\","
				+ "\"Content\":\"<p>正文</p>\",\"SendTime\":\"t\"}}", MsgBody.class);
		PushMsg msg = (PushMsg) json.parseJsonSubObject(push.getMsgBody(), PushMsg.class);
		assertEquals("0|7|推送|1|<p>正文</p>", push.getErrorCode() + "|" + msg.getID() + "|" + msg.getTitle() + "|" + msg.getDataType() + "|" + msg.getContent());
		MsgBody unknown = (MsgBody) json.parseJson("{\"ErrorCode\":\"1\"}", MsgBody.class);
		assertEquals("1", unknown.getErrorCode());
		assertNull(unknown.getMsgBody());
	}
}
