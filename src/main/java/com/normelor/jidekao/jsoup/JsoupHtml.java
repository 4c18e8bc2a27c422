/*
 * Fetches pages with jsoup and turns them into app data. Both list methods go through
 * getListByJsoup and differ only in the CSS selector for one news entry. getContentByJsoup instead
 * joins the paragraph texts of one article. All three call getDocument, which returns null on any
 * IOException, a 10-second timeout included. Callers therefore get an empty list or a null body,
 * never an exception.
 */
package com.normelor.jidekao.jsoup;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:用jsoup抓取并解析新闻列表和新闻正文 <br>
 */
public class JsoupHtml {

	/**
	 * 贵州招考信息的新闻列表，每条新闻是 ul.list 中的一个 li
	 */
	public static List<Map<String, Object>> getNewsListByJsoup(String url) {
		return getListByJsoup(url, "ul.list li");
	}

	/**
	 * 各市州的新闻列表，每条新闻是 table.news 中的一行
	 */
	public static List<Map<String, Object>> getSZNewsMapByJsoup(String url) {
		return getListByJsoup(url, "table.news tr");
	}

	/**
	 * 新闻正文，flag 为 1 时是招考信息的页面，为 2 时是市州的页面
	 * 
	 * @return 正文，取不到时为 null
	 */
	public static String getContentByJsoup(String url, int flag) {
		Document doc = getDocument(url);
		if (doc == null) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		// Example: paragraphs "A" and "B" build "A\nB\n", which is trimmed to "A\nB". No matching
		// paragraph gives an empty string, not null.
		for (Element p : doc.select(flag == 1 ? "div.content p" : "div#article p")) {
			content.append(p.text()).append("\n");
		}
		return content.toString().trim();
	}

	/**
	 * 取得页面上的每一条新闻：链接、标题、日期和点击数
	 * 
	 * @return 取不到页面或没有新闻时为空列表
	 */
	private static List<Map<String, Object>> getListByJsoup(String url, String itemQuery) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Document doc = getDocument(url);
		if (doc == null) {
			return list;
		}
		for (Element item : doc.select(itemQuery)) {
			// Entries with no link are skipped. absUrl resolves a relative href against the page
			// URL, so every stored url is absolute, or empty when it can't be resolved.
			Element link = item.selectFirst("a[href]");
			if (link == null) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", link.absUrl("href"));
			map.put("title", link.text());
			// An entry with no .date or .hits element gets an empty string here, never null.
			map.put("date", item.select(".date").text());
			map.put("readNum", item.select(".hits").text());
			list.add(map);
		}
		return list;
	}

	private static Document getDocument(String url) {
		try {
			return Jsoup.connect(url).timeout(10000).get();
		} catch (IOException e) {
			return null;
		}
	}
}
