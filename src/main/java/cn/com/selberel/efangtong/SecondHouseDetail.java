/*
 * Shows one second-hand house listing, fetched by the id passed in the starting intent, under
 * three tabs: survey, detail text and photos. onCreate reads the login data and id, then starts a
 * background fetch. That fetch always posts message 1 to the main-thread handler, which builds the
 * survey tab or shows a load-failure screen. The photo tab shows a thumbnail grid, and tapping a
 * thumbnail opens a gallery of large images. Images come from an SD-card cache or are downloaded
 * on worker threads, and the results return to the handler through the position-keyed maps.
 * getserver must run before the photo views, because it assigns imageStrings and seeds
 * bigloadlistMap.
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
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import cn.com.selberel.efangtong.json.OldHouseDetail;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.SdOperate;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.PageIndicatorView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SecondHouseDetail extends Activity {
	private Button back;
	private LinearLayout rayout;
	private Button photoButton;// 图片信息
	private Button surveyButton;// 概况信息
	private Button detailButton;// 详情信息
	/**
	 * Shared scratch stream for asset reads in changeTheme and tab_select; each use opens and
	 * closes it again.
	 */
	private InputStream is;
	/**
	 * Refreshed from preferences on every recommend or report click, so a login made in another
	 * screen is picked up without restarting this one.
	 */
	private boolean userlogin=false;
	private Drawable drawable;
	private String skinFileName;
	private Skin skin;
	/**
	 * Null when no token was ever saved, because null is the default passed to getString.
	 */
	private String accesstoken;
	/**
	 * Defaults to "0" when not logged in; the report dialog parses it with Integer.parseInt, so it
	 * must hold a decimal integer.
	 */
	private String userId;
	private MyButtomButton frinderrorButton;//纠错
	private MyButtomButton recommentButton;//推荐好友
	private RelativeLayout topLayout;
	private RelativeLayout relaLayout;
	private MyGallery gallery;
	private TextView titleTextView;
	private PageIndicatorView mPageView;// 底部引导点


	/**
	 * Computed once when the class loads; getImage looks for cached image files in this folder.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image";
	private LayoutInflater inflate;
	/**
	 * Bitmaps keyed by list position: thumbnails here, gallery images in bigBitMapList. The two
	 * ImageView maps hold the views waiting for each download.
	 */
	// The download threads fill these maps while the main thread reads them.
	private Map<Integer, Bitmap> bitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	private Map<Integer, Bitmap> bigBitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());

	private Map<Integer, ImageView> imageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	private Map<Integer, ImageView> bigImageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	private MyButtomButton callphone;//拨打电话

	/**
	 * Photo entries for the listing, assigned only in getserver; both adapters use its size as
	 * their item count.
	 */
	private LinkedList<OldHouseDetail.PhotosList> imageStrings;
	/**
	 * Maps a grid position to its picture name; ImageAdapter.getView fills it and the gallery
	 * selection listener reads it for the caption.
	 */
	private HashMap<Integer, String> nameArrayList = new HashMap<Integer, String>();
	/**
	 * One flag per picture position, all set to false in getserver; ImageAdapter1 starts a
	 * large-image load only while a position's flag is false.
	 */
	private HashMap<Integer, Boolean> bigloadlistMap = new HashMap<Integer, Boolean>();
	private int secondId;
	private OldHouseDetail.OldHouse oldHouseDetail;
	/**
	 * Created anew each time a thumbnail is tapped; handler cases 0 (large image) and 2 call
	 * notifyDataSetChanged on it.
	 */
	private ImageAdapter1 adapter1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondhousedetail);
		// getData runs before the views exist, but the fetch result arrives as a handler message
		// on the main thread, so it cannot be handled until onCreate has returned and findViews
		// has run.
		getData();
		findViews();
		// Must follow findViews, because changeTheme there sets skinFileName, which tab_select
		// uses to pick the selected-tab image.
		tab_select(surveyButton);
		setListener();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 is the one the recommend button uses; only result code 2 carries a "uId"
		// extra to recommend to.
		if (requestCode == 3 && resultCode == 2) {
			Bundle bundle = data.getExtras();
			try {
				String userid = (String) bundle.get("uId");
				// The trailing 3 is passed to the recommend call together with the listing id; a
				// returned code of 0 means success and anything else shows the failure toast.
				cn.com.selberel.efangtong.json.Exception.Show_Exception ex = newhouseAPI.recommend(userid, secondId,
						accesstoken, 3);
				if (ex.getCode() == 0) {
					ToastUtil.showMessage(this, "推荐成功", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showMessage(this, "推荐失败", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(this, "推荐失败", Toast.LENGTH_SHORT);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeated back event from a held key is ignored, so holding the key does not step back
		// twice.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	/*
	 * 控件的查找
	 */
	private void findViews() {
		//返回按钮
		back = (Button) findViewById(R.id.back);
		//展示详细数据界面
		rayout = (LinearLayout) findViewById(R.id.detail);
		//点击显示数据
		photoButton = (Button) findViewById(R.id.tupian);
		surveyButton = (Button) findViewById(R.id.gaikuang);
		detailButton = (Button) findViewById(R.id.xiangqing);
	    // 字条提交错误按钮
		frinderrorButton = (MyButtomButton) findViewById(R.id.btnerror);

		// 推荐按钮
		recommentButton = (MyButtomButton) findViewById(R.id.recomment);
		frinderrorButton.setTextViewText("举报");
		frinderrorButton.setImageResource(R.drawable.bottom_icon_5_correct);
		
		recommentButton.setTextViewText("推荐");
		recommentButton.setImageResource(R.drawable.bottom_icon_7_recommend);
		//这个背景是随着皮肤的变化而变化的
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout=(RelativeLayout) findViewById(R.id.rela);
		//拨打电话
		callphone = (MyButtomButton) findViewById(R.id.callphone);
		callphone.setImageResource(R.drawable.bottom_icon_30_dial);
		callphone.setTextViewText("拨打电话");
		//放大图片控件
		mPageView = (PageIndicatorView) findViewById(R.id.pageView);
		// 画廊的处理
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setOnItemSelectedListener(gallery_selectListener);
		// 画廊的标题
		titleTextView = (TextView) findViewById(R.id.title_textview);
		// Runs last so that topLayout, back and relaLayout are already found when their skin
		// backgrounds are applied.
		changeTheme();
	}
	
	
	/**
	 * 更换皮肤
	 */
	private void changeTheme() {


		// The skin name picks an asset folder; the title bar and tab bar images are read as
		// "<skin>/menulayoutbg.png" and "<skin>/skin_tab_bg.png".
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);// 设置标题栏背景
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 返回按钮
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
		
		try {
			is = getResources().getAssets().open(skinFileName + "/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);// 设置tab背景
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/*
	 * 设置点击监听事件
	 */
	private void setListener() {
		back.setOnClickListener(backClickListener);
		surveyButton.setOnClickListener(suveryClickListener);
		detailButton.setOnClickListener(detaiListener);
		photoButton.setOnClickListener(photoClickListener);
		frinderrorButton.setOnClickListener(finderrorClickListener);
	    recommentButton.setOnClickListener(recommentClickListener);
		callphone.setOnClickListener(callClickListener);
	}

	// 获取上一个activity传过来的值
	private void getData() {
		// Login state, token and user id come from the "userinfo" preferences; intent extras
		// supply only the listing id.
		SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
		 userlogin = settings.getBoolean("userstate",false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");

		Intent intent = this.getIntent();
		// getExtras() is read without a null check, so the starting intent must carry extras
		// holding "secondhouseId".
		secondId = intent.getExtras().getInt("secondhouseId");

		// With no network, nothing is fetched and no dialog opens; oldHouseDetail stays null, so
		// every tab and call listener returns early.
		if (CheckNet.checkNet(this)) {
			try {				 
				DialogUtil.showDialog(this);
				new Thread() {
					public void run() {
						try {

							oldHouseDetail = newhouseAPI.oldhouseShows(secondId,
									accesstoken);
						} catch (Exception e) {
							// On any fetch error an empty OldHouse is stored instead; its id of 0
							// is how handler case 1 tells failure from success.
							oldHouseDetail = new OldHouseDetail().new OldHouse();
							e.printStackTrace();
						}finally{
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							DialogUtil.closeDialog();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 返回按钮的监听事件
	View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			goBack();
		}
	};
	// 概况点击监听事件
	View.OnClickListener suveryClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Guards against clicks before the fetch has produced a result.
			if (oldHouseDetail == null) {
				return;
			}
			changeTag(surveyButton);
			getserver();
		}
	};

	/*
	 * 详细界面一切显示代码全部在此
	 */
	View.OnClickListener detaiListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (oldHouseDetail == null) {
				return;
			}
			changeTag(detailButton);
			// The detail layout is inflated fresh on each click and replaces whatever tab content
			// rayout held.
			inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflate.inflate(
					R.layout.secondhousedetail_detail, null);

			TextView textView = (TextView) layout.findViewById(R.id.textView1);
			textView.setText(oldHouseDetail.getDetail());
			rayout.removeAllViews();
			rayout.addView(layout);

		}
	};
	// 图片点击监听事件
	View.OnClickListener photoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (oldHouseDetail == null) {
				return;
			}
			changeTag(photoButton);
			getimageview();
		}
	};

	View.OnClickListener callClickListener = new View.OnClickListener() {
		public void onClick(View v) {	
			if (oldHouseDetail == null) {
				return;
			}
			// An empty phone string shows a toast instead of opening the call confirmation.
			if (oldHouseDetail.getTel().equals("")) {
				ToastUtil.showMessage(SecondHouseDetail.this,
						"没有提供相关号码");
			} else {
			   callNumber();
			}

		}
	};

	// 详细图片展示
	AdapterView.OnItemClickListener gridviewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The gallery, caption and page indicator are shown as an overlay; goBack hides them
			// again before it leaves the screen.
			gallery.setVisibility(View.VISIBLE);
			mPageView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			// 画廊的页数
			mPageView.setTotalPage(imageStrings.size());
			mPageView.setCurrentPage(position);
			// A new adapter per tap makes the gallery rebuild its views from the current contents
			// of bigBitMapList.
			adapter1 = new ImageAdapter1(SecondHouseDetail.this);
			gallery.setAdapter(adapter1);
			gallery.setSelection(position);

		}
	};

	// 画廊的监听事件
		AdapterView.OnItemSelectedListener gallery_selectListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				mPageView.setCurrentPage(position);
				gallery.setSelection(position);
				// The caption is empty for any position the grid has not drawn yet, because only
				// ImageAdapter.getView writes to nameArrayList.
				titleTextView.setText(nameArrayList.get(position));

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}


		};
	// 推荐好友
	public View.OnClickListener recommentClickListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(SecondHouseDetail.this,
						SelectFriendList.class);

				// Request code 3 sends the chosen friend back through onActivityResult.
				SecondHouseDetail.this.startActivityForResult(intent, 3);
			} else {
				// 跳转到登陆页面
				LocalMeth.login(SecondHouseDetail.this);

			}
		}
	};
	// 字条提交错误监听事件
	public View.OnClickListener finderrorClickListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				// Reporting needs a login; otherwise LocalMeth.login is asked to take the user to
				// login instead.
				new FindError(SecondHouseDetail.this).show();
			} else {
				// 跳转到登陆页面
				LocalMeth.login(SecondHouseDetail.this);

			}
		}
	};

	/**
	 * Report dialog: the text is sent with the listing id and the user's id and token, and the
	 * dialog closes after a send attempt or on cancel.
	 */
	public class FindError {
		private Button okButton;
		private Button cancelButton;
		private Dialog mDialog;

		public FindError(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.errorwindow);
			// Also called setFeatureDrawableAlpha with feature 0 and alpha 0 on the dialog.
			mDialog.setFeatureDrawableAlpha(0, 0);
			okButton = (Button) mDialog.findViewById(R.id.ok);
			final EditText contentEditText = (EditText) mDialog
					.findViewById(R.id.errorcontent);
			contentEditText.setHint("请输入举报内容......");
			// The field does not take focus until it is touched, so the keyboard does not open by
			// itself when the dialog appears.
			contentEditText.setFocusableInTouchMode(false);

			contentEditText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					contentEditText.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(contentEditText, 0);
					// Returning false lets the EditText go on handling the touch normally, for
					// example placing the cursor.
					return false;

				}
			});

			cancelButton = (Button) mDialog.findViewById(R.id.cancel);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A String is never equal to null, so only the empty-after-trim check decides;
					// text of only spaces is treated as empty and the dialog stays open with the
					// error toast.
					if (!contentEditText.getText().toString().trim()
							.equals(null)
							&& !contentEditText.getText().toString().trim()
									.equals("")) {
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(contentEditText
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						// The trimmed text is sent together with secondId, the parsed userId, the
						// codes 9 and 3, and the token; the empty strings fill the other fields.
						cn.com.selberel.efangtong.json.Exception.Show_Exception exception = newhouseAPI.sendComment(
								secondId, "",
								contentEditText.getText().toString().trim(), "",
								"", Integer.parseInt(userId), 9,
								3, accesstoken);
						// A null result shows no toast, but the dialog is still dismissed below.
						if (exception != null && exception.getCode()==0) {
							ToastUtil.showMessage(SecondHouseDetail.this, "举报发表成功", Toast.LENGTH_SHORT);
						} else if (exception != null) {
							ToastUtil.showMessage(SecondHouseDetail.this,
									exception.getMsg(), Toast.LENGTH_SHORT);
						}
						mDialog.dismiss();
					} else {

						ToastUtil.showMessage(SecondHouseDetail.this,
								getText(R.string.errormessage).toString(), Toast.LENGTH_SHORT);
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEditText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mDialog.dismiss();
				}
			});
		}

		public void show() {
			mDialog.show();
		}

	}

	// 返回按钮
	private void goBack() {

		// gallery is null only if findViews has not run; then the screen finishes at once.
		if (gallery != null) {
			// First back press closes the enlarged-image overlay; only a press with the overlay
			// hidden ends the activity.
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				titleTextView.setVisibility(View.GONE);
				mPageView.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				
				// Bitmaps are recycled after finish() because the activity's views stop showing
				// them when it closes.
				destriyBitMap();
			}
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			
			destriyBitMap();
		}
	}
	/**
	 * 用来改变标签颜色。
	 */
	private void changeTag(Button btn) {
		// All three tabs are reset first, so exactly one ends up marked selected.
		tab_unselect(surveyButton);
		tab_unselect(detailButton);
		tab_unselect(photoButton);

		// 将指定的标签设置为选中状态。
		tab_select(btn);
	}
	/**
	 * 将标签设置为选择状态。
	 */
	private void tab_select(Button btn) {
		try {
			is = getResources().getAssets().open(skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 改变文字颜色
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundDrawable(drawable);// 设置标签背景

	}

	/**
	 * 将某个标签设置为未选中状态。
	 */
	private void tab_unselect(Button btn) {

		btn.setTextColor(Color.BLACK);
		btn.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * 用来给概况赋值
	 */
	private void getserver() {

		// Builds the survey tab from oldHouseDetail and, at the end, prepares the picture list
		// that the photo views rely on.
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflate.inflate(
				R.layout.secondhousedetail_survey, null);

		TextView price = (TextView) layout.findViewById(R.id.jiage);
		// Price cases: empty shows only the label, "0" shows 一房一价, and otherwise the value gets
		// 万元, so "120" becomes "价格：120万元".
		if (oldHouseDetail.getPrice().equals("")) {
			price.setText("价格：");
		} else if (oldHouseDetail.getPrice().equals("0")) {
			price.setText("价格：一房一价");
		} else {
			price.setText("价格：" + oldHouseDetail.getPrice() + "万元");
		}

		TextView fabushijian = (TextView) layout
				.findViewById(R.id.fabushijian);

		fabushijian.setText("发布时间："
				+ oldHouseDetail.getUpdate_at());

		TextView titleTextViews = (TextView) layout.findViewById(R.id.title);

		titleTextViews.setText(oldHouseDetail.getTitle());

		TextView loupanmingchengTextView = (TextView) layout
				.findViewById(R.id.loupanmingcheng);
		loupanmingchengTextView.setText("楼盘名称："
				+ oldHouseDetail.getName());

		TextView queyuTextView = (TextView) layout.findViewById(R.id.quyu);
		queyuTextView.setText("区域："
				+ oldHouseDetail.getArea());
		TextView shangquanTextView = (TextView) layout
				.findViewById(R.id.shangquan);
		shangquanTextView.setText("商圈："
				+ oldHouseDetail.getCommunity());
		TextView chaquanzigez = (TextView) layout
				.findViewById(R.id.chanquancingzhi);
		chaquanzigez.setText("产权性质："
				+ oldHouseDetail.getNature());

		TextView louzen = (TextView) layout.findViewById(R.id.louceng);
		louzen.setText("楼层: " + oldHouseDetail.getFloor());

		TextView chaoxiang = (TextView) layout.findViewById(R.id.choudong);
		chaoxiang.setText("朝向："+oldHouseDetail.getFace());

		TextView zhuangxiu = (TextView) layout.findViewById(R.id.zhuangxiu);
		zhuangxiu.setText("装修: "
				+ oldHouseDetail.getFitment());

		TextView jianzhuniandai = (TextView) layout
				.findViewById(R.id.jianzhuniandai);
		jianzhuniandai.setText("建筑年代："+oldHouseDetail.getYears());

		TextView lianxiren = (TextView) layout.findViewById(R.id.lianxiren);
		lianxiren.setText("联系人: "
				+ oldHouseDetail.getPerson());

		TextView kanfangsi = (TextView) layout.findViewById(R.id.kanfangshijian);
		kanfangsi.setText("看房时间："
				+ oldHouseDetail.getLookhouse());

		TextView zhoubianTextView = (TextView) layout
				.findViewById(R.id.zhoubianpeidao);
		zhoubianTextView.setText("周边配套："
				+ oldHouseDetail.getSupport());

		TextView huxing = (TextView) layout.findViewById(R.id.huxing);
		huxing.setText("户型："
				+ oldHouseDetail.getUnit());

		TextView mianjiTextView = (TextView) layout.findViewById(R.id.mianji);
		// A size of zero or less shows only the label, and no unit is appended.
		if (oldHouseDetail.getSize() > 0) {
			mianjiTextView.setText("面积：" + oldHouseDetail.getSize()
					+ "平方米");
		} else {
			mianjiTextView.setText("面积：");
		}
		TextView youxiaoqiTextView = (TextView) layout
				.findViewById(R.id.fangyuanyouxiaoqi);
		// Validity is shown in days; "30" shows "房源有效期：30天", and an empty value shows only the
		// label.
		if (oldHouseDetail.getEffect().equals("")) {
			youxiaoqiTextView.setText("房源有效期：");
		} else {
			youxiaoqiTextView.setText("房源有效期："
					+ oldHouseDetail.getEffect() + "天");
		}
		TextView peitaosheshi = (TextView) layout
				.findViewById(R.id.peidaosheshi);
		peitaosheshi.setText("配套设施："
				+ oldHouseDetail.getRoom());

		TextView wuyeleixingTextView = (TextView) layout
				.findViewById(R.id.wuyeneixing);
		wuyeleixingTextView.setText("物业类型："
				+ oldHouseDetail.getType());

		TextView jiaotongsheshiTextView = (TextView) layout
				.findViewById(R.id.jiaotong);
		jiaotongsheshiTextView.setText("交通状况："
				+ oldHouseDetail.getTraffic());

		TextView zhou = (TextView) layout.findViewById(R.id.zhoubianpeidao);
		zhou.setText("周边配套："
				+ oldHouseDetail.getSupport());

		TextView telephone = (TextView) layout
				.findViewById(R.id.textviewdianhju);
		telephone.setText(oldHouseDetail.getTel());
		// Tapping the phone number opens the same confirmation as the bottom call button.
		telephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 设置呼叫监听。
				 callNumber();
		 }
		});

		TextView addressTextView = (TextView) layout.findViewById(R.id.dizhi);
		addressTextView.setText(oldHouseDetail.getAddress());
		// The address becomes a coloured link only when LocalMeth.getmap accepts the listing's map
		// value.
		if (LocalMeth.getmap(oldHouseDetail.getMap())) {
			addressTextView.setTextColor(getResources().getColor(
					R.color.click));
			addressTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Looking up the Google Maps add-on class detects whether the device has
						// that library; if it is missing, ClassNotFoundException leads to the
						// unsupported-map toast.
						Class.forName("com.google.android.maps.MapActivity");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("map", oldHouseDetail.getMap());
						bundle.putString("address", oldHouseDetail.getAddress());
						bundle.putString("name", oldHouseDetail.getName());
						intent.putExtras(bundle);
						intent.setClass(SecondHouseDetail.this,
								ShowMapActivity.class);
						startActivityForResult(intent, 0);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();

						ToastUtil.showMessage(
								SecondHouseDetail.this,
								"您的手机不支持Add-on属性，暂不能使用地图!", Toast.LENGTH_SHORT);
					}
				}
			});
		}
		rayout.removeAllViews();
		rayout.addView(layout);

		// imageStrings is set here, so the photo tab and gallery only work after the survey tab
		// has been built once.
		imageStrings = oldHouseDetail.getPictures();
		for (int i = 0; i < imageStrings.size(); i++) {
			// Every position starts as not loaded, so ImageAdapter1 can unbox each flag without
			// hitting a missing entry.
			bigloadlistMap.put(i, false);
		}

	}

	private void getimageview() {

		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(
				R.layout.secondhousedetail_photo, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		GridView gridView = (GridView) layout.findViewById(R.id.gridViewimage);
		// An empty list still shows an empty grid; the toast only tells the user there are no
		// pictures.
		if (imageStrings.size() < 1) {
			ToastUtil.showMessage(getApplicationContext(), "暂无详细图片");
		}
		ImageAdapter adapter = new ImageAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gridviewClickListener);
		rayout.removeAllViews();
		rayout.addView(layout);
	}

	/**
	 * 给图片做的适配
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		private ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// Depends on imageStrings having been assigned by getserver.
			return imageStrings.size();
		}

		public Object getItem(int position) {
			return imageStrings.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row view when the grid offers one, and inflates a new one only
			// when none is offered.
			if (null == view) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.main_gridview_item1, null);
			}

			try {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.item);
				TextView textView = (TextView) view.findViewById(R.id.key);
				// Sign 0 marks a thumbnail load; it runs every time a row is drawn, reading the
				// file cache when the image is already stored.
				getImage(imageStrings.get(position).getPicico_url(),
						imageView, position, 0);
				nameArrayList
						.put(position, imageStrings.get(position).getPicname());
				textView.setText(imageStrings.get(position).getPicname());
			} catch (Exception e) {
			}
			return view;
		}
	}

	/**
	 * 详细图片的适配器
	 */
	private class ImageAdapter1 extends BaseAdapter {
		/** The parent context */
		private Context mContext;

		// Gets the context so it can be used later
		private ImageAdapter1(Context c) {
			mContext = c;
		}

		/**
		 * Returns the number of items
		 * 
		 * @see android.widget.SpinnerAdapter#getCount()
		 */
		public int getCount() {
			return imageStrings.size();
		}

		/**
		 * Returns the item
		 * 
		 * @see android.widget.SpinnerAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Returns the item ID
		 * 
		 * @see android.widget.SpinnerAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the view
		 * 
		 * @see android.widget.SpinnerAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */

		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// A new MyImageView is built on every call, sized to the bitmap it shows, with no
			// reuse of convertView.
			MyImageView view;
			Bitmap bmp;
			// With no large bitmap yet, the loading placeholder is shown until getImage stores one
			// and the handler refreshes the gallery.
			if (bigBitMapList.get(position) == null) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.global_loadpic);
				view = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());

				view.setImageBitmap(bmp);

				boolean bl = bigloadlistMap.get(position);
				// Sign 1 marks a large-image load for this position.
				if (!bl) {
					getImage(imageStrings.get(position).getPicbig_url(),view, position, 1);
				}

			} else {
				try {
					bmp=(Bitmap)bigBitMapList.get(position);
					view=new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());

				} catch (Exception e) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.global_loadpic);
					view = new MyImageView(mContext, bmp.getWidth(),bmp.getHeight());
					System.out.println("position nophoto Exception="
							+ position);
				}
				view.setImageBitmap(bmp);

			}
			view.setLayoutParams(new Gallery.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			view.setBackgroundResource(R.color.listview_item);// 设置的背景色

			return view;

		}
	}

	/**
	 * Loads one image into a view. sign 0 means a thumbnail kept in bitMapList, and any other
	 * value means a large image kept in bigBitMapList.
	 */
	private void getImage(String string, ImageView view, int position, int sign) {
		Bitmap bmp;
		URL imgurl = null;
		try {
			imgurl = new URL(string);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		// 以编码后的链接作为缓存文件名
		String fileName = URLEncoder.encode(imgurl.toString());

		File mFile = new File(ALBUM_PATH + "/" + fileName);
		// Without an SD card nothing is loaded or downloaded, and the view keeps its current
		// image.
		if (SdOperate.havesd()) {
			if (mFile.exists()) {
				// decodeFile can return null for an unreadable file; the view is then left
				// unchanged, but the null is still put into the map.
				bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
				if (bmp != null)
					view.setImageBitmap(bmp);

				if (sign == 0) {
					bitMapList.put(position, bmp);
				} else {
					// The cached large bitmap is stored from a separate thread, and message 2
					// makes the main thread refresh the gallery so getView picks it up.
					new Thread(){
						public void run(){
							bigBitMapList.put(position, bmp);
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						};
					}.start();
					
					
				}

			} else {
				// On a cache miss the image is downloaded in the background, and the result
				// reaches the view through the handler.
				loadimage(string, view, position, sign);
			}

		}

	}

	private void loadimage(final String string, final ImageView view,
			final int position, final int sign) {
		new Thread() {
			public void run() {
				// 获取bitmap是特别耗时的操作，所以要在新开的线程中进行
				Bitmap bmp = null;
				try {
					URL imUrl;
					imUrl = new URL(string);

					URLConnection conn = imUrl.openConnection();
					InputStream is = conn.getInputStream();
					// The download is saved and then read back from the cache only when an SD card
					// is present; otherwise bmp stays null.
					if (SdOperate.havesd()) {

						// 将取到的网络图片存储到指定目录中
						Util.saveFile(is, URLEncoder.encode(string));

						// 读取本地图片
						bmp = Util.catcheImg(string, bmp);

					}
				} catch (MalformedURLException e) {
					// A malformed URL or an I/O failure gives the nophoto image instead, so the
					// slot still gets a bitmap.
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
				msg.arg2 = sign;
				// The target view and the bitmap are stored by position before the message is
				// sent, so handler case 0 can find both using arg1 and arg2.
				if (sign == 0) {
					imageViewList.put(position, view);
					bitMapList.put(position, bmp);
				} else {
					bigImageViewList.put(position, view);
					bigBitMapList.put(position, bmp);
				}

				// Views can only be touched on the main thread, so the worker hands off to the
				// handler.
				handler.sendMessage(msg);

			};
		}.start();

	}

	// 拨打电话号码
	private void callNumber() {
		// Both the prompt and the dialed number use the phone string after LocalMeth.filterPhone.
		new AlertDialog.Builder(SecondHouseDetail.this)
				.setIcon(R.drawable.logo)
				.setTitle("拨打电话确认")
				.setMessage(
						"您确定要拨打"+LocalMeth.filterPhone(oldHouseDetail.getTel())+"吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								String strInput = LocalMeth.filterPhone(oldHouseDetail.getTel());
								// ACTION_CALL dials at once without the dialer screen, which is
								// why the confirmation comes first.
								Intent intent = new Intent(
										"android.intent.action.CALL", Uri
												.parse("tel:" + strInput));
								startActivity(intent);
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						}).show();
	}

	private void destriyBitMap() {
		// Walks keys 0 to size minus 1 of each map and recycles every non-null bitmap not already
		// recycled.
		for (int i = 0; i < bitMapList.size(); i++) {
			Bitmap bitmap = bitMapList.get(i);
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

		for (int i = 0; i < bigBitMapList.size(); i++) {
			Bitmap bitmap = bigBitMapList.get(i);
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 means a download finished, 1 means the listing fetch finished, and
			// 2 means a cached large image was stored.
			switch (msg.what) {
			case 0:
				int postion = msg.arg1;
				try {
					// arg2 repeats the sign from loadimage, which chooses the thumbnail or
					// large-image maps; any exception, such as a missing view, is only printed.
					if (msg.arg2 == 0) {
						imageViewList.get(postion).setImageBitmap(
								(Bitmap) bitMapList.get(postion));
					} else {
						bigImageViewList.get(postion).setImageBitmap(
								(Bitmap) bigBitMapList.get(postion));
						adapter1.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// The fetch thread also closes the dialog; closing it here as well covers the
				// order in which the two happen.
				DialogUtil.closeDialog();
				// A null result or an id of 0, as with the empty placeholder from getData, shows
				// the load-failure screen instead of the survey tab.
				if (oldHouseDetail == null || oldHouseDetail.getId() == 0) {
					NetLoadFail netLoadFail = new NetLoadFail(
							SecondHouseDetail.this, -1);
					netLoadFail.doNetLoadFail();
				} else {
					getserver();
				}
				break;

			case 2:
				// Rebuilds the gallery views so positions that just got a bitmap stop showing the
				// placeholder.
				adapter1.notifyDataSetChanged();				
				break;
			}
			super.handleMessage(msg);
		}
	};

}
