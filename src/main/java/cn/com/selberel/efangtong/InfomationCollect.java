/*
 * Shows the locally stored favourite news items in a list and lets the user open one or remove it
 * from favourites. onCreate binds the views and applies the skin. getListViewAdapter then reads
 * all favourites through SQLHandle on a background thread and posts message 1 to the handler,
 * which updates the count label and attaches or refreshes the adapter. The adapter reports
 * currentnumber as its count and reads rows from list by position, so list must hold at least
 * currentnumber entries. Returning from another screen, or removing an item, reloads list and
 * recomputes currentnumber before posting the same refresh.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.data.SQLNews;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class InfomationCollect extends Activity {

	private Button back;
	private ListView listView;
	private MyAdapter adapter;
	private SQLHandle sqlHandle;
	private LinkedList<SQLNews> list;
	private TextView totalTextView;
	/**
	 * Favourite count from the latest reload or removal; the background load sets it to 0 when the
	 * read throws.
	 */
	private int total = 22;
	/**
	 * Number of rows the adapter shows. The first load sets it to the full list size; later
	 * reloads grow it by at most 10 or clamp it to total.
	 */
	private int currentnumber = 10;
	private boolean loadmore = false;
	private RelativeLayout topLayout;
	private Drawable drawable;
	private InputStream is = null;
	private String skinFileName;
	private Skin skin;

	/**
	 * Background work posts here so that views are only touched on the activity's thread. Message
	 * 0 expects obj to be a List holding a Bitmap, then the ImageView to show it in.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List list = (List) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
				break;
			case 1:
				totalTextView.setText("您收藏的资讯共有" + currentnumber + "条");
				// The first refresh attaches the adapter; later ones only tell the attached
				// adapter to redraw from the current list and currentnumber.
				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infomationcollect);
		findViews();
		// The adapter must exist before the load starts, since the handler attaches it once data
		// arrives.
		adapter = new MyAdapter(this);
		listView.setCacheColorHint(0);// 去黑边
		getListViewAdapter();
		setListener();
	}

	/**
	 * 获得收藏的资讯列表数据
	 */
	public void getListViewAdapter() {
		// Favourites are stored locally, so they are loaded with or without a network connection.
			DialogUtil.showDialog(this);
			// The database read runs off the UI thread. The dialog is closed in finally, so it
			// goes away even when the read throws.
			new Thread() {
				@Override
				public void run() {
					try {
						sqlHandle = new SQLHandle(InfomationCollect.this);
						list = new LinkedList<SQLNews>();
						list = sqlHandle.selectAllCollect();
						// The first load shows every favourite, e.g. 14 stored rows give
						// currentnumber 14.
						currentnumber = list.size();
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("infomation", "exception");
						total = 0;
					} finally {
						DialogUtil.closeDialog();
					}
				}
			}.start();
	}

	/**
	 * Loads the skin folder's menulayoutbg.png from assets as the top bar background, then picks
	 * the back button background for the black, blue or default skin. An IOException leaves the
	 * top bar unchanged, but the button is still skinned.
	 */
	private void changeTheme() {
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
			back.setBackgroundResource(R.anim.change_back_black_bg);

		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}

	public void findViews() {
		back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.shoucangxinxi);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		totalTextView = (TextView) findViewById(R.id.total);
		// Runs last because changeTheme needs topLayout and back already found.
		changeTheme();
	}

	/**
	 * Reads favourites on the calling thread; it does not update currentnumber or post a refresh.
	 */
	public void init() {
		sqlHandle = new SQLHandle(this);
		list = new LinkedList<SQLNews>();
		list = sqlHandle.selectAllCollect();
	}

	public void setListener() {
		back.setOnClickListener(btnbackClickListener);
		listView.setOnItemClickListener(listviewClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated back events skip this block but are still consumed below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			// the database is only opened when the network check passed
			if (sqlHandle != null) {
				sqlHandle.close();
			}
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(InfomationCollect.this, Setting.class);
			// Opening settings for a result means returning from it runs onActivityResult, which
			// reloads the list.
			startActivityForResult(intent, 0);
		}
		// Back and menu are consumed here; other keys get the system's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (sqlHandle != null) {
			sqlHandle.close();
		}
		super.onDestroy();
	}

	/**
	 * Position indexes list directly, so rows and list must stay in the same order. Only the
	 * favourite's id is passed, under infoId.
	 */
	public AdapterView.OnItemClickListener listviewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			intent.setClass(InfomationCollect.this, InfomationDetail.class);
			Bundle bundle = new Bundle();
			bundle.putInt("infoId", list.get(position).getId());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};

	public View.OnClickListener btnbackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			if (sqlHandle != null) {
				sqlHandle.close();
			}
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null handle means the background load has not created one yet, so the list is left as
		// it is.
		if (sqlHandle == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		list = sqlHandle.selectAllCollect();
		total = list.size();
		// With currentnumber 14 and total 30, the count becomes 24; with total 20, it becomes 20.
		if (currentnumber + 10 < total) {
			currentnumber = currentnumber + 10;
			loadmore = true;
		} else {
			loadmore = false;
			currentnumber = total;
		}
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the activity's list and currentnumber directly, so reassigning list shows up at the
	 * next redraw.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context _conContext;

		public MyAdapter(Context context) {
			_conContext = context;
		}

		public int getCount() {
			return currentnumber;
		}

		/**
		 * Returns the position, not the favourite; code that needs the row reads list.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);

			View view;
			if (convertView != null) { // 使用缓存view
				view = convertView;
			} else {
				view = factory.inflate(R.layout.infomationcollect_item, null);
			}
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			TextView infoTextView = (TextView) view.findViewById(R.id.info);
			TextView timeTextView = (TextView) view.findViewById(R.id.time);
			titleTextView.setText(list.get(position).getTitle());
			// A 40-character text shows its first 32 characters followed by an ellipsis.
			if (list.get(position).getText().length() > 32) {
				infoTextView.setText(list.get(position).getText()
						.substring(0, 32).toString()
						+ "...");
			} else {
				infoTextView.setText(list.get(position).getText().toString());
			}
			timeTextView.setText(list.get(position).getUpdate_at().toString());
			TextView canclecollect = (TextView) view
					.findViewById(R.id.cancelcollect);
			// A new listener is set on every bind and captures this row's position, so a recycled
			// view removes the item it currently shows.
			canclecollect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A return above 0 counts as success; the list is reloaded either way.
					if (sqlHandle.deleteCollect(list.get(position).getId()) > 0) {
						ToastUtil.showMessage(InfomationCollect.this, "取消收藏成功",
								Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showMessage(InfomationCollect.this, "取消收藏失败",
								Toast.LENGTH_SHORT);
					}
					list = sqlHandle.selectAllCollect();
					total = list.size();
					// After removing one of 14 shown favourites, total is 13, so currentnumber
					// drops to 13.
					if (currentnumber + 10 < total) {
						currentnumber = currentnumber + 10;
						loadmore = true;
					} else {
						loadmore = false;
						currentnumber = total;
					}
					// The refresh goes through the handler, which relabels the count and notifies
					// this adapter.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			});
			return view;
		}
	}
}
