/*
 * Shows one forum thread for a stock: fetches one page of the thread body and its replies, lists
 * them with a page-changer footer, and posts short replies to the thread. onResume creates the
 * HTTP handler and calls showContent, which checks the connection and sends a msg_id 4 request.
 * httpCompleted parses that response into a map, and handler turns the map into rows through
 * prepareData and the adapter. Replies from the bottom menu or from a row's buttons go through
 * replyArticle as msg_id 8 requests, and replyHandler reports the result. The code paths share
 * pageId, totalPage, replyFake, dataList and adapter, and replyArticle expects mHttpHandler to
 * already exist from onResume.
 */
package com.elveza.android.fund.guba.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.decode.Encrypt;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.data.DatabaseHelper;
import com.elveza.android.fund.guba.model.GubaReplyInfo;
import com.elveza.android.fund.guba.util.GubaListHandler;
import com.elveza.android.fund.guba.util.GubaReplyParser;
import com.elveza.android.fund.guba.util.GubaSimpleAdapter;
import com.elveza.android.fund.network.utils.GlobalFunction;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.PageChangerAll;
import com.elveza.android.fund.ui.bottommenu.BottomMenu;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GubaArticleActivity extends RequestBaseActivity implements
		RightSecondButtonClickable {
	private String stockId;
	private String stockName;
	private String id_2;
	private String articleTitleString;
	private String topicBarStr;
	private String authorStr;
	private String timeStr;
	private String clickStr;
	private String replyStr;
	private String from;
	private String listPageId;
	private String titleStr;
	private String contentStr;

	/**
	 * Text of the most recently sent reply; replyHandler shows it in the row it appends locally
	 * once the server accepts the post.
	 */
	private String replyContentString = "";

	/**
	 * One-based thread page currently shown, kept as a string because it goes straight into the
	 * request URL and the page label.
	 */
	private String pageId = "1";
	private int totalPage;
	/**
	 * Floor number given to the last locally appended reply. It starts at the reply count plus one
	 * and grows by one on each successful post.
	 */
	private int replyFake;

	private ListView listView;
	private HashMap<String, Object> hm;
	private DatabaseHelper dbHelper;
	private ArrayList<Map<String, Object>> dataList;
	private ArrayList<GubaReplyInfo> tempList;
	private GubaSimpleAdapter adapter;
	private PageChangerAll pageChange;
	private ImageView btn_lastPage, btn_nextPage, btn_firstPage, btn_endPage;
	private TextView txt_pageNo;
	private ProgressDialog mypDialog;
	private TextView leftButton;
	private GTitleBar titleBar;
	private BottomMenu bm;
	private HttpHandler mHttpHandler;

	/**
	 * Created as a field, so it is bound to the main looper. httpCompleted hands it the parsed
	 * page map, and all list and footer updates happen here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hm = (HashMap<String, Object>) msg.obj;
			titleStr = (String) hm.get("biaoti");
			contentStr = hm.get("huifu").toString().trim();
			timeStr = (String) hm.get("pubtime");
			tempList = (ArrayList<GubaReplyInfo>) hm.get("reply");
			// dataList must be rebuilt before the adapter is created because the adapter is
			// constructed directly on it.
			prepareData(tempList);
			adapter = new GubaSimpleAdapter(GubaArticleActivity.this, dataList,
					R.layout.listitem2, new String[] { "title", "info" },
					new int[] { R.id.listitem_title, R.id.listitem_content });
			adapter.setReplyListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int viewId = v.getId();
					// The tag holds the row's index in dataList. On page 1, index 1 is the
					// original post (index 0 is the header), so those buttons send a plain vote
					// instead of a quoted reply.
					if (((Integer) v.getTag()) == 1 && pageId.equals("1")) {
						// 评论楼主，直接评论
						if (viewId == R.id.listitem_reply_zhichi) {
							startProgress();
							replyArticle(stockId, id_2, "支持楼主");
						} else if (viewId == R.id.listitem_reply_buhaoshuo) {
							startProgress();
							replyArticle(stockId, id_2, "不好说");
						} else if (viewId == R.id.listitem_reply_fandui) {
							startProgress();
							replyArticle(stockId, id_2, "反对");
						}
					} else {
						// Any other row gets a quote of its text, author and time, followed by the
						// chosen vote word on a new line.
						StringBuilder content = new StringBuilder();
						Map<String, Object> temp = adapter.getDataList().get(
								((Integer) v.getTag()));
						content.append("[原帖] "
								+ temp.get("info") + " "
								+ temp.get("author") + " "
								+ temp.get("pubTime"));

						String end = "";
						if (viewId == R.id.listitem_reply_zhichi) {
							end = "\n支持!";

						} else if (viewId == R.id.listitem_reply_buhaoshuo) {

							end = "\n不好说!";
						} else if (viewId == R.id.listitem_reply_fandui) {

							end = "\n反对!";
						}
						content.append(end);
						startProgress();
						replyArticle(stockId, id_2, content.toString());
					}
				}
			});
			// Removing the footer before adding it keeps repeated reloads from stacking several
			// page changers. The footer is attached before setAdapter and only when there is more
			// than one page.
			if (totalPage > 1) {
				listView.removeFooterView(pageChange);
				listView.addFooterView(pageChange);
			}
			listView.setAdapter(adapter);
			// Page 1 and the last page get greyed-out icons for the directions that cannot be
			// followed.
			if (pageId.equals("1")) {
				btn_lastPage.setImageResource(R.drawable.pagechanger_noprevious);
				btn_firstPage.setImageResource(R.drawable.pagechanger_nofirst);
			} else {
				btn_lastPage.setImageResource(R.drawable.picture_2);
				btn_firstPage.setImageResource(R.drawable.picture_5);
			}
			if (pageId.equals(totalPage + "")) {
				btn_nextPage.setImageResource(R.drawable.pagechanger_nonext);
				btn_endPage.setImageResource(R.drawable.pagechanger_noend);
			} else {
				btn_nextPage.setImageResource(R.drawable.picture_3);
				btn_endPage.setImageResource(R.drawable.picture_4);
			}
			txt_pageNo.setText("第" + pageId + "页/共" + totalPage + "页");
			closeProgress();
		}
	};
	private Handler replyHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast toast = Toast.makeText(GubaArticleActivity.this, msg.arg1 == 1 ? "发布成功" : "发布失败，请重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// New replies land at the end of the thread, so a posted row is appended locally only
			// when the last page is showing. Any other page simply closes the progress dialog.
			if (msg.arg1 == 1 && Integer.parseInt(pageId) == totalPage) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Example: a reply count of "51" starts replyFake at 52, so the first local post
				// is numbered 53.
				map.put("floor", ++replyFake);
				FundApp.getFundAppInstance();
				map.put("author", "作者: "
						+ (FundApp.mPassFlag ? FundApp.mUser.getNickName()
								: "手机用户"));
				// Inserting at 4 and then at 7 splits an eight-character date into 4-2-2 groups.
				// The second index is 7 because the first dash already shifted the rest by one.
				// The time gets the same treatment at 2 and 5 for 2-2-2.
				StringBuilder date = new StringBuilder(TimeManager.getDate());
				date.insert(4, "-");
				date.insert(7, "-");
				StringBuilder time = new StringBuilder(TimeManager.getHMS());
				time.insert(2, ":");
				time.insert(5, ":");
				map.put("pubTime", "时间:" + date.toString() + " "
						+ time.toString());
				map.put("info", replyContentString);
				if (dataList != null) {
					dataList.add(map);
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			closeProgress();

		};
	};

	/**
	 * Icons for the bottom menu, matched by index to bottomMenuName and to the switch positions in
	 * bottomMenuListener.
	 */
	int[] bottomMenuImage = { R.drawable.picture_8, R.drawable.picture_7,
			R.drawable.picture_6, R.drawable.picture_10, R.drawable.picture_9 };
	String[] bottomMenuName = new String[] { "我支持", "不好说", "我反对", "回复主题",
			"发新主题" };

	OnItemClickListener bottomMenuListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			Intent intent = new Intent();

			// Positions 0–2 post a fixed vote reply, 3 opens the reply screen, and 4 opens the
			// new-topic screen.
			switch (arg2) {
			case 0:
				startProgress();
				replyArticle(stockId, id_2, "支持楼主");
				break;
			case 1:
				startProgress();
				replyArticle(stockId, id_2, "不好说");
				break;
			case 2:
				startProgress();
				replyArticle(stockId, id_2, "反对");
				break;
			case 3:
				// The current screen is pushed onto FundApp.GoBack first so that back navigation
				// from the reply screen can rebuild this thread.
				setGoBack();
				intent.setClass(GubaArticleActivity.this,
						GubaReplyActivity.class);
				intent.putExtra("stockId", stockId);
				intent.putExtra("stockName", stockName);
				intent.putExtra("id", id_2);
				// The reply screen is given the last page number, since new replies land there.
				intent.putExtra("pageId", totalPage + "");
				intent.putExtra("topicBar", topicBarStr);
				intent.putExtra("author", authorStr);
				intent.putExtra("time", timeStr);
				intent.putExtra("click", clickStr);
				intent.putExtra("reply", replyStr);
				startActivity(intent);
				break;
			case 4:
				intent.setClass(GubaArticleActivity.this,
						PubArticleActivity.class);
				intent.putExtra("stockId", stockId);
				intent.putExtra("stockName", stockName);
				if (from != null)
					intent.putExtra("from", from);
				startActivity(intent);
				setGoBack();
				break;

			default:
				break;
			}
		}
	};

	static {
		// Loads the native library once, when the class is initialized.
		System.loadLibrary("JniTest");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guba_articlelist);
		pageChange = new PageChangerAll(this);
		btn_lastPage = (ImageView) pageChange.findViewById(R.id.lastpage);
		btn_nextPage = (ImageView) pageChange.findViewById(R.id.nextpage);
		btn_firstPage = (ImageView) pageChange.findViewById(R.id.firstpage);
		btn_endPage = (ImageView) pageChange.findViewById(R.id.endpage);
		txt_pageNo = (TextView) pageChange.findViewById(R.id.pageno);
		listView = (ListView) findViewById(android.R.id.list);
		Intent intent = getIntent();
		dbHelper = new DatabaseHelper(this);
		Bundle bundle = intent.getExtras();
		stockId = bundle.getString("stockId");
		listPageId = bundle.getString("pageId");
		stockName = bundle.getString("stockName");
		id_2 = bundle.getString("id");
		articleTitleString = bundle.getString("title");
		topicBarStr = bundle.getString("topicBar");
		authorStr = bundle.getString("author");
		from = bundle.getString("from");
		clickStr = bundle.getString("click");
		replyStr = bundle.getString("reply");
		// The thread shows 50 replies per page, and the first reply slot is not counted toward
		// paging. For example, "51" gives 1 page, "101" gives (100)/50 = 2 pages exactly, and
		// "102" gives 101/50 + 1 = 3 pages.
		replyFake = Integer.parseInt(replyStr) + 1;
		if (Integer.parseInt(replyStr) <= 51) {
			totalPage = 1;
		}
		if (Integer.parseInt(replyStr) > 51) {

			if ((Integer.parseInt(replyStr) - 1) % 50 == 0) {
				totalPage = (Integer.parseInt(replyStr) - 1) / 50;
			} else {
				totalPage = (Integer.parseInt(replyStr) - 1) / 50 + 1;
			}
		}
		// Any scroll-state change hides the reply buttons the adapter may have opened on a row.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				adapter.hideReplyButton();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		setListener();
		// Records this thread id as clicked in the local database each time the screen is created.
		dbHelper.insertClicked(id_2);
		initHead();
		initTBnBM();
		setBackButton();
	}

	public void initTBnBM() {
		bm = (BottomMenu) findViewById(R.id.mainbottommenu);

		bm.setBottomMenu(bottomMenuName, bottomMenuImage);

		bm.setBottomMenuListener(bottomMenuListener);
	}

	/**
	 * Saves everything needed to rebuild this screen onto the FundApp.GoBack stack. "pageId" here
	 * is listPageId, the list page the user came from, not the thread page.
	 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		gobackBundle.putString("stockId", stockId);
		gobackBundle.putString("pageId", listPageId);
		gobackBundle.putString("stockName", stockName);
		gobackBundle.putString("id", id_2);
		gobackBundle.putString("topicBar", topicBarStr);
		gobackBundle.putString("author", authorStr);
		gobackBundle.putString("time", timeStr);
		gobackBundle.putString("click", clickStr);
		gobackBundle.putString("reply", replyStr);

		FundApp.GoBack.push(gobackBundle);
	}

	private void setBackButton() {
		leftButton = (TextView) findViewById(R.id.leftButton);
		leftButton.setText("");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation back goes through the GoBack stack instead of a plain finish.
				FundApp.GoBack.goBack(GubaArticleActivity.this);
			}
		});
	}

	private void initHead() {
		titleBar = (GTitleBar) findViewById(R.id.guba_main_head);
		TextView titleName = (TextView) titleBar.findViewById(R.id.titleName);
		String title;
		// Names longer than 8 characters are broken after the 8th character, with the code on the
		// same line and left alignment. Shorter names sit above the code.
		if (stockName.length() > 8) {
			title = new StringBuilder(stockName).insert(8, "\n").toString()
					+ " " + getIntent().getStringExtra("code");
			titleName.setGravity(Gravity.LEFT);
		} else {
			title = stockName + "\n" + getIntent().getStringExtra("code");
		}
		TitleFactory.setTitlebar(this, titleBar, 9999, title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
		// Cancelling the dialog here keeps it from outliving the activity window.
		if (mypDialog != null) {
			mypDialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isFinishing()) {
			return true;
		}
		// Left and right D-pad presses and the menu key are consumed. Back goes through the same
		// GoBack stack as the title bar button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_BACK:
			FundApp.GoBack.goBack(GubaArticleActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs the connection check, and only then builds the post URL in the callback. arg1 == 1
	 * means connected; otherwise the progress dialog is closed with no request. The request is
	 * sent with msg_id 8, which httpCompleted routes to replyHandler.
	 */
	public void replyArticle(final String sId, final String aId,
			final String contentStr) {
		Handler failHandler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.arg1 == 1) {
					replyContentString = contentStr;

					// Chooses the posting host from the stock code through getArea.
					String area = getArea(sId);
					try {
						String mUrl;
						// With an empty PI value the URL ends with type=4. Otherwise the
						// gbk-encoded PI is appended as the pi parameter after the charset
						// conversion.
						if (FundApp.mUser.getPI().equals("")) {
							String puburl = area + "/ruanjian_lpost.aspx?code="
									+ sId + "&id=" + aId + "&text="
									+ URLEncoder.encode(contentStr, "gbk")
									+ "&pass=" + Encrypt.encrypt(contentStr)
									+ "&type=" + "4";
							mUrl = new String(puburl.getBytes("utf-8"), "gbk");
						} else {
							String puburl = area + "/ruanjian_lpost.aspx?code="
									+ sId + "&id=" + aId + "&text="
									+ URLEncoder.encode(contentStr, "gbk")
									+ "&pass=" + Encrypt.encrypt(contentStr)
									+ "&pi=";

							mUrl = new String(puburl.getBytes("utf-8"), "gbk");
							mUrl += URLEncoder.encode(FundApp.mUser.getPI(),
									"gbk");
						}

						SpecialRequest request = new SpecialRequest(mUrl);
						request.msg_id = 8;
						mHttpHandler.sendRequest(request);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					GubaArticleActivity.this.closeProgress();
				}

			}
		};

		GlobalFunction.checkConnect(failHandler, this);
	}

	/**
	 * Requests the current pageId of this thread as msg_id 4 after a connection check, and creates
	 * the HTTP handler if it is missing. A failed check ends the progress dialog with an empty
	 * failure message.
	 */
	private void showContent() {
		startProgress();
		Handler failHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {

					String mUrl = "fund2.example/gzhengwenhuifu.aspx?code="
							+ stockId + "&id=" + id_2 + "&page=" + pageId;
					SpecialRequest request = new SpecialRequest(mUrl);
					request.msg_id = 4;
					if (mHttpHandler == null) {
						mHttpHandler = new HttpHandler(
								GubaArticleActivity.this, 1000);
					}
					mHttpHandler.sendRequest(request);
				} else {
					GubaArticleActivity.this.failProgress("");
					GubaArticleActivity.this.closeProgress();

				}

			}
		};

		GlobalFunction.checkConnect(failHandler, this);

	}

	private void setListener() {

		OnClickListener listener1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous page: it goes back one page only above page 1, and otherwise stays on
				// page 1 with no request.
				if (Integer.parseInt(pageId) > 1) {
					pageId = (Integer.parseInt(pageId) - 1) + "";
					showContent();
				} else {
					pageId = "1";
				}

			}
		};
		OnClickListener listener2 = new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Next page: allowed while the replies already covered (pageId × 50 + 1) are fewer
				// than the reply count. For example, with a count of 52, page 1 gives 51 < 52, so
				// page 2 loads. This matches the totalPage rule in onCreate.
				if (Integer.parseInt(pageId) * 50 + 1 < Integer
						.parseInt(replyStr)) {
					pageId = (Integer.parseInt(pageId) + 1) + "";
					showContent();
				}
			}
		};
		OnClickListener listener5 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Integer.parseInt(pageId) > 1) {
					pageId = "1";
					showContent();
				} else {
					pageId = "1";
				}

			}
		};
		OnClickListener listener6 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Last page jumps straight to totalPage and reloads only if the current page is
				// lower.
				if (Integer.parseInt(pageId) < totalPage) {
					pageId = totalPage + "";
					showContent();
				} else {
					pageId = totalPage + "";
				}
			}
		};
		btn_lastPage.setOnClickListener(listener1);
		btn_nextPage.setOnClickListener(listener2);
		btn_firstPage.setOnClickListener(listener5);
		btn_endPage.setOnClickListener(listener6);
	}

	/**
	 * Row 0 is always a header with the title, counts and page info. Row 1 is the original post,
	 * on page 1 only, followed by one row per parsed reply. The reply buttons' tag checks rely on
	 * this layout.
	 */
	private void prepareData(ArrayList<GubaReplyInfo> temp) {
		dataList = new ArrayList<Map<String, Object>>();
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// A blank title from the server falls back to the title passed in the intent.
			if (titleStr != null && !titleStr.trim().equals((""))) {
				map.put("title", titleStr);
			} else {
				map.put("title", articleTitleString);
			}
			map.put("click", clickStr);
			map.put("reply", replyStr);
			map.put("pageId", pageId);
			map.put("totalPage", totalPage + "");
			dataList.add(map);
		}
		if (pageId.equals("1")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", contentStr.trim());
			map.put("author", authorStr);
			map.put("time", timeStr);
			dataList.add(map);
		}
		if (temp != null) {
			for (GubaReplyInfo info : temp) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("info", info.getContent().trim());
				item.put("floor", info.getLoucent());
				item.put("author", info.getAuthor());
				item.put("pubTime", info.getTime());
				dataList.add(item);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "上一页");
		menu.add(0, 1, 1, "下一页");
		menu.findItem(0);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new handler is created on each resume, and the current page is reloaded, so returning
		// to this screen refreshes the thread.
		mHttpHandler = new HttpHandler(this, 1000);
		showContent();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending HTTP work while the screen is hidden. onResume replaces this handler.
		mHttpHandler.stop();
	}

	@Override
	public void httpCompleted(ResponseInterface resp) {
		// Only SpecialResponse results are handled; anything else is ignored.
		if (resp == null || !(resp instanceof SpecialResponse))
			return;
		SpecialResponse response = (SpecialResponse) resp;
		Message msg = new Message();
		switch (response.msg_id) {
		case 8:

			// A post counts as successful only when the trimmed body is "ok", ignoring case. Any
			// other body, or a null body, is reported as failure.
			if (response.content != null
					&& response.content.trim().equalsIgnoreCase("ok")) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = -1;
			}
			replyHandler.sendMessage(msg);
			break;
		case 4:
			GubaListHandler handler3 = new GubaListHandler();
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("biaoti", handler3.getContent(response.content, "biaoti"));
			hm.put("huifu", handler3.getContent(response.content, "huifu"));
			// The publish time is the text between the "发表时间：" marker and the next closing div. If
			// the substring throws, "unknow" is stored instead.
			int start = response.content.indexOf("发表时间")
					+ ("发表时间" + "：").length();
			int end = response.content.indexOf("</div>", start);
			try {
				hm.put("pubtime", response.content.substring(start, end));
			} catch (Exception e) {
				hm.put("pubtime", "unknow");
				e.printStackTrace();
			}
			GubaReplyParser parser = new GubaReplyParser();
			ArrayList<GubaReplyInfo> list2 = parser
					.gubaReplyParser(response.content);
			hm.put("reply", list2);
			msg.obj = hm;
			// Parsing happens in this callback, and the map is passed to handler so the list is
			// rebuilt in handleMessage.
			handler.sendMessage(msg);
			break;
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// Connection errors show the CONNECTION_FAILED text, and all other errors end the progress
		// with an empty message.
		if (isConnectionException(e)) {
			failProgress(CONNECTION_FAILED);
		} else {
			failProgress("");
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	/**
	 * Picks the posting host by string comparison of the stock code, which for six-digit codes
	 * matches numeric order. Codes from 510000 up get the first host, codes below 180000 the
	 * second, and the rest the third.
	 */
	public static String getArea(String sId) {
		return sId.compareTo("510000") >= 0 ? "fundpost.example" : sId
				.compareTo("180000") < 0 ? "fundpost2.example"
				: "fundpost3.example";
	}

	@Override
	public void onRightSecondButtonClick() {
		// The title bar's second right button reloads the current page.
		showContent();
	}

}
