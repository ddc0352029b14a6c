/*
 * Shows a paged list of comments for one item, whose id, type and title come from the launching
 * intent, and lets the user post comments, reply to a comment, and mark a comment as supported or
 * opposed. Every fetch calls newhouseAPI.searchComment with the current page, a page size of 10
 * and the user's stored token and id, then writes the result into the shared commentList and the
 * shared total and visiableItemCount. Most fetches run on a background thread and post message 0
 * to handler, which calls updateview on the main thread. updateview snapshots commentList into
 * MyAdapter and sets the load-more footer from visiableItemCount and total. findViews must run
 * before the list is set up, because changeTheme inside it styles the views it finds.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.CommentList;
import cn.com.selberel.efangtong.json.CommentList.Comment_List;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * 
 * 新闻评论列表
 * 
 */
public class InfomationComment extends Activity {
	private Button refresh;
	/**
	 * Item whose comments are listed, read from the "id" extra; it is also the default target of a
	 * new comment.
	 */
	private int Id;// id
	/**
	 * Read from the "type" extra; it is sent as ptype for top-level comments, and searchtype is
	 * derived from it.
	 */
	private int type;// 类型
	private MyAdapter adapter;// 适配器
	private CommentList commentList;// 评论列表
	private Skin skin;// 设置皮肤
	private String skinFileName;// 皮肤的文件名称
	private String accesstoken;
	// 加载更多
	private View loadMoreView;
	private Button loadmoreButton;
	private boolean userlogin = false;
	private String userId;
	/**
	 * One-based page passed to searchComment: load-more adds one to it, pull-to-refresh sets it
	 * back to 1, and loadMoreData subtracts one again when there is no network.
	 */
	private int page = 1;
	private TextView titleTextView;
	private Button backButton;
	private RelativeLayout topLayout;
	/**
	 * Parallel to mImageIds: grid cell i shows mImageIds[i] and inserts faceStrings[i], so both
	 * arrays must keep the same length and order.
	 */
	private String[] faceStrings = { "[face1]", "[face2]", "[face3]", "[face4]",
			"[face5]", "[face6]", "[face7]", "[face8]", "[face9]", "[face10]" };
	private Integer[] mImageIds = { R.drawable.face1, R.drawable.face2,
			R.drawable.face3, R.drawable.face4, R.drawable.face5,
			R.drawable.face6, R.drawable.face7, R.drawable.face8,
			R.drawable.face9, R.drawable.face10 };
	private Drawable drawable;
	private InputStream is;
	private EditText contentcommentEditText;// 添加评论
	/**
	 * Target of the next sendComment: the "refresh" button sets it to Id and type, while a row's
	 * reply link sets it to the comment's id and ptype 6.
	 */
	private int obId = 0;
	private int ptype = 0;
	private int cityid = 0;
	private MyListView listView;// 自定义列表
	private int searchtype = 0;
	private int total = 0;// 总条数
	/**
	 * Page size sent with every search request, so each page adds up to 10 rows.
	 */
	private int currentnumber = 10;// 当前页面条数
	/**
	 * Number of rows currently held in commentList; updateview compares it with total to decide
	 * whether more pages exist.
	 */
	private int visiableItemCount = 0;

	// 支持、反对统计
	private Map<Integer, Integer> supportCount;
	/**
	 * Both maps are keyed by row position and count the successful clicks made since the map was
	 * last created; the count is added to the server's figure when the label is redrawn.
	 */
	private Map<Integer, Integer> oppostCount;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; worker threads only send message 0 to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 判断总条数
				NetLoadFail netLoadFail = new NetLoadFail(InfomationComment.this, total);
				// updateview runs only when NetLoadFail.doNetLoadFail returns true for the current
				// total, so the list and footer are left unchanged otherwise.
				if (netLoadFail.doNetLoadFail())
					updateview();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads login state and city from preferences and the item from the intent, then sets up the
	 * footer, adapter and refresh listener before starting the first load. A user id that is not
	 * stored defaults to "0".
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infomationcomment);
		// Must come first, because titleTextView and listView are used below.
		findViews();
		Intent intent = getIntent();
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		this.accesstoken = settings.getString("accesstoken", "");
		this.userId = settings.getString("userId", "0");
		SharedPreferences sharedPreferences = getSharedPreferences(
				"selectposition", MODE_PRIVATE);
		// City sent with every search; it is read again before each load so that a change made in
		// another screen takes effect.
		this.cityid = sharedPreferences.getInt("cityid", 3401);
		Id = intent.getExtras().getInt("id");
		this.type = intent.getExtras().getInt("type");
		try {
			String titlleString = intent.getExtras().getString("title");
			titleTextView.setText(titlleString);
		} catch (Exception e) {
			titleTextView.setText("");
		}
		// Type 7 is searched as 5; any other type is searched unchanged.
		if (type == 7) {
			this.searchtype = 5;
		} else {
			this.searchtype = type;
		}
		// 加载更多
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new OnClickListener() {

			/**
			 * 加载更多监听
			 */
			public void onClick(View v) {
				// The page is advanced before the request, and loadMoreData reads this field from
				// its thread.
				page++;
				loadmoreButton.setText("加载中...");
				// 加载下一页
				loadMoreData();
			}

		});

		// Hidden until updateview decides from total and the row count whether the footer should
		// show.
		loadmoreButton.setVisibility(View.GONE);

		// The footer is added before the adapter is set, which older ListView versions require for
		// footers.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);

		// 初始化数组，避免出错
		commentList = new CommentList(null, 0);
		// 新建适配器
		adapter = new MyAdapter(this, commentList);
		// 列表绑定适配器
		listView.setAdapter(adapter);
		// A transparent cache colour hint keeps the list background from being painted black while
		// scrolling.
		listView.setCacheColorHint(0);
		// 设置监听事件
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 异步加载
				page = 1;
				// The task reloads page 1 off the main thread and then ends the pull-to-refresh
				// state, even if nothing was fetched.
				new GetDataTask().execute();
			}
		});
		// The first load shows the progress dialog and always ends by posting message 0.
		this.page = 1;
		getListViewAdapter(page);
		setListener();

	}

	/**
	 * Runs getListViewAdapterRefresh on a background thread and calls onRefreshComplete on the
	 * main thread when it is done.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getListViewAdapterRefresh(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 加载完成刷新列表
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/*
	 * 刷新列表
	 */
	public void getListViewAdapterRefresh(int page) {
		// Runs on the AsyncTask thread. It replaces the list with the requested page and sends
		// message 0 only when the fetch succeeds; with no network, or on an exception, no message
		// is sent, so the screen keeps its old rows.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"selectposition", MODE_PRIVATE);
		this.cityid = sharedPreferences.getInt("cityid", 3401);
		boolean checkNet = CheckNet.checkNet(this);
		CommentList cc;
		try {
			if (checkNet) {
				cc = newhouseAPI.searchComment(this.searchtype, Id,
						accesstoken, Integer.parseInt(userId), page,
						currentnumber, cityid);
				commentList.setResult(cc.getResult());
				commentList.setTotal(cc.getTotal());
				total = commentList.getTotal();
				if (commentList.getResult() == null) {
					visiableItemCount = 0;
				} else {
					visiableItemCount = commentList.getResult().size();
				}
				Log.i("commentList", String.valueOf(total));
				Log.i("visiableItemCount", visiableItemCount + "");
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Log.i("commentList", "exception");
			total = 0;
			visiableItemCount = 0;
		}
	}

	/*
	 * 加载更多
	 */
	public void loadMoreData() {
		// Appends the next page in a worker thread. If the fetch fails or returns no rows, total
		// is lowered to the current row count so updateview hides the footer. Example: with 20
		// rows loaded and a total of 35, a failed page 3 sets total to 20, and 20 < 20 is false.
		boolean checkNet = CheckNet.checkNet(this);
		if (checkNet) {
			new Thread() {
				public void run() {
					CommentList newcoCommentList = null;
					try {
						newcoCommentList = newhouseAPI.searchComment(
								searchtype, Id, accesstoken,
								Integer.parseInt(userId), page, currentnumber,
								cityid);
						Log.i("newcoCommentList", String.valueOf(total));
					} catch (Exception e) {
						Log.i("newcoCommentList", "exception");
						total = 0;
						visiableItemCount = 0;
					}
					if (newcoCommentList == null
							|| newcoCommentList.getResult() == null) {
						total = visiableItemCount;
					} else {
						// The existing rows are copied into a new list before the new page is
						// appended, and the merged list replaces commentList's result. Example: 10
						// + 10 rows gives 20, which is less than a total of 35, so the footer
						// stays.
						LinkedList<Comment_List> merged = new LinkedList<Comment_List>(commentList.getResult());
						merged.addAll(newcoCommentList.getResult());
						commentList.setResult(merged);
					}
					visiableItemCount = commentList.getResult().size();
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				};
			}.start();
		} else {
			// Undoes the increment made by the footer click, so the next tap asks for the same
			// page again.
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/*
	 * 列表适配器
	 */
	public void getListViewAdapter(final int page) {
		// Replaces the whole list with only the requested page, showing the progress dialog
		// meanwhile. The finally block closes the dialog on success and failure, and message 0 is
		// posted in both cases; after a failure total and the count are 0.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"selectposition", MODE_PRIVATE);
		this.cityid = sharedPreferences.getInt("cityid", 3401);
		boolean checkNet = CheckNet.checkNet(this);
		if (checkNet) {
			DialogUtil.showDialog(this);
			new Thread() {
				public void run() {
					try {
						CommentList cc;
						cc = newhouseAPI.searchComment(searchtype, Id,
								accesstoken, Integer.parseInt(userId), page,
								currentnumber, cityid);
						commentList.setResult(cc.getResult());
						commentList.setTotal(cc.getTotal());
						total = commentList.getTotal();
						if (commentList.getResult() == null) {
							visiableItemCount = 0;
						} else {
							visiableItemCount = commentList.getResult().size();
						}
						Log.i("commentList", String.valueOf(total));
						Log.i("visiableItemCount", visiableItemCount + "");
					} catch (Exception e) {
						Log.i("commentList", "exception");
						total = 0;
						visiableItemCount = 0;
					} finally {
						DialogUtil.closeDialog();
					}
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			}.start();
		}

	}

	/*
	 * 列表适配器
	 */
	public void getListViewAdapter1(final int page) {
		// Silent reload used after a support or oppose click: no dialog, no message, and cityid is
		// not read again. On failure it sets total to -1, so the adapter keeps its snapshot until
		// another load posts message 0.
		boolean checkNet = CheckNet.checkNet(this);
		if (checkNet) {
			new Thread() {
				public void run() {
					try {
						CommentList cc;
						cc = newhouseAPI.searchComment(searchtype, Id,
								accesstoken, Integer.parseInt(userId), page,
								currentnumber, cityid);
						commentList.setResult(cc.getResult());
						commentList.setTotal(cc.getTotal());
						total = commentList.getTotal();
						if (commentList.getResult() == null) {
							visiableItemCount = 0;
						} else {
							visiableItemCount = commentList.getResult().size();
						}
					} catch (Exception e) {
						Log.i("commentList", "exception");
						total = -1;
						visiableItemCount = 0;
					}
				}
			}.start();
		}

	}

	/**
	 * 更新界面
	 */
	private void updateview() {
		// Example: with 10 rows and a total of 25 the footer shows "点击加载更多". The zero-row check
		// below runs second and overrides the first, showing a footer with "暂无数据" that cannot be
		// clicked.
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
		} else {
			loadmoreButton.setVisibility(View.GONE);
		}
		if (visiableItemCount == 0) {
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		} else {
			loadmoreButton.setClickable(true);
		}
		// The adapter gets a new snapshot of commentList here, on the main thread, so
		// worker-thread changes reach getCount only through this call.
		adapter.setList(commentList);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 改变皮肤
	 */
	private void changeTheme() {
		// Skin.getSkinContext names an asset folder whose menulayoutbg.png becomes the title bar
		// background. If it cannot be read, the layout's own background stays. The name "black" or
		// "blue" picks matching back, refresh and list selector resources; any other name picks
		// the default ones.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();

		// 设置菜单的背景
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (skinFileName.equals("black")) {
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		if (skinFileName.equals("black")) {
			refresh.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			refresh.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			refresh.setBackgroundResource(R.anim.change_btn_bg);
		}

		if (skinFileName.equals("black")) {
			listView.setSelector((getResources()
					.getDrawable(R.drawable.item_black)));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector((getResources()
					.getDrawable(R.drawable.item_blue)));
		} else {
			listView.setSelector((getResources().getDrawable(R.drawable.item)));
		}
	}

	/**
	 * 保存查找的的View
	 */
	public void findViews() {
		// changeTheme is called last, because it styles refresh, backButton, listView and
		// topLayout.
		refresh = (Button) findViewById(R.id.refresh);
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listviewrepley);
		titleTextView = (TextView) findViewById(R.id.title);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	/**
	 * 设置监听事件
	 */
	public void setListener() {
		// The refresh button opens the add-comment dialog rather than reloading the list.
		backButton.setOnClickListener(btnbackClickListener);
		refresh.setOnClickListener(addcommentClickListener);
	}

	/**
	 * 按键按下触发的方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat finishes with RESULT_OK, and Menu opens Setting for request code 0.
		// Both keys return true, so a repeated Back press is consumed without finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();// 结束Activity
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * 刷新的监听事件
	 */
	public OnClickListener refreshClickListener = new OnClickListener() {
		// Reloads the current page through getListViewAdapter, replacing the list with that page
		// only.
		public void onClick(View v) {
			// 设置ListView的adapter
			getListViewAdapter(page);
		}
	};

	/**
	 * 发表评论的监听事件
	 */
	public OnClickListener addcommentClickListener = new OnClickListener() {
		// Points the new comment at this screen's item, and opens the dialog only when CheckNet
		// reports a connection.
		public void onClick(View v) {
			obId = Id;
			ptype = type;
			boolean checkNet = CheckNet.checkNet(InfomationComment.this);
			if (checkNet) {
				new AddComment(InfomationComment.this).show();
			}
		}
	};

	/**
	 * 返回键的监听事件
	 */
	public OnClickListener btnbackClickListener = new OnClickListener() {
		// Finishes with RESULT_OK and an empty intent, the same result as the Back key.
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();// 结束Activity
		}
	};

	/**
	 * 
	 * 
	 * 添加表情
	 * 
	 */
	public class AddFace {
		/**
		 * Face picker: tapping a grid cell appends that cell's face tag to contentcommentEditText,
		 * which holds the edit box of the most recently built AddComment, moves the cursor to the
		 * end and closes the picker.
		 */
		private Dialog mDialog;

		/**
		 * 添加表情构造函数
		 */
		public AddFace(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addface);
			mDialog.setFeatureDrawableAlpha(0, 0);
			GridView gvface = (GridView) mDialog.findViewById(R.id.gvface);
			ImageAdapter adapter = new ImageAdapter(
					InfomationComment.this);
			gvface.setAdapter(adapter);
			gvface.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					contentcommentEditText.setText(contentcommentEditText
							.getText().toString() + faceStrings[position]);
					// 设置光标
					contentcommentEditText.setSelection(contentcommentEditText
							.getText().length());
					mDialog.dismiss();
				}
			});
		}

		/**
		 * 显示该对话框
		 */
		public void show() {
			mDialog.show();
		}
	}

	/**
	 * 
	 * 
	 * 添加评论
	 * 
	 */
	public class AddComment {
		/**
		 * Dialog for posting a comment to obId with ptype. Its constructor points the shared
		 * contentcommentEditText at this dialog's edit box, so AddFace writes into the current
		 * dialog. The input is not focusable until first touched; the touch then makes it
		 * focusable and opens the soft keyboard. The listener returns false, so the touch is still
		 * handled normally. On OK, empty or blank text only shows a toast. Otherwise login state
		 * is read again; a guest sends a null token and user 0, and the send runs on the calling
		 * thread.
		 */
		private Dialog mDialog;

		/**
		 * 添加评论的构造函数
		 */
		public AddComment(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addcomment);
			mDialog.setFeatureDrawableAlpha(0, 0);
			contentcommentEditText = (EditText) mDialog
					.findViewById(R.id.content);
			contentcommentEditText.setFocusableInTouchMode(false);
			contentcommentEditText.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					contentcommentEditText.setFocusableInTouchMode(true);
					// 获取焦点
					InputMethodManager inputManager = (InputMethodManager) (InfomationComment.this)
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager
							.showSoftInput(contentcommentEditText, 0);
					return false;
				}
			});
			Button okButton = (Button) mDialog.findViewById(R.id.ok);
			Button addfaceButton = (Button) mDialog.findViewById(R.id.btnaddface);
			final EditText commentEditText = (EditText) mDialog
					.findViewById(R.id.content);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (commentEditText.getText().toString().trim()
							.equals(null)
							|| commentEditText.getText().toString().trim()
									.equals("")) {
						ToastUtil.showMessage(
								InfomationComment.this,
								"请填写评论内容", Toast.LENGTH_SHORT);
					} else {
						// 添加评论
						SharedPreferences settings = getSharedPreferences(
								"userinfo", MODE_PRIVATE);
						userlogin = settings.getBoolean("userstate", false);
						accesstoken = settings.getString("accesstoken", "");
						userId = settings.getString("userId", "0");
						if (!userlogin) {
							accesstoken = null;
							userId = "0";
						}
						Show_Exception exception = newhouseAPI.sendComment(
								obId, null, contentcommentEditText.getText()
										.toString().trim(), null, null,
								Integer.parseInt(userId),
								8, ptype, accesstoken);
						// Only code 0 counts as success and reloads the current page; a null
						// result shows "操作失败". The keyboard is hidden and the dialog closed
						// whatever the outcome.
						if (exception != null && exception.getCode() == 0) {
							// 发表成功
							ToastUtil.showMessage(
									InfomationComment.this, "评论发表成功",
									Toast.LENGTH_SHORT);
							// 发表成功可以刷新
							getListViewAdapter(page);
						} else {
							ToastUtil.showMessage(
									InfomationComment.this,
									exception == null ? "操作失败" : exception.getMsg(), Toast.LENGTH_SHORT);
						}

						// 隐藏键盘
						InputMethodManager inputManager = (InputMethodManager) (InfomationComment.this)
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								commentEditText.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						mDialog.dismiss();
					}
				}
			});
			Button cancel = (Button) mDialog.findViewById(R.id.btncancel);
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 隐藏输入法
					InputMethodManager inputManager = (InputMethodManager) (InfomationComment.this)
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							commentEditText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mDialog.dismiss();
				}
			});
			addfaceButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					new AddFace(InfomationComment.this).show();
				}
			});
		}

		/**
		 * 
		 * 显示该对话框
		 */
		public void show() {
			mDialog.show();
		}
	}

	/**
	 * 
	 * 
	 * 用于添加表情的adapter
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Feeds the face grid: one 50 by 50 pixel ImageView per entry of mImageIds, reusing
		 * convertView when the grid passes one.
		 */
		private Context mContext;

		/**
		 * 构造方法
		 */
		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(50, 50));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(mImageIds[position]);
			return imageView;
		}
	}

	class Holder {
		TextView who;// 用户
		TextView oppost;// 反对
		TextView support;// 支持
		LinearLayout info;// 信息
	}

	/**
	 * Counts rows from its own snapshot, set by setList, but getItem reads rows from the
	 * activity's shared commentList. getView inflates a new row for every call and does not reuse
	 * convertView.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater factory;
		private CommentList _cCommentList;

		/**
		 * 设置列表数据
		 * 
		 * @param _c
		 */
		public void setList(CommentList _c) {
			// Wraps the given result and total in a new CommentList, so later changes to the outer
			// object's fields do not change getCount until setList runs again.
			_cCommentList = new CommentList(_c.getResult(), _c.getTotal());
		}

		public MyAdapter(Context context, CommentList _c) {
			this._cCommentList = new CommentList(_c.getResult(), _c.getTotal());
			factory = LayoutInflater.from(context);
		}

		public int getCount() {
			return (_cCommentList.getResult() == null ? 0 : _cCommentList
					.getResult().size());
		}

		public Object getItem(int position) {
			return commentList.getResult().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds one comment row: time, author, support and oppose counters, a reply link, and the
		 * comment HTML in a WebView. Both counter maps are created again on every call, so a tally
		 * lasts only until the next row is built.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = factory.inflate(R.layout.infomationcomment_item, null);
			final Comment_List cl = (Comment_List) getItem(position);
			TextView timeTextView = (TextView) view.findViewById(R.id.time);
			// 时间
			timeTextView.setText(cl.getUpdate_at());
			final TextView oppost = (TextView) view.findViewById(R.id.oppost);
			oppost.setText("反对(" + cl.getDisagree() + ")");
			oppostCount = new HashMap<Integer, Integer>();
			// 设置点击反对
			oppost.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					userId = settings.getString("userId", "0");
					accesstoken = settings.getString("accesstoken", "");
					// Oppose sends flag 0 and support sends flag 1 to agreeSet. On code 0 the
					// label shows the server count plus the local tally plus one. Example: 4
					// disagrees and one earlier success at this position show "反对(6)", and the
					// tally becomes 2.
					Show_Exception exception = newhouseAPI.agreeSet(
							cl.getId(), Integer.parseInt(userId),
							0, accesstoken);
					int oc;
					// 获取本地已增加的反对数
					if (oppostCount.get(position) == null) {
						oc = 0;
					} else {
						oc = oppostCount.get(position);
					}
					// 更新数据
					if (exception != null && exception.getCode() == 0) {
						ToastUtil.showMessage(
								InfomationComment.this, "反对成功");
						oppost.setText("反对("
								+ (cl.getDisagree() + oc + 1) + ")");
						oppostCount.put(position, (oc + 1));
						getListViewAdapter1(page);
					} else {
						ToastUtil.showMessage(
								InfomationComment.this, "操作失败",
								Toast.LENGTH_SHORT);
					}

				}
			});

			TextView who = (TextView) view.findViewById(R.id.who);
			who.setText(cl.getUser());
			who.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The user page opens only for a positive uid; other ids do nothing.
					if (cl.getUid() > 0) {
						LocalMeth.toUserInfo(InfomationComment.this,
								Integer.parseInt(userId), cl.getUid());
					}

				}
			});
			final TextView support = (TextView) view.findViewById(R.id.support);
			support.setText("支持(" + cl.getAgree() + ")");
			supportCount = new HashMap<Integer, Integer>();
			// 点击支持
			support.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					userId = settings.getString("userId", "0");
					accesstoken = settings.getString("accesstoken", "");
					if (userId == null) {
						userId = "0";
					}
					Show_Exception exception = newhouseAPI.agreeSet(
							cl.getId(), Integer.parseInt(userId),
							1, accesstoken);
					int sc = 0;
					if (supportCount.get(position) == null) {
						sc = 0;
					} else {
						sc = supportCount.get(position);
					}
					if (exception != null && exception.getCode() == 0) {
						ToastUtil.showMessage(
								InfomationComment.this, "支持成功");
						support.setText("支持("
								+ (cl.getAgree() + (sc) + 1) + ")");
						supportCount.put(position, sc + 1);
						getListViewAdapter1(page);
					} else {
						ToastUtil.showMessage(
								InfomationComment.this, "操作失败",
								Toast.LENGTH_SHORT);
					}
				}
			});
			// 评论
			TextView repleyTextView = (TextView) view.findViewById(R.id.repley);
			repleyTextView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					accesstoken = settings.getString("accesstoken", "");
					userId = settings.getString("userId", "0");
					// A reply targets the comment's own id with ptype 6 instead of the item and
					// its type.
					obId = cl.getId();
					ptype = 6;
					new AddComment(InfomationComment.this).show();
				}
			});
			WebView floorWeb = (WebView) view.findViewById(R.id.commentfloor);
			// A background colour of 0 makes the WebView transparent. The HTML from
			// Util.commentHtml is loaded with Util.baseUrl as the base, so relative links resolve
			// against it.
			floorWeb.setBackgroundColor(0);
			floorWeb.loadDataWithBaseURL(Util.baseUrl, Util.commentHtml(cl
					.getCommenthtml()), "text/html", "utf8", "");
			return view;
		}
	}
}
