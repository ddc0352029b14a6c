/*
 * Shows the logged-in user's followed housing developments as a paged list, with load-more,
 * pull-to-refresh and per-row unfollow. Credentials come from the "userinfo" preferences.
 * newhouseAPI.focushouses is called off the UI thread, and the result is stored in the shared
 * fields searchHouse, total and visiableItemCount. Message 0 is then posted to the handler, which
 * runs updateview on the UI thread to rebind MyAdapter and show or hide the load-more footer. Row
 * thumbnails are read from a cache folder on external storage, or downloaded on a worker thread,
 * saved there and delivered back through message 1.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.BaseDate;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.SearchHouse;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;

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

public class MessageSetting extends Activity {
	private Skin skin;
	private MyListView listView;
	private View loadMoreView;  
	private Button loadmoreButton;
	private MyAdapter adapter;
	/**
	 * One-based page number of the most recent request; load-more increments it and refresh resets
	 * it to 1.
	 */
	private int page=1;
	/**
	 * Number of rows currently held in searchHouse; it is compared with total to decide whether
	 * more pages exist.
	 */
	private int visiableItemCount=0;
	private int total=0;
	private Button backButton;
	private Button payhouseButton;
	private Button takeinfomationButton;
	private Button newhouse;
	private SearchHouse searchHouse;
	private RelativeLayout topLayout;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private String userId;
	private String accesstoken;
	private boolean  userlogin;
	private TextView totalTextView;
	/**
	 * Sent with every focushouses request alongside the page number.
	 */
	private int currentnumber=new BaseDate().getCurrentnumber();
	
	/**
	 * Runs on the UI thread so that worker threads never touch views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			 case 0:
				 // searchHouse becomes null when the initial load's request returns null, because
				 // the assignment succeeds before getTotal throws.
				 if (searchHouse == null) {
					 new NetLoadFail(MessageSetting.this, -1).doNetLoadFail();
					 break;
				 }
				 NetLoadFail netLoadFail=new NetLoadFail(MessageSetting.this, total);
					 // The list is redrawn and the tab caption updated only when doNetLoadFail
					 // reports true for the current total.
					 if (netLoadFail.doNetLoadFail()) {
						 updateview();
						 payhouseButton.setText("关注楼盘("+total+")");
					 }
					 break;
			 case 1:
                 // The list is built by getImage's download thread as [bitmap, target view]; the
                 // bitmap is null when the download failed, which clears the image.
                 List<?> list = (List<?>)msg.obj;  
                 Bitmap bitmap = (Bitmap) list.get(0);  
                 ImageView iv = (ImageView) list.get(1);  
                 iv.setImageBitmap(bitmap);
                 break;
				 }
			super.handleMessage(msg);
		}

	};
	 
	private View.OnClickListener newhouseClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(MessageSetting.this, NewHouseList.class);
			startActivityForResult(intent, 0);
			
		}
		
	};
	
	/**
	 * Opens the detail screen for a tapped row.
	 */
	public AdapterView.OnItemClickListener listviewItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id is read from parent's adapter rather than MyAdapter, because a ListView with
			// header or footer views wraps the adapter and shifts positions.
			if (visiableItemCount>0&&position<=visiableItemCount) {
				//跳到楼盘详情
				Intent intent=new Intent();
				intent.setClass(MessageSetting.this, NewHouseDetail.class);
				Bundle bundle=new Bundle();
				bundle.putInt("newhouseId", (int)((Adapter)parent.getAdapter()).getItemId(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				
			}
		}
		
	};
	
	/**
	 * Replaces this screen with the information-subscription screen rather than stacking on top of
	 * it.
	 */
	public View.OnClickListener takeinfoClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent();
			intent.setClass(MessageSetting.this, TakeInfomation.class);
			startActivity(intent);
			finish();
			
		}
	};
	
	/**
	 * Returns RESULT_OK with an empty intent to whichever screen started this one.
	 */
	public View.OnClickListener backClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			//传递一个参数到前一个类
			MessageSetting.this.setResult(RESULT_OK, intent);
			finish();
			
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagesetting);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
	    accesstoken = settings.getString("accesstoken", null);
	    userId=settings.getString("userId", "0");
	    loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);       
        loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);  
        // The page is advanced before loading; loadMoreData steps it back if there is no network.
        loadmoreButton.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                loadmoreButton.setText("加载中...");    
                page=page+1;
                loadMoreData();  
                
                
            }    
        });
        //默认隐藏加载更多
        loadmoreButton.setVisibility(View.GONE);
        // The footer is added before any adapter is set, which older ListView versions require.
        listView.addFooterView(loadMoreView); 
        listView.setFooterDividersEnabled(false);
	    // An empty placeholder gives MyAdapter something to copy before the first response
	    // arrives; the adapter is only attached to the list later, in updateview.
	    searchHouse=new SearchHouse(null, 0);
	    adapter=new MyAdapter(this,searchHouse);
	    listView.setCacheColorHint(0);
	    listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				new GetDataTask().execute();	
			}
		});
		// The initial load, with a progress dialog.
		getListViewAdapter(page);
		setListener();
	}
	
	/**
	 * Runs a pull-to-refresh request off the UI thread. onPostExecute ends the refresh indicator
	 * on the UI thread whatever the outcome, since doInBackground swallows all exceptions.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		// 后台处理部分
		@Override
		protected Void doInBackground(Void... params) {
			// 在这里实现异步任务
			try {
				getListViewAdapterRefresh(page);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		
			return null;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(Void result) {
			// 调用listView.onRefreshComplete，通知此视图刷新完成
			listView.onRefreshComplete();
			
			super.onPostExecute(result);
		}

	}

	 /**
	  * Called from GetDataTask and after a successful unfollow. It keeps the same searchHouse
	  * object and replaces its contents. When offline or when the request throws, no message is
	  * sent, so the view keeps its old contents.
	  */
	 public void getListViewAdapterRefresh(final int _page){
		// 获取数据并通知刷新
		boolean state = CheckNet.checkNet(MessageSetting.this);
		try {

			if (state) {
				SearchHouse sh = newhouseAPI.focushouses(Integer.parseInt(userId),accesstoken,_page, currentnumber);
				
				// The given page replaces the whole shown list; pull-to-refresh gives page 1.
				searchHouse.setResult(sh.getResult());
				searchHouse.setTotal(sh.getTotal());
				total = searchHouse.getTotal();
				if (searchHouse.getResult()==null) {
					visiableItemCount=0;
				}else {
					visiableItemCount=searchHouse.getResult().size();
				}
				 
				Log.i("total",total+"");
				Log.i("visiableItemCount", visiableItemCount+"");
				
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);// 发生消息
			}
	
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("newhouselist", "exception");
			total = 0;
			visiableItemCount=0;
		} 
		
	}
	
	/**
	 * Fetches page `page` on a worker thread and appends its rows to the current list. If offline,
	 * it undoes the page increment made by the footer click and restores the button label.
	 */
	public void loadMoreData(){
		boolean state = CheckNet.checkNet(MessageSetting.this);
		if (state) {
			
			new Thread() {  

	               @Override  

	               public void run() {  
	                   SearchHouse newSearchHouse=null;
	                try {
						 Log.i("newhouseAPI.focushouse", "state");
						 newSearchHouse= newhouseAPI.focushouses(Integer.parseInt(userId),accesstoken,page, currentnumber);
						 Log.i("focushouse total", String.valueOf(total));
					} catch (Exception e) {
						Log.i("newhouseAPI.focushouse", "exception");
						e.printStackTrace();
						total = 0;
						visiableItemCount=0;
						
					} 
					// When the response is missing, total is lowered to the number already shown
					// so that updateview hides the button. For example, with 20 rows loaded and a
					// total of 35, a failed page sets total to 20.
					if (newSearchHouse==null || newSearchHouse.getResult()==null) {
							total=visiableItemCount;
					}else {
							// The merged list is a new LinkedList holding the old rows followed by
							// the new page, so the rows already shown keep their order.
							LinkedList<SearchHouse.Search_House> merged = new LinkedList<SearchHouse.Search_House>(searchHouse.getResult());
							merged.addAll(newSearchHouse.getResult());
							searchHouse.setResult(merged);
					}
					visiableItemCount=searchHouse.getResult().size();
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
	 * Unlike the refresh path, this replaces the searchHouse reference outright with the response
	 * object.
	 */
	public void getListViewAdapter(final int page){
		if (CheckNet.checkNet(MessageSetting.this)) {
			DialogUtil.showDialog(MessageSetting.this);
			
			new Thread() {
	
				@Override
				public void run() {
					try {
	
						searchHouse = newhouseAPI.focushouses(Integer.parseInt(userId),accesstoken,page, currentnumber);
						total = searchHouse.getTotal();
						if (searchHouse.getResult()==null) {
							visiableItemCount=0;
						}else {
							visiableItemCount=searchHouse.getResult().size();
						}
						 
						Log.i("total",total+"");
						Log.i("visiableItemCount", visiableItemCount+"");
						
				
					} catch (Exception e) {
	
						e.printStackTrace();
						Log.i("newhouselist", "exception");
						total = 0;
						visiableItemCount=0;
	
					} finally {
						// The dialog is closed in finally so that it never stays up after an
						// exception.
						DialogUtil.closeDialog();
					}
	
					// Message 0 is sent even after a failure, so the handler can report it through
					// NetLoadFail.
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);// 发生消息
				}
	
			}.start();
		}
	}
	
	
	/**
	 * For example, 10 rows loaded out of a total of 25 shows "load more"; 25 of 25 hides it. The
	 * adapter is attached on the first call, and later calls only notify it of changes.
	 */
	private void updateview() {

		if (visiableItemCount<total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		} else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}
		totalTextView.setText("您关注的楼盘共有"+total+"个");
		adapter.setList(searchHouse);
		if (listView.getAdapter()==null) {
			listView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
	}
	
	public void findViews() {
		backButton=(Button) findViewById(R.id.back);
		payhouseButton= (Button) findViewById(R.id.guanzhuloupan);
		takeinfomationButton= (Button) findViewById(R.id.dingyuzixun);
		listView=(MyListView) findViewById(R.id.dingyuzixunlistview);
		topLayout= (RelativeLayout) findViewById(R.id.top);
		newhouse= (Button) findViewById(R.id.newhouse);
		totalTextView= (TextView) findViewById(R.id.total);
		changeTheme();
		
	}
	
	/**
	 * skin.getSkinContext names an assets folder. Backgrounds are read from that folder and button
	 * selectors are picked by the names "black" and "blue", with other names falling back to the
	 * default. A missing asset is logged and leaves that view's default background.
	 */
	private void changeTheme() {
		//获得皮肤
		skin=new Skin(MessageSetting.this);
		skinFileName=skin.getSkinContext();
		//设置topbar背景
		try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			
			e.printStackTrace(); 
		}
		//设置按钮背景
		if (skinFileName.equals("black")) {
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		} else if(skinFileName.equals("blue")){
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}else {
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		
		if (skinFileName.equals("black")) {
			newhouse.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if(skinFileName.equals("blue")){
			newhouse.setBackgroundResource(R.anim.change_btn_blue_bg);
		}else {
			newhouse.setBackgroundResource(R.anim.change_btn_bg);
		}
		//设置菜单背景
		try {
			is = getResources().getAssets().open(skinFileName+"/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			payhouseButton.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		
	}
	
	public void setListener(){
		backButton.setOnClickListener(backClickListener); 
		listView.setOnItemClickListener(listviewItemClickListener);
		takeinfomationButton.setOnClickListener(takeinfoClickListener);
		newhouse.setOnClickListener(newhouseClickListener);
	}
	

	/**
	 * Renders the followed developments. It holds its own SearchHouse wrapper built from the
	 * activity's data, so setList must be called before notifyDataSetChanged for new data to
	 * appear.
	 */
	public class MyAdapter extends BaseAdapter{
		 
		 
		 private Context _conContext;
		 
		 private SearchHouse _seHouse;
		 
		 private void setList(SearchHouse s){
			 _seHouse=new SearchHouse(s.getResult(), s.getTotal());
		 }
		 
		 public MyAdapter(Context context,SearchHouse s){
			 this._conContext=context;
			 this._seHouse=new SearchHouse(s.getResult(), s.getTotal());
		 }

		@Override
		public int getCount() {
			int count=0;
			if (_seHouse.getResult()==null) {
				count=0;
			}else {
				count=_seHouse.getResult().size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return _seHouse.getResult().get(position);
		}

	
		@Override
		public long getItemId(int position) {
			return ((SearchHouse.Search_House)_seHouse.getResult().get(position)).getId();
		}

		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup pparent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			View view=convertView;
			// A recycled row view is reused as is, and every field below is overwritten so that no
			// stale content from an earlier row remains.
			if (convertView==null) {
				 view = factory.inflate(R.layout.messagesetting_item, null);
				
			} 
				 
			//给各个控件加载内容
			Log.i("名字", ((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getName());
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			titleTextView.setText(""+((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getName());
			Log.i("价格",""+((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getPrice());
			TextView priceTextView = (TextView) view.findViewById(R.id.price);
			// A price of "0" or the literal per-unit label both show the "price per unit" text;
			// any other value is shown as yuan per square metre.
			if (((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getPrice().equals("0")) {
				priceTextView.setText("均价：一房一价");
			}else if (((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getPrice().equals("一房一价")) {
				priceTextView.setText("均价：一房一价");
			}else {
				priceTextView.setText("价格："+((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getPrice()+"元/平方米");
			}
			
			TextView addressTextView=(TextView) view.findViewById(R.id.address);
			addressTextView.setText("地址 ："+((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getAddress());
			   
			TextView typeTextView=(TextView) view.findViewById(R.id.type);
			// State codes 0 to 3 map to opening soon, on sale, final units and sold out; any other
			// value shows "unknown".
			switch (((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getState()) {
			case 0:
				typeTextView.setText("即将开盘");
				break;
			case 1:
				typeTextView.setText("在售");
				break;
			case 2:
				typeTextView.setText("尾盘");
				break;
			case 3:
				typeTextView.setText("售罄");
				break;
			default:
				typeTextView.setText("未知");
				break;
			}
			
			TextView closeTextView=(TextView) view.findViewById(R.id.close);
			closeTextView.setOnClickListener(new View.OnClickListener() {

	
				@Override
				public void onClick(View v) {
					Show_Exception show_Exception;
					try {
						// A response code of 0 counts as a successful unfollow. The list is then
						// reloaded from page `page`, which replaces the list with that single
						// page.
						show_Exception = newhouseAPI.setFocus(((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getId(), 1, 0, accesstoken);
						if (show_Exception.getCode() == 0) {
				
							ToastUtil.showMessage(MessageSetting.this, "取消关注成功", Toast.LENGTH_SHORT);
							getListViewAdapterRefresh(page);
						} else {
							ToastUtil.showMessage(MessageSetting.this, "取消关注失败", Toast.LENGTH_SHORT);
							
						}
					} catch (Exception e) {
						ToastUtil.showMessage(MessageSetting.this, "取消失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
					
				}
			});
			
			
			ImageView imageView=(ImageView) view.findViewById(R.id.image);
			// pic_sl may hold several image URLs separated by '|'; only the first is used as the
			// thumbnail, and an empty string means no image is loaded.
			if (!((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getPic_sl().equals("")) {
				String[] imageStrings=((SearchHouse.Search_House)(_seHouse.getResult().get(position))).getPic_sl().split("\\|");
				try {
					getImage(imageStrings[0], imageView);
				} catch (Exception e) {
			
					e.printStackTrace();
				}
			}
			 
				 		
			return view;
		}
		
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back with a repeat count of 0 finishes with RESULT_OK like the back button; the menu key
        // opens Setting.
        if (keyCode == KeyEvent.KEYCODE_BACK //监控/拦截/屏蔽返回键
                    && event.getRepeatCount() == 0) { 
        	Intent intent=new Intent();
			//传递一个参数到前一个类
			MessageSetting.this.setResult(RESULT_OK, intent);
			finish(); }  
        if (keyCode == KeyEvent.KEYCODE_MENU) 
           { 
        
        	Intent intent=new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		
        	}  //监控/拦截菜单键
          // Back and menu are reported as handled; other keys keep their default handling.
          return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
     }
	
	/**
	 * Loads a row thumbnail. When storage is mounted and a cached file exists, it is decoded
	 * synchronously. Otherwise a worker thread downloads, decodes and caches the image, then posts
	 * message 1.
	 */
	private void getImage(String img,ImageView imageView){
		
		URL imgurl= null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e) {
			Log.i("imagurl", "图片获取出现异常");
			e.printStackTrace();
		}
		// Encoding percent-escapes the URL's slashes and colons, so the whole URL becomes a single
		// file name inside the cache folder.
		String fileName=URLEncoder.encode(imgurl.toString());  //拼图名称
		File mFile = new File(ALBUM_PATH+"/"+fileName);
		 if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
				 &&mFile.exists()){
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 // inSampleSize 4 decodes at a quarter of the width and height, which is a sixteenth
			 // of the pixels, to keep list thumbnails small.
			 options.inSampleSize = 4;
			 Bitmap bmp=BitmapFactory.decodeFile(ALBUM_PATH+"/"+fileName,options);
			 imageView.setImageBitmap(bmp);
		 }else {
			 Log.i("Sd", ALBUM_PATH);
			 new Thread()
		       {  
		           final String url=img;  
		           @Override  
		           public void run() {  
		              Bitmap bmp = null;  
		              Message msg = new Message();   
		              msg.what = 1;   
		              try {  
		                   URL imUrl = new URL(url); 
		                   URLConnection conn = imUrl.openConnection();  
		                   InputStream is = conn.getInputStream(); 
		                   BitmapFactory.Options options = new BitmapFactory.Options();
		       		       options.inSampleSize = 4;
		                   bmp = BitmapFactory.decodeStream(is,null,options); 
		                   is.close();
		                   
		              } catch (MalformedURLException e) {  
		                   e.printStackTrace();  
		              } catch (IOException e) {  
		                   e.printStackTrace();   
		              }
		              try {
		            	  // Only a successfully decoded bitmap is cached; the message below is
		            	  // still posted either way.
		            	  if (bmp != null && fileName != null) {  
			                      saveFile(bmp,fileName);  
		            	  }
		            	  
		              } catch (IOException e) {
		            	  e.printStackTrace();
		            	  Log.i("image save", "fail");
		              }
		              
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
	 * Resolved once, when the class is loaded, from the external storage root.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_image"; 
	/**
	 * Writes the bitmap into the cache folder as JPEG at quality 80, replacing any existing file
	 * of the same name. mkdir creates only the last folder level, so this relies on the storage
	 * root already existing.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		Log.i("saveFile ALBUM_PATH", ALBUM_PATH);
	    File dirFile = new File(ALBUM_PATH);  
	    if(!dirFile.exists()){  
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
	    File myCaptureFile = new File(ALBUM_PATH +"/"+fileName);  
	    Log.i("myCaptureFile", myCaptureFile.toString()) ; 

	    if(myCaptureFile.exists()){
	    	Log.i("myCaptureFile", "true");
	    }else {
	    	Log.i("myCaptureFile", "false");
	    	myCaptureFile.createNewFile();
	    }
	    
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));  
	    bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
	    bos.flush();  
	    bos.close();  
	  }
}
