/*
 * Shows one rental listing. onCreate reads the listing id from the launching intent, fetches the
 * listing on a worker thread, and posts message 1 to the handler, which closes the progress dialog
 * and renders the overview tab. Three tab buttons swap inflated layouts into one container. The
 * overview tab also stores the picture list that the photo grid and the full-screen gallery read.
 * Images come from a file cache on external storage or are downloaded on worker threads, which
 * fill the synchronized maps and post messages so the main thread updates the views.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.RentDetail;
import cn.com.selberel.efangtong.json.RentDetail.PhotosList;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class RentHouseDetail extends Activity {
	private Button detailButton;
	private Button photoButton;
	private Button surveyButton;
	private RelativeLayout rayout;
	private String accesstoken;
	/**
	 * Listing id taken from the "renthouseId" extra; used for the fetch, the recommendation and
	 * the report.
	 */
	private int rentId;
	private boolean userlogin = false;
	/**
	 * Stays null until the fetch thread assigns it, so several listeners return early while it is
	 * null.
	 */
	private RentDetail.Rent rentDetail;
	private LayoutInflater inflate;
	private Button back;
	private MyButtomButton recommentButton;
	private MyButtomButton frinderrorButton;
	private RelativeLayout topLayout;
	private RelativeLayout relaLayout;
	/**
	 * Scratch fields shared by tab_select and changeTheme; each use reopens the asset stream and
	 * closes it again.
	 */
	private Drawable drawable;
	private InputStream is;
	private Skin skin;
	/**
	 * Asset folder prefix, set by changeTheme during findViews, so tab_select only finds its image
	 * after findViews has run.
	 */
	private String skinFileName;
	private MyGallery gallery;
	/**
	 * Assigned only by getsurvey, so both image adapters depend on the overview tab having been
	 * built first.
	 */
	private LinkedList<PhotosList> imageStrings;
	// The download threads fill these maps while the main thread reads them.
	private Map<Integer, Bitmap> bigBitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * The non-big maps hold grid thumbnails (sign 0) and the big maps hold gallery images (sign
	 * 1), all keyed by picture position so the handler can pair a view with its bitmap.
	 */
	private Map<Integer, ImageView> imageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	private Map<Integer, ImageView> bigImageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	private Map<Integer, Bitmap> bitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Picture names are recorded as grid cells are bound; gallery selection reads them for the
	 * title, so a position whose cell was never bound has no entry.
	 */
	private HashMap<Integer, String> nameArrayList = new HashMap<Integer, String>();
	/**
	 * Per-position flag that a large-image load has started; getsurvey sets every entry to false,
	 * and ImageAdapter1 sets it to true before calling getImage so repeated getView calls for one
	 * position start only one load.
	 */
	private HashMap<Integer, Boolean> bigloadlistMap = new HashMap<Integer, Boolean>();
	private ImageAdapter1 adapter1;
	private PageIndicatorView mPageView;
	private TextView titleTextView;
	private MyButtomButton callphone;
	private String userId;

	private View.OnClickListener callClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores taps until the fetch has produced a listing; an empty phone string shows a
			// toast instead of the dial dialog.
			if (rentDetail == null) {
				return;
			}
			if (rentDetail.getTel().equals("")) {
				ToastUtil.showMessage(RentHouseDetail.this, "没有电话", Toast.LENGTH_SHORT);
			} else {
				callNumber();
			}
		}

	};
	/** 推荐：已登录时选择好友，否则跳转到登录窗口 */
	public View.OnClickListener recommentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			// Re-reads the stored login flag on each click, so a change made after onCreate takes
			// effect.
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(RentHouseDetail.this, SelectFriendList.class);
				// Request code 3 is matched in onActivityResult, which acts only when the friend
				// list returns result code 2.
				startActivityForResult(intent, 3);

			} else {
				LocalMeth.login(RentHouseDetail.this);
			}
		}

	};
	/**
	 * 点击举报时，先判断用户是否登录,若登录则直接显示举报窗口，否则进入登录提示窗口。
	 */
	public View.OnClickListener finderrorClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				// A new dialog is built on every click, so the report text never carries over
				// between openings.
				FindError f = new FindError(RentHouseDetail.this);
				f.show();
			} else {
				LocalMeth.login(RentHouseDetail.this);
			}

		}
	};
	/** 切换到图片标签 */
	public View.OnClickListener photoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (rentDetail == null) {
				return;
			}
			// Like the other tab listeners, this highlights one button, clears the other two, then
			// rebuilds the container content.
			tab_select(photoButton);
			tab_unselect(surveyButton);
			tab_unselect(detailButton);
			getimage();
		}
	};
	/**
	 * 处理图片加载完成和详情加载完成的消息
	 * */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 comes from loadimage with arg1 = position and arg2 = sign; message 1 comes
			// from the fetch thread; message 2 comes from getImage's cached large-image path.
			switch (msg.what) {
			case 0:
				int postion = msg.arg1;
				try {
					if (msg.arg2 == 0) {
						// If either map lacks the position, the lookup yields null and the
						// resulting exception is caught below.
						imageViewList.get(postion).setImageBitmap(bitMapList.get(postion));
					} else {
						bigImageViewList.get(postion).setImageBitmap(bigBitMapList.get(postion));
						// ImageAdapter1 builds its views from bigBitMapList, so refreshing the
						// adapter is what puts the new bitmap on screen.
						adapter1.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				DialogUtil.closeDialog();
				// A fetch exception is replaced by an empty Rent, so null here only comes from the
				// API call returning null.
				if (rentDetail == null) {
					new NetLoadFail(RentHouseDetail.this, -1).doNetLoadFail();
					break;
				}
				// After the failure handler runs for id 0, execution continues and the overview is
				// still rendered.
				if (rentDetail.getId() == 0) {
					NetLoadFail fail = new NetLoadFail(RentHouseDetail.this, -1);
					fail.doNetLoadFail();
				}
				tab_select(surveyButton);
				getsurvey();
				break;
			case 2:
				// The gallery rebuilds its views, picking up a large bitmap that was just read
				// from the cache.
				adapter1.notifyDataSetChanged();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	/**
	 * 详情标签点击事件
	 * */
	public View.OnClickListener detaiListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tab_select(detailButton);
			tab_unselect(surveyButton);
			tab_unselect(photoButton);
			getdetail();

		}

	};
	/** 图片轮播器事件监听 */
	OnItemSelectedListener gallery_selectListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Keeps the page indicator and the caption in step with the picture the user has
			// swiped to.
			mPageView.setCurrentPage(position);
			gallery.setSelection(position);
			titleTextView.setText(nameArrayList.get(position));
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	/***
	 * 图片列表中图片的点击事件
	 * */
	OnItemClickListener gridviewClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Tapping a thumbnail opens the gallery overlay with a fresh adapter, positioned on
			// the tapped picture.
			gallery.setVisibility(View.VISIBLE);
			mPageView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			mPageView.setTotalPage(imageStrings.size());
			mPageView.setCurrentPage(position);
			adapter1 = new ImageAdapter1(RentHouseDetail.this);
			gallery.setAdapter(adapter1);
			gallery.setSelection(position);
		}
	};
	/**
	 * 概况标签点击事件监听
	 * */
	public View.OnClickListener suveryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (rentDetail == null) {
				return;
			}
			tab_select(surveyButton);
			tab_unselect(photoButton);
			tab_unselect(detailButton);
			getsurvey();
		}

	};
	/**
	 * 返回事件单击监听
	 * */
	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An open gallery overlay is only hidden; otherwise the screen returns RESULT_OK,
			// finishes and recycles the cached bitmaps. onKeyDown repeats this logic.
			if (gallery != null) {
				if (gallery.getVisibility() == View.VISIBLE) {
					gallery.setVisibility(View.GONE);
					titleTextView.setVisibility(View.GONE);
					mPageView.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					destriyBitMap();
				}
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				destriyBitMap();
			}
		}

	};

	/***
	 * 创建租房详情界面
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.renthousedetail);
		// findViews sets the skin folder and the buttons, which tab_select needs on the next line.
		findViews();
		tab_select(surveyButton);
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		this.userlogin = settings.getBoolean("userstate", false);
		this.accesstoken = settings.getString("accesstoken", null);// 获得accesstoken
		this.userId = settings.getString("userId", "0");// 获得uId
		// 取得点击时传过来的租房ID值
		Intent intent = getIntent();
		// Requires extras on the intent; a missing "renthouseId" key makes getInt return 0.
		this.rentId = intent.getExtras().getInt("renthouseId");
		// 显示进度条
		if (CheckNet.checkNet(RentHouseDetail.this)) {
			DialogUtil.showDialog(RentHouseDetail.this);
			new Thread() {
				@Override
				public void run() {
					try {
						Log.i("search renthouse", rentId + "");
						// Assigned on the worker thread; the message sent afterwards is the signal
						// for the main thread to read it.
						rentDetail = newhouseAPI.renthouseShows(rentId, RentHouseDetail.this.accesstoken);
					} catch (Exception e) {
						// Any failure becomes an empty Rent rather than null, so the handler still
						// renders the overview.
						rentDetail = new RentDetail().new Rent();
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		}
		// Listeners are attached even when no fetch was started.
		setListener();
	}

	/**
	 * Loads the highlight image from the skin assets on every call; if opening fails, drawable
	 * keeps whatever image was loaded last.
	 */
	public void tab_select(Button btu) {

		try {
			is = getResources().getAssets().open(skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		btu.setTextColor(Color.WHITE);
		btu.setBackgroundDrawable(drawable);
	}

	// 未选中
	public void tab_unselect(Button btu) {
		// Clears the highlight by making the background transparent and the text black.
		btu.setTextColor(Color.BLACK);
		btu.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 绑定所有控件
	 */
	private void findViews() {
		// changeTheme runs last because it styles back, topLayout and relaLayout, which must
		// already be found.
		back = (Button) findViewById(R.id.back);
		rayout = (RelativeLayout) findViewById(R.id.detail);
		photoButton = (Button) findViewById(R.id.tupian);
		surveyButton = (Button) findViewById(R.id.gaikuang);
		detailButton = (Button) findViewById(R.id.xiangqing);
		frinderrorButton = (MyButtomButton) findViewById(R.id.btnerror);
		recommentButton = (MyButtomButton) findViewById(R.id.recomment);
		frinderrorButton.setTextViewText("举报");
		frinderrorButton.setImageResource(R.drawable.bottom_icon_5_correct);
		recommentButton.setTextViewText("推荐");
		recommentButton.setImageResource(R.drawable.bottom_icon_7_recommend);
		this.topLayout = (RelativeLayout) findViewById(R.id.top);
		this.relaLayout = (RelativeLayout) findViewById(R.id.rela);
		callphone = (MyButtomButton) findViewById(R.id.callphone);
		callphone.setImageResource(R.drawable.bottom_icon_30_dial);
		callphone.setTextViewText("拨打电话");
		mPageView = (PageIndicatorView) findViewById(R.id.pageView);
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setOnItemSelectedListener(gallery_selectListener);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		changeTheme();
	}

	private void changeTheme() {
		// The skin folder name chooses the asset images; the back button selector is picked by
		// name, and any folder other than "black" or "blue" gets the default.
		skin = new Skin(RentHouseDetail.this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {

			e.printStackTrace();
		}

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
			relaLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定所有监听器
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

	/** 拨打电话 */
	private void callNumber() {
		// The dialog shows the filtered number, and confirming uses ACTION_CALL, which dials
		// directly and needs Android's CALL_PHONE permission.
		new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle("拨打电话确认").setMessage(
				"您确定要拨打" + LocalMeth.filterPhone(rentDetail.getTel()) + "吗？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String strInput = LocalMeth.filterPhone(rentDetail.getTel());
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strInput));
						startActivity(intent);
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}

		}).show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the friend-list result (request 3, result 2), whose "uId" extra is cast to
		// a String of selected ids.
		if (requestCode == 3 && resultCode == 2) {
			Object obj = data.getExtras().get("uId");
			// 用户选择推荐好友Id
			String uIds = (String) obj;
			if (uIds != null) {
				try {
					// The recommend call runs directly in this callback; code 0 counts as success,
					// any other code shows the server message, and an exception shows a failure
					// toast.
					Show_Exception showException = newhouseAPI.recommend(uIds, rentId, this.accesstoken, 4);
					if (showException.getCode() == 0) {
						ToastUtil.showMessage(RentHouseDetail.this, "推荐成功", Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showMessage(RentHouseDetail.this, showException.getMsg(), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					ToastUtil.showMessage(RentHouseDetail.this, "推荐失败", Toast.LENGTH_SHORT);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sign 0 loads a grid thumbnail and sign 1 a gallery image. A cached file is decoded at once;
	 * otherwise loadimage downloads it. If external storage is not mounted, nothing is loaded and
	 * the view keeps its current image.
	 */
	private void getImage(final String img, final ImageView imageView, final int position, final int sign) {
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		if (havesd()) {
			if (mFile.exists()) {

				final Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);// 从缓存中获取图片
				if (bmp != null) {
					// A cached thumbnail is set on its view here and also stored in bitMapList,
					// but its view is not added to imageViewList.
					imageView.setImageBitmap(bmp);
				}
				if (sign == 0) {
					bitMapList.put(position, bmp);
				} else {
					// For a large image, the bitmap is stored and message 2 is posted, so the
					// gallery adapter rebuilds with it.
					new Thread() {
						@Override
						public void run() {
							bigBitMapList.put(position, bmp);
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}.start();

				}
			} else {
				loadimage(img, imageView, position, sign);
			}
		}
	}

	private void loadimage(final String img, final ImageView imageView, final int position, final int sign) {
		new Thread() {
			public void run() {
				Bitmap bmp = null;
				try {
					// On the worker thread, the stream is saved under the encoded URL name and
					// then turned into a bitmap by Util.catcheImg.
					URL imUrl = new URL(img);
					URLConnection conn = imUrl.openConnection();
					InputStream is = conn.getInputStream();
					if (havesd()) {
						Util.saveFile(is, URLEncoder.encode(img));
						bmp = Util.catcheImg(img, bmp);
					}
				} catch (MalformedURLException e) {
					// A malformed URL or an I/O error substitutes the nophoto image; if storage
					// was unmounted meanwhile, bmp stays null.
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
					e.printStackTrace();
				} catch (IOException e) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = position;
				msg.arg2 = sign;
				// The view and the bitmap are stored before the message is sent, so the handler
				// finds both under arg1.
				if (sign == 0) {
					imageViewList.put(position, imageView);
					bitMapList.put(position, bmp);
				} else {
					bigImageViewList.put(position, imageView);
					bigBitMapList.put(position, bmp);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Computed once when the class loads; both getImage and loadimage name their cache files under
	 * this folder.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_image";

	private boolean havesd() {
		String state = Environment.getExternalStorageState();
		// Images are cached and loaded only while external storage is mounted.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the cache folder with a single mkdir, logs whether it can be read and written,
	 * creates the file if absent, and writes the bitmap as JPEG at quality 80.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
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
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 获取租房图片
	 */
	public void getimage() {
		// Builds a new grid each time. With no pictures a toast is shown, but the empty layout
		// still replaces the current content.
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linear = (LinearLayout) inflate.inflate(R.layout.secondhousedetail_photo, null);
		GridView gridView = (GridView) linear.findViewById(R.id.gridViewimage);
		if (imageStrings != null && imageStrings.size() >= 1) {
			ImageAdapter adapter = new ImageAdapter(RentHouseDetail.this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(gridviewClickListener);
			Log.i("租房图片", String.valueOf(imageStrings.size()));
		} else {
			ToastUtil.showMessage(RentHouseDetail.this, "暂无详细图片", Toast.LENGTH_SHORT);

		}

		rayout.removeAllViews();
		rayout.addView(linear);
	}

	/**
	 * 获取租房的详细信息
	 **/
	public void getdetail() {
		inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linear = (LinearLayout) inflate.inflate(R.layout.secondhousedetail_detail, null);
		TextView textView = (TextView) linear.findViewById(R.id.textView1);
		// With no listing, getDetail throws and the exception is caught here, leaving the text
		// empty.
		try {
			textView.setText(this.rentDetail.getDetail());
		} catch (Exception e) {
			e.printStackTrace();
		}
		rayout.removeAllViews();
		rayout.addView(linear);
	}

	/**
	 * 获取租房的概况
	 **/
	public void getsurvey() {
		// Needs a non-null rentDetail; both callers check for null before calling.
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout linear = (RelativeLayout) inflate.inflate(R.layout.secondhousedetail_survey, null);
		TextView titleTextView = (TextView) linear.findViewById(R.id.title);
		// A source value is shown as a bracketed prefix, so from "A" and title "B" give "[A]B".
		if (rentDetail.getFrom() == null) {
			titleTextView.setText(rentDetail.getTitle());
		} else {
			titleTextView.setText("[" + rentDetail.getFrom() + "]" + rentDetail.getTitle());
		}
		// 处理租房发布时间
		TextView time = (TextView) linear.findViewById(R.id.fabushijian);
		time.setText("发布时间：" + rentDetail.getUpdate_at());
		// 处理价格
		TextView price = (TextView) linear.findViewById(R.id.jiage);
		// A null or empty price shows the bare label; "0" shows the one-price-per-unit text;
		// "1500" gives "价格：1500元/月".
		if (rentDetail.getPrice() != null) {
			if (rentDetail.getPrice().equals("")) {
				price.setText("价格：");
			} else if (rentDetail.getPrice().equals("0")) {
				price.setText("价格：一房一价");
			} else {
				price.setText("价格：" + rentDetail.getPrice() + "元/月");
			}
		} else {
			price.setText("价格：");
		}
		// 处理租房房产名称
		TextView loupanmingchengTextView = (TextView) linear.findViewById(R.id.loupanmingcheng);
		loupanmingchengTextView.setText("楼盘名称：" + rentDetail.getName());
		// 区域
		TextView queyuTextView = (TextView) linear.findViewById(R.id.quyu);
		queyuTextView.setText("区域：" + rentDetail.getArea());
		// 处理租房商圈
		TextView shangquanTextView = (TextView) linear.findViewById(R.id.shangquan);
		shangquanTextView.setText("商圈：" + rentDetail.getCommunity());
		// 处理租房支付方式
		TextView chaquanzigez = (TextView) linear.findViewById(R.id.chanquancingzhi);
		chaquanzigez.setText("支付方式: " + rentDetail.getRent_method());
		// 处理租房 楼层
		TextView louzen = (TextView) linear.findViewById(R.id.louceng);
		louzen.setText("楼层: " + rentDetail.getFloor());
		// 处理房产朝向
		TextView chaoxiang = (TextView) linear.findViewById(R.id.choudong);
		chaoxiang.setText("朝向: " + rentDetail.getFace());
		// 处理装修状况
		TextView zhuangxiu = (TextView) linear.findViewById(R.id.zhuangxiu);
		zhuangxiu.setText("装修: " + rentDetail.getFitment());
		// 隐藏建筑年代
		TextView jianzhuniandai = (TextView) linear.findViewById(R.id.jianzhuniandai);
		jianzhuniandai.setVisibility(View.GONE);
		// 处理看房时间
		TextView kanfangsi = (TextView) linear.findViewById(R.id.kanfangshijian);
		kanfangsi.setText("看房时间：" + rentDetail.getLookhouse());
		// 处理周边配套
		TextView zhoubianTextView = (TextView) linear.findViewById(R.id.zhoubianpeidao);
		zhoubianTextView.setText("周边配套：" + rentDetail.getSupport());
		// 处理户型
		TextView huxing = (TextView) linear.findViewById(R.id.huxing);
		huxing.setText("户型：" + rentDetail.getUnit());
		// 面积
		TextView mianjiTextView = (TextView) linear.findViewById(R.id.mianji);
		// Only a positive size is printed, so 85 gives "面积：85平方米" and 0 shows the bare label.
		if (rentDetail.getSize() > 0) {
			mianjiTextView.setText("面积：" + String.valueOf(rentDetail.getSize()) + "平方米");
		} else {
			mianjiTextView.setText("面积：");
		}
		// 租赁方式
		TextView youxiaoqiTextView = (TextView) linear.findViewById(R.id.fangyuanyouxiaoqi);
		youxiaoqiTextView.setText("租赁方式: " + rentDetail.getMethod());
		// 配套设施
		TextView peitaosheshi = (TextView) linear.findViewById(R.id.peidaosheshi);
		peitaosheshi.setText("配套设施：" + rentDetail.getRoom());
		// 处理房产 物业类型
		TextView wuyeleixingTextView = (TextView) linear.findViewById(R.id.wuyeneixing);
		wuyeleixingTextView.setText("物业类型：" + rentDetail.getType());
		// 交通设施
		TextView jiaotongsheshiTextView = (TextView) linear.findViewById(R.id.jiaotong);
		jiaotongsheshiTextView.setText("交通状况：" + rentDetail.getTraffic());
		// 周边配套
		TextView zhoubian = (TextView) linear.findViewById(R.id.zhoubianpeidao);
		// The same view as zhoubianTextView, set to the same text again.
		zhoubian.setText("周边配套：" + rentDetail.getSupport());

		TextView telephone = (TextView) linear.findViewById(R.id.textviewdianhju);
		telephone.setText(rentDetail.getTel());
		telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callNumber();
			}
		});
		// 房产地址
		TextView addressTextView = (TextView) linear.findViewById(R.id.dizhi);
		addressTextView.setText(rentDetail.getAddress());
		// The address is styled as a link and made clickable only when LocalMeth.getmap accepts
		// the map value.
		if (LocalMeth.getmap(rentDetail.getMap())) {
			addressTextView.setTextColor(getResources().getColor(R.color.click));
			addressTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Checks that the Google Maps add-on classes exist before launching the
						// map screen; if they are absent, a toast is shown instead.
						Class.forName("com.google.android.maps.MapActivity");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("map", rentDetail.getMap());
						bundle.putString("address", rentDetail.getAddress());
						bundle.putString("name", rentDetail.getName());
						intent.putExtras(bundle);
						intent.setClass(RentHouseDetail.this, cn.com.selberel.efangtong.ShowMapActivity.class);
						startActivityForResult(intent, 0);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						ToastUtil.showMessage(RentHouseDetail.this, "您的手机不支持Add-on属性，暂不能使用地图!",
								Toast.LENGTH_SHORT);
					}
				}

			});
		}
		rayout.removeAllViews();
		rayout.addView(linear);
		// The picture list is stored here, and every large-image load flag is reset to false, so
		// each position can start one large-image load.
		imageStrings = rentDetail.getPictures();
		for (int i = 0; i < imageStrings.size(); i++) {
			bigloadlistMap.put(i, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held-down back key (repeat count above 0) does nothing, but the return below still
		// consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (gallery != null) {
				if (gallery.getVisibility() == View.VISIBLE) {
					gallery.setVisibility(View.GONE);
					titleTextView.setVisibility(View.GONE);
					mPageView.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					destriyBitMap();
				}
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				destriyBitMap();
			}
		}
		// The menu key opens the settings screen with request code 0, which onActivityResult does
		// not act on.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(RentHouseDetail.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are always reported as handled; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up keys 0 through size minus 1 in each map and recycles each live bitmap; recycled
	 * bitmaps cannot be drawn again, so this is called only when the screen is being left.
	 */
	private void destriyBitMap() {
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
	 * 举报窗口
	 */
	public class FindError {
		/**
		 * Builds the dialog once in the constructor; show only displays it.
		 */
		private Dialog mDialog;

		public FindError(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.errorwindow);
			mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			final Button ok = (Button) mDialog.findViewById(R.id.ok);
			final EditText editText = (EditText) mDialog.findViewById(R.id.errorcontent);
			// The field is not focusable until it is touched, so the keyboard does not pop up when
			// the dialog opens; the touch enables focus, shows the keyboard and returns false so
			// the field still handles the touch.
			editText.setFocusableInTouchMode(false);
			editText.setHint("请输入举报内容......");
			editText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					editText.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
					return false;
				}
			});
			final Button cancel = (Button) mDialog.findViewById(R.id.cancel);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text that is blank after trimming shows an error toast and keeps the dialog
					// open.
					if (editText.getText().toString().trim().equals(null)
							|| editText.getText().toString().trim().equals("")) {
						ToastUtil.showMessage(RentHouseDetail.this, getText(R.string.errormessage).toString(),
								Toast.LENGTH_SHORT);
					} else {
						// 收软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// The report is sent directly in the click handler with the stored user id
						// parsed as an int ("0" when none is saved); a null result shows no toast,
						// but the dialog is still dismissed.
						Show_Exception exception = newhouseAPI.sendComment(rentId, "",
								editText.getText().toString().trim(), "", "", Integer.parseInt(userId),
								9, 4, accesstoken);
						if (exception != null && exception.getCode() == 0) {
							ToastUtil.showMessage(RentHouseDetail.this, "举报发表成功", Toast.LENGTH_SHORT);
						} else if (exception != null) {
							ToastUtil.showMessage(RentHouseDetail.this, exception.getMsg(), Toast.LENGTH_SHORT);
						}
						FindError.this.mDialog.dismiss();
					}

				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					FindError.this.mDialog.dismiss();
				}

			});
		}

		/**
		 * 显示举报窗口
		 */
		public void show() {
			mDialog.show();
		}
	}

	///////////// GridView中的适配器/////////////////////////////////////////////////////////////////
	public class ImageAdapter extends BaseAdapter {

		public ImageAdapter(Context c) {
			mContext = c;
		}

		private Context mContext;

		@Override
		public int getCount() {
			// Backed by imageStrings, so this adapter is only set after getsurvey has filled the
			// list.
			return imageStrings.size();
		}

		@Override
		public Object getItem(int position) {
			return imageStrings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses convertView when given; each bind calls getImage and records the picture name
			// for the gallery caption.
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.main_gridview_item1, null);
			}
			try {
				ImageView imageView = (ImageView) view.findViewById(R.id.item);
				TextView textView = (TextView) view.findViewById(R.id.key);
				getImage(imageStrings.get(position).getPicico_url(), imageView, position, 0);
				nameArrayList.put(position, imageStrings.get(position).getPicname());
				textView.setText(imageStrings.get(position).getPicname());
			} catch (Exception e) {
			}
			return view;
		}
	}

	//////////////////展示大图的图片/////////////////////////////////////////////
	private class ImageAdapter1 extends BaseAdapter {

		private Context mContext;

		private ImageAdapter1(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return imageStrings.size();
		}

		public Object getItem(int position) {
			// Returns the thumbnail bitmap, not the large one that getView displays.
			return bitMapList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap bmp = null;
			MyImageView myImageView = null;
			// Until the large bitmap arrives, a loading image is shown at its own size, and one
			// load is started per position.
			if (bigBitMapList.get(position) == null) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.global_loadpic);
				myImageView = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());
				myImageView.setImageBitmap(bmp);
				if (bigloadlistMap.get(position) == false) {
					bigloadlistMap.put(position, true);
					getImage(imageStrings.get(position).getPicbig_url(), myImageView, position, 1);
				}

			} else {
				try {
					bmp = bigBitMapList.get(position);
					myImageView = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());
				} catch (Exception e) {
					// If building the view from the stored bitmap fails, the nophoto image is
					// shown instead.
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
					myImageView = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());
				}
				myImageView.setImageBitmap(bmp);
			}
			// A new view is created on every call, filling the gallery cell.
			myImageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			myImageView.setBackgroundResource(R.color.listview_item);
			return myImageView;
		}
	}
}
