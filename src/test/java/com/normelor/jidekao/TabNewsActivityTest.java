/*
 * Drives TabNewsActivity and ContentActivity under Robolectric against local HTML pages served by
 * NewsSites, reached through the JVM's HTTP proxy settings. It checks tab switching, paging,
 * refresh, opening entries and NewsSort's new-first order. Loading happens on worker threads, so
 * the helpers poll. waitFor sleeps and drains the main looper until a condition holds, and
 * clickAndWait treats the progress bar turning GONE as the end of a load.
 */
package com.normelor.jidekao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.jidekao.sqlite.NewsSQLite;
import com.normelor.jidekao.utils.NewsSort;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import sites.NewsSites;

@RunWith(RobolectricTestRunner.class)
public class TabNewsActivityTest {

	@BeforeClass
	public static void startStandInSites() throws Exception {
		// An http.proxyPort that is already set is kept, so a separately started server can be
		// used. Otherwise a server starts on port 0, which lets the system pick a free port.
		if (System.getProperty("http.proxyPort") == null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + NewsSites.start(0).getAddress().getPort());
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about 10 seconds. Each round idles the main looper so
		// messages posted by worker threads get delivered. The final assert fails the test on
		// timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** 点击后等进度条消失 */
	private static void clickAndWait(Activity a, int id) throws InterruptedException {
		View bar = a.findViewById(R.id.news_proBar);
		a.findViewById(id).performClick();
		waitFor(() -> bar.getVisibility() == View.GONE);
	}

	private static Map<String, Object> item(Activity a, int position) {
		return (Map<String, Object>) ((ListView) a.findViewById(R.id.text_veiw_news)).getItemAtPosition(position);
	}

	/** 点击链接以 urlEnd 结尾的条目，返回启动的 Intent */
	private static Intent open(Activity a, String urlEnd) {
		ListView lv = a.findViewById(R.id.text_veiw_news);
		for (int i = 0; i < lv.getCount(); i++) {
			if (item(a, i).get("url").toString().endsWith(urlEnd)) {
				// getNextStartedActivity returns the oldest Intent not yet taken. Each call should
				// therefore match exactly one row, or an earlier start is returned.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		return shadowOf(a).getNextStartedActivity();
	}

	private static Activity start() throws InterruptedException {
		Activity a = Robolectric.buildActivity(TabNewsActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.news_proBar).getVisibility() == View.GONE);
		return a;
	}

	private static void assertHighlighted(Activity a, int id, boolean on) {
		TextView tab = a.findViewById(id);
		// An active tab has white text and the slidebar background; an inactive tab has gray text
		// and no background.
		assertEquals(on ? Color.WHITE : Color.GRAY, tab.getCurrentTextColor());
		if (on) {
			assertEquals(R.drawable.slidebar, shadowOf(tab.getBackground()).getCreatedFromResId());
		} else {
			assertNull(tab.getBackground());
		}
	}

	@Test
	public void startShowsFirstPageAllNewThenRefreshMarksNone() throws Exception {
		Activity a = start();
		assertHighlighted(a, R.id.tv_title_bar_news, true);
		ListView lv = a.findViewById(R.id.text_veiw_news);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The first page has three entries, and all are marked new because the database has not
		// seen their URLs yet.
		assertEquals(3, lv.getCount());
		assertEquals("贵阳市事业单位招聘简章", item(a, 0).get("title"));
		assertEquals("2016-12-08", item(a, 2).get("date"));
		for (int i = 0; i < 3; i++) {
			assertEquals("新", item(a, i).get("remind"));
		}
		ImageView pic = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tb_pic);
		assertEquals(R.drawable.news_new, shadowOf(pic.getDrawable()).getCreatedFromResId());

		// After a refresh the same URLs are already stored, so no entry is marked. The first row
		// is now the newest date, 2016-12-12.
		clickAndWait(a, R.id.flush_button);
		assertEquals(3, lv.getCount());
		assertEquals("", item(a, 0).get("remind"));
		assertEquals("2016-12-12", item(a, 0).get("date"));
	}

	@Test
	public void eachTabLoadsItsListAndMovesTheHighlight() throws Exception {
		Activity a = start();
		int[] tabs = { R.id.tv_title_bar_gy, R.id.tv_title_bar_zy, R.id.tv_title_bar_lps,
				R.id.tv_title_bar_as, R.id.tv_title_bar_bj, R.id.tv_title_bar_tr,
				R.id.tv_title_bar_qdn, R.id.tv_title_bar_qn, R.id.tv_title_bar_qxn,
				R.id.tv_title_bar_news };
		String[] paths = { "/share/guiyang/", "/share/zunyi/", "/share/liupanshui/", "/share/anshun/",
				"/share/bijie/", "/share/tongren/", "/share/qiandongnan/", "/share/qiannan/",
				"/share/qianxinan/", "/gzzp8/zkxx/" };
		int old = R.id.tv_title_bar_news;
		for (int i = 0; i < tabs.length; i++) {
			clickAndWait(a, tabs[i]);
			assertHighlighted(a, tabs[i], true);
			assertHighlighted(a, old, false);
			// Only the last tab, tv_title_bar_news, shows the paging arrows.
			int arrows = i == 9 ? View.VISIBLE : View.GONE;
			assertEquals(arrows, a.findViewById(R.id.news_upPage).getVisibility());
			assertEquals(arrows, a.findViewById(R.id.news_downPage).getVisibility());
			// The path in the first entry's URL tells which list was loaded.
			assertTrue(item(a, 0).get("url").toString().contains(paths[i]));
			old = tabs[i];
		}

		// 先点的贵阳比后点的遵义晚返回时，列表仍是遵义的
		ProxySelector sites = ProxySelector.getDefault();
		// The replacement selector blocks any guiyang request until the latch opens. This keeps
		// the guiyang load pending while the zunyi load finishes.
		CountDownLatch gate = new CountDownLatch(1);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				try {
					if (uri.getPath().contains("guiyang")) {
						gate.await();
					}
				} catch (InterruptedException e) {
				}
				return sites.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			// Not waited on, because this load blocks in the proxy selector.
			a.findViewById(R.id.tv_title_bar_gy).performClick();
			clickAndWait(a, R.id.tv_title_bar_zy);
			gate.countDown();
			// After the gate opens, sleeps until the late guiyang result posts work to the main
			// looper, then delivers it. The list is expected to still show zunyi.
			for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The default selector is JVM-wide, so it is restored even when an assertion fails.
			ProxySelector.setDefault(sites);
		}
		assertTrue(item(a, 0).get("url").toString().contains("/share/zunyi/"));
	}

	@Test
	public void pagingStepsThroughPagesAndRefreshGoesBackToPageOne() throws Exception {
		Activity a = start();
		// On page one the up arrow only shows a toast and starts no load, so no wait follows.
		a.findViewById(R.id.news_upPage).performClick();
		assertEquals("已经到首页", ShadowToast.getTextOfLatestToast());
		clickAndWait(a, R.id.tv_title_bar_news);

		clickAndWait(a, R.id.news_downPage);
		assertEquals("毕节市特岗教师招聘公告", item(a, 0).get("title"));
		assertEquals("", item(a, 0).get("remind"));

		// Fetching the third page fails, so the failure toast is expected.
		clickAndWait(a, R.id.news_downPage);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());

		// Refresh goes back to page one, which the up arrow's toast then confirms.
		clickAndWait(a, R.id.flush_button);
		a.findViewById(R.id.news_upPage).performClick();
		assertEquals("已经到首页", ShadowToast.getTextOfLatestToast());
		clickAndWait(a, R.id.news_downPage);
		assertTrue(item(a, 0).get("url").toString().contains("/201611/"));

		clickAndWait(a, R.id.news_upPage);
		assertEquals(3, ((ListView) a.findViewById(R.id.text_veiw_news)).getCount());

		// Steps down to page 15. One more press only reports the last page, so 15 is the limit.
		for (int page = 2; page <= 15; page++) {
			clickAndWait(a, R.id.news_downPage);
		}
		a.findViewById(R.id.news_downPage).performClick();
		assertEquals("已经到最后一页", ShadowToast.getTextOfLatestToast());
		clickAndWait(a, R.id.tv_title_bar_news);
	}

	@Test
	public void entriesOpenContentActivityOrTheViewerAndArticlesAreRead() throws Exception {
		Activity a = start();
		Intent intent = open(a, "/gzzp8/zkxx/201612/1.shtml");
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		// Entries from the main list open ContentActivity with flag 1, and the Intent carries the
		// remind mark.
		assertEquals(1, intent.getIntExtra("flag", 0));
		assertEquals("新", intent.getStringExtra("remind"));
		Activity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		TextView text = content.findViewById(R.id.content_text);
		// The body loads on ContentActivity's worker thread, so the text view is polled.
		waitFor(() -> text.length() > 0);
		assertEquals("贵州省2017年公务员考试公告", ((TextView) content.findViewById(R.id.content_title)).getText().toString());
		assertEquals("2016-12-10", ((TextView) content.findViewById(R.id.content_date)).getText().toString());
		// Two paragraphs are joined by one newline, as getContentByJsoup builds them.
		assertEquals("报名时间为2016年12月20日至25日。\n笔试时间另行通知。", text.getText().toString());

		// An entry linking to another host opens a viewer with ACTION_VIEW and the full URL
		// instead of ContentActivity.
		intent = open(a, "www.example.org/zk/1.html");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.org/zk/1.html", intent.getDataString());

		// No body text comes back for this article, so the failure toast is awaited.
		Robolectric.buildActivity(ContentActivity.class, open(a, "/201612/2.shtml")).setup();
		waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));

		clickAndWait(a, R.id.tv_title_bar_gy);
		intent = open(a, "/share/guiyang/1.html");
		// City-tab entries use flag 2, which selects the div#article paragraphs.
		assertEquals(2, intent.getIntExtra("flag", 0));
		content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		TextView gyText = content.findViewById(R.id.content_text);
		waitFor(() -> gyText.length() > 0);
		assertEquals("贵阳教师招聘公告", ((TextView) content.findViewById(R.id.content_title)).getText().toString());
		assertTrue(gyText.getText().toString().startsWith("贵阳市招聘中小学教师200名。"));

		assertEquals(Intent.ACTION_VIEW, open(a, "www.example.org/gy/1.html").getAction());
	}

	/**
	 * Builds an entry with only the url and date that NewsSort reads.
	 */
	private static Map<String, Object> news(String url, String date) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("url", url);
		map.put("date", date);
		return map;
	}

	@Test
	public void anEntryAddedLaterIsTheOneMarkedNewAndComesFirst() {
		NewsSQLite nsql = new NewsSQLite(RuntimeEnvironment.getApplication());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(news("a", "2016-12-01"));
		list.add(news("b", "2016-12-03"));
		// The first call stores a and b. c is added afterwards, so only c is unseen on the second
		// call. c comes first although it is the oldest, and b and a follow newest first,
		// unmarked.
		NewsSort.getNewsBySort(list, nsql);
		list.add(news("c", "2016-11-30"));
		List<Map<String, Object>> sorted = NewsSort.getNewsBySort(list, nsql);
		assertEquals("c", sorted.get(0).get("url"));
		assertEquals("新", sorted.get(0).get("remind"));
		assertEquals(R.drawable.news_new, sorted.get(0).get("picUrl"));
		assertEquals("b", sorted.get(1).get("url"));
		assertEquals("", sorted.get(1).get("remind"));
		assertEquals(R.drawable.news_old, sorted.get(1).get("picUrl"));
		assertEquals("a", sorted.get(2).get("url"));
	}
}
