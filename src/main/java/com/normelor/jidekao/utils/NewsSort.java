/*
 * Orders a fetched news list for display. getNewsBySort splits the entries by whether NewsSQLite
 * has seen their url, stores the unseen ones, and puts them first. Both groups are ordered by
 * sortNewsMap. The returned lists hold the same map objects as the input, so the remind and picUrl
 * marks are written into the caller's maps.
 */
package com.normelor.jidekao.utils;

import com.normelor.jidekao.R;
import com.normelor.jidekao.sqlite.NewsSQLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:新闻排序，新的新闻在前，同组内按日期从新到旧 <br>
 */
public class NewsSort {

	/**
	 * 没有见过的新闻标为“新”并记住，排在最前
	 */
	public static List<Map<String, Object>> getNewsBySort(
			List<Map<String, Object>> list, NewsSQLite nsql) {
		List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> oldList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : list) {
			String url = map.get("url").toString();
			if (nsql.hasNews(url)) {
				oldList.add(map);
			} else {
				nsql.addNews(url);
				newList.add(map);
			}
		}
		// sortNewsMap resets remind and picUrl to the old values, so the new marks are set after
		// it, not before.
		newList = sortNewsMap(newList);
		for (Map<String, Object> map : newList) {
			map.put("remind", "新");
			map.put("picUrl", R.drawable.news_new);
		}
		newList.addAll(sortNewsMap(oldList));
		return newList;
	}

	/**
	 * 按日期从新到旧排序，不标新
	 */
	public static List<Map<String, Object>> sortNewsMap(List<Map<String, Object>> list) {
		List<Map<String, Object>> sortList = new ArrayList<Map<String, Object>>(list);
		Collections.sort(sortList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				// Dates compare as strings with newest first. This gives date order only for
				// same-width text such as "2016-12-08" against "2016-11-30".
				return rhs.get("date").toString().compareTo(lhs.get("date").toString());
			}
		});
		for (Map<String, Object> map : sortList) {
			map.put("remind", "");
			map.put("picUrl", R.drawable.news_old);
		}
		return sortList;
	}
}
