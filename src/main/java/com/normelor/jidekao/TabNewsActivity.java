/*
 * Shows news lists in a ten-tab activity: each list is fetched on a background thread, then drawn
 * on the UI thread through a Handler. A title-bar click highlights its tab, stores the tab index
 * in flush_flag so the refresh button reloads that tab, and calls visualNewsTitle, which starts
 * the fetch and replaces the Handler. Each fetch passes its list to loaded(), which forwards it
 * only if no newer fetch has started. Only tab 0 pages through its listing, with page and
 * currentUrl moved by upPage and downPage. Tapping an item opens ContentActivity or the browser,
 * depending on the item's url.
 */
package com.normelor.jidekao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.jidekao.jsoup.JsoupHtml;
import com.normelor.jidekao.sqlite.NewsSQLite;
import com.normelor.jidekao.utils.NewsSort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:“c教考试”tabCtivity的界面 <br>
 */
public class TabNewsActivity extends Activity {
	/**
	 * 存储新闻的listview
	 */
	ListView lv;
	/**
	 * 初始化数据存储的键值对集合
	 */
	List<Map<String, Object>> newsListMap;
	/**
	 * 用来解析newslistMap的键值对集合
	 */
	List<Map<String, Object>> newsMapList;
	/**
	 * 翻页按钮
	 * */
	ImageView upPageView, downPageView;
	/**
	 * 加载数据时的进度条
	 */
	ProgressBar proBar;

	/**
	 * Refresh button; its listener reloads whichever tab flush_flag names.
	 */
	Button button;

	/*
	 * 标题栏上的区域
	 */
	TextView tv_bar_news, tv_bar_gy, tv_bar_zy, tv_bar_lps, tv_bar_as,
			tv_bar_bj, tv_bar_tr, tv_bar_qdn;

	/**
	 * tv_bar_qn and tv_bar_qxn are tabs 8 and 9; tv_bar_more and tv_front are never bound by
	 * initViews.
	 */
	TextView tv_bar_qn, tv_bar_qxn, tv_bar_more, tv_front;

	/**
	 * The tab currently highlighted. The tab click listener resets it to gray before highlighting
	 * the new tab, so it must not be null; initViews starts it at tv_bar_news.
	 */
	TextView view_flag;

	/**
	 * Title bar container, looked up in initViews.
	 */
	RelativeLayout layout;

	/**
	 * Replaced on every visualNewsTitle call. Results reach it through loaded() on the UI thread,
	 * after the call that made it has returned.
	 */
	private Handler handler = null;

	/**
	 * Number of the newest visualNewsTitle call. loaded() drops the list of any earlier one.
	 */
	private int loads = 0;

	/**
	 * 存储初始链接的位置
	 */
	private String currentUrl;
	/**
	 * 贵州招考信息新闻的测试链接
	 */
	private String testUrl = "http://www.163gz.com/gzzp8/zkxx/";

	/**
	 * 贵阳新闻的测试链接
	 */
	private String gyUrl = "http://www.gzdysx.com/share/guiyang/";

	/**
	 * 遵义新闻的测试链接
	 */
	private String zyUrl = "http://www.gzdysx.com/share/zunyi/";

	/**
	 * 六盘水新闻的测试链接
	 */
	private String lpsUrl = "http://www.gzdysx.com/share/liupanshui/";

	/**
	 * 安顺新闻的测试链接
	 */
	private String asUrl = "http://www.gzdysx.com/share/anshun/";

	/**
	 * 毕节新闻的测试链接
	 */
	private String bjUrl = "http://www.gzdysx.com/share/bijie/";

	/**
	 * 铜仁新闻的测试链接
	 */
	private String trUrl = "http://www.gzdysx.com/share/tongren/";

	/**
	 * 黔东南新闻的测试链接
	 */
	private String qdnUrl = "http://www.gzdysx.com/share/qiandongnan/";

	/**
	 * 黔南新闻的测试链接
	 */
	private String qnUrl = "http://www.gzdysx.com/share/qiannan/";

	/**
	 * 黔西南新闻的测试链接
	 */
	private String qxnUrl = "http://www.gzdysx.com/share/qianxinan/";

	/**
	 * Overwritten with the width of R.id.layout on every title-bar click.
	 */
	int avg_width = 0;

	/**
	 * Index of the selected tab, 0 to 9, matching the flag passed to visualNewsTitle.
	 */
	int flush_flag = 0;

	/**
	 * Tab 0's listing page, kept between 1 and 15: page 1 is testUrl itself, and page N above 1 is
	 * testUrl + "zkxx_N.shtml".
	 */
	private int page = 1;
	/**
	 * 数据库操作对象
	 */
	NewsSQLite nsql = new NewsSQLite(this);

	/**
	 * visualNewsTitle(0) runs before any listener is set, because it is the call that assigns lv
	 * and proBar, which every listener below uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_news);
		currentUrl = testUrl;
		visualNewsTitle(0);

		// 刷新本页面
		button = (Button) findViewById(R.id.flush_button);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				// Only tab 0 reads currentUrl and page, so this sends it back to the first listing
				// page. The other tabs always use their fixed URLs.
				currentUrl = testUrl;
				page = 1;
				// Reloads the tab last chosen in the title bar, not always tab 0.
				visualNewsTitle(flush_flag);
			}
		});

		// 绑定头部视图
		initViews();

		upPageView = (ImageView) findViewById(R.id.news_upPage);
		downPageView = (ImageView) findViewById(R.id.news_downPage);

		// Going back from page 3 or higher loads zkxx_(page-1). From page 2, upPage returns null,
		// so this listener loads the bare listing URL itself. On page 1 it only shows a toast.
		upPageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = upPage();
				if (url != null) {
					currentUrl = url;
					lv.setVisibility(View.GONE);
					proBar.setVisibility(View.VISIBLE);
					visualNewsTitle(0);
				} else {
					// upPage left page unchanged when it returned null, so the decrement below is
					// what brings page from 2 down to 1.
					if(page == 2){
						currentUrl = testUrl;
						lv.setVisibility(View.GONE);
						proBar.setVisibility(View.VISIBLE);
						visualNewsTitle(0);
						page--;
					}else if(page == 1){
						Toast.makeText(TabNewsActivity.this, "已经到首页", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// downPage stops at page 15. For example, page 14 loads zkxx_15.shtml, and the next click
		// only shows a toast.
		downPageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = downPage();
				if (url != null) {
					currentUrl = url;
					lv.setVisibility(View.GONE);
					proBar.setVisibility(View.VISIBLE);
					visualNewsTitle(0);
				} else {
					Toast.makeText(TabNewsActivity.this, "已经到最后一页",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Binds the ten title-bar tabs, highlights tab 0 as the starting selection and gives every tab
	 * the same click listener, which switches on the view id.
	 */
	private void initViews() {
		// 设置标题栏背景
		layout = (RelativeLayout) findViewById(R.id.layout_title_bar);
		// 标题栏上的按钮
		tv_bar_news = (TextView) findViewById(R.id.tv_title_bar_news);
		tv_bar_gy = (TextView) findViewById(R.id.tv_title_bar_gy);
		tv_bar_zy = (TextView) findViewById(R.id.tv_title_bar_zy);
		tv_bar_lps = (TextView) findViewById(R.id.tv_title_bar_lps);
		tv_bar_as = (TextView) findViewById(R.id.tv_title_bar_as);
		tv_bar_bj = (TextView) findViewById(R.id.tv_title_bar_bj);
		tv_bar_tr = (TextView) findViewById(R.id.tv_title_bar_tr);
		tv_bar_qdn = (TextView) findViewById(R.id.tv_title_bar_qdn);
		tv_bar_qn = (TextView) findViewById(R.id.tv_title_bar_qn);
		tv_bar_qxn = (TextView) findViewById(R.id.tv_title_bar_qxn);

		tv_bar_news.setBackgroundResource(R.drawable.slidebar);
		tv_bar_news.setTextColor(Color.WHITE);
		view_flag = tv_bar_news;

		tv_bar_news.setOnClickListener(onClickListener);
		tv_bar_gy.setOnClickListener(onClickListener);
		tv_bar_zy.setOnClickListener(onClickListener);
		tv_bar_lps.setOnClickListener(onClickListener);
		tv_bar_as.setOnClickListener(onClickListener);
		tv_bar_bj.setOnClickListener(onClickListener);
		tv_bar_tr.setOnClickListener(onClickListener);
		tv_bar_qdn.setOnClickListener(onClickListener);
		tv_bar_qn.setOnClickListener(onClickListener);
		tv_bar_qxn.setOnClickListener(onClickListener);

	}

	// 修改当前标题栏的TAG
	private OnClickListener onClickListener = new OnClickListener() {

		int startX;

		// Each case follows the same steps: hide the list, show the progress bar, un-highlight
		// view_flag, highlight the clicked tab, start its load and record it in flush_flag.
		@Override
		public void onClick(View v) {
			avg_width = findViewById(R.id.layout).getWidth();
			// 点击事件标题栏
			switch (v.getId()) {
			// Only tab 0 shows the paging arrows. It reuses the current currentUrl, so coming back
			// to it reloads the page it was last on.
			case R.id.tv_title_bar_news:
				upPageView.setVisibility(View.VISIBLE);
				downPageView.setVisibility(View.VISIBLE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_news.setBackgroundResource(R.drawable.slidebar);
				tv_bar_news.setTextColor(Color.WHITE);
				view_flag = tv_bar_news;
				visualNewsTitle(0);
				flush_flag = 0;
				break;

			// City tabs 1 to 9 hide the paging arrows because their fetches ignore page and
			// currentUrl.
			case R.id.tv_title_bar_gy:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_gy.setBackgroundResource(R.drawable.slidebar);
				tv_bar_gy.setTextColor(Color.WHITE);
				view_flag = tv_bar_gy;
				visualNewsTitle(1);
				flush_flag = 1;
				break;

			case R.id.tv_title_bar_zy:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_zy.setBackgroundResource(R.drawable.slidebar);
				tv_bar_zy.setTextColor(Color.WHITE);
				view_flag = tv_bar_zy;
				visualNewsTitle(2);
				flush_flag = 2;

				break;

			case R.id.tv_title_bar_lps:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_lps.setBackgroundResource(R.drawable.slidebar);
				tv_bar_lps.setTextColor(Color.WHITE);
				view_flag = tv_bar_lps;
				visualNewsTitle(3);
				flush_flag = 3;
				break;

			case R.id.tv_title_bar_as:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_as.setBackgroundResource(R.drawable.slidebar);
				tv_bar_as.setTextColor(Color.WHITE);
				view_flag = tv_bar_as;
				visualNewsTitle(4);
				flush_flag = 4;
				break;

			case R.id.tv_title_bar_bj:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_bj.setBackgroundResource(R.drawable.slidebar);
				tv_bar_bj.setTextColor(Color.WHITE);
				view_flag = tv_bar_bj;
				visualNewsTitle(5);
				flush_flag = 5;
				break;
			case R.id.tv_title_bar_tr:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_tr.setBackgroundResource(R.drawable.slidebar);
				tv_bar_tr.setTextColor(Color.WHITE);
				view_flag = tv_bar_tr;
				visualNewsTitle(6);
				flush_flag = 6;
				break;

			case R.id.tv_title_bar_qdn:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_qdn.setBackgroundResource(R.drawable.slidebar);
				tv_bar_qdn.setTextColor(Color.WHITE);
				view_flag = tv_bar_qdn;
				visualNewsTitle(7);
				flush_flag = 7;
				break;

			case R.id.tv_title_bar_qn:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_qn.setBackgroundResource(R.drawable.slidebar);
				tv_bar_qn.setTextColor(Color.WHITE);
				view_flag = tv_bar_qn;
				visualNewsTitle(8);
				flush_flag = 8;
				break;

			case R.id.tv_title_bar_qxn:

				upPageView.setVisibility(View.GONE);
				downPageView.setVisibility(View.GONE);

				lv.setVisibility(View.GONE);
				proBar.setVisibility(View.VISIBLE);
				view_flag.setBackgroundDrawable(null);
				view_flag.setTextColor(Color.GRAY);
				tv_bar_qxn.setBackgroundResource(R.drawable.slidebar);
				tv_bar_qxn.setTextColor(Color.WHITE);
				view_flag = tv_bar_qxn;
				visualNewsTitle(9);
				flush_flag = 9;
				break;
			// A click on an id not listed leaves the highlight and the list unchanged.
			default:
				break;
			}

		}

	};

	/**
	 * 
	 * @param flag
	 *            设置不同的查看标题栏,即展示要查询的东西
	 */
	private void visualNewsTitle(int flag) {

		// 分类处理
		lv = (ListView) findViewById(R.id.text_veiw_news);
		// lv and proBar are looked up again on every call; the handler and the click listeners
		// read them through these fields.
		proBar = (ProgressBar) findViewById(R.id.news_proBar);
		// Each fetch runs on a new thread and hands its list to loaded(). Tab 0 posts what 0 and
		// every other tab posts what 1. Several fetches may be in flight at once; only the newest
		// call's list redraws the list.
		final int load = ++loads;
		// Tab 0 scrapes currentUrl with getNewsListByJsoup and posts what 0; flags 1 to 9 each
		// scrape a fixed city URL with getSZNewsMapByJsoup and post what 1.
		if (flag == 0) {

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// currentUrl is read when the thread runs, not when it is started.
					List<Map<String, Object>> list = JsoupHtml.getNewsListByJsoup(currentUrl);
					loaded(load, 0, list);
				}
			};

			// Each call starts a new thread, and earlier threads keep running; their lists are
			// filtered out later by loaded().
			new Thread(runnable).start();
		} else if (flag == 1) {

			// Same pattern for every city tab: only the URL differs, and the result always goes
			// out as what 1.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(gyUrl);
					loaded(load, 1, list);
				}
			};

			new Thread(runnable).start();

		} else if (flag == 2) {

			// 获取最新的遵义资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(zyUrl);
					loaded(load, 1, list);
				}
			};

			new Thread(runnable).start();

		} else if (flag == 3) {

			// 获取最新的六盘水资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(lpsUrl);
					loaded(load, 1, list);
				}
			};
			new Thread(runnable).start();

		} else if (flag == 4) {

			// 获取最新的安顺资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(asUrl);
					loaded(load, 1, list);
				}
			};

			new Thread(runnable).start();

		} else if (flag == 5) {

			// 获取最新的毕节资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(bjUrl);
					loaded(load, 1, list);
				}
			};

			new Thread(runnable).start();

		} else if (flag == 6) {

			// 获取最新的铜仁资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(trUrl);
					loaded(load, 1, list);
				}
			};

			new Thread(runnable).start();

		} else if (flag == 7) {

			// 获取最新的黔东南资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(qdnUrl);
					loaded(load, 1, list);
				}
			};

			new Thread(runnable).start();

		} else if (flag == 8) {

			// 获取最新的黔南资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(qnUrl);
					loaded(load, 1, list);
				}
			};

			new Thread(runnable).start();

		} else if (flag == 9) {

			// 获取最新的黔西南资讯
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = JsoupHtml.getSZNewsMapByJsoup(qxnUrl);
					loaded(load, 1, list);
				}
			};

			// A flag outside 0 to 9 starts no fetch but still raised loads, so any earlier pending
			// list is dropped and the progress bar stays up.
			new Thread(runnable).start();

		}

		// Handler在UI线程中动态创建
		handler = new Handler() {

			// Runs on the UI thread with the list that loaded() passed in msg.obj.
			@Override
			public void handleMessage(Message msg) {
				// What 0 is tab 0's listing. The way it is sorted depends on whether currentUrl is
				// a zkxx_ page or the first page.
				if (msg.what == 0) {
					newsMapList = (List<Map<String, Object>>) msg.obj;
					List<Map<String, Object>> latestMapList = new ArrayList<Map<String, Object>>();

					// 首页按条目排序，翻页后按列表排序
					if (!currentUrl.contains("zkxx_")) {

						// On the first page (no zkxx_ in the URL) the list is ordered by
						// getNewsBySort with the database helper; later pages use sortNewsMap
						// without it.
						latestMapList = NewsSort.getNewsBySort(newsMapList, nsql);
					} else {
						latestMapList = NewsSort.sortNewsMap(newsMapList);
					}
					// A final copy, so the item listener can index the same sorted list that the
					// adapter displays.
					final List<Map<String, Object>> tempMapList = latestMapList;

					// The size is checked on the list as fetched, not the sorted one. When it is
					// empty, lv stays hidden (GONE) from the click that started the load, so no
					// old list reappears under the toast.
					if (newsMapList.size() > 0) {
						// Each row binds the map keys picUrl, title, readNum and date to the views
						// tb_pic, title, remind and date in layout_title.
						SimpleAdapter simpleAdapter = new SimpleAdapter(
								TabNewsActivity.this,
								tempMapList,
								R.layout.layout_title,
								new String[] { "picUrl", "title", "readNum",
										"date" }, new int[] { R.id.tb_pic,
										R.id.title, R.id.remind, R.id.date });

						// 去掉进度栏
						proBar.setVisibility(View.GONE);
						// 显示新闻栏
						lv.setVisibility(View.VISIBLE);
						lv.setAdapter(simpleAdapter);

						// 设置新闻条目的点击事件
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int position, long id) {
								// position indexes tempMapList because that is the list the
								// adapter was built on, so the tapped row and the map always
								// match.
								Map<String, Object> map = tempMapList.get(position);
								String url = map.get("url").toString();

								// A url containing 163 opens in ContentActivity with flag 1 and
								// the item's title, date and remind values. Any other url goes to
								// ACTION_VIEW, which hands it to whatever app handles the link.
								if (url.contains("163")) {
									String title = map.get("title").toString();
									String date = map.get("date").toString();
									String remind = map.get("remind")
											.toString();

									Intent intent = new Intent();
									intent.putExtra("flag", 1);
									intent.putExtra("url", url);
									intent.putExtra("title", title);
									intent.putExtra("date", date);
									intent.putExtra("remind", remind);
									intent.setClass(TabNewsActivity.this,
											ContentActivity.class);
									startActivity(intent);
								} else {
									Uri uri = Uri.parse(url);
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								}

							}
						});
					} else {
						Toast.makeText(TabNewsActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
						proBar.setVisibility(View.GONE);
					}
				} else if (msg.what == 1) {
					// What 1 is the city-tab result; it is always ordered with getNewsBySort and
					// the database helper.
					newsMapList = (List<Map<String, Object>>) msg.obj;

					final List<Map<String, Object>> tempMapList = NewsSort
							.getNewsBySort(newsMapList, nsql);

					if (newsMapList.size() > 0) {
						SimpleAdapter simpleAdapter = new SimpleAdapter(
								TabNewsActivity.this,
								tempMapList,
								R.layout.layout_title,
								new String[] { "picUrl", "title", "readNum",
										"date" }, new int[] { R.id.tb_pic,
										R.id.title, R.id.remind, R.id.date });

						// 去掉进度栏
						proBar.setVisibility(View.GONE);
						// 显示新闻栏
						lv.setVisibility(View.VISIBLE);

						lv.setAdapter(simpleAdapter);

						// 设置新闻条目的点击事件
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int position, long id) {
								Map<String, Object> map = tempMapList.get(position);
								String url = map.get("url").toString();

								// City items whose url contains gzdy open in ContentActivity with
								// flag 2; others open through ACTION_VIEW.
								if (url.contains("gzdy")) {
									String title = map.get("title").toString();
									String date = map.get("date").toString();
									String remind = map.get("remind")
											.toString();

									Intent intent = new Intent();
									intent.putExtra("flag", 2);
									intent.putExtra("url", url);
									intent.putExtra("title", title);
									intent.putExtra("date", date);
									intent.putExtra("remind", remind);
									intent.setClass(TabNewsActivity.this,
											ContentActivity.class);
									startActivity(intent);
								} else {
									Uri uri = Uri.parse(url);
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								}

							}
						});
					} else {

						// As in the what 0 branch, an empty list leaves lv hidden and only the
						// toast is shown.
						proBar.setVisibility(View.GONE);
						Toast.makeText(TabNewsActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();

					}
				}

			}
		};
	}

	/**
	 * 在UI线程上把一次加载的结果交给handler，这时 visualNewsTitle 已经建好了它。
	 * 之后又有新的加载时，这次的结果已过时，丢掉
	 */
	private void loaded(final int load, final int what, final List<Map<String, Object>> list) {
		// Hops back to the UI thread. There, loads and handler are only changed by
		// visualNewsTitle, so the check and the send below read consistent values.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the newest load counts. For example, if a tab click made load 3 and a
				// second click made load 4, load 3's list arrives with 3 != loads and is ignored.
				if (load == loads) {
					// Keeps the accepted list as fetched, before any sorting.
					newsListMap = list;
					handler.sendMessage(handler.obtainMessage(what, list));
				}
			}
		});
	}

	/**
	 * Steps back one zkxx_ page only while page is above 2. For example, page 4 becomes 3 and
	 * returns testUrl + "zkxx_3.shtml". At page 2 or 1 it returns null and leaves page unchanged
	 * for the caller to handle.
	 */
	private String upPage() {
		String page_Url = null;
		if (page > 2) {
			page = page - 1;
			page_Url = testUrl + "zkxx_" + page + ".shtml";
		}
		return page_Url;
	}

	/**
	 * Steps forward while page is below 15. For example, page 1 becomes 2 and returns testUrl +
	 * "zkxx_2.shtml". At 15 it returns null, and page stays 15.
	 */
	private String downPage() {
		String page_Url = null;
		if (page < 15) {
			page = page + 1;
			page_Url = testUrl + "zkxx_" + page + ".shtml";
		}
		return page_Url;
	}
	

}
