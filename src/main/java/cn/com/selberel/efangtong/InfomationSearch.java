/*
 * Searches news items by keyword for a city stored in preferences and shows them in a paged list
 * with a load-more footer. Network work runs on background threads that write the shared fields
 * searchNews, total and visiableItemCount, then post message 0 to the handler. On the UI thread
 * the handler checks the result with NetLoadFail and calls updateview. getListViewAdapter replaces
 * the results with one page, and loadMoreData appends the next page. Row views fill their
 * thumbnails from a file cache on external storage or by a download that posts message 1, and the
 * skin setting picks the header, back button and list selector looks.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.SearchNews;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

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
import java.util.LinkedList;
import java.util.List;

public class InfomationSearch extends Activity {
	private InputStream is;
	private SQLHandle handle;
	private Drawable drawable;
	private ListView listView;
	private MyAdapter adapter;
	private SearchNews searchNews;
	private RelativeLayout topLayout;
	private EditText searchkeyEditText;
	private TextView searchnumberTextView;
	private Button backButton, searchButton,loadmoreButton;
	private View loadMoreView;
	private Skin skin;
	private String skinFileName;

	//新房总数
	private int total = 0;
	//每页的信息量
	private int currentnumber = 10;
	//信息列表 类型
	private int searchType = 0;
	//信息查看点击量页数
	private int page = 1;
	//已经加载的可见信息量量
	private int visiableItemCount= 0;
	/**
	 * City id sent with every search; read once in onCreate from the "selectposition" preferences.
	 */
	private int cityid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infomationsearch);
		// Views must be found first, because changeTheme, the footer setup and setListener all use
		// them.
		findViews();
		SharedPreferences settingpre = getSharedPreferences("selectposition",
				Context.MODE_PRIVATE);
		cityid = settingpre.getInt("cityid", 3401);
		handle = new SQLHandle(this);
		// The box is not focusable until touched, so the keyboard does not open with the screen;
		// searchOnTouchListener and the empty-search branch turn focus back on.
		searchkeyEditText.setFocusableInTouchMode(false);
		Intent intent = getIntent();
		// The starting intent must carry extras; "searchinfotype" becomes searchType, which every
		// query sends.
		searchType = intent.getExtras().getInt("searchinfotype");
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView
				.findViewById(R.id.loadmore);
		// The page is raised before loadMoreData runs, and loadMoreData lowers it again when there
		// is no network, so an offline tap does not skip a page.
		loadmoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				page = page + 1;
				loadMoreData();
			}
		});

		// The footer stays hidden until updateview sees that fewer rows are loaded than total; it
		// is added here, before the adapter is set in updateview.
		loadmoreButton.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView);
        //显示 没有分割线
        listView.setFooterDividersEnabled(false);
        // An empty result gives the adapter and the first merge a non-null list before any fetch
        // has finished.
        searchNews = new SearchNews(new LinkedList<SearchNews.Search_News>(), 0);
		adapter = new MyAdapter(InfomationSearch.this, searchNews);
		listView.setCacheColorHint(0);
		// The first fetch always asks for page 1 with the current keyword.
		getListViewAdapter(this.page);
		setListener();
	}
	/**
	 * 添加加载更多的数据
	 */
	public void loadMoreData() {
		// With no network, nothing is fetched and no message is posted.
		if (CheckNet.checkNet(InfomationSearch.this)) {

			// Adds to the loaded rows rather than replacing them; visiableItemCount always ends as
			// the total size loaded so far.
			new Thread() {
				@Override
				public void run() {
					SearchNews newse = null;
					try {
						newse = newhouseAPI.searchNews(
								searchkeyEditText.getText().toString().trim(),
								searchType, cityid, page, currentnumber, handle);
						Log.i("新房总数", String.valueOf(total));
					}catch(Exception e){
						Log.i("搜索新房出现异常", "exception");
						total = 0;
						visiableItemCount = 0;
					}
					// A page that comes back empty or fails lowers total to the loaded count, so
					// updateview hides the footer: for example total 25, loaded 20 and an empty
					// page 3 give total 20.
					if (newse == null || newse.getResult() == null) {
						total = visiableItemCount;
					} else {
						// The old and new rows are joined into a new list set on searchNews;
						// updateview hands it to the adapter through setList.
						LinkedList<SearchNews.Search_News> merged = new LinkedList<SearchNews.Search_News>(searchNews.getResult());
						merged.addAll(newse.getResult());
						searchNews.setResult(merged);
					}
					visiableItemCount = searchNews.getResult().size();
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			}.start();
		} else {
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/**
	 * 添加初始化数据
	 */
	public void getListViewAdapter(final int page) {
		// Replaces the whole result with the given page; the parameter shadows the page field.
		// Offline, no dialog or message appears and the list is left as it was.
		if (CheckNet.checkNet(InfomationSearch.this)) {
			DialogUtil.showDialog(InfomationSearch.this);
			new Thread() {
				@Override
				public void run() {
					try {
						// Unlike loadMoreData, this query does not pass the SQLHandle, and its
						// total from the server drives the load-more footer.
						searchNews = newhouseAPI.searchNewss(
								searchkeyEditText.getText().toString()
										.trim(), searchType, cityid, page,
								currentnumber);
						total = searchNews.getTotal();
						if(searchNews.getResult()==null){
							visiableItemCount = 0;
						}else{
							visiableItemCount = searchNews.getResult().size();
						}

						Log.i("total", String.valueOf(total));
						Log.i("visiableItemCount", visiableItemCount + "");
					} catch (Exception e) {
						Log.i("搜索新房出现异常", "exception");
						total = 0;
						visiableItemCount = 0;
					}finally{
						// The progress dialog closes on success and failure alike, before the
						// refresh message is sent.
						DialogUtil.closeDialog();
						
					}
					// Message 0 is posted even after an exception, with total and
					// visiableItemCount at 0.
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			}.start();
		}
	}
	
	/**
	 * Shows load more while rows remain, for example 10 loaded of 35. The adapter is attached on
	 * the first refresh and only notified after that.
	 */
	private void updateview() {
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			Log.i("load more", "true");
			loadmoreButton.setText("点击加载更多");
		} else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}
		searchnumberTextView.setText("共有" + total +"条符合条件的资讯");
		adapter.setList(searchNews);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 初始化控件
	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listViewsearch);
		searchkeyEditText = (EditText) findViewById(R.id.searchkey);
		searchnumberTextView = (TextView) findViewById(R.id.txtsearchnumber);
		searchButton = (Button) findViewById(R.id.btnsearch);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}
	
	/**
	 * Loads the header image from assets at "<skin>/menulayoutbg.png"; when it cannot be opened,
	 * the header keeps its layout background. Skin "black" or "blue" picks matching resources, and
	 * any other name uses the defaults.
	 */
	private void changeTheme(){
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets()
					.open(skinFileName + "/menulayoutbg.png");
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
			listView.setSelector(getResources().getDrawable(
					R.drawable.item_black));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector(getResources().getDrawable(
					R.drawable.item_blue));
		} else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	// 设置监听器
	public void setListener() {
		backButton.setOnClickListener(btnbackClickListener);
		searchkeyEditText.setOnTouchListener(searchOnTouchListener);
		searchButton.setOnClickListener(btnsearchClickListener);
		searchkeyEditText.setOnEditorActionListener(editorActionListener);
		listView.setOnItemClickListener(listItemClickListener);
	}

	// 处理列表刷新和图片显示的消息
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 refreshes the list after a fetch; message 1 sets a downloaded thumbnail.
			switch (msg.what) {
			case 0:// 数据加载完成，刷新列表
			{
				// A null result is passed as -1, and the list is refreshed only when doNetLoadFail
				// returns true.
				NetLoadFail netLoadFail = new NetLoadFail(InfomationSearch.this, searchNews == null ? -1 : total);
				if (netLoadFail.doNetLoadFail()) {
					updateview();
				}
			}
				break;
			case 1: {
				// 显示网络获取的图片
				List<?> list = (List) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
			}
				break;

			}
			super.handleMessage(msg);
		}
	};

	
	// list 视图点击事件
	public OnItemClickListener listItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 只在已加载数据时打开详情
			if (position <= visiableItemCount
					&& visiableItemCount > 0){
			Intent intent = new Intent();
			intent.setClass(InfomationSearch.this, InfomationDetail.class);
			Bundle bundle = new Bundle();
			// getItemId returns the news id, not the row position, so the detail screen gets the
			// item's own id as "infoId".
			bundle.putInt("infoId", (int) ((Adapter) parent.getAdapter())
					.getItemId(position));
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			}
		}
	};

	// 输入信息关键字搜索
	public OnTouchListener searchOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			searchkeyEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchkeyEditText, 0);
			// Returning false lets the EditText still handle the touch itself, for example to
			// place the cursor.
			return false;
		}
	};
	// 点击按钮搜索新房
	public OnClickListener btnsearchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hiddleKeyboard();

			// The empty check uses the raw text, and the length check uses the trimmed text: "  a
			// " passes the first check but trims to "a", one character, and is refused.
			if (searchkeyEditText.getText().toString().equals("")
					|| searchkeyEditText.getText().toString().equals(null)) {
				searchkeyEditText.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchkeyEditText, 0);
				ToastUtil.showMessage(InfomationSearch.this,"请输入搜索关键字", Toast.LENGTH_SHORT);
				searchnumberTextView.setText("");
			}else if(searchkeyEditText.getText().toString().trim().length()<2){
				ToastUtil.showMessage(InfomationSearch.this,"至少输入两个字符！", Toast.LENGTH_SHORT);
			}else{
				// A new search starts again at page 1 and replaces the results.
				page = 1;
				getListViewAdapter(page);
			}
		}
	};
	// 点击按钮返回
	public OnClickListener btnbackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hiddleKeyboard();
			Intent intent = new Intent();
			InfomationSearch.this.setResult(RESULT_OK, (intent));
			finish();
		}
	};
	// 软键盘搜索点击事件
	public OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			hiddleKeyboard();
			// The keyboard action is consumed and only hides the keyboard; a search starts only
			// from the search button.
			return true;
		}
	};

	
	/**
	 * Holds its own SearchNews wrapper, rebuilt from the result list and total by the constructor
	 * and by setList; a null result list counts as zero rows.
	 */
	public class MyAdapter extends BaseAdapter {
		private SearchNews _sSearchNews;
		private Context _conContext;

		public void setList(SearchNews ss) {
			_sSearchNews = new SearchNews(ss.getResult(), ss.getTotal());
		}
		/**
		 * 构造函数
		 * @param context
		 * @param ss
		 */
		public MyAdapter(Context context, SearchNews ss) {
			this._sSearchNews = new SearchNews(ss.getResult(), ss.getTotal());
			this._conContext = context;
		}
		/**
		 * 重写 获取总数
		 */
		@Override
		public int getCount() {
			return _sSearchNews.getResult() == null ? 0 : _sSearchNews
					.getResult().size();
		}
		/**
		 * 重写获取条目
		 */
		@Override
		public Object getItem(int position) {
			return _sSearchNews.getResult().get(position);
		}
		/**
		 * 重写获取Id
		 */
		@Override
		public long getItemId(int position) {
			// Gives the item's news id, which listItemClickListener sends to the detail screen.
			return ((SearchNews.Search_News) _sSearchNews.getResult().get(position)).getId();
		}
		/**
		 * 重写 getView*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and a new one is inflated only when none is given.
			LayoutInflater factory = LayoutInflater.from(_conContext);
			View view = convertView;
			if (view == null) {
				view = factory.inflate(R.layout.infomation_item, null);
			}
			SearchNews.Search_News ss = (SearchNews.Search_News) getItem(position);
			try {
				TextView titleTextView = (TextView) view
						.findViewById(R.id.title);
				ImageView imageView = (ImageView) view.findViewById(R.id.image);
				TextView infoTextView = (TextView) view.findViewById(R.id.info);
				TextView timeTextView = (TextView) view.findViewById(R.id.time);
				
				titleTextView.setText(ss.getTitle().toString());
				// Text longer than 36 characters is cut: a 40-character text shows its first 36
				// characters plus "...".
				if(ss.getText().length()>36){
					infoTextView.setText(ss.getText().substring(0,36).toString()+"...");
				}else{
					infoTextView.setText(ss.getText().toString());
				}
				timeTextView.setText(ss.getUpdate_at().toString());
				String info = ss.getText().toString();
				// A null pic_sl leaves the image view as it is, and an empty one hides it.
				if (ss.getPic_sl() != null) {
					imageView.setVisibility(View.VISIBLE);
					if (ss.getPic_sl().equals("")) {
						imageView.setVisibility(View.GONE);
						if (info.length() > 30) {
							info = info.substring(0, 30) + "...";
						}
					} else {
						// pic_sl can hold several URLs separated by '|'; only the first is loaded.
						String[] imageStrings = ss.getPic_sl().split("\\|");
						getImage(imageStrings[0], imageView);
						if (info.length() > 21) {
							info = info.substring(0, 21) + "...";
						}
					}
				}
			} catch (Exception e) {
				// The first error while filling a row sets total to the loaded count and posts a
				// refresh, which hides load more. A row that fails again posts nothing, or each
				// redraw would post once more.
				if (total != visiableItemCount) {
					total = visiableItemCount;
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
			return view;
		}
	}	/**
	 * 网络获取图片*/
	private static final String ALBUM_PATH = android.os.Environment
			.getExternalStorageDirectory() + "/download_image";

	/**
	 * Uses the cached file when storage is mounted and the file exists, decoding it on the calling
	 * thread; otherwise it downloads on a new thread and posts the bitmap with message 1.
	 */
	private void getImage(final String img, final ImageView imageView) {
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		// The cache file name is the whole URL, URL-encoded, so ':' and '/' become %3A and %2F and
		// each URL maps to one flat file name.
		final String fileName = URLEncoder.encode(imgurl.toString());
		final File mFile = new File(ALBUM_PATH + "/" + fileName);

		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)
				&& mFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
			imageView.setImageBitmap(bmp);
		} else {
			Log.i("Sd", ALBUM_PATH);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					URL imUrl;
					Bitmap bmp = null;
					try {
						imUrl = new URL(img);
						URLConnection conn = imUrl.openConnection();
						InputStream is = conn.getInputStream();
						bmp = BitmapFactory.decodeStream(is);
						is.close();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// The downloaded bitmap is saved for the next lookup before being handed
						// to the UI thread with message 1. A failed download saves nothing.
						if (bmp != null) {
							saveFile(bmp, fileName);
						}
						Log.i("image save", "succeed");
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("image save", "fail");
					}
					// bmp stays null when the download fails, and the handler then sets a null
					// bitmap on the view.
					List<?> list = new ArrayList<Object>();
					((ArrayList<Object>) list).add(bmp);
					((ArrayList<ImageView>) list).add(imageView);
					msg.obj = list;

					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Creates only the last folder of ALBUM_PATH when it is missing, then writes the bitmap as
	 * JPEG at quality 80 over any existing file. IOException goes to the caller, which logs it.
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
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}
	/**
	 * HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly by the user.
	 */
	private void hiddleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchkeyEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 设置
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press, not a held repeat, returns RESULT_OK with an empty intent, as the
		// back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			hiddleKeyboard();
			Intent intent = new Intent();
			InfomationSearch.this.setResult(RESULT_OK, (intent));
			finish();
		}
		// Menu opens the settings screen with request code 0.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(InfomationSearch.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
