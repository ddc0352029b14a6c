/*
 * Shows the photo album of one new-house listing: a grid of thumbnails, and on tapping one, a
 * full-screen swipeable gallery with a page indicator and a title. onCreate finds the views and
 * applies the skin images, then a background thread fetches the album list and posts to the
 * main-thread handler, which fills the grid. Each image is read from a file cache on external
 * storage, named by its URL-encoded address, or else downloaded on a worker thread, saved, and
 * handed back through the handler with its position and a thumbnail-or-full-size flag.
 * Position-keyed maps shared by these threads hold the bitmaps and the views to update.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.HouseGallery;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.NetImageView;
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
import java.util.Map;

public class NewHousePhoto extends Activity {
	/**
	 * Cache folder for downloaded pictures; getImage looks here for a file named by the
	 * URL-encoded image address before going to the network.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image";
	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private Drawable drawable;

	/**
	 * Static, so the last screen size measured by any instance of this activity is kept here.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private TextView titleTextView;
	private MyGallery gallery;
	private GridView gridView;
	private int houseId;
	private int type;
	/**
	 * Number of album entries; written by the fetch thread and again by ImageAdapter.getCount,
	 * zero when the result list is null.
	 */
	private int visiableCount = 0;
	private HouseGallery houseGallery;
	private PageIndicatorView mPageView;
	private ImageAdapter1 adapter1;
	// The download threads fill these maps while the main thread reads them.
	private Map<Integer, Bitmap> bitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Full-size bitmaps for the gallery, keyed by album position.
	 */
	private Map<Integer, Bitmap> bigBitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Thumbnail views whose bitmap the handler sets once a download for that position finishes.
	 */
	private Map<Integer, ImageView> imageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	private Map<Integer, ImageView> bigImageViewList = Collections.synchronizedMap(new HashMap<Integer, ImageView>());
	/**
	 * Titles by position, filled as grid cells are built and read when the gallery selection
	 * changes, so a cell never built has no title.
	 */
	private HashMap<Integer, String> nameArrayList = new HashMap<Integer, String>();
	/**
	 * Whether a full-size download was already started for each position; handler case 1 fills it
	 * with false for every entry, which ImageAdapter1.getView needs because it unboxes the value.
	 */
	private HashMap<Integer, Boolean> bigloadlistMap = new HashMap<Integer, Boolean>();
	private Button backButton;
	private RelativeLayout topLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newhousephoto);

		// Views must be found before getData runs, since the handler that receives its result
		// fills gridView.
		findViews();
		getData();
		setListener();
	}

	/**
	 * 搜索图片
	 */
	private void getData() {
		// If the intent has no extras, houseId and type stay 0 and the request is still made with
		// them.
		Bundle date = new Bundle();
		date = this.getIntent().getExtras();
		if (date != null) {
			houseId = date.getInt("newhouseId");
			type = date.getInt("pictype");

		}
		// Without a network the method returns before the dialog is shown, so the grid is never
		// filled.
		if(!CheckNet.checkNet(this)){
			return;
		}
		DialogUtil.showDialog(NewHousePhoto.this);
		new Thread() {
			public void run() {
				try {
					// On any exception no message is sent, so the grid stays empty; the finally
					// block still closes the dialog.
					houseGallery = newhouseAPI.houseGallery(houseId, type, 1,
							50);
					if (houseGallery.getResult() == null) {
						visiableCount = 0;
					} else {
						visiableCount = houseGallery.getResult().size();
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("search pic", "false");
				} finally {
					DialogUtil.closeDialog();
				}
			}
		}.start();
	}

	private void findViews() {
		// Stored before changeTheme runs; changeTheme needs topLayout and backButton, so it is
		// called only after they are found.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		titleTextView = (TextView) findViewById(R.id.title_textview);
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		mPageView = (PageIndicatorView) findViewById(R.id.pageView);
		backButton = (Button) findViewById(R.id.back);
		gridView = (GridView) findViewById(R.id.gridViewimage);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	/**
	 * 切换主题
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		// Each skin asset sits in its own try, so a missing top background does not stop the back
		// button image from loading.
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is = getResources().getAssets().open(
					skinFileName + "/skin_back_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			backButton.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		backButton.setOnClickListener(backClickListener);
		gridView.setOnItemClickListener(gridviewClickListener);
		gallery.setOnItemSelectedListener(gallery_selectListener);
	}

	/**
	 * Walks indices 0 to size minus 1 and treats each index as a position key; the null check
	 * skips keys that hold no bitmap.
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

	android.widget.AdapterView.OnItemSelectedListener gallery_selectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// The indicator, the gallery selection and the title are kept on the same position as
			// the picture shown.
			mPageView.setCurrentPage(position);
			gallery.setSelection(position);
			titleTextView.setText(nameArrayList.get(position));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	android.widget.AdapterView.OnItemClickListener gridviewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The gallery overlays the grid; a new ImageAdapter1 is made on each tap and opened at
			// the tapped position.
			gallery.setVisibility(View.VISIBLE);
			mPageView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			// The page count is the number of thumbnail entries stored so far, not the album size.
			mPageView.setTotalPage(bitMapList.size());
			mPageView.setCurrentPage(position);
			adapter1 = new ImageAdapter1(NewHousePhoto.this);
			gallery.setAdapter(adapter1);
			gallery.setSelection(position);
		}
	};

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back first closes the gallery and returns to the grid; only when the gallery is
			// hidden does it set RESULT_OK, finish and recycle the bitmaps.
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				titleTextView.setVisibility(View.GONE);
				mPageView.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent();
				NewHousePhoto.this.setResult(RESULT_OK, intent);
				finish();
				destriyBitMap();
			}

		}

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press counts, so holding the key does not close the
		// gallery and then the activity in one press.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				titleTextView.setVisibility(View.GONE);
				mPageView.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent();
				NewHousePhoto.this.setResult(RESULT_OK, intent);
				finish();
				destriyBitMap();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			// The menu key opens Setting with request code 0.
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Gallery adapter for full-size pictures; it is only made from a grid tap, after the album
	 * result is known to be non-null.
	 */
	private class ImageAdapter1 extends BaseAdapter {
		private Context mContext;

		public ImageAdapter1(Context context) {
			mContext = context;
		}

		public int getCount() {
			return houseGallery.getResult().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyImageView imageView;
			Bitmap bitmap = null;
			// With no full-size bitmap yet, a loading placeholder is shown and the download is
			// started at most once per position.
			if (bigBitMapList.get(position) == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.global_loadpic);
				imageView = new MyImageView(mContext, bitmap.getWidth(),
						bitmap.getHeight());
				imageView.setImageBitmap(bitmap);
				if (!bigloadlistMap.get((int) position)) {
					getImage(houseGallery.getResult().get((int) position)
							.getPicbig_url(), imageView, (int) position, 1);
					bigloadlistMap.put((int) position, true);
				}

			} else {
				// Any exception while sizing the view from the cached bitmap falls back to the
				// no-photo image.
				try {
					bitmap = bigBitMapList.get(position);
					imageView = new MyImageView(mContext, bitmap.getWidth(),
							bitmap.getHeight());
				} catch (Exception e) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.nophoto);
					imageView = new MyImageView(mContext, bitmap.getWidth(),
							bitmap.getHeight());
				}
				imageView.setImageBitmap(bitmap);
			}
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setBackgroundResource(R.color.listview_item);

			return imageView;
		}
	}

	/**
	 * Runs on the main thread; what 0 means a download finished, 1 means the album list arrived,
	 * and 2 means a cached full-size bitmap was stored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int postion = msg.arg1;
				try {
					// Example: arg1 = 3 and arg2 = 0 set thumbnail 3 on its grid view; arg2 = 1
					// sets full-size picture 3 and rebuilds the gallery views so getView finds the
					// bitmap.
					if (msg.arg2 == 0) {
						imageViewList.get(postion).setImageBitmap(
								bitMapList.get(postion));
					} else {
						bigImageViewList.get(postion).setImageBitmap(
								bigBitMapList.get(postion));
						adapter1.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// The dialog is closed here as well as in the fetch thread's finally block.
				DialogUtil.closeDialog();
				if (visiableCount == 0) {
					ToastUtil.showMessage(NewHousePhoto.this, "暂无该楼盘相册信息");
				} else {
					ImageAdapter adapter = new ImageAdapter(NewHousePhoto.this);
					gridView.setAdapter(adapter);
					for (int i = 0; i < houseGallery.getResult().size(); i++) {
						bigloadlistMap.put(i, false);
					}
				}
				break;
			case 2:
				// adapter1 exists here, because full-size images are only requested from
				// ImageAdapter1.
				adapter1.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 图片下载：优先读取SD卡缓存，否则从网络下载
	 * 
	 * @param img
	 * @param imageView
	 * @param position
	 * @param sign 0为缩略图，其他为大图
	 */
	private void getImage(final String img, final ImageView imageView,
			final int position, final int sign) {
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
			return;
		}
		// The cache file name is the URL-encoded address, so the same URL always maps to the same
		// file.
		String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		// With no SD card, nothing is loaded and the placeholder stays.
		if (Util.havesd()) {
			if (mFile.exists()) {
				// A cache hit is decoded on the calling thread and shown at once; a failed decode
				// leaves the view unchanged but still stores the null result.
				final Bitmap bitmap = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				if (sign == 0) {
					bitMapList.put(position, bitmap);
				} else {
					// The full-size bitmap is stored from a new thread and message 2 refreshes the
					// gallery.
					new Thread() {
						public void run() {
							bigBitMapList.put(position, bitmap);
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

	/**
	 * 从网络下载图片并缓存到SD卡
	 */
	private void loadimage(final String img, final ImageView imageView,
			final int position, final int sign) {
		// Downloads on a worker thread; the view and bitmap are put into the maps before the
		// message is sent, so the handler finds them by position.
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					URL imUrl = new URL(img);
					URLConnection conn = imUrl.openConnection();
					InputStream is = conn.getInputStream();
					if (Util.havesd()) {
						// The stream is saved to the cache file first, then Util.catcheImg
						// supplies the bitmap; with no SD card the stream is read no further and
						// no message is sent.
						Util.saveFile(is, URLEncoder.encode(img));
						bitmap = Util.catcheImg(img, bitmap);
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = position;
						msg.arg2 = sign;
						if (sign == 0) {
							imageViewList.put(position, imageView);
							bitMapList.put(position, bitmap);
						} else {
							bigImageViewList.put(position, imageView);
							bigBitMapList.put(position, bitmap);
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
	 * Grid adapter for thumbnails; each call to getView inflates a new cell and requests its
	 * thumbnail, so scrolling back asks getImage again.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			if (houseGallery.getResult() == null) {
				visiableCount = 0;
			} else {
				visiableCount = houseGallery.getResult().size();
			}
			return visiableCount;
		}

		public Object getItem(int position) {
			return houseGallery.getResult().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.main_gridview_item1, null);
			try {
				// An entry with an empty icon URL gets a blank cell and no title in nameArrayList.
				if (!houseGallery.getResult().get(position).getPicico_url()
						.equals("")) {
					NetImageView imageView = (NetImageView) v
							.findViewById(R.id.item);
					TextView textView = (TextView) v.findViewById(R.id.key);
					getImage(houseGallery.getResult().get(position)
							.getPicico_url(), imageView, position, 0);
					nameArrayList.put(position, houseGallery.getResult()
							.get(position).getTitle());
					textView.setText(houseGallery.getResult().get(position)
							.getTitle());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}
	}
}
