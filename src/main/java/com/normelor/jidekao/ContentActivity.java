/*
 * Shows one news article. onCreate fills the title, date and remind views straight from the
 * launching Intent's extras. It then starts a worker thread that fetches the body with
 * JsoupHtml.getContentByJsoup, using the Intent's url and flag. The worker passes the result to
 * the handler, which runs on the UI thread and either fills tv_content or shows a failure toast.
 */
package com.normelor.jidekao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.jidekao.jsoup.JsoupHtml;

/**
 * 功能描述:新闻正文的界面 <br>
 */
public class ContentActivity extends Activity {

	TextView tv_title, tv_date, tv_remind, tv_content;

	/**
	 * 1 为招考信息的新闻，2 为市州的新闻
	 */
	private int flag;

	private String url;

	// Handler在UI线程中创建
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// getContentByJsoup gives null when the page can't be fetched and an empty string when
			// no paragraph matches; both lead to the toast.
			String content = (String) msg.obj;
			if (content != null && content.length() > 0) {
				tv_content.setText(content);
			} else {
				Toast.makeText(ContentActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_content);
		tv_title = (TextView) findViewById(R.id.content_title);
		tv_date = (TextView) findViewById(R.id.content_date);
		tv_remind = (TextView) findViewById(R.id.content_remind);
		tv_content = (TextView) findViewById(R.id.content_text);

		Intent intent = getIntent();
		// With no flag extra the value is 1, which selects the div.content p paragraphs.
		flag = intent.getIntExtra("flag", 1);
		url = intent.getStringExtra("url");
		tv_title.setText(intent.getStringExtra("title"));
		tv_date.setText(intent.getStringExtra("date"));
		tv_remind.setText(intent.getStringExtra("remind"));

		// 在子线程中获取新闻正文
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The network fetch runs here, off the main thread, so views are only touched
				// later in the handler.
				String content = JsoupHtml.getContentByJsoup(url, flag);
				handler.sendMessage(handler.obtainMessage(0, content));
			}
		};
		new Thread(runnable).start();
	}
}
