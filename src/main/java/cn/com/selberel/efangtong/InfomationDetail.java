/*
 * Shows one news item. onCreate reads the login state and city from shared preferences and takes
 * "infoId" from the intent extras. If the network check passes, it fetches the item on a
 * background thread and posts message 1 to the handler, which runs init on the main thread. init
 * fills in the title, source, time and HTML body, reads the favourite state from the local
 * database and adds up to three comments. Tapping a .png or .jpg link in the body opens a
 * one-image gallery, fed from an SD-card cache or a download that reports back through handler
 * messages 0 and 2. The comment, reply and error-report dialogs share the user, token, ptype and
 * obId fields, which several click handlers reload from preferences first.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.CommentList;
import cn.com.selberel.efangtong.json.NewsShow;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.NetImageView;
import cn.com.selberel.efangtong.view.PageIndicatorView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯详情页面
 *
 */
@SuppressWarnings("deprecation")
public class InfomationDetail extends Activity {
	/**
	 * Set by the background fetch in onCreate. It stays null until message 1 arrives, and for good
	 * if the fetch throws, so code that can run earlier must check it, as repleyListenter does.
	 */
	private NewsShow.News news;
	/**
	 * 返回按钮
	 */
	private Button backButton;
	/**
	 * 评论按钮
	 */
	private Button repleyButton;
	/**
	 * 底部菜单:推荐
	 */
	private MyButtomButton recommentButton;
	/**
	 * 底部菜单:纠错
	 */
	private MyButtomButton finderrorButton;
	/**
	 * 底部菜单:评论
	 */
	private MyButtomButton btnRepleyButton;
	/**
	 * 底部菜单:收藏
	 */
	private MyButtomButton btncollectButton;
	/**
	 * 标题
	 */
	private String titleString;
	/**
	 * 显示评论数
	 */
	private int topcomment = 3;
	/**
	 * Reused by changeTheme for each asset it opens, and closed right after each drawable is
	 * decoded from it.
	 */
	private InputStream is;// 图片流
	private Drawable drawable;
	private Skin skin;
	/**
	 * Name of the skin folder under assets, returned by Skin. "black" and "blue" pick matching
	 * back-button backgrounds and any other value picks the default one.
	 */
	private String skinFileName;
	/**
	 * Cached copies of the "userinfo" preferences. userId defaults to "0" and is passed through
	 * Integer.parseInt before API calls, so it must always hold digits.
	 */
	private boolean userlogin = false;
	private String userId;
	private NetImageView imageView;
	String[] images;
	/**
	 * 评论内容
	 */
	private EditText contentcommentEditText;
	/**
	 * onCreate leaves this null when no token is saved, while some handlers reload it with "" as
	 * the default, so callers may see either value for a logged-out user.
	 */
	private String accesstoken;
	/**
	 * getmessagecomment replaces this with an empty list, and getCommentList then fills it from
	 * the API.
	 */
	private CommentList commentList;
	/**
	 * Intent extra "infoId", or 0 when the extra is absent. It drives the fetch, the favourite
	 * delete, the comment list and the reload after a comment is posted.
	 */
	private int infoid = 0;
	/**
	 * True while the item is in local favourites. init sets it, and collectClickListener flips it
	 * only when the database call reports success.
	 */
	private boolean colloct = false;
	private LinearLayout newcommtentLayout;
	private int cityid = 0;
	/**
	 * Target type and id that AddComment sends: 1 with infoid for a comment on the item, 6 with a
	 * comment's id for a reply to that comment.
	 */
	private int ptype = 0;
	private int obId = 0;
	/**
	 * 关于页面最上部分的布局
	 */
	private RelativeLayout topLayout;
	private RelativeLayout topcommentLayout;
	private WebView webView;
	/**
	 * Created only in init, so it stays null until the item has loaded. The favourite and back
	 * handlers check for that.
	 */
	private SQLHandle sqlHandle;
	private MyGallery gallery;
	/**
	 * Created when an image link is tapped. Handler messages 0 and 2 call notifyDataSetChanged on
	 * it, so they must only arrive after a tap has set it.
	 */
	private ImageAdapter1 adapter1;
	/**
	 * 存放评论反对数
	 */
	private List<Map<String, Integer>> opostList = new ArrayList<Map<String, Integer>>();
	/**
	 * getImage looks here for cached images, stored under the URL-encoded image address, and
	 * saveFile writes JPEGs here.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_image";
	private PageIndicatorView mPageView;

	/**
	 * The order matters. setContentView must come before findViews, which looks the views up, and
	 * setListener needs those views. The fetch itself finishes later, through the handler.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infomationdetail);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		SharedPreferences settings2 = getSharedPreferences("selectposition", MODE_PRIVATE);
		cityid = settings2.getInt("cityid", 3401);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		infoid = bundle.getInt("infoId");
		// Without a connection nothing is fetched and init never runs, so sqlHandle stays null and
		// favourite taps are ignored.
		if (CheckNet.checkNet(InfomationDetail.this)) {
			DialogUtil.showDialog(this); // 显示等待条
			// The network call runs off the main thread. Its result reaches the views through
			// handler message 1, which lets init touch them on the main thread. The wait dialog
			// closes in finally, so it also closes when the call throws; in that case no message
			// is sent.
			new Thread() {
				public void run() {
					try {
						news = newhouseAPI.newsShow(infoid);
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						DialogUtil.closeDialog();
					}
				}
			}.start();
		}
		setListener();
	}

	/**
	 * ImageView的适配器
	 *
	 */
	public class ImageAdapter1 extends BaseAdapter {
		int mGalleryItemBackground;// 声明成员变量mGalleryItemBackground
		private Context mContext;// private成员变量，意为只可在本类中使用的成员变量
		private String urlString;

		/**
		 * 构造，保存Context,用以构建ImageView。
		 */
		public ImageAdapter1(Context context, String url) {
			// One adapter holds one image URL. getCount is fixed at 1, so the gallery only ever
			// asks for position 0.
			mContext = context;
			urlString = url;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		   * （非 Javadoc）
		   * @see android.widget.Adapter#getView（int, android.view.View,
		   * android.view.ViewGroup）
		   */
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// Until bigBitMapList holds a bitmap for this URL, this shows the loading placeholder,
			// sized from that bitmap, and starts getImage in large mode (sign 1). When the load
			// stores the bitmap and posts message 0 or 2, notifyDataSetChanged calls this again
			// and the cached branch is taken.
			Bitmap bmp;
			MyImageView imageView;
			if (bigBitMapList.get(urlString) == null) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.global_loadpic);
				imageView = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());
				imageView.setImageBitmap(bmp);
				getImage(urlString, imageView, position, 1);
			} else {
				try {
					bmp = bigBitMapList.get(urlString);
					imageView = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());
				} catch (Exception e) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
					imageView = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());

				}
				imageView.setImageBitmap(bmp);
			}
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			imageView.setBackgroundResource(R.color.listview_item);
			return imageView;
		}
	}

	/**
	 * Loads two images from the skin's assets folder: menulayoutbg.png for the top bar and
	 * skin_btn_bg.png for the reply button. If either asset fails to open, that view keeps its
	 * layout background. topLayout, backButton and repleyButton must already be set, so findViews
	 * calls this last.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(new StringBuilder(String.valueOf(skinFileName)).append("/menulayoutbg.png").toString());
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
		try {
			is = getResources().getAssets().open(new StringBuilder(String.valueOf(skinFileName)).append("/skin_btn_bg.png").toString());
			drawable = Drawable.createFromStream(is, null);
			is.close();
			repleyButton.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据初始化
	 */
	public void init() {
		// Runs from handler message 1 on the main thread, once news is known to be non-null. The
		// SQLHandle opened here is the one the back handlers close.
		sqlHandle = new SQLHandle(this);
		// A non-null row from selectCollect means the item is already a favourite, so the button
		// offers removal instead.
		if (sqlHandle.selectCollect(news.getId()) != null) {
			btncollectButton.setTextViewText("取消收藏");
			colloct = true;
		} else {
			btncollectButton.setTextViewText("加入收藏");
			colloct = false;
		}
		repleyButton.setText("评论(" + news.getComment() + ")");
		// 标题
		titleString = news.getTitle();
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(news.getTitle());
		TextView fromTextView = (TextView) findViewById(R.id.from);
		fromTextView.setText(news.getSource());
		TextView timeTextView = (TextView) findViewById(R.id.time);
		timeTextView.setText(news.getUpdate_at());
		// 内容
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setPluginsEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		System.out.println("text=" + news.getText());
		// The body goes through Util.commentHtml and is loaded against Util.baseUrl, so relative
		// links resolve against that base. Link taps go to MyWebViewClient and never navigate.
		webView.loadDataWithBaseURL(Util.baseUrl, Util.commentHtml(news.getText()), "text/html", "utf8", "");
		webView.setBackgroundColor(getResources().getColor(R.color.transparent));
		TextView textView = (TextView) findViewById(R.id.zanwupinglun);
		// With zero comments only the placeholder text shows. Otherwise, because topcomment is 3,
		// the header is shown and up to three comments are appended. getmessagecomment calls the
		// comment API directly on this thread.
		if (news.getComment() == 0) {
			textView.setText("暂无评论！");
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
			if (topcomment > 0) {
				topcommentLayout.setVisibility(View.VISIBLE);
				// getmessagecomment requests page 1 whatever page is passed in; type 1 selects
				// comments on a news item.
				LinearLayout messagecommentLayout = getmessagecomment(infoid, 1, 1);
				newcommtentLayout.addView(messagecommentLayout);
			}
		}

	}

	/**
	 * 绑定控件
	 * void
	 */
	public void findViews() {
		// These fields are static, so every instance shares them, and they are rewritten each time
		// this runs.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		mPageView = (PageIndicatorView) findViewById(R.id.pageView);
		backButton = (Button) findViewById(R.id.back);
		repleyButton = (Button) findViewById(R.id.repley);
		finderrorButton = (MyButtomButton) findViewById(R.id.btnerror);
		recommentButton = (MyButtomButton) findViewById(R.id.recomment);
		btnRepleyButton = (MyButtomButton) findViewById(R.id.btnaddrepley);
		btncollectButton = (MyButtomButton) findViewById(R.id.collect);
		newcommtentLayout = (LinearLayout) findViewById(R.id.newpinglun);
		topcommentLayout = (RelativeLayout) findViewById(R.id.ddd);
		webView = (WebView) findViewById(R.id.contentdetail);

		// The collect label starts as "add to favourites", and init corrects it once the database
		// has been checked.
		finderrorButton.setTextViewText("纠错");

		finderrorButton.setImageResource(R.drawable.bottom_icon_5_correct);
		btnRepleyButton.setTextViewText("评论");
		btnRepleyButton.setImageResource(R.drawable.bottom_icon_37_addcomment);
		btncollectButton.setTextViewText("加入收藏");
		btncollectButton.setImageResource(R.drawable.bottom_icon_6_addfav);
		recommentButton.setTextViewText("推荐");
		recommentButton.setImageResource(R.drawable.bottom_icon_7_recommend);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	/**
	 * 给控件绑定监听事件 return void
	 */
	public void setListener() {
		// Each bottom button gets its handler here. The gallery listener keeps the page indicator
		// in step with swipes.
		backButton.setOnClickListener(btnbackClickListener);
		repleyButton.setOnClickListener(repleyListenter);
		finderrorButton.setOnClickListener(finderrorListener);
		btnRepleyButton.setOnClickListener(showrepleyClickListener);
		btncollectButton.setOnClickListener(collectClickListener);
		recommentButton.setOnClickListener(recommenttofriendsClickListener);
		gallery.setOnItemSelectedListener(gallery_selectListener);
	}
	/**
	 * Gallery滑动时监听事件
	 */
	AdapterView.OnItemSelectedListener gallery_selectListener = new AdapterView.OnItemSelectedListener() {
		// Copies the selected position to the page indicator. With the single-item adapter this is
		// always 0.
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			mPageView.setCurrentPage(arg2);
			gallery.setSelection(arg2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};
	private ArrayList<Bitmap> arrayList = new ArrayList<Bitmap>();
	/**
	 * Catches every link tapped in the body and returns true, so the WebView itself never follows
	 * one. The match is a substring test: a URL ending in "a.jpg?w=100" still opens the gallery.
	 * Other links do nothing. Each tap builds a new adapter, and the page count is set to 1.
	 */
	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url="+url);
			if ((url.indexOf(".png") != -1) || (url.indexOf(".jpg") != -1)) {
				gallery.setVisibility(View.VISIBLE);
				adapter1 = new ImageAdapter1(InfomationDetail.this, url);
				gallery.setAdapter(adapter1);
				gallery.setSelection(0);
				mPageView.setVisibility(View.VISIBLE);
				mPageView.setTotalPage(adapter1.getCount());
			}
			return true;
		}
	}

	/**
	 * 收藏的点击事件
	 */
	public View.OnClickListener collectClickListener = new View.OnClickListener() {
		// Favourites are keyed by news.getId() for insert and select, but deletion below uses
		// infoid.
		public void onClick(View view) {
			// init() opens the favourites when the news has loaded.
			if (sqlHandle == null) {
				return;
			}
			if (!colloct) {
				// Stores the fields the favourites list needs. A result of 0 counts as failure and
				// any other value as success.
				long insertCollect=sqlHandle.insertCollect(news.getId(), news.getType(), news
						.getTitle(), news.getSummary(), news.getUpdate_at(), news
						.getImages(), news.getSource(), news.getComment());
				if (insertCollect == 0) {
					ToastUtil.showMessage(InfomationDetail.this, "收藏失败", Toast.LENGTH_SHORT);
				} else {
					btncollectButton.setTextViewText("取消收藏");
					ToastUtil.showMessage(InfomationDetail.this, "收藏成功", Toast.LENGTH_SHORT);
					colloct = true;
				}
			} else {
				// More than zero deleted rows counts as success. Otherwise the label and the
				// colloct flag stay as they were.
				long deleteCollect = sqlHandle.deleteCollect(infoid);
				if (deleteCollect > 0) {
					btncollectButton.setTextViewText("加入收藏");
					ToastUtil.showMessage(InfomationDetail.this, "取消收藏成功", Toast.LENGTH_SHORT);
					colloct = false;
				} else {
					ToastUtil.showMessage(InfomationDetail.this, "取消收藏失败", Toast.LENGTH_SHORT);
				}
			}
		}
	};
	/**
	 * 添加评论按钮的点击事件
	 */
	public View.OnClickListener showrepleyClickListener = new View.OnClickListener() {
		// There is no login check here: the dialog's send handler posts with a null token and user
		// "0" when nobody is logged in. obId and ptype are set before the dialog opens so that it
		// targets the item itself.
		public void onClick(View view) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			obId = infoid;
			ptype = 1;
			new AddComment(InfomationDetail.this).show();
		}
	};
	/**
	 * 推荐给朋友
	 */
	public View.OnClickListener recommenttofriendsClickListener = new View.OnClickListener() {
		// Logged-in users pick a friend under request code 2. onActivityResult sends the
		// recommendation only when the result code is also 2.
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			if (userlogin) {
				// 跳转到选择朋友页面
				Intent intent = new Intent();
				intent.setClass(InfomationDetail.this, SelectFriendList.class);
				startActivityForResult(intent, 2);
			} else {
				// 未登录跳转到登陆页面
				LocalMeth.login(InfomationDetail.this);
			}

		}
	};

	/**
	 * 纠错按钮的点击事件 return void
	 */
	public View.OnClickListener finderrorListener = new View.OnClickListener() {
		// Only the login flag is reloaded here. FindError sends whatever userId and accesstoken
		// the fields last held.
		public void onClick(View view) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				if (CheckNet.checkNet(InfomationDetail.this)) {
					new FindError(InfomationDetail.this).show();
				}
			} else {
				LocalMeth.login(InfomationDetail.this);
			}
		}
	};

	/**
	 * 评论列表页面
	 */
	public View.OnClickListener repleyListenter = new View.OnClickListener() {
		// Opens the full comment list for this item (type 1) under request code 0.
		// onActivityResult ignores that code.
		public void onClick(View v) {
			if (news == null) {
				return;
			}
			if (news.getComment() == 0) {
				ToastUtil.showMessage(InfomationDetail.this, "暂无评论", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent();
				intent.setClass(InfomationDetail.this, InfomationComment.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", infoid);
				bundle.putInt("type", 1);
				bundle.putString("title", titleString);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}
		}
	};
	/**
	 * Created on the main thread, so handleMessage runs there. Message 0 comes from a finished
	 * download, 1 from the news fetch in onCreate, and 2 from a cache hit in large-image mode. For
	 * message 1, a null item shows NetLoadFail and stops. An id of 0 also shows NetLoadFail, but
	 * init still runs afterwards.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//判断是哪个子线程发出的message
			case 0:
				int i = msg.arg1;
				try {
					adapter1.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 资讯详情列表结果
			case 1:
				if (news == null) {
					NetLoadFail netLoadFail = new NetLoadFail(InfomationDetail.this, -1);
					netLoadFail.doNetLoadFail();
					break;
				} else if (news.getId() == 0) {
					NetLoadFail netLoadFail = new NetLoadFail(InfomationDetail.this, -1);
					netLoadFail.doNetLoadFail();
				}
				init();
				break;
			case 2:
				adapter1.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 评论的回复，替代返回的listview
	 * @param cl
	 * @param i
	 * RelativeLayout
	 */
	public RelativeLayout getCommmentLayout(final CommentList.Comment_List cl, final int i) {
		// Builds one comment row for result index i. The oppose count is read from
		// opostList.get(i), so getCommentList must already have added an entry at that index. The
		// support count starts from cl.getAgree() instead.
		LayoutInflater mAdInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout convertView = (RelativeLayout) mAdInflater.inflate(R.layout.infomationcomment_item, null);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
		timeTextView.setText(cl.getUpdate_at());
		final TextView oppost = (TextView) convertView.findViewById(R.id.oppost);
		oppost.setText("反对" + "(" + opostList.get(i).get("disagree") + ")");
		oppost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				userId = settings.getString("userId", "0");
				accesstoken = settings.getString("accesstoken", "");
				// The vote call runs on the main thread with flag 0 for oppose. Code 0 counts as
				// success, and the count goes up only locally. For example, a disagree count of 4
				// becomes 5 and the label shows (5) without refetching.
				cn.com.selberel.efangtong.json.Exception.Show_Exception eException = newhouseAPI.agreeSet(cl.getId(), Integer.parseInt(userId), 0, accesstoken);
				userId = settings.getString("userId", "0");
				accesstoken = settings.getString("accesstoken", "");
				if (eException != null && eException.getCode() == 0) {
					ToastUtil.showMessage(InfomationDetail.this, "反对成功", Toast.LENGTH_SHORT);
					Map<String, Integer> map = new HashMap<String, Integer>();
					map.put("disagree", opostList.get(i).get("disagree") + 1);
					map.put("agree", opostList.get(i).get("agree"));
					opostList.set(i, map);
					oppost.setText("反对" + "(" + opostList.get(i).get("disagree") + ")");
				} else {
					ToastUtil.showMessage(InfomationDetail.this, "反对失败", Toast.LENGTH_SHORT);
				}
			}
		});
		TextView user = (TextView) convertView.findViewById(R.id.who);
		user.setText(cl.getUser());
		user.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the comment author's profile, passing the viewer's id as parsed from the
				// cached userId.
				LocalMeth.toUserInfo(InfomationDetail.this, Integer.parseInt(userId), cl.getUid());
			}
		});
		final TextView support = (TextView) convertView.findViewById(R.id.support);
		support.setText("支持" + "(" + cl.getAgree() + ")");
		support.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				userId = settings.getString("userId", "0");
				accesstoken = settings.getString("accesstoken", "");
				// Same as oppose with flag 1. The updated map keeps the other count, so a later
				// oppose tap still sees the current agree value.
				cn.com.selberel.efangtong.json.Exception.Show_Exception eException = newhouseAPI.agreeSet(cl.getId(), Integer.parseInt(userId), 1, accesstoken);
				if (eException != null && eException.getCode() == 0) {
					ToastUtil.showMessage(InfomationDetail.this, "支持成功", Toast.LENGTH_SHORT);
					Map<String, Integer> map = new HashMap<String, Integer>();
					map.put("agree", opostList.get(i).get("agree") + 1);
					map.put("disagree", opostList.get(i).get("disagree"));
					opostList.set(i, map);
					support.setText("支持" + "(" + opostList.get(i).get("agree") + ")");
				} else {
					ToastUtil.showMessage(InfomationDetail.this, "支持失败", Toast.LENGTH_SHORT);
				}
			}
		});
		TextView repleyTextView = (TextView) convertView.findViewById(R.id.repley);
		// A reply targets the comment itself: obId becomes the comment's id and ptype becomes 6
		// before AddComment opens.
		repleyTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				obId = cl.getId();
				accesstoken = settings.getString("accesstoken", null);
				userId = settings.getString("userId", "0");
				ptype = 6;
				if (CheckNet.checkNet(InfomationDetail.this)) {
					new AddComment(InfomationDetail.this).show();
				}
			}
		});
		ImageView imageView = (ImageView) convertView.findViewById(R.id.listline);
		imageView.setVisibility(View.VISIBLE);
		WebView floorWeb = (WebView) convertView.findViewById(R.id.commentfloor);
		floorWeb.setBackgroundColor(0x00000000);
		// The comment's HTML is wrapped the same way as the article body.
		floorWeb.loadDataWithBaseURL(Util.baseUrl, Util.commentHtml(cl.getCommenthtml()), "text/html", "utf8", "");
		return convertView;
	}

	private HashMap<Integer, Boolean> bigloadlistMap = new HashMap<Integer, Boolean>();
	// The download threads fill these maps while the main thread reads them.
	private Map<Integer, Bitmap> bitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Large gallery bitmaps are keyed by URL (sign 1) and small ones by position (sign 0). The two
	 * view maps record which ImageView each download was for, keyed by position.
	 */
	private Map<String, Bitmap> bigBitMapList = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Map<Integer, ImageView> imageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	private Map<Integer, ImageView> bigImageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * 调用API 进行 获取评论列表
	 * @param page
	 *            当前页
	 * @param type
	 *            评论类型
	 * @param Id
	 *            评论对象id
	 * @return int 评论数
	 */
	public int getCommentList(int page, int type, int Id) {
		// Requests one page of three comments for the given city. It appends one agree/disagree
		// map per result to opostList, in result order, so row index i lines up with opostList
		// index i. An exception is printed, and the count then comes from whatever commentList
		// held before, which getmessagecomment sets to an empty list.
		try {
			commentList = newhouseAPI.searchComment(type, Id, accesstoken,
					Integer.parseInt(userId), page, 3, cityid);
			for (int i = 0; i < commentList.getResult().size(); i++) {
				Map<String, Integer> curChildMap = new HashMap<String, Integer>();
				opostList.add(curChildMap);
				curChildMap.put("agree", commentList.getResult().get(i)
						.getAgree());
				curChildMap.put("disagree", commentList.getResult().get(i)
						.getDisagree());
			}
			commentList.setResult(commentList.getResult());
			commentList.setTotal(commentList.getTotal());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result list counts as zero comments.
		return commentList.getResult() == null ? 0 : commentList.getResult()
				.size();
	}

	/**
	 * Resetting commentList to an empty list first means a failed fetch yields 0 rows. The count
	 * is capped at 3. For example, two results give a layout with rows for indices 0 and 1, and a
	 * capped count never reads past the three opostList entries added for this page.
	 */
	private LinearLayout getmessagecomment(final int id, final int type,
			final int page) {
		int count = 0;
		commentList = new CommentList(null, 0);
		count = getCommentList(1, type, id);
		if (count > 3)
			count = 3;
		LinearLayout ll = new LinearLayout(InfomationDetail.this);
		for (int i = 0; i < count; i++) {
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundColor(0x00000000);
			ll
					.addView(getCommmentLayout(
							(CommentList.Comment_List) commentList.getResult()
									.get(i), i));
		}
		return ll;
	}

	/**
	 * 拿到图片网址,在sd中就直接用,没有就联网下载
	 * 
	 * @param img
	 *            图片网址
	 * @param imageView
	 * @param position
	 * @param sign
	 */
	private void getImage(String img, ImageView imageView, int position, int sign) {
		// The cache file name is the whole URL passed through URLEncoder, so "a b/c" becomes
		// "a+b%2Fc" and any URL maps to a single file in ALBUM_PATH. Without SD storage nothing
		// happens and the placeholder stays.
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e) {
			Log.i("imagurl", "图片获取出现异常");
			e.printStackTrace();
		}
		String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		if (Util.havesd()) {
			// On a cache hit, small mode stores the bitmap by position. Large mode stores it by
			// URL on a short thread and posts message 2 so the gallery adapter redraws from the
			// map.
			if (mFile.exists()) {
				// 直接拿到图片
				Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
				}
				if (sign == 0) {
					bitMapList.put(position, bmp);
				} else {
					final Bitmap bitmap = bmp;
					final String url = img;
					new Thread() {
						public void run() {
							bigBitMapList.put(url, bitmap);
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}.start();
				}
			} else {
				// On a cache miss the image is downloaded in the background. loadimage uses the
				// same URL encoding, so the next lookup finds the saved file.
				loadimage(img, imageView, position, sign);
			}
		}
	}

	/**
	 * 当sd卡没有的时候进行下载 void
	 * 
	 * @param position
	 */
	private void loadimage(final String img, final ImageView imageView, final int position, final int sign) {
		// The download thread passes the stream to Util.saveFile under the URL-encoded name, then
		// gets the bitmap back through Util.catcheImg. It fills the small or large maps according
		// to sign and posts message 0 with the position in arg1 and sign in arg2. Without SD
		// storage it stores nothing and posts nothing. An IO failure is printed and no message is
		// sent.
		new Thread() {
			public void run() {
				Bitmap bmp = null;
				try {
					URL imUrl = new URL(img);
					URLConnection conn = imUrl.openConnection();
					InputStream is = conn.getInputStream();
					if (Util.havesd()) {
						Util.saveFile(is, URLEncoder.encode(img));
						bmp = Util.catcheImg(img, bmp);
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = position;
						msg.arg2 = sign;
						if (sign == 0) {
							imageViewList.put(position, imageView);
							bitMapList.put(position, bmp);
						} else {
							bigImageViewList.put(position, imageView);
							bigBitMapList.put(img, bmp);
						}
						handler.sendMessage(msg);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 保存下载的图片, 在/sd/download_image文件夹里面 void
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// mkdir creates only the last folder, so the external storage root must already exist. An
		// existing file is overwritten with a JPEG at quality 80.
		Log.i("saveFile ALBUM_PATH", ALBUM_PATH);
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + "/" + fileName);
		Log.i("myCaptureFile", myCaptureFile.toString());
		if (myCaptureFile.exists()) {
			Log.i("myCaptureFile", "true");
		} else {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 选择朋友的返回结果 void
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the friend picker's reply (request 2, result 2) is handled. The "uId" string and
		// the item id are sent to recommend on the main thread. A non-zero code shows the server's
		// message. Any exception, including a missing extra or an unloaded item, shows the failure
		// toast.
		if (requestCode == 2 && resultCode == 2) {
			Bundle extras = data.getExtras();
			try {
				String str = (String) extras.get("uId");
				if (str != null) {
					cn.com.selberel.efangtong.json.Exception.Show_Exception exception= newhouseAPI.recommend(str, news.getId(), accesstoken, 1);
					if (exception.getCode() == 0) {
						ToastUtil.showMessage(this, "推荐成功", Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showMessage(this, exception.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(this, "推荐失败", Toast.LENGTH_SHORT);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 监听手机按键的事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press with the gallery open only hides the gallery and its indicator; the
		// next one closes the database and finishes with RESULT_OK. Repeat events of a held key
		// are ignored but still consumed, because back and menu always return true.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				mPageView.setVisibility(View.GONE);
			} else {
				if (sqlHandle != null) {
					sqlHandle.close();
				}
				Intent mIntent = new Intent();
				setResult(RESULT_OK, mIntent);
				this.finish();
			}
		}
		// Menu opens the settings page under request code 0, which onActivityResult ignores.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回按钮的点击事件
	 */
	public View.OnClickListener btnbackClickListener = new View.OnClickListener() {
		// Mirrors the back key: hide the gallery if it is open, otherwise finish with RESULT_OK.
		public void onClick(View view) {
			if (sqlHandle != null) {
				sqlHandle.close();
			}
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				mPageView.setVisibility(View.GONE);
			} else {
				if (sqlHandle != null) {
					sqlHandle.close();
				}
				Intent mIntent = new Intent();
				setResult(RESULT_OK, mIntent);
				InfomationDetail.this.finish();
			}
		}
	};

	/**
	 * 弹出添加评论的输入页面
	 */
	public class AddComment {
		/**
		 * The dialog stores its input box in the activity field contentcommentEditText so that
		 * AddFace can append face codes to it.
		 */
		private Dialog mDialog;

		public AddComment(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addcomment);
			mDialog.setFeatureDrawableAlpha(0, 0);
			contentcommentEditText = (EditText) mDialog.findViewById(R.id.content);
			// The box is not focusable until it is touched. The first touch makes it focusable and
			// shows the keyboard, and returning false lets the normal touch handling continue.
			contentcommentEditText.setFocusableInTouchMode(false);
			contentcommentEditText.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					contentcommentEditText.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(contentcommentEditText, 0);
					return false;
				}
			});
			Button okButton = (Button) mDialog.findViewById(R.id.ok);
			Button addfaceButton = (Button) mDialog.findViewById(R.id.btnaddface);
			final EditText commentEditText = (EditText) mDialog.findViewById(R.id.content);
			okButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// Text made only of spaces counts as empty because it is trimmed before the
					// check.
					if (!commentEditText.getText().toString().trim().equals(null) && !commentEditText.getText().toString().trim().equals("")) {
						SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
						// Login is re-read at send time. A logged-out user posts with a null token
						// and user "0", whatever the cached fields held.
						userlogin = settings.getBoolean("userstate", false);
						accesstoken = settings.getString("accesstoken", "");
						userId = settings.getString("userId", "0");
						if (!userlogin) {
							accesstoken = null;
							userId = "0";
						}
						// obId and ptype were set by whichever handler opened the dialog, so the
						// same dialog posts either a comment on the item or a reply to a comment.
						cn.com.selberel.efangtong.json.Exception.Show_Exception exception = newhouseAPI.sendComment(obId, null, contentcommentEditText.getText().toString().trim(), null, null,
								Integer.parseInt(userId),8, ptype, accesstoken);
						// On success the activity starts a fresh copy of itself with the same
						// infoId and finishes, so the page reloads with the new comment count. A
						// null result gives no toast, and the dialog still closes.
						if (exception != null && exception.getCode() == 0) {
							Intent intent = new Intent();
							intent.setClass(InfomationDetail.this, InfomationDetail.class);
							Bundle bundle = new Bundle();
							bundle.putInt("infoId", infoid);
							intent.putExtras(bundle);
							startActivity(intent);
							InfomationDetail.this.finish();
							ToastUtil.showMessage(InfomationDetail.this, "评论添加成功", Toast.LENGTH_SHORT);
						} else if (exception != null) {
							ToastUtil.showMessage(InfomationDetail.this, exception.getMsg(), Toast.LENGTH_SHORT);
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						mDialog.dismiss();
					} else {
						ToastUtil.showMessage(InfomationDetail.this, "请填写评论内容", Toast.LENGTH_SHORT);

					}
				}
			});
			Button cancel = (Button) mDialog.findViewById(R.id.btncancel);
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mDialog.dismiss();
				}
			});
			addfaceButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					new AddFace(InfomationDetail.this).show();
				}
			});

		}

		public void show() {
			mDialog.show();
		}
	}

	/**
	 * 弹出添加表情的选择列表
	 */
	public class AddFace {
		/**
		 * Opened only from AddComment's face button, so contentcommentEditText already points at
		 * that dialog's input box.
		 */
		private Dialog mDialog;

		public AddFace(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addface);
			mDialog.setFeatureDrawableAlpha(0, 0);
			GridView gvface = (GridView) mDialog.findViewById(R.id.gvface);
			ImageAdapter adapter = new ImageAdapter(InfomationDetail.this);
			gvface.setAdapter(adapter);
			// 为点击的表情添加监听事件
			gvface.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The code is 1-based: tapping the third cell (arg2 = 2) appends "[face3]".
					// The cursor then moves to the end of the text.
					contentcommentEditText.setText(contentcommentEditText.getText().toString() + "[face" + (arg2 + 1) + "]");
					contentcommentEditText.setSelection(contentcommentEditText.getText().length());
					mDialog.dismiss();// 点击结束关闭窗口

				}
			});
		}

		public void show() {
			mDialog.show();
		}
	}

	/**
	 * 纠错的点击事件
	 */
	public class FindError {
		/**
		 * Works like AddComment, but it sends the report against infoid with the cached userId and
		 * token and does not reload the page.
		 */
		private Dialog mDialog;

		public FindError(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.errorwindow);
			mDialog.setFeatureDrawableAlpha(0, 0);
			Button okButton = (Button) mDialog.findViewById(R.id.ok);
			final EditText contentEditText = (EditText) mDialog.findViewById(R.id.errorcontent);
			contentEditText.setFocusableInTouchMode(false);
			contentEditText.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					contentEditText.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(contentEditText, 0);
					return false;
				}
			});
			Button cancelButton = (Button) mDialog.findViewById(R.id.cancel);
			okButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if (!contentEditText.getText().toString().trim().equals(null) && !contentEditText.getText().toString().trim().equals("")) {
						// The report is sent on the main thread. A null result or a non-zero code
						// shows the failure toast.
						cn.com.selberel.efangtong.json.Exception.Show_Exception exception = newhouseAPI.sendComment(infoid, "", contentEditText.getText().toString().trim(), "", "",
								Integer.parseInt(userId), 9, 1, accesstoken);
						if (exception != null && exception.getCode() == 0) {
							ToastUtil.showMessage(InfomationDetail.this, "纠错提交成功", Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showMessage(InfomationDetail.this, "纠错提交失败", Toast.LENGTH_SHORT);
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						mDialog.dismiss();
					} else {
						// Blank input shows the errormessage string resource and leaves the dialog
						// open.
						ToastUtil.showMessage(InfomationDetail.this, getText(R.string.errormessage).toString(), Toast.LENGTH_SHORT);

					}
				}
			});// 确认
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mDialog.dismiss();

				}
			});

		}

		public void show() {
			mDialog.show();
		}
	}

	/**
	 * 表情的适配器
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Serves the ten face cells. The item for position p is the code "[face" + (p + 1) + "]",
		 * which is also what AddFace inserts.
		 */
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return 10;
		}

		public Object getItem(int position) {
			return "[face" + (position + 1) + "]";
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageView = new ImageView(mContext);
				// New cells are 50 × 50 pixels; recycled views keep the size they already have.
				imageView.setLayoutParams(new AbsListView.LayoutParams(50, 50));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView = (ImageView) convertView;
			}
			int resourceId = 0;
			try {
				// Util.getFieldByName looks up a field by the face code, and get(null) reads it as
				// a static field whose value is parsed as the drawable id. Parse or reflection
				// errors are printed and leave resourceId at 0.
				resourceId = Integer.parseInt(Util.getFieldByName(
						(String) getItem(position)).get(null).toString());

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			imageView.setImageResource(resourceId);
			return imageView;
		}

	}

}
