/*
 * Shows the paged list of sale entries for the house id passed in the intent, fetching pages on
 * worker threads and applying results on the main thread through a Handler. getListViewAdapter
 * shows a dialog and starts a thread that calls getListViewAdapterRefresh, which replaces the
 * list; pull-to-refresh does the same through GetDataTask. The footer button advances page and
 * calls loadMoreData, whose worker hands the new page to the handler to append. Message 0 then
 * checks NetLoadFail with total and, if it returns true, updateview syncs the adapter and footer.
 * The workers and the main thread share total, visiableItemCount, page and sellHouse.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.SellHouse;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;

import java.io.IOException;
import java.io.InputStream;

public class NewHouseSaleInfo extends Activity
{
	
	private Button backButton;
	private Button loadmoreButton;
	private MyListView listView;
	private SellHouse sellHouse;
	private MyAdapter adapter;
	// 总数
	private int total = 20;
	// 每页条数
	private int currentnumber = 10;
	// 页码
	private int page = 1;
	// 已显示条数
	private int visiableItemCount = 0;
	private Button refresh;
	private View loadMoreView;
	private TextView name;
	private int houseid;
	private String housename;
	private int lookhousedetail = 0;	//查看楼盘 是否有刷新按钮
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private RelativeLayout topLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newhousesaleinfo); //渲染页面
		findViews();//调用findview()来查找页面元素
		Intent intent = getIntent();		//获取intent对象
		// Extras must be present, or getExtras() returns null and this line throws before anything
		// loads.
		houseid = intent.getExtras().getInt("houseId");//获取传递过来的参数
		housename = intent.getExtras().getString("housename");
		try
		{
			// Bundle.getInt gives 0 for a missing key, and the catch also falls back to 0, so the
			// refresh button shows unless the caller passes a nonzero value.
			lookhousedetail = intent.getExtras().getInt("lookhousedetail");
		}
		catch (Exception e)
		{
			lookhousedetail = 0;
		}
		if (lookhousedetail == 0)
		{
			refresh.setVisibility(View.VISIBLE);
		}
		else
		{
			refresh.setVisibility(View.GONE);
		}
		name.setText(housename);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);//使用一个XML文件定义一个View实例
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);//通过ID获取页面元素
		loadmoreButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				loadmoreButton.setText("加载中...");
				// The page is advanced before the request; loadMoreData steps it back when the
				// network check fails.
				page++;
				loadMoreData();
			}
		});
		// Empty placeholder so sellHouse is not null before the first response replaces it.
		sellHouse = new SellHouse(null, 0);
		// Stays hidden until updateview has a count to judge by.
		loadmoreButton.setVisibility(View.GONE);
		//添加一个固定显示在ListView底部的View
		listView.addFooterView(loadMoreView);
		//根据传入的boolean值来决定ListView上的Footer是否显示分隔线
		listView.setFooterDividersEnabled(false);
		// Not attached yet; updateview calls setAdapter the first time, while getAdapter still
		// returns null.
		adapter = new MyAdapter(this);
		listView.setonRefreshListener(new MyListView.OnRefreshListener()
		{

			public void onRefresh()
			{
				// Resetting to 1 makes the next load-more request page 2; GetDataTask itself
				// always fetches page 1.
				page = 1;
				new GetDataTask().execute();
			}
		});
		getListViewAdapter(page);
		setListener();
	}

	/**
	 * Runs off the UI thread, from getListViewAdapter or the refresh task. It replaces the whole
	 * list with the given page and resets both counts to 0 on any failure. It always closes the
	 * dialog; when the network check passes, it posts message 0 too.
	 */
	public void getListViewAdapterRefresh(int page)
	{
		//检查是否有网络
		if (CheckNet.checkNet(this))
		{
			try
			{
				//调用 sellHouses()
				sellHouse = newhouseAPI.sellHouses(houseid, page, currentnumber);
				total = sellHouse.getTotal();
				// A null result counts as zero rows, which updateview shows as the empty label.
				if (sellHouse.getResult() == null)
				{
					visiableItemCount = 0;
				}
				else
				{
					visiableItemCount = sellHouse.getResult().size();
				}
			}
			catch (Exception e)
			{
				total = 0;
				visiableItemCount = 0;
			}
			finally
			{
				DialogUtil.closeDialog();
			}

			// Sent with no obj, so the handler only refreshes the view and appends nothing.
			Message message = new Message(); 
			message.what = 0;
			handler.sendMessage(message);
		}
		else
		{
			DialogUtil.closeDialog();
		}

	}

	// 加载更多
	public void loadMoreData()
	{
		//检查网络
		if (CheckNet.checkNet(this))
		{
			Thread thread = new Thread() 
			{
				public void run()
				{
					SellHouse newsellHouse = null;
					try
					{
						Log.i("search", "start");
						//调用sellHouses()
						newsellHouse = newhouseAPI.sellHouses(houseid, page, currentnumber);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						total = 0;
						visiableItemCount = 0;
					}

					Message message = new Message();
					message.what = 0;
					// With no new rows, total is pulled down to the count already shown; e.g. 20
					// shown and a failed page 3 gives total 20, so updateview hides the footer.
					if (newsellHouse == null || newsellHouse.getResult() == null)
					{
						total = visiableItemCount;
					}
					else
					{
						// The handler appends the page to the rows already loaded, on the main
						// thread, so the list grows page by page.
						message.obj = newsellHouse;
					}
					// This is the count before the append; the handler recounts after addAll.
					visiableItemCount = sellHouse.getResult().size();
					handler.sendMessage(message);
				}
			};
			thread.start();
		} else {
			// No network: undo the increment made on click so the next tap asks for the same page
			// again.
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/**
	 * @param page
	 *            第几页
	 */
	public void getListViewAdapter(final int page)
	{
		// Every path of getListViewAdapterRefresh closes this dialog from the worker thread.
		DialogUtil.showDialog(this);
		Thread thread = new Thread()
		{
			public void run()
			{
				getListViewAdapterRefresh(page);
			}
		};
		thread.start();
	}

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					{
						// Only loadMoreData sets obj; refresh messages carry none because
						// sellHouse was already replaced.
						if (msg.obj != null)
						{
							// Appends onto the current list, so sellHouse must already hold a
							// non-null result from an earlier page.
							sellHouse.getResult().addAll(((SellHouse) msg.obj).getResult());
							visiableItemCount = sellHouse.getResult().size();
						}
						// updateview runs only when doNetLoadFail returns true for this total.
						NetLoadFail netLoadFail = new NetLoadFail(NewHouseSaleInfo.this, total);
						if (netLoadFail.doNetLoadFail())
						{
							updateview();
						}
					}
					break;
			}
			super.handleMessage(msg);
		}

	};

	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{

		@SuppressWarnings("unused")
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Always page 1, whatever the page field holds.
				getListViewAdapterRefresh(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread after the fetch to end the pull-to-refresh state.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private void updateview()
	{
		// E.g. total 25 with 20 shown makes the footer offer more; 25 of 25 hides it.
		if (visiableItemCount < total)
		{
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		}
		else
		{
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}

		// Zero rows overrides the choice above: the footer stays visible as an unclickable empty
		// label.
		if (visiableItemCount == 0)
		{
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		}
		else
		{
			loadmoreButton.setClickable(true);
		}

		// The adapter reads only its own copies, set here on the main thread just before the list
		// is told.
		adapter.sellHouse = sellHouse;
		adapter.visiableItemCount = visiableItemCount;
		if (listView.getAdapter() == null)
		{
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	public class MyAdapter extends BaseAdapter
	{

		private Context _conContext;
		// The rows that the list shows. The workers replace the screen's fields of these names,
		// and updateview copies them here on the main thread, just before the list is told.
		private SellHouse sellHouse;
		private int visiableItemCount;

		public MyAdapter(Context context)
		{
			_conContext = context;
		}

		public int getCount()
		{
			// The row count comes from visiableItemCount, not from the list's size.
			return visiableItemCount;
		}

		public Object getItem(int position)
		{
			return 0;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater factory = LayoutInflater.from(_conContext);
			View view;
			// Reuses the recycled row when the list offers one.
			if (convertView == null)
			{
				view = factory.inflate(R.layout.newhouseinfo_item, null);
			}
			else
			{
				view = convertView;
			}
			try
			{
				TextView info = (TextView) view.findViewById(R.id.info);
				info.setText(((SellHouse.Sell_House) sellHouse.getResult().get(position)).getSelltxt());

				TextView timeTextView = (TextView) view.findViewById(R.id.time);
				timeTextView.setText(((SellHouse.Sell_House) sellHouse.getResult().get(position)).getUpdate_at());
			}
			catch (Exception e)
			{
				// 最后一页并且没满一页
				total = visiableItemCount;
				// A position with no row sets total to the visible count and posts message 0, so
				// updateview hides the footer.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
			return view;
		}

	}

	public View.OnClickListener publishtopicClickListener = new View.OnClickListener()  //打开楼盘详情页面
	{

		public void onClick(View v)
		{
			Intent intent = new Intent();//获得intent实例
			intent.setClass(NewHouseSaleInfo.this, NewHouseDetail.class);//通过这个intent 告诉系统创建一个 activity或者销毁一个activity。
			Bundle bundle = new Bundle();//数据是以键值对的形式存在的
			bundle.putInt("newhouseId", houseid);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);//Activity通过 startActivityForResult 的方式调用另一个Activity，期望返回的时候能够获取返回值。
		}
	};

	public View.OnClickListener backClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			Intent intent = new Intent();
			// Same result as the back key: RESULT_OK with an empty intent.
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	public void findViews()
	{
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listviewsaleinfo);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		refresh = (Button) findViewById(R.id.refresh);
		name = (TextView) findViewById(R.id.name);	
		// Runs after the lookups because it styles topLayout, refresh, backButton and listView.
		changeTheme();
	}

	private void changeTheme()//设置背景
	{
		skin = new Skin(this);
		// The skin name picks both the assets folder and which backgrounds are set below.
		skinFileName = skin.getSkinContext();
		
		//actionbg
		try
		{
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			// On IOException the error is only logged and the header keeps its layout background.
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		//refresh
		if (skinFileName.equals("black"))
		{
			refresh.setBackgroundResource(R.anim.change_btn_black_bg);
		}
		else if (skinFileName.equals("blue"))
		{
			refresh.setBackgroundResource(R.anim.change_btn_blue_bg);
		}
		else
		{
			refresh.setBackgroundResource(R.anim.change_btn_bg);
		}
		
		//back
		if (skinFileName.equals("black"))
		{
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}
		else if (skinFileName.equals("blue"))
		{
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}
		else
		{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		
		//item的样式
		if (skinFileName.equals("black"))
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		}
		else if (skinFileName.equals("blue"))
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		}
		else 
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
		
	}

	public void setListener()//监听按钮事件
	{
		backButton.setOnClickListener(backClickListener);
		refresh.setOnClickListener(publishtopicClickListener);
	}
	
	/**
	 * Back and menu are consumed, other keys keep their default handling. Back finishes with
	 * RESULT_OK on the first press only, ignoring repeats, and menu opens the settings.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

}
