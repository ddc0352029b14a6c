/*
 * Shows the detail screen for one new-housing project: a top bar, a row of seven tab buttons, a
 * bottom action bar and one container, ll, whose content is rebuilt whenever a tab is chosen.
 * onCreate finds the views and applies the skin, and getData then starts a background fetch, when
 * a network is available, of the project whose id came with the launching intent. Most background
 * work reports back by sending a numbered Message to the single handler field; the handler runs on
 * the main thread and fills the views, and code 7 builds the photo URL arrays and draws the survey
 * tab. Worker threads and the main thread share fields such as house, askList, searchNews,
 * commentList, page, total and visiableItemCount, and the consultation, news and comment tabs
 * compare visiableItemCount with total to show or hide a load-more footer. Images are cached as
 * files under ALBUM_PATH and as bitmaps in synchronized maps keyed by gallery position, which
 * destriyBitMap recycles when the screen is left.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.adapter.NewHouseDetailPhotoAlbumAdapter;
import cn.com.selberel.efangtong.adapter.NewHouseDetailSurveyBigAdapter;
import cn.com.selberel.efangtong.adapter.NewHouseDetailSurveySmallAdapter;
import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.AskList;
import cn.com.selberel.efangtong.json.CommentList;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.HouseGallery;
import cn.com.selberel.efangtong.json.HouseSupporting;
import cn.com.selberel.efangtong.json.Introduce;
import cn.com.selberel.efangtong.json.SearchNews;
import cn.com.selberel.efangtong.json.SellHouse;
import cn.com.selberel.efangtong.json.ViewHouse;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.SdOperate;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyGallery;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 新房详情页面
 */
public class NewHouseDetail extends Activity {

	/**
	 * Directory for cached images. Each image is stored under its URL-encoded URL as the file
	 * name, so the same URL maps to the same file on later visits and the getImage methods can
	 * test for it with a plain exists() check.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image";

	private HouseGallery houseGallery;// 户型，楼盘相册
	private View loadMoreView;
	private LayoutInflater inflate;
	/**
	 * Page size sent with consultation, comment and later news requests; the first news page asks
	 * for 16 rows instead.
	 */
	private int currentnumber = 10;
	private MyAdapterAdk adapteradk;
	private MyAdapterComm adaptercomm;
	private MyAdapterRss adapterrss;
	private ListView listView;
	private Gallery gallery;
	private MyGallery gallerybig;
	private PageIndicatorView mPageView;
	private Button loadmoreButton;
	private Dialog mDialog;
	private Dialog mDialog1;
	private SellHouse sell_House;
	/**
	 * Thumbnail and large-image URLs; index i of both arrays is the same photo. They stay null
	 * until handler code 7 fills them from house.getPhotos(), so getsurvey and the thumbnail
	 * loader, which read their lengths, depend on that message having run first.
	 */
	private String[] myImageIds = null;
	private String[] myImageIdsbig = null;
	/**
	 * Page number of whichever list tab is open; the three list tabs share it. It is reset to 1
	 * whenever a list tab is built and raised by one before a load-more request.
	 */
	private int page = 1;
	/**
	 * Number of rows held for the open list tab. The handler compares it with total to decide the
	 * footer state, and list item clicks are ignored while it is 0.
	 */
	private int visiableItemCount = 0;
	private boolean userlogin = false;
	private AskList askList;
	private SearchNews searchNews;
	private CommentList commentList;
	private NewHouseDetailSurveySmallAdapter newHouseDetailSurveySmallAdapter;
	private NewHouseDetailSurveyBigAdapter newHouseDetailSurveyBigAdapter;
	TextView info;
	Introduce.Introduce_Obje introduce_Obje;

	/**
	 * Per-position counts of successful votes made on this screen, added on top of the server's
	 * agree and disagree numbers when a vote label is rewritten.
	 */
	private Map<Integer, Integer> supportCount;
	private Map<Integer, Integer> oppostCount;
	private GridView picGridView;
	/**
	 * Server-reported row count of the open list tab. The value -1 is set by handler code 7 when
	 * the project failed to load, and doNetLoadFail reacts to it with a retry dialog.
	 */
	private int total = 0;
	/**
	 * Target type and id used by addComment: ptype 2 with obId = houseId posts a comment on the
	 * project, ptype 6 with a comment id posts a reply to that comment.
	 */
	private int ptype = 0;
	private int obId = 0;

	private int houseId;
	private ViewHouse.View_House house;
	private SQLHandle handle;
	private Button surveyButton;
	private Button commentButton;
	private Button backButton;
	private Button introButton;
	private Button trafficButton;
	private Button picButton;
	private Button askButton;
	private Button rssButton;
	private Button attentionButton;// 关注
	private TextView trafficTextView;
	private TextView zhoubianTextView;
	private TextView locationTextView;
	private EditText contentcommentEditText;
	private MyButtomButton recommentButton;// 推荐
	private MyButtomButton finderrorButton;// 纠错
	private MyButtomButton btnRepleyButton;// 回复
	private MyButtomButton btnaskButton;// 咨询
	private MyButtomButton callphone;//拨打电话
	private LinearLayout ll;
	private RelativeLayout topLayout;
	private LinearLayout relaLayout;
	private Drawable drawable = null;
	private InputStream is = null;
	/**
	 * Parallel to mImageIds: position i in the face picker shows mImageIds[i] and appends
	 * faceStrings[i] as text, so the two arrays must keep the same length and order (10 entries
	 * each).
	 */
	private String[] faceStrings = { "[face1]", "[face2]", "[face3]",
			"[face4]", "[face5]", "[face6]", "[face7]", "[face8]", "[face9]",
			"[face10]" };
	private Integer[] mImageIds = { R.drawable.face1, R.drawable.face2,
			R.drawable.face3, R.drawable.face4, R.drawable.face5,
			R.drawable.face6, R.drawable.face7, R.drawable.face8,
			R.drawable.face9, R.drawable.face10 };
	/**
	 * Skin helper; getSkinContext gives the assets folder name that changeTheme, tab_select and
	 * change read.
	 */
	private Skin skin;

	private String skinFileName;
	private String userId;
	private String accesstoken;

	private int cityid = 0;
	private HouseSupporting.Supporting_House houseSupporting;
	// The download threads fill these maps while the main thread reads them.
	public Map<Integer, Bitmap> bitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Large-gallery bitmaps keyed by position, filled by the large getImage and its loadimage;
	 * handler codes 10 and 11 refresh the large adapter from it.
	 */
	public Map<Integer, Bitmap> bigBitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Thumbnail view for each position, stored next to its bitmap in bitMapList so handler code 0
	 * can set the bitmap on the view that asked for it.
	 */
	private Map<Integer, ImageView> imageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	private Map<Integer, ImageView> bigImageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The order matters: findViews must come before changeTag because changeTheme, called at
		// its end, stores skinFileName, which tab_select reads to load the highlight image.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newhousedetail);
		findViews();
		changeTag(surveyButton);
		// Starts the project download; its result arrives as handler code 7, which draws the
		// survey tab, so the container stays empty until then.
		getData();
		setListener();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 returns from SelectFriendList (started by the recommend button), request 4
		// from ConsultPublish or ConsultDetail; other request codes only reach the superclass.
		switch (requestCode) {
		case 3 :
			// Result code 2 carries the chosen friend under "uId"; the project is then recommended
			// to that user with type 2 and the outcome shown as a toast. Any exception in the call
			// is caught and only printed.
			if (resultCode == 2)
			{
				Bundle b = data.getExtras();
				try
				{
					String toUid = (String) b.get("uId");
					if(toUid!=null)
					{
						Show_Exception e = newhouseAPI.recommend(toUid, houseId, accesstoken, 2);
						if (e.getCode() == 0) {
	    					ToastUtil.showMessage(this, "推荐成功");
	    				} else {
	    					ToastUtil.showMessage(this, "推荐失败");
	    				}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			break;
		case 4:
			// Whatever the result code, coming back from publishing or reading a consultation
			// reopens the consultation tab and reloads its first page.
			changeTag(askButton);
			getask();
			break;			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onStop() {
		// Closes the SQLHandle opened in getData, which getsurvey passes to the sale-info query.
		handle.close();
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 goes through goBack, so a first press on an open large gallery
		// only closes it; a held key's repeats are consumed without action.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu opens the settings screen instead of an options menu.
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			this.startActivityForResult(intent, 0);
		}
		// Back and menu are handled only by the code above; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	private void findViews() {
		// Fading edges are turned off on the large gallery, which overlays the page when a
		// thumbnail is tapped.
		gallerybig = (MyGallery) findViewById(R.id.gallery);
		gallerybig.setVerticalFadingEdgeEnabled(false);
		gallerybig.setHorizontalFadingEdgeEnabled(false);
		mPageView = (PageIndicatorView) findViewById(R.id.pageView);
		backButton = (Button) findViewById(R.id.back);
		finderrorButton = (MyButtomButton) findViewById(R.id.btnerror);
		recommentButton = (MyButtomButton) findViewById(R.id.recomment);
		ll = (LinearLayout) findViewById(R.id.detail_item);
		attentionButton = (Button) findViewById(R.id.attention);
		btnRepleyButton = (MyButtomButton) findViewById(R.id.btnaddrepley);
		btnaskButton = (MyButtomButton) findViewById(R.id.ask);
		surveyButton = (Button) findViewById(R.id.gaikuang);
		introButton = (Button) findViewById(R.id.jianjie);
		trafficButton = (Button) findViewById(R.id.jiaotong);
		picButton = (Button) findViewById(R.id.xiangce);
		askButton = (Button) findViewById(R.id.zixuning);
		rssButton = (Button) findViewById(R.id.zixun);
		commentButton = (Button) findViewById(R.id.pinglun);
		// The bottom buttons get their labels and icons in code: error report, recommend, comment,
		// consult and call.
		finderrorButton.setTextViewText("纠错");
		finderrorButton.setImageResource(R.drawable.bottom_icon_5_correct);
		recommentButton.setTextViewText("推荐");
		recommentButton.setImageResource(R.drawable.bottom_icon_7_recommend);
		btnRepleyButton.setTextViewText("评论");
		btnRepleyButton.setImageResource(R.drawable.bottom_icon_37_addcomment);
		btnaskButton.setTextViewText("咨询");
		btnaskButton.setImageResource(R.drawable.bottom_icon_14_addask);
		callphone=(MyButtomButton) findViewById(R.id.callphone);
		callphone.setImageResource(R.drawable.bottom_icon_30_dial);
		callphone.setTextViewText("拨打");
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (LinearLayout) findViewById(R.id.rela);
		// Must run after the views above are found, since it sets backgrounds on topLayout,
		// backButton, relaLayout and attentionButton.
		changeTheme();

	}

	/**
	 * 主题处理
	 */
	private void changeTheme() {

		// The skin's folder name selects which assets the four backgrounds are read from. Each
		// image is loaded in its own try, so a missing file leaves only that view's background
		// unchanged while the others still apply. The shared is and drawable fields are reused
		// across loads.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();

		try {
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is = getResources().getAssets().open(skinFileName + "/skin_back_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			backButton.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is = getResources().getAssets().open(skinFileName + "/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is = getResources().getAssets().open(skinFileName + "/skin_btn_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			attentionButton.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * tab变换
	 */
	private void changeTag(Button button) {
		// Resets all seven tabs to black text on a transparent background, then highlights the
		// given one, so exactly one tab looks selected when one of these seven is passed.
		tab_unselect(surveyButton);
		tab_unselect(commentButton);
		tab_unselect(introButton);
		tab_unselect(trafficButton);
		tab_unselect(picButton);
		tab_unselect(askButton);
		tab_unselect(rssButton);
		tab_select(button);
	}

	/**
	 * 选中tab
	 */
	private void tab_select(Button button) {
		// Loads the highlight image from the current skin folder. If opening it fails, drawable
		// keeps whatever image the last successful load left in that shared field, and the button
		// receives that background instead.
		try {
			is = getResources().getAssets().open(skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// White text on the highlight image; tab_unselect restores black on transparent.
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(drawable);

	}

	/**
	 * tab未选中
	 */
	private void tab_unselect(Button button) {
		button.setTextColor(Color.BLACK);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 初始化数据
	 */
	private void getData() {
		// 为了获取新房详情
		handle = new SQLHandle(this);
		Intent intent = getIntent();
		// The launching intent must carry extras with "newhouseId"; without extras getExtras
		// returns null and this line throws.
		houseId = intent.getExtras().getInt("newhouseId");
		SharedPreferences settings = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		// The user id is kept as a string, "0" for a guest, and parsed to an int for each API
		// call.
		userId = settings.getString("userId", "0");
		if (userId == null) {
			userId = "0";
		}
		// The token may be null when no user has logged in; it is passed on unchanged to the API
		// calls.
		accesstoken = settings.getString("accesstoken", null);
		// 为了获取用户位置
		SharedPreferences region = getSharedPreferences("selectposition",
				Activity.MODE_PRIVATE);
		// City id read from the saved position settings; it is sent with the introduction and
		// comment requests.
		cityid = region.getInt("cityid", 3401);
		// Without a network nothing is requested, no message 7 arrives and the container stays
		// empty.
		if (CheckNet.checkNet(this)) {
			try {
				DialogUtil.showDialog(this);
				new Thread() {
					public void run() {
						// Runs off the main thread. On any exception house becomes a new empty
						// View_House, and the finally block sends message 7 in both cases, so the
						// handler decides whether the load failed by checking the house's id.
						try {
							house = newhouseAPI.houseShows(houseId, Integer
									.parseInt(userId), accesstoken);
						} catch (Exception ex) {
							house = new ViewHouse().new View_House();
							ex.printStackTrace();
						} finally {
							Message message = new Message();
							message.what = 7;
							handler.sendMessage(message);
							DialogUtil.closeDialog();
						}
					}
				}.start();
			} catch (Exception ex) {
				// Only failures in starting the dialog or thread land here: the screen shows a
				// no-such-project toast and finishes with RESULT_OK.
				visiableItemCount = 0;
				Log.i("获取新房详情出现异常", "exception");
				ToastUtil.showMessage(this, "暂无此楼盘信息");
				Intent intentresult = new Intent();
				this.setResult(RESULT_OK, intentresult);
				this.finish();
			}
		}
	}

	/**
	 * 事件
	 */
	private void setListener() {
		// Each button gets its handler here; the listener fields are defined near the end of the
		// class.
		backButton.setOnClickListener(backClickListener);
		attentionButton.setOnClickListener(addattentionClickListener);
		surveyButton.setOnClickListener(surveyClickListener);//概况event
		introButton.setOnClickListener(introClickListener);//简介event
		trafficButton.setOnClickListener(trafficClickListener);//交通状况event
		picButton.setOnClickListener(picClickListener);//相册event
		askButton.setOnClickListener(askClickListener);//咨询
		rssButton.setOnClickListener(rssClickListener);//资讯
		commentButton.setOnClickListener(commClickListener);//评论
		finderrorButton.setOnClickListener(finderrorListener);//纠错
		btnRepleyButton.setOnClickListener(showrepleyClickListener);//评论
		btnaskButton.setOnClickListener(askbtnClickListener);//咨询
		recommentButton.setOnClickListener(recommenttofriendsClickListener);//推荐
		callphone.setOnClickListener(callClickListener);//拨打电话
	}

	/**
	 * 咨询、资讯、评论换肤
	 */
	private void change() {
		// Picks the list row selector that matches the skin name: "black" and "blue" have their
		// own drawables, any other name uses the default. listView must already point at the list
		// of the tab being built.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		if (skinFileName.equals("black")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		} else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	/**
	 * 概况
	 */
	private void getsurvey() {
		// Rebuilds the survey tab from house and the photo arrays, so it may only run after
		// handler code 7 has set them. The small gallery shows thumbnail URLs; tapping one opens
		// the large gallery over the page at the same position.
		changeTheme();
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout ll1 = (LinearLayout) inflate.inflate(
				R.layout.newhousedetail_survey, null);

		gallery = (Gallery) ll1.findViewById(R.id.galleryimage);

		newHouseDetailSurveySmallAdapter = new NewHouseDetailSurveySmallAdapter(
				this, myImageIds);

		gallery.setAdapter(newHouseDetailSurveySmallAdapter);

		// Starts on the second thumbnail.
		gallery.setSelection(1);
		// 大图显示点击了具体哪一张图片
		gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The large adapter is created on the first tap only and is handed bitMapList;
				// later taps just reposition it and show it.
				if (newHouseDetailSurveyBigAdapter == null) {
					newHouseDetailSurveyBigAdapter = new NewHouseDetailSurveyBigAdapter(
							NewHouseDetail.this, myImageIdsbig, bitMapList);
					gallerybig.setAdapter(newHouseDetailSurveyBigAdapter);
				}
				gallerybig.setVisibility(View.VISIBLE);
				gallerybig.setSelection(position);
				mPageView.setVisibility(View.VISIBLE);
				// The page indicator counts large-image URLs and follows the tapped position;
				// onItemSelected below keeps it in step while the user swipes.
				mPageView.setTotalPage(myImageIdsbig.length);
				mPageView.setCurrentPage(position);

			}
		});

		// 大图显示
		gallerybig.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mPageView.setCurrentPage(arg2);
				gallerybig.setSelection(arg2);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 楼盘名称
		TextView housenametextView = (TextView) ll1
				.findViewById(R.id.housename);
		housenametextView.setText(house.getName());

		// 销售状态
		TextView saletype = (TextView) ll1.findViewById(R.id.saletype);
		// A state that is null or not a number throws here and is mapped to 5, which falls to the
		// default case and shows "未知" (unknown).
		int state;
		try {
			state = Integer.parseInt(house.getState());
		} catch (Exception e) {
			state = 5;
			e.printStackTrace();
		}

		// Example: state "2" shows the category followed by "尾盘" (final units); 0 is coming soon,
		// 1 on sale, 3 sold out.
		switch (state) {
		case 0:
			saletype.setText(house.getCatname() + "  " + "即将开盘");
			break;
		case 1:
			saletype.setText(house.getCatname() + "  " + "在售");
			break;
		case 2:
			saletype.setText(house.getCatname() + "  " + "尾盘");
			break;
		case 3:
			saletype.setText(house.getCatname() + "  " + "售罄");
			break;
		default:
			saletype.setText(house.getCatname() + "  " + "未知");
			break;
		}

		// 开发商电话
		TextView telehttpTextView = (TextView) ll1
				.findViewById(R.id.telephone);
		telehttpTextView.setText(house.getTel());
		// Tapping the developer's number goes through the same confirmation dialog as the bottom
		// call button.
		telehttpTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				callNumber();
			}
		});

		// 平均售价
		TextView pjriceTextView = (TextView) ll1
				.findViewById(R.id.saleprice);
		TextView gg=(TextView) ll1.findViewById(R.id.gg);
		// A price of 0 shows "一房一价" (priced per unit) and hides the unit label gg next to it.
		if(house.getPrice()==0)
		{
			pjriceTextView.setText("一房一价");
			gg.setVisibility(View.GONE);
		}
		else
		{
			pjriceTextView.setText(String.valueOf(house.getPrice()));
		}				
		// 产权归属
		TextView guishu = (TextView) ll1.findViewById(R.id.chanquanguishu);
		guishu.setText(house.getProperty());

		// 楼盘地址
		TextView mapTextView = (TextView) ll1
				.findViewById(R.id.addresstext);
		mapTextView.setText(house.getAddress());
		// The address is coloured and made clickable only when LocalMeth.getmap accepts the
		// project's map value.
		if (LocalMeth.getmap(house.getMap())) {
			mapTextView.setTextColor(getResources().getColor(R.color.click));
			mapTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Looks up the maps add-on class by name first; on devices without it a
						// ClassNotFoundException leads to a toast instead of opening
						// ShowMapActivity.
						Class.forName("com.google.android.maps.MapActivity");

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("map", house.getMap());
						bundle.putString("address", house.getAddress());
						bundle.putString("name", house.getName());
						bundle.putString("sell", house.getSelladdress());
						intent.putExtras(bundle);
						intent.setClass(NewHouseDetail.this, ShowMapActivity.class);
						startActivityForResult(intent, 0);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						ToastUtil
								.showMessage(NewHouseDetail.this,
										"您的手机不支持Add-on属性，暂不能使用地图!");
					}

				}
			});
		}		

		// 营销中心地址
		TextView saleaddress = (TextView) ll1
				.findViewById(R.id.addresssale);
		saleaddress.setText(house.getSelladdress());

		// 容积率
		TextView rase = (TextView) ll1.findViewById(R.id.rase);
		rase.setText(house.getArea());

		// 关注人数
		TextView userofattention = (TextView) ll1
				.findViewById(R.id.attention);
		userofattention.setText(house.getNum_look() + "人");
		userofattention.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewHouseDetail.this, FriendsSearch.class);
				Bundle bundle = new Bundle();
				// The attention count opens FriendsSearch with type 3 and the buyer count below
				// opens it with type 4, both for this project id.
				bundle.putInt("type", 3);
				bundle.putString("housename", house.getName());
				bundle.putInt("houseid", houseId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		// 购买人数
		TextView userofbuy = (TextView) ll1.findViewById(R.id.buynumber);
		userofbuy.setText(house.getNum_buy() + "人");
		userofbuy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewHouseDetail.this, FriendsSearch.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 4);
				bundle.putString("house", house.getName());
				bundle.putInt("houseid", houseId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		// 二手房
		TextView secondhouseTextView = (TextView) ll1
				.findViewById(R.id.secondhouse);
		secondhouseTextView.setText(house.getNum_oldhouse() + "个");
		secondhouseTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The second-hand listing screen receives the project id as a string under the key
				// "type".
				bundle.putString("type", house.getId() + "");
				intent.putExtras(bundle);
				intent.setClass(NewHouseDetail.this, SecondHouse.class);
				startActivityForResult(intent, 0);
			}
		});

		// 项目情况

		TextView partinfo = (TextView) ll1.findViewById(R.id.partinfo);
		TextView saleinfoTextView = (TextView) ll1.findViewById(R.id.gengduo);
		TextView tiimeTextView = (TextView) ll1.findViewById(R.id.time);
		// Sale information is fetched once per activity, with arguments 1 and 2 and the local
		// database handle, then cached in sell_House so later visits to this tab reuse it.
		if (sell_House == null) {
			sell_House = newhouseAPI.sellHouse(house.getId(), 1, 2, handle);
		}

		// With at least one record only the first one's text and update time are shown, and "more"
		// opens the full sale-info screen; otherwise a no-information line replaces them and the
		// more link and time are hidden.
		if (sell_House.getResult() != null && sell_House.getTotal() > 0) {
			partinfo.setText(sell_House.getResult().get(0).getSelltxt());
			tiimeTextView.setText(sell_House.getResult().get(0).getUpdate_at());
			saleinfoTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(NewHouseDetail.this, NewHouseSaleInfo.class);
					Bundle bundle = new Bundle();
					bundle.putInt("houseId", house.getId());
					bundle.putString("housename", house.getName());
					bundle.putInt("lookhousedetail", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
		} else {
			partinfo.setText("暂无楼盘销售信息");
			saleinfoTextView.setVisibility(View.GONE);
			tiimeTextView.setVisibility(View.GONE);
		}

		// The survey view replaces whatever tab was in the container; closing the dialog ends the
		// loading spinner shown by getData.
		ll.removeAllViews();
		ll.addView(ll1);
		DialogUtil.closeDialog();
	}

	/**
	 * Returns true unless total is -1. In that case a retry dialog appears: OK runs getData again
	 * (a new thread and a new SQLHandle), cancel leaves through goBack.
	 */
	public boolean doNetLoadFail() {
		boolean isSuccess = true;
		if (total == -1) {
			new AlertDialog.Builder(NewHouseDetail.this).setIcon(R.drawable.logo)
					.setTitle("加载提示").setMessage("加载失败,请重试").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									getData();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									goBack();
									dialog.cancel();
								}
							}).show();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 简介
	 */
	private void intro() {
		// The introduction is fetched once and cached in introduce_Obje. On the first visit the
		// empty view is added at once and handler code 9 later writes the HTML into info; info is
		// reassigned on each build, so the handler writes into the view currently shown.
		changeTheme();
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout newhouseintro = (LinearLayout) inflate.inflate(
				R.layout.newhousedetail_intro, null);
		info = (TextView) newhouseintro.findViewById(R.id.textView1);
		if (introduce_Obje == null) {
			if (CheckNet.checkNet(this)) {
				DialogUtil.showDialog(this);
				new Thread() {
					public void run() {
						try {
							// A failed fetch leaves introduce_Obje null; message 9 is still sent,
							// the handler then only closes the dialog, and the next visit to the
							// tab tries again.
							introduce_Obje = newhouseAPI.gethouseIntroduce(
									houseId, cityid);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						Message message = new Message();
						message.what = 9;
						handler.sendMessage(message);
					}
				}.start();
			}

		} else {
			info.setText(Html.fromHtml(introduce_Obje.getIntroduce()));
		}
		ll.removeAllViews();
		ll.addView(newhouseintro);
	}

	/**
	 * 交通状况
	 */
	private void traffic() {
		// Same fetch-once pattern as intro: houseSupporting is loaded on a worker thread and
		// handler code 5 calls showTraffic. The three text views are kept in fields so showTraffic
		// fills the view just added.
		changeTheme();
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout traffic = (LinearLayout) inflate.inflate(
				R.layout.newhousedetail_traffic, null);

		trafficTextView = (TextView) traffic.findViewById(R.id.traffic);
		zhoubianTextView = (TextView) traffic.findViewById(R.id.zhoubian);
		locationTextView = (TextView) traffic
				.findViewById(R.id.traffic_location);
		if (houseSupporting == null) {
			if (CheckNet.checkNet(this)) {
				DialogUtil.showDialog(this);
				new Thread() {
					public void run() {
						// A null result is not cached as loaded, so the next visit to the tab
						// requests it again.
						houseSupporting = newhouseAPI.houseSupport(house.getId());
						Message message = new Message();
						message.what = 5;
						handler.sendMessage(message);
					}
				}.start();
			}
		} else {
			showTraffic();
		}

		ll.removeAllViews();
		ll.addView(traffic);
	}

	/**
	 * 显示交通状况
	 */
	private void showTraffic() {
		// Builds one text from all bus entries, each as newline, bus name, newline, bus line,
		// newline, and colours the station name red where it occurs.
		if (houseSupporting != null && houseSupporting.getTraffic() != null) {
			String traffice = "";
			ArrayList<Integer> startList = new ArrayList<Integer>();
			String location = houseSupporting.getLocation();
			if (location != null) {
				locationTextView.setText("站点：" + location);

			}
			int start;
			for (int i = 0; i < houseSupporting.getTraffic().size(); i++) {
				traffice += "\n" + houseSupporting.getTraffic().get(i).getBusname() + "\n"
						+ houseSupporting.getTraffic().get(i).getBusline() + "\n";
				if (location != null) {
					// After each entry the last occurrence of the station name in the text so far
					// is recorded. Example: station "A", one entry with name "X" and line "A-B"
					// gives "\nX\nA-B\n"; lastIndexOf returns 3, so characters 3 to 4 turn red. If
					// a later entry lacks the name, the same start is found again and the same
					// range is just coloured twice.
					start = traffice.lastIndexOf(location);
					if (start >= 0) {
						startList.add(start);
					}
				}
			}
			SpannableString sp = new SpannableString(traffice);
			if (location != null) {
				for (int i = 0; i < startList.size(); i++) {
					sp.setSpan(
							new ForegroundColorSpan(Color.RED), startList.get(i),
							startList.get(i) + location.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			trafficTextView.setText(sp);
		} else {

			trafficTextView.setText("暂无交通信息！");
		}
		if (houseSupporting != null && houseSupporting.getSupporting() != null) {

			zhoubianTextView.setText("周边配套：" + houseSupporting.getSupporting());
			}
		else {
			zhoubianTextView.setText("暂无周边配套信息！");
			 }

	}

	/**
	 * 相册
	 */
	private void getpic() {
		// Same fetch-once pattern for the album: houseGallery is requested for page 1 with 10
		// entries and handler code 6 calls showPic.
		changeTheme();
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout pic = (RelativeLayout) inflate.inflate(
				R.layout.newhousedetail_pic, null);
		picGridView = (GridView) pic.findViewById(R.id.pic_gridview);
		if (houseGallery == null) {
			if (CheckNet.checkNet(this)) {
				DialogUtil.showDialog(this);
				new Thread() {
					public void run() {
						houseGallery = newhouseAPI
								.houseGallery(houseId, 0, 1, 10);

						Message message = new Message();
						message.what = 6;
						handler.sendMessage(message);
					}
				}.start();
			}
		} else {
			showPic();
		}

		picGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(NewHouseDetail.this, NewHousePhoto.class);
				Bundle bundle = new Bundle();
				// The clicked cell's album type and the project id open the photo screen for that
				// type.
				bundle.putInt("pictype", houseGallery.getResult().get(position).getType());		
				bundle.putInt("newhouseId", house.getId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		ll.removeAllViews();
		ll.addView(pic);
	}

	/**
	 * 显示图片
	 */
	private void showPic() {
		// Sets the album adapter only when there is at least one album; otherwise a no-album toast
		// shows and the grid stays empty.
		if (houseGallery != null && houseGallery.getResult() != null && houseGallery.getResult().size() > 0) {
			picGridView.setAdapter(new NewHouseDetailPhotoAlbumAdapter(
					NewHouseDetail.this, houseGallery));
			} else {
			ToastUtil.showMessage(this, "暂无相关相册");
			}
	}

	/**
	 * 咨询
	 */
	private void getask() {
	
		// Builds the consultation tab: a fresh list with a hidden load-more footer, an adapter
		// over an empty AskList, and the list cleared with setAdapter(null) so rows from the
		// previous tab do not show while page 1 loads; handler code 1 later attaches the adapter.
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout ask = (LinearLayout) inflate.inflate(
				R.layout.newhousedetail_ask, null);
		listView = (ListView) ask.findViewById(R.id.listview);

		changeTheme();
		change();
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				// The page is raised before the request, and loadMoreDataask lowers it again when
				// the request fails or there is no network.
				page += 1;
				loadMoreDataask();

			}
		});
		loadmoreButton.setVisibility(View.GONE);
		// The footer is added before any adapter is set, the order older ListView versions require
		// for footers.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);// 去掉线

		askList = new AskList(null, 0);
		adapteradk = new MyAdapterAdk(NewHouseDetail.this, askList);
		listView.setAdapter(null);

		listView.setCacheColorHint(0);
		page = 1;

		getListViewAdapterask(page);

		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Clicks are ignored until rows exist; the adapter's item id is the consultation
				// id. Request code 4 makes onActivityResult reload this tab when the detail screen
				// returns.
				if (visiableItemCount > 0) {
					Intent intent = new Intent();
					intent.setClass(NewHouseDetail.this, ConsultDetail.class);
					Bundle bundle = new Bundle();
					bundle.putInt("consultId", (int) arg0.getAdapter()
							.getItemId(arg2));
					intent.putExtras(bundle);
					startActivityForResult(intent, 4);
				}
			}
		});

		ll.removeAllViews();
		ll.addView(ask);

	}

	/**
	 * 加载更多咨询
	 */
	private void loadMoreDataask() {
		// Fetches the next page on a worker thread and appends it to askList, then handler code 1
		// re-attaches the adapter. Example with total 25 and pages of 10: after page 2 the count
		// is 20, which is below 25, so the footer stays; page 3 brings it to 25 and the footer
		// hides.
		if (CheckNet.checkNet(this)) {
			new Thread() {
				public void run() {
					try {
						AskList newasList = newhouseAPI.askHouses(houseId,
								page, currentnumber);
						total = newasList.getTotal();
						if (newasList.getResult() == null) {
							// An empty page sets total to the shown count, which makes the handler
							// hide the footer.
							total = visiableItemCount;
						} else {
							// Builds a new list of the rows already shown plus this page, so
							// visiableItemCount grows by one page each time. setList in the handler
							// then passes the grown list to the adapter.
							LinkedList<AskList.Search_Ask> merged = new LinkedList<AskList.Search_Ask>(askList.getResult());
							merged.addAll(newasList.getResult());
							askList.setResult(merged);
						}
						// The count is taken from the merged list, so it covers every page loaded
						// so far.
						visiableItemCount = askList.getResult().size();
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						// The page that failed is asked for again on the next tap.
						page--;
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		} else {
			// Offline: the page raised by the click is taken back and the footer text restored,
			// with no request sent.
			page--;
			loadmoreButton.setText("点击加载更多");
		}

	}

	/**
	 * 显示更多咨询
	 * 
	 * @param page
	 */
	private void getListViewAdapterask(final int page) {
		// Loads page 1 and replaces askList with it. On an exception no message is sent, so the
		// adapter is not attached and the footer stays hidden; the finally block closes the
		// loading dialog either way.
		DialogUtil.showDialog(this);
		new Thread() {
			public void run() {
				try {
					Log.i("getListViewAdapterask", "start");
					askList = newhouseAPI.askHouses(houseId, page,
							currentnumber);
					total = askList.getTotal();
					if (askList.getResult() == null) {
						visiableItemCount = 0;
					} else {
						// A null result counts as 0 rows, which the handler shows as an
						// unclickable "暂无数据" (no data) footer.
						visiableItemCount = askList.getResult().size();
					}
					Log.i("visiableItemCount", visiableItemCount + "");
					Log.i("getListViewAdapterask total", String.valueOf(total));
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("getListViewAdapterask", "exception");
					total = 0;
				} finally {
					DialogUtil.closeDialog();
				}
			}
		}.start();

	}

    /**
     * 资讯
     */
	private void getrss() {
		// Builds the news tab in the same way as the consultation tab, with handler code 2 and
		// news adapter; item clicks open the news detail with request code 0, so returning does
		// not reload.
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout rss = (LinearLayout) inflate.inflate(
				R.layout.newhousedetail_rss, null);
		listView = (ListView) rss.findViewById(R.id.listview);

		changeTheme();
		change();
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				page += 1;
				loadmoreButton.setText("加载中...");
				loadMoreDatainfo();
			}
		});

		loadmoreButton.setVisibility(View.GONE);

		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);// 去掉线
		searchNews = new SearchNews(null, 0);
		adapterrss = new MyAdapterRss(NewHouseDetail.this, searchNews);
		listView.setAdapter(null);
		listView.setCacheColorHint(0);
		page = 1;
		getListViewAdapterinfo(page);

		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if (visiableItemCount > 0) {
					Intent intent = new Intent();
					intent.setClass(NewHouseDetail.this, InfomationDetail.class);
					Bundle bundle = new Bundle();
					bundle.putInt("infoId", (int) arg0.getAdapter()
							.getItemId(arg2));
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
		ll.removeAllViews();
		ll.addView(rss);

	}

	/**
	 * 加载更多资讯
	 */
	private void loadMoreDatainfo() {
		// Unlike the consultation and comment versions, this runs directly on the thread of the
		// footer click and appends the new page into the list returned by searchNews.getResult().
		SearchNews newsearchnews = null;
		try {
			Log.i("loadMoreDatainfo", "start");
			newsearchnews = newhouseAPI.newsHouses(houseId, page, currentnumber);
			total = newsearchnews.getTotal();
			Log.i("loadMoreDatainfo total", String.valueOf(total));
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("loadMoreDatainfo", "Exception");
			// On failure the catch sets both counts to 0; the branch below then sets total to 0
			// and the count to the list size, so the footer hides.
			visiableItemCount = 0;
			total = 0;
		}
		if (newsearchnews == null || newsearchnews.getResult() == null) {
			total = visiableItemCount;
		} else {
			searchNews.getResult().addAll(newsearchnews.getResult());
		}
		visiableItemCount = searchNews.getResult().size();
		Message message = new Message();
		message.what = 2;
		handler.sendMessage(message);

	}

	/**
	 * 资讯显示更多
	 * 
	 * @param page
	 */
	private void getListViewAdapterinfo(final int page) {
		// The first news page asks for 16 rows, while later pages from loadMoreDatainfo ask for
		// currentnumber rows.
		DialogUtil.showDialog(this);
		new Thread() {
			public void run() {
				try {
					Log.i("getListViewAdapterinfo", "start");
					searchNews = newhouseAPI
							.newsHouses(houseId, page, 16);
					total = searchNews.getTotal();
					if (searchNews.getResult() == null) {
						visiableItemCount = 0;
					} else {
						visiableItemCount = searchNews.getResult().size();
					}
					Log.i("visiableItemCount", visiableItemCount + "");
					Log.i("getListViewAdapterinfo total", String.valueOf(total));
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("getListViewAdapterinfo", "exception");
					total = 0;
				} finally {
					DialogUtil.closeDialog();
				}
			}
		}.start();

	}

	/**
	 * 评论
	 */
	private void getComment() {

		// Builds the comment tab like the other list tabs, with handler code 3 attaching the
		// comment adapter; the inflated layout is set to fill its parent, and the list has no item
		// click.
		inflate = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout comment = (LinearLayout) inflate.inflate(
				R.layout.newhousedetail_comment, null);
		comment.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		listView = (ListView) comment.findViewById(R.id.listview);

		changeTheme();
		change();
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);

		loadmoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				page += 1;
				loadMoreData();
			}
		});
		loadmoreButton.setVisibility(View.GONE);
		
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);// 去掉线
		commentList = new CommentList(null, 0);
		adaptercomm = new MyAdapterComm(NewHouseDetail.this, commentList);
		listView.setAdapter(null);
		listView.setCacheColorHint(0);
		page = 1;
		getListViewAdapter(page);
		ll.removeAllViews();
		ll.addView(comment);

	}

	/**
	 * 加载更多评论
	 */
	private void loadMoreData() {
		// Fetches the next comment page on a worker thread, merges it into commentList and sends
		// code 3 so the handler re-attaches the adapter with the longer list.
		new Thread() {
			public void run() {
				CommentList newcoCommentList = null;
				// userId is guarded here because it is parsed to an int for the request below.
				if (userId == null) {
					userId = "0";
				}
				try {

					newcoCommentList = newhouseAPI.searchComment(2, house.getId(),
							accesstoken, Integer.parseInt(userId), page,
							currentnumber, cityid);
					Log.i("newcoCommentList", String.valueOf(total));
				} catch (Exception e) {
					Log.i("newcoCommentList", "exception");
					total = 0;
					visiableItemCount = 0;
				} finally {
					DialogUtil.closeDialog();
				}
				// A failed or empty next page sets total to the visible count, so the footer hides.
				if (newcoCommentList == null || newcoCommentList.getResult() == null) {
					total = visiableItemCount;
				} else {
					LinkedList<CommentList.Comment_List> merged = new LinkedList<CommentList.Comment_List>(commentList.getResult());
					merged.addAll(newcoCommentList.getResult());
					commentList.setResult(merged);
				}
				// Recounted from the merged list so the handler compares the full number of loaded
				// comments with total.
				visiableItemCount = commentList.getResult().size();
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 显示更多评论
	 * 
	 * @param page
	 */
	private void getListViewAdapter(final int page) {
		// Loads page 1 of comments for this project (type 2) and replaces commentList. An
		// exception zeroes both counts but sends no message, so the adapter is not attached.
		DialogUtil.showDialog(this);
		new Thread() {
			public void run() {
				try {

					commentList = newhouseAPI.searchComment(2, house.getId(),
							accesstoken, Integer.parseInt(userId), page,
							currentnumber, cityid);
					total = commentList.getTotal();
					if (commentList.getResult() == null) {
						visiableItemCount = 0;
					} else {
						visiableItemCount = commentList.getResult().size();
					}
					Log.i("commentList", String.valueOf(total));
					Log.i("visiableItemCount", visiableItemCount + "");
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				} catch (Exception e) {
					Log.i("commentList", "exception");
					total = 0;
					visiableItemCount = 0;
				} finally {
					DialogUtil.closeDialog();
				}
			}
		}.start();
	}

	/**
	 * Adapter for consultation rows. It keeps its own AskList wrapper, built from the result list
	 * and total, and setList rebuilds that wrapper so the handler can hand over the latest askList
	 * before re-attaching.
	 */
	private class MyAdapterAdk extends BaseAdapter {

		private Context _conContext;
		private AskList _aAskList;

		public void setList(AskList list) {
			_aAskList = new AskList(list.getResult(), list.getTotal());
		}

		// 得到Context
		public MyAdapterAdk(Context context, AskList list) {
			_conContext = context;
			_aAskList = new AskList(list.getResult(), list.getTotal());
		}

		public int getCount() {
			// A null result list counts as zero rows.
			return _aAskList.getResult() == null ? 0 : _aAskList.getResult()
					.size();
		}

		public Object getItem(int position) {

			return _aAskList.getResult().get(position);
		}

		public long getItemId(int position) {
			// The item id is the consultation id, which the list click passes to ConsultDetail.
			return _aAskList.getResult().get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew rather than reusing convertView; the house-detail line is
			// hidden because every row here belongs to the same project.
			LayoutInflater factory = LayoutInflater.from(_conContext);
			View v = null;
			try {
				v = factory.inflate(R.layout.consult_item, null);
				TextView houseDetailTextView = (TextView) v
						.findViewById(R.id.housedetail);
				houseDetailTextView.setVisibility(View.GONE);
				TextView titleTextView = (TextView) v
						.findViewById(R.id.problem);
				titleTextView.setText(_aAskList.getResult().get(
						position).getTitle());

				TextView whoTextView = (TextView) v.findViewById(R.id.who);
				whoTextView.setText(_aAskList.getResult().get(position).getUser());

				TextView timeTextView = (TextView) v.findViewById(R.id.time);
				timeTextView.setText(_aAskList.getResult().get(position).getDate());

				TextView replyTextView = (TextView) v
						.findViewById(R.id.resultnumber);
				// A failure while reading or logging the reply count falls back to showing zero
				// answers.
				try {
					Log
							.i(" askList.getResult().get(position).getReply()",
									_aAskList.getResult().get(position)
											.getReply()
											+ "");
					replyTextView.setText("回答数("
							+ _aAskList.getResult().get(position)
									.getReply() + ")");
				} catch (Exception e) {
					replyTextView.setText("回答数(0)");
				}
				ImageView askImageView = (ImageView) v.findViewById(R.id.type);
				// A solve flag of 0 selects the unsolved icon, any other value the solved one;
				// this flag is read from the activity's askList at the same position.
				if (askList.getResult().get(position).getSolve()== 0) {

					// 这个颜色是应该是设定为没有解决的样式
					askImageView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.q_fail_s));

				} else {
					// 这个颜色是应该是设定为解决了的样式
					askImageView.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.q_read_l));
				}
			} catch (Exception e) {
				// Any exception while filling the row is printed and the row is returned as filled
				// so far.
				e.printStackTrace();
			}
			return v;
		}
	}

	/**
	 * Adapter for comment rows. Each row gets agree and disagree buttons that vote immediately, a
	 * clickable author name, a reply link and a WebView that renders the comment's HTML.
	 */
	private class MyAdapterComm extends BaseAdapter {

		private Context _conContext;
		private CommentList _cCommentList;

		public void setList(CommentList _c) {
			_cCommentList = new CommentList(_c.getResult(),
					_c.getTotal());
		}

		// 得到Context
		public MyAdapterComm(Context context, CommentList _c) {
			_conContext = context;
			_cCommentList = new CommentList(_c.getResult(),
					_c.getTotal());
		}

		public int getCount() {
			return _cCommentList.getResult() == null ? 0 : _cCommentList
					.getResult().size();
		}

		public Object getItem(int position) {
			// getItem reads the activity's commentList field, while getCount and getItemId read
			// the adapter's own wrapper.
			return commentList.getResult().get(position);
		}

		public long getItemId(int position) {
			return _cCommentList.getResult().get(position).getId();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			View v = factory.inflate(R.layout.infomationcomment_item, null);
			final CommentList.Comment_List cl = (CommentList.Comment_List) getItem(position);

			TextView timeTextView = (TextView) v.findViewById(R.id.time);
			timeTextView.setText(cl.getUpdate_at());
			// 反对
			final TextView oppost = (TextView) v.findViewById(R.id.oppost);

			oppost.setText("反对(" + cl.getDisagree() + ")");

			// The shared map is replaced on every getView call, so the extra count kept for a
			// position lasts only until the next row is bound.
			oppostCount = new HashMap<Integer, Integer>();
			// 反对按钮的响应事件
			oppost.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Login data is re-read before each vote, since the user may have logged in
					// after the screen opened.
					SharedPreferences settings = getSharedPreferences(
							"userinfo", Activity.MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					userId = settings.getString("userId", "0");
					accesstoken = settings.getString("accesstoken", "");

					// agreeSet receives the comment id, the user id, 0 for disagree (the agree
					// button sends 1) and the token.
					Show_Exception e = newhouseAPI.agreeSet(
							_cCommentList.getResult().get(position)
									.getId(), Integer.parseInt(userId), 0,
							accesstoken);
					int oc;
					if (oppostCount.get(position) == null) {
						oc = 0;
					} else {
						oc = oppostCount.get(position);
					}
					if (e != null && e.getCode() == 0) {
						ToastUtil.showMessage(NewHouseDetail.this, "反对成功");
						// The label adds the local extra votes to the server's count. Example: 3
						// disagrees from the server and no earlier vote here shows "反对(4)" and
						// stores 1 for this position; a second success would show 5.
						oppost.setText("反对("
								+ (cl.getDisagree() + oc + 1) + ")");

						oppostCount.put(position, oc + 1);
						// Refreshes the current comment page in the background; handler code 12
						// then only updates the footer.
						getListViewAdapter1(page);
					} else {
						ToastUtil.showMessage(NewHouseDetail.this, "操作失败", Toast.LENGTH_SHORT);
					}
				}
			});
			// 发表评论的人
			final TextView who = (TextView) v.findViewById(R.id.who);
			who.setText(cl.getUser());
			who.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// The author's profile opens only for user ids above 1.
					if (cl.getUid() > 1)
						LocalMeth.toUserInfo(NewHouseDetail.this, Integer
								.parseInt(userId), cl.getUid());
				}
			});
			// 支持
			final TextView support = (TextView) v.findViewById(R.id.support);
			support.setText("支持(" + cl.getAgree() + ")");

			supportCount = new HashMap<Integer, Integer>();
			// 支持按钮的响应事件
			support.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(
							"userinfo", Activity.MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					userId = settings.getString("userId", "0");
					accesstoken = settings.getString("accesstoken", null);
					Show_Exception e = newhouseAPI.agreeSet(
							_cCommentList.getResult().get(position)
									.getId(), Integer.parseInt(userId), 1,
							accesstoken);
					int sc;
					if (supportCount.get(position) == null) {
						sc = 0;
					} else {
						sc = supportCount.get(position);
					}
					if (e != null && e.getCode() == 0) {
						ToastUtil.showMessage(NewHouseDetail.this, "支持成功");
						support.setText("支持(" + (cl.getAgree() + sc + 1)
								+ ")");
						supportCount.put(position, sc + 1);
						getListViewAdapter1(page);
					} else {
						ToastUtil.showMessage(NewHouseDetail.this, "操作失败", Toast.LENGTH_SHORT);
					}

				}
			});

			// 回复按钮的响应事件
			TextView repleyTextView = (TextView) v.findViewById(R.id.repley);
			repleyTextView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Sets the reply target to this comment (ptype 6) before opening the comment
					// dialog, which posts using obId and ptype.
					obId = cl.getId();
					ptype = 6;
					addComment();
				}
			});
			WebView floorWeb = (WebView) v.findViewById(R.id.commentfloor);
			// A transparent background lets the row's own background show behind the rendered
			// comment.
			floorWeb.setBackgroundColor(0);
			floorWeb.loadDataWithBaseURL(Util.baseUrl, Util.commentHtml(cl
					.getCommenthtml()), "text/html", "utf8", "");
			return v;
		}
	}

	/**
	 * Adapter for news rows; unlike the other two it reuses convertView and loads row pictures
	 * through getImage.
	 */
	private class MyAdapterRss extends BaseAdapter {

		private Context _conContext;
		private SearchNews _sNews;

		private void setList(SearchNews s) {
			_sNews = new SearchNews(s.getResult(), s.getTotal());
		}

		// 得到Context
		public MyAdapterRss(Context context, SearchNews s) {
			_conContext = context;
			_sNews = new SearchNews(s.getResult(), s.getTotal());
		}

		public int getCount() {
			return _sNews.getResult() == null ? 0 : _sNews.getResult().size();
		}

		public Object getItem(int position) {
			return _sNews.getResult().get(position);
		}

		public long getItemId(int position) {

			return _sNews.getResult().get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			if (convertView == null) {
				convertView = factory.inflate(R.layout.infomation_item, null);
			}

			SearchNews.Search_News ss = (SearchNews.Search_News) getItem(position);
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.title);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			TextView infoTextView = (TextView) convertView
					.findViewById(R.id.info);
			TextView timeTextView = (TextView) convertView
					.findViewById(R.id.time);

			titleTextView.setText(ss.getTitle().toString());
			String info = ss.getText().toString();
			timeTextView.setText(ss.getUpdate_at().toString());
			// An empty picture field hides the image and cuts the text at 40 characters; otherwise
			// the first of the "|"-separated picture URLs is loaded and the text is cut at 32.
			// Example: a 50-character text with a picture shows its first 32 characters followed
			// by "...".
			if (ss.getPic_sl().equals("")) {
				imageView.setVisibility(View.GONE);
				if (info.length() > 40) {
					info = info.substring(0, 40) + "...";
				}
			} else {
				String[] imageStrings = ss.getPic_sl().split("\\|");
				getImage(imageStrings[0], imageView);
				if (info.length() > 32) {
					info = info.substring(0, 32) + "...";
				}

			}
			infoTextView.setText(info);
			return convertView;
		}
	}

	private void goBack() {
		// When the large gallery is open, Back only closes it and its page indicator; otherwise
		// the screen finishes with RESULT_OK and recycles the cached bitmaps.
		if (gallerybig.getVisibility() == View.VISIBLE) {
			gallerybig.setVisibility(View.GONE);
			mPageView.setVisibility(View.GONE);
		} else {
			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			this.finish();
			destriyBitMap();
		}
	}

	/**
	 * 我要纠错
	 */
	private void findError() {
		// Error-report dialog. The text box is not focusable until touched; the touch turns focus
		// on, shows the keyboard and returns false so the box still handles the touch itself.
		mDialog = new Dialog(this, R.style.TANCStyle);
		mDialog.setContentView(R.layout.errorwindow);
		// 是背景变黑
		mDialog.setFeatureDrawableAlpha(0, 0);
		final EditText contentEditText = (EditText) mDialog
				.findViewById(R.id.errorcontent);
		contentEditText.setFocusableInTouchMode(false);
		contentEditText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				contentEditText.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) NewHouseDetail.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentEditText, 0);
				return false;
			}
		});
		Button okButton = (Button) mDialog.findViewById(R.id.ok);

		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String data = contentEditText.getText()
						.toString().trim();
				// Trimmed empty text shows the error-message string and keeps the dialog open.
				// Otherwise the report is sent for this project with type values 9 and 2, the
				// server's message is shown on failure, and the keyboard is hidden before the
				// dialog closes.
				if (data != null && !data.equals("")) {
					Show_Exception e = newhouseAPI.sendComment(houseId,
							"", data, "", "", Integer.parseInt(userId),
							9, 2, accesstoken);
					if (e != null && e.getCode() == 0) {
						ToastUtil.showMessage(NewHouseDetail.this, "纠错发表成功");
					} else {
						ToastUtil.showMessage(NewHouseDetail.this, e == null ? "操作失败" : e.getMsg());
					}
					InputMethodManager imm = (InputMethodManager) NewHouseDetail.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEditText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mDialog.dismiss();
				} else {
					ToastUtil.showMessage(NewHouseDetail.this, NewHouseDetail.this
							.getText(R.string.errormessage).toString());
				}
			}
		});
		Button cancelButton = (Button) mDialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) NewHouseDetail.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				mDialog.dismiss();

			}
		});
		mDialog.show();
	}
   /**
    * 增加评论
    */
	private void addComment() {
		// Comment dialog that posts to obId with ptype, so the caller must set both first. The
		// field contentcommentEditText and the local commentEditText refer to the same text box;
		// addFace appends through the field.
		mDialog = new Dialog(this, R.style.TANCStyle);
		mDialog.setContentView(R.layout.addcomment);
		mDialog.setFeatureDrawableAlpha(0, 0);
		contentcommentEditText = (EditText) mDialog.findViewById(R.id.content);
		contentcommentEditText.setFocusableInTouchMode(false);
		contentcommentEditText.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				contentcommentEditText.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) NewHouseDetail.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentcommentEditText, 0);
				return false;
			}
		});
		final EditText commentEditText = (EditText) mDialog
				.findViewById(R.id.content);
		Button okButton = (Button) mDialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				
				String data = commentEditText.getText().toString().trim();
				if (data != null && !data.equals("")) {
					Show_Exception e = newhouseAPI.sendComment(obId,
							null, data, null, null, Integer
									.parseInt(userId), 8, ptype,
									accesstoken);
					// A successful post switches to the comment tab and reloads its first page so
					// the new comment appears.
					if (e != null && e.getCode() == 0) {
						changeTag(commentButton);
						getComment();
					}
					if (e != null && e.getCode() == 0) {
						ToastUtil.showMessage(NewHouseDetail.this, "评论发表成功");
					} else {
						ToastUtil.showMessage(NewHouseDetail.this, e == null ? "操作失败" : e.getMsg());
					}
					InputMethodManager imm = (InputMethodManager) NewHouseDetail.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEditText
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					mDialog.dismiss();
				} else {
					ToastUtil.showMessage(NewHouseDetail.this, "请填写评论内容");
				}
			}
		});
		Button close = (Button) mDialog.findViewById(R.id.btncancel);
		close.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) NewHouseDetail.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				mDialog.dismiss();
			}
		});
		Button addfaceButton = (Button) mDialog.findViewById(R.id.btnaddface);

		addfaceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addFace();
			}
		});

		mDialog.show();

	}

	/**
	 * 添加表情
	 */
	private void addFace() {
		// Face picker over the comment dialog. Tapping position i appends faceStrings[i], for
		// example "[face3]" for position 2, moves the cursor to the end and closes only the
		// picker.
		mDialog1 = new Dialog(this, R.style.TANCStyle);
		mDialog1.setContentView(R.layout.addface);
		mDialog1.setFeatureDrawableAlpha(0, 0);
		GridView gvface = (GridView) mDialog1.findViewById(R.id.gvface);
		ImageAdapter adapter = new ImageAdapter(this);
		gvface.setAdapter(adapter);
		gvface.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				contentcommentEditText.setText(contentcommentEditText.getText().toString()
						+ NewHouseDetail.this.faceStrings[position]);
				contentcommentEditText.setSelection(contentcommentEditText
						.getText().length());
				mDialog1.dismiss();
			}
		});
		mDialog1.show();

	}

	/**
	 * 打电话
	 */
	private void callNumber() {
		// An empty number shows a toast. Otherwise the confirmation shows the number after
		// LocalMeth.filterPhone, and OK starts ACTION_CALL, which places the call directly rather
		// than opening the dialer.
		if (house.getTel().equals("")) {
			ToastUtil.showMessage(this, "没有提供相关号码");
		} else {
			new AlertDialog.Builder(NewHouseDetail.this).setIcon(
					R.drawable.logo).setTitle("拨打电话确认").setMessage(
					"您确定要拨打" + LocalMeth.filterPhone(house.getTel())
							+ "吗？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							String strInput = LocalMeth.filterPhone(house.getTel());// 得到输入的电话号码并过滤文字
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + strInput));
							startActivity(intent);

						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					}).show();
		}
	}

	/**
	 * 自动更新
	 */
	private void getListViewAdapter1(final int page) {
		// Refetches the current comment page after a vote and writes the result and total into the
		// existing commentList object. Handler code 12 then updates the footer but does not
		// re-attach the adapter, so visible rows keep the labels the vote click set.
		if (CheckNet.checkNet(this)) {
			new Thread() {
				public void run() {
					try {
						CommentList cc = newhouseAPI.searchComment(2,
								house.getId(), accesstoken, Integer
										.parseInt(userId), page, currentnumber,
								cityid);
						commentList.setResult(cc.getResult());
						commentList.setTotal(cc.getTotal());

						total = commentList.getTotal();
						if (commentList.getResult() == null) {
							visiableItemCount = 0;
						} else {
							visiableItemCount = commentList.getResult().size();
						}
					} catch (Exception e1) {
						Log.i("commentList", "exception");
						total = 0;
						visiableItemCount = 0;

					}
					Message message = new Message();
					message.what = 12;
					handler.sendMessage(message);
				}
			}.start();
		}
	}

	/**
	 * 从服务器下载图片
	 * 
	 * @param img
	 * @param imageView
	 */
	private void getImage(final String img, final ImageView imageView) {

		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		final String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& mFile.exists()) {
			Bitmap bmp = BitmapFactory
					.decodeFile(ALBUM_PATH + "/" + fileName);
			imageView.setImageBitmap(bmp);
		} else {
			Log.i("Sd", ALBUM_PATH);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 8;

					Bitmap bmp = null;
					try {
						URL imUrl = new URL(img);
						URLConnection conn = imUrl.openConnection();
						InputStream is = conn.getInputStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 4 decodes at a quarter of the width and height, one
						// sixteenth of the pixels.
						options.inSampleSize = 4;
						bmp = BitmapFactory.decodeStream(is, null, options);
						is.close();

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						// A decoded picture is cached for later visits; a failed download skips
						// saving, and the null bitmap is still passed to handler code 8.
						if (bmp != null && fileName != null) {
							saveFile(bmp, fileName);
						}
						Log.i("image save", "succeed");
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("image save", "fail");
					}
					// The bitmap and its target view travel together in msg.obj as a two-item list
					// that handler code 8 unpacks in that order.
					List<Object> list = new ArrayList<Object>();
					list.add(bmp);
					list.add(imageView);
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}.start();

		}
	}

	/**
	 * 存储图片
	 * 
	 */
	private void saveFile(Bitmap bm, String fileName) throws IOException {

		// Creates the cache directory when absent (a single level, so its parent must exist) and
		// the file when absent, then writes the bitmap as JPEG at quality 80, replacing any
		// earlier content. The read and write checks are only logged.
		Log.i("saveFile ALBUM_PATH", ALBUM_PATH);
		File dirFile = new File(ALBUM_PATH);

		if (!dirFile.exists()) {
			dirFile.mkdir();
			if (dirFile.canRead()) {
				Log.i("sd read", "true");
			} else {
				Log.i("sd read", "false");
			}

			if (dirFile.canWrite()) {
				Log.i("sd write", "true");
			} else {
				Log.i("sd write", "false");
			}

		}
		File myCaptureFile = new File(ALBUM_PATH + "/" + fileName);
		Log.i("myCaptureFile", myCaptureFile.toString());
		if (myCaptureFile.exists()) {
			Log.i("myCaptureFile", "true");
		} else {
			Log.i("myCaptureFile", "false");
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush(); 
		bos.close(); 

	}

	private void destriyBitMap() {
		// Visits keys 0 to size-1 of each map, which reaches every bitmap when positions were
		// filled contiguously from 0; already-recycled and null entries are skipped.
		for (int i = 0; i < bitMapList.size(); i++) {
			Bitmap bitmap = bitMapList.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		for (int i = 0; i < bigBitMapList.size(); i++) {
			Bitmap bitmap = bigBitMapList.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		}

	/**
	 * 从服务器下载图片
	 * 
	 * @param img
	 * @param imageView
	 * @param position
	 */
	public void getImage(final String img, final NetImageView imageView,
			int position) {
		// Thumbnail loader for the survey gallery; it does nothing without an SD card. A cached
		// file is decoded and stored under its position unless the map already holds one bitmap
		// per thumbnail URL, in which case the stored bitmap is reused. Example: 5 thumbnails with
		// 3 stored decodes the file; with 5 stored it reuses bitMapList.get(position). An uncached
		// file goes to loadimage.
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		if (SdOperate.havesd()) {
			if (mFile.exists()) {
				if (bitMapList.size() == myImageIds.length && bitMapList.size() > 0) {
					if (bitMapList.get(position) != null) {
						imageView.setImageBitmap(bitMapList.get(position));
					}
				} else {
					
					Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/"
							+ fileName);
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
						bitMapList.put(position, bmp);
					}
				}
			} else {
				loadimage(img, imageView, position);
			}
		}
	}

	private void loadimage(final String img, final NetImageView imageView,
			final int position) {
		new Thread() {
			public void run() {
				// Gives this thread a message queue; Looper.loop is never called, so the thread
				// still ends after run.
				Looper.prepare();
				Bitmap bmp = null;
				try {
					URL imUrl = new URL(img);
					URLConnection conn = imUrl.openConnection();
					InputStream is = conn.getInputStream();
					if (SdOperate.havesd()) {
						// The stream is saved to the cache through Util.saveFile under the encoded
						// URL and read back through Util.catcheImg. Without an SD card bmp stays
						// null; a bad URL or I/O failure substitutes the nophoto drawable.
						Util.saveFile(is, URLEncoder.encode(img));
						bmp = Util.catcheImg(img, bmp);
					}
				} catch (MalformedURLException e) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.nophoto);
					e.printStackTrace();

				} catch (IOException e) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.nophoto);
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = position;
				// Stores the view and bitmap unless both maps are already complete for every
				// thumbnail; handler code 0 then sets bitMapList's bitmap on imageViewList's view
				// for this position.
				if (!(bitMapList.size() == myImageIds.length
						&& bitMapList.size() > 0 && imageViewList.size() == bitMapList
						.size())) {
					imageViewList.put(position, imageView);
					bitMapList.put(position, bmp);
				}
				handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * 从服务器下载图片
	 * 
	 * @param img
	 * @param imageView
	 * @param position
	 */
	public void getImage(final String img, final ImageView imageView,
			final int position) {
		// Large-image loader, also SD-only. A cached file is shown right away and then stored in
		// bigBitMapList from a short thread that sends code 10, which refreshes the large adapter;
		// an uncached file goes to the loadimage overload below.
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		if (SdOperate.havesd()) {
			if (mFile.exists()) {
				final Bitmap bmp = BitmapFactory
						.decodeFile(ALBUM_PATH + "/" + fileName);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
				}
				new Thread() {
					public void run() {
						bigBitMapList.put(position, bmp);
						Message msg = new Message();
						msg.what = 10;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				loadimage(img, imageView, position);
			}
		}
	}

	/**
	 * Same download path as the thumbnail loadimage, but it always stores the view and bitmap in
	 * the large maps and reports with code 11.
	 */
	private void loadimage(final String img, final ImageView imageView,
			final int position) {
		new Thread() {
			public void run() {
				Looper.prepare();
				Bitmap bmp = null;
				try {
					URL imUrl = new URL(img);
					URLConnection conn = imUrl.openConnection();
					InputStream is = conn.getInputStream();
					if (SdOperate.havesd()) {
						Util.saveFile(is, URLEncoder.encode(img));
						bmp = Util.catcheImg(img, bmp);
					}
				} catch (MalformedURLException e) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.nophoto);
					e.printStackTrace();

				} catch (IOException e) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.nophoto);
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 11;
				msg.arg1 = position;
				bigImageViewList.put(position, imageView);
				bigBitMapList.put(position, bmp);
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 显示内容
	 */
	private Handler handler = new Handler() {
		// Created while the activity initialises on the main thread, so handleMessage runs there
		// and may touch views. Codes: 0 thumbnail, 1, 2 and 3 the consultation, news and comment
		// lists, 4 after a follow toggle, 5 traffic, 6 album, 7 project loaded, 8 news picture, 9
		// introduction, 10 and 11 large gallery, 12 comments refreshed after a vote.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int postion = msg.arg1;
				((ImageView) imageViewList.get(postion))
						.setImageBitmap(bitMapList.get(postion));
				newHouseDetailSurveySmallAdapter.notifyDataSetChanged();

				break;
			case 1:
				DialogUtil.closeDialog();
				// The footer shows "点击加载更多" (tap to load more) while fewer rows are held than
				// total. With no rows it is shown unclickable as "暂无数据" (no data). Example: total
				// 25 and 10 rows shows the footer; total 0 and 0 rows hides it, then shows it as
				// no-data.
				if (visiableItemCount < total) {
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("点击加载更多");
					Log.i("load more", "true");
				} else {
					loadmoreButton.setVisibility(View.GONE);
					Log.i("load more", "false");
				}
				if (visiableItemCount == 0) {
					loadmoreButton.setClickable(false);
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("暂无数据");
				} else {
					loadmoreButton.setClickable(true);
				}
				// The adapter's wrapper is rebuilt from the newest askList, and the adapter is set
				// again so the list redraws with the added page.
				adapteradk.setList(askList);
				listView.setAdapter(adapteradk);
				break;
			case 2:
				DialogUtil.closeDialog();
				if (visiableItemCount < total) {
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("点击加载更多");
					Log.i("load more", "true");
				} else {
					loadmoreButton.setVisibility(View.GONE);
					Log.i("load more", "false");
				}
				if (visiableItemCount == 0) {
					loadmoreButton.setClickable(false);
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("暂无数据");
				} else {
					loadmoreButton.setClickable(true);
				}
				adapterrss.setList(searchNews);
				listView.setAdapter(adapterrss);
				break;
			case 3:
				DialogUtil.closeDialog();

				if (visiableItemCount < total) {
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("点击加载更多");
					Log.i("load more", "true");
				} else {
					loadmoreButton.setVisibility(View.GONE);
					Log.i("load more", "false");
				}
				if (visiableItemCount == 0) {
					loadmoreButton.setClickable(false);
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("暂无数据");
				} else {
					loadmoreButton.setClickable(true);
				}
				adaptercomm.setList(commentList);
				listView.setAdapter(adaptercomm);
				break;
			case 4:
				DialogUtil.closeDialog();
				// Sets the follow label from the focused flag of the reloaded house.
				if (house.getFocused() == 0) {
					attentionButton.setText("关注");
				} else {
					attentionButton.setText("取消关注");
				}
				break;
			case 5:
				DialogUtil.closeDialog();
				showTraffic();
				break;
			case 6:
				DialogUtil.closeDialog();
				showPic();
				break;
			case 7:

				if (house != null) {
					// An id of 0 means the project did not load (getData's failure path leaves an
					// empty View_House); total -1 makes doNetLoadFail offer a retry.
					if (house.getId() == 0) {
						total = -1;
						doNetLoadFail();
					} else {
						// The label reads "取消关注" (unfollow) only for a logged-in user whose
						// project is already followed.
						if (userlogin && house.getFocused() == 1) {
							attentionButton.setText("取消关注");
						} else {
							attentionButton.setText("关注");
						}

						try {
							// This local total shadows the field, so the list row count is not
							// touched. A failure here, for example missing photos, is printed and
							// leaves both URL arrays as they were, which on a first load is null.
							int total = house.getPhotos().size();
							myImageIds = new String[total];
							myImageIdsbig = new String[total];
							for (int i = 0; i < total; i++) {
								myImageIds[i] = house.getPhotos().get(i)
										.getPicico_url();
								myImageIdsbig[i] = house.getPhotos()
										.get(i).getPicbig_url();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						SharedPreferences settings = getSharedPreferences(
								"userinfo", Activity.MODE_PRIVATE);
						userlogin = settings.getBoolean("userstate", false);
						getsurvey();
					}
				} else {
					total = -1;
					doNetLoadFail();
				}
				break;

			case 8:

				// Unpacks the two-item list built by the news getImage thread; a null bitmap
				// clears the view.
				List<Object> list = (List<Object>) msg.obj;
				Bitmap bp = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bp);
				break;
			case 9:
				DialogUtil.closeDialog();
				if (introduce_Obje == null) {
					break;
				}
				info.setText(Html.fromHtml(introduce_Obje.getIntroduce()));
				break;
			case 10:
				newHouseDetailSurveyBigAdapter.notifyDataSetChanged();
				break;
			case 11:
				int postion1 = msg.arg1;
				// Missing entries or a large adapter not yet created throw here; the exception is
				// only printed.
				try {
					((ImageView) bigImageViewList.get(postion1))
							.setImageBitmap(bigBitMapList.get(postion1));
					newHouseDetailSurveyBigAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 12:
				// Comment refresh after a vote: only the footer state is updated and an empty page
				// shows a no-comments toast; the loading dialog and the adapter are left alone.
				if (visiableItemCount < total) {
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("点击加载更多");
					Log.i("load more", "true");
				} else {
					loadmoreButton.setVisibility(View.GONE);
					Log.i("load more", "false");
				}
				if (visiableItemCount == 0) {
					ToastUtil.showMessage(NewHouseDetail.this, "暂无相关评论", Toast.LENGTH_SHORT);
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	OnClickListener backClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			goBack();
		}
	};

	OnClickListener addattentionClickListener = new OnClickListener() {

		// Re-reads login data first. A logged-in user toggles following through setFocus with 1 to
		// follow when the focused flag is 0, else 0 to unfollow, and sees the server's message. A
		// guest is sent to login.
		public void onClick(View v) {

			Show_Exception e;
			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			userId = settings.getString("userId", "0");
			accesstoken = settings.getString("accesstoken", null);
			if (userlogin) {
				if (house.getFocused() == 0) {
					e = newhouseAPI.setFocus(houseId, 1, 1, accesstoken);
				} else {
					e = newhouseAPI.setFocus(houseId, 1, 0, accesstoken);
				}
				ToastUtil.showMessage(NewHouseDetail.this, e == null ? "操作失败" : e.getMsg());
				// On success the label flips at once, then the project is fetched again; a null
				// reload keeps the old house and sends no message, otherwise code 4 sets the label
				// from the new focused flag.
				if (e != null && e.getCode() == 0) {
					if (attentionButton.getText().equals("关注")) {
						attentionButton.setText("取消关注");
					} else {
						attentionButton.setText("关注");
					}
					ViewHouse.View_House reloaded = newhouseAPI.houseShows(houseId, Integer
							.parseInt(userId), accesstoken);
					if (reloaded == null) {
						return;
					}
					house = reloaded;
					Message message = new Message();
					message.what = 4;
					handler.sendMessage(message);
				}
			} else {
				LocalMeth.login(NewHouseDetail.this);
			}

		}
	};
	/**
	 * Each tab listener below highlights its own button through changeTag before building its
	 * content into ll.
	 */
	OnClickListener surveyClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTag(surveyButton);
			getsurvey();// 按钮“概况”触发的操作
		}
	};
	OnClickListener introClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTag(introButton);
			intro();
		}
	};

	OnClickListener trafficClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTag(trafficButton);
			traffic();

		}
	};

	OnClickListener picClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTag(picButton);
			getpic();

		}
	};
	OnClickListener askClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTag(askButton);
			getask();
		}
	};
	OnClickListener rssClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTag(rssButton);
			getrss();
		}
	};
	OnClickListener commClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTag(commentButton);
			getComment();
		}
	};

	/**
	 * Reporting an error requires login; a guest is sent to the login screen instead of seeing the
	 * dialog.
	 */
	OnClickListener finderrorListener = new OnClickListener() {
		public void onClick(View v) {

			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				findError();
			} else {
				LocalMeth.login(NewHouseDetail.this);
			}

		}

	};
	OnClickListener showrepleyClickListener = new OnClickListener() {
		public void onClick(View v) {

			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			// Targets the project itself: obId = houseId with ptype 2, the pair addComment posts
			// with.
			obId = houseId;
			ptype = 2;
			addComment();
		}
	};
	OnClickListener askbtnClickListener = new OnClickListener() {
		public void onClick(View v) {

			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
		
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(NewHouseDetail.this, ConsultPublish.class);
				Bundle bundle = new Bundle();
				bundle.putInt("newhouseId", houseId);
				intent.putExtras(bundle);
				// Request code 4 makes onActivityResult reopen the consultation tab when the
				// publish screen returns.
				startActivityForResult(intent, 4);
			} else {
				LocalMeth.login(NewHouseDetail.this);
			}
		}
	};
	OnClickListener recommenttofriendsClickListener = new OnClickListener() {
		public void onClick(View v) {

			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(NewHouseDetail.this, SelectFriendList.class);			
				// Request code 3 lets onActivityResult send the recommendation to the friend
				// picked there.
				startActivityForResult(intent, 3);				
			} else {
				LocalMeth.login(NewHouseDetail.this);
			 }

		}
	};
	OnClickListener callClickListener = new OnClickListener() {
		public void onClick(View v) {

			callNumber();

		}
	};

	/**
	 * Grid adapter for the face picker: one 50 by 50 pixel cell per entry of mImageIds, reusing
	 * convertView when given, with the position serving as both item and id.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return NewHouseDetail.this.mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				iv = new ImageView(this.mContext);
				iv.setLayoutParams(new GridView.LayoutParams(50, 50));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				iv = (ImageView) convertView;
			}
			iv.setImageResource(NewHouseDetail.this.mImageIds[position]);
			return iv;
		}
	}

}
