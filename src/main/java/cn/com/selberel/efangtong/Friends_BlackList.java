/*
 * Shows the signed-in user's blacklist, lets the user add someone by typed keyword, and removes
 * entries from each row. onCreate reads the user id and token from the "userinfo" preferences,
 * builds the load-more footer, and starts getListViewAdapter. That method fetches on a worker
 * thread into the shared blackFriends, total and visiableItemCount fields, then posts message 0.
 * The handler runs on the main thread, checks NetLoadFail and calls updateview to refresh the
 * adapter and footer. Add and delete call newhouseAPI.setMsg from their click handlers and then
 * reload the whole list.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.BlackFriends;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class Friends_BlackList extends Activity {
	
	
	private Button backButton;
	private RelativeLayout topLayout;
	private Skin skin;
	Drawable drawable;
	private InputStream is;
	private String skinFileName;
    private Button addButton;
    private EditText keywordEditText;
    private ListView listView;
    BlackFriends blackFriends;
    private MyAdapter adapter;
    private String keyString;
    private View loadMoreView;
    private Button loadmoreButton;
    /**
     * Starts at 1 and is only incremented by the load-more button, before loadMoreData runs.
     */
    private int page=1;
    /**
     * Count of rows currently held; compared with total to decide the footer, e.g. 10 loaded of a
     * total of 25 keeps "点击加载更多" visible.
     */
    private int visiableItemCount=0;
    private int total=0;
    /**
     * userId falls back to "0" when absent and is passed through Integer.parseInt on every
     * request.
     */
    private String userId,accesstoken;  			//用户Id号
	private boolean userlogin = false;			//用户登录状态
    
	/**
	 * Both loaders post what == 0 after their worker finishes, so updateview runs on the UI
	 * thread; it runs only when NetLoadFail, given the current total, returns true.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				NetLoadFail netLoadFail=new NetLoadFail(Friends_BlackList.this,total);
				if(netLoadFail.doNetLoadFail()){
					updateview();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        
	        setContentView(R.layout.friendsblack_list);
	        findViews();
	        SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
	        userlogin = settings.getBoolean("userstate", false);
			userId = settings.getString("userId", "0");
			accesstoken = settings.getString("accesstoken", null);
			// The footer is inflated once and added before any setAdapter call (updateview
			// attaches the adapter later), which older ListView versions require for footers.
			loadMoreView=getLayoutInflater().inflate(R.layout.loadmore, null);
	        loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
	        loadmoreButton.setOnClickListener(new View.OnClickListener() {
				
	            public void onClick(View v) {
	            	loadmoreButton.setText("加载中...");
	            	page++;
	            	loadMoreData();
	            }
	        });
	        loadmoreButton.setVisibility(View.GONE);
	        listView.addFooterView(loadMoreView);
	        listView.setFooterDividersEnabled(false);
	        // Empty model with a null result and total 0, so the adapter's getCount returns 0
	        // until the first fetch fills it.
	        blackFriends = new BlackFriends(null,0);
	        adapter = new MyAdapter(this,blackFriends);
	        listView.setCacheColorHint(0);
	        getListViewAdapter(page);
	        setListener();
	    }
	  
	  public void findViews(){
	        backButton = (Button) this.findViewById(R.id.back);
	        topLayout = (RelativeLayout)findViewById(R.id.top);
	        addButton = (Button) this.findViewById(R.id.btnsearch);
	        keywordEditText = (EditText) this.findViewById(R.id.searchkey);
	        listView = (ListView) this.findViewById(R.id.listViewfriends);
	        changeTheme();
	       
	    }
	  /**
	   * The worker copies the fetched result and total into the existing blackFriends object
	   * rather than replacing it, because the adapter and loadMoreData read that same object. Any
	   * exception zeroes both counters so the footer hides. The dialog closes in finally, and
	   * message 0 is sent on success and failure alike.
	   */
	  public void getListViewAdapter(final int page) {
		DialogUtil.showDialog(this);
		  new Thread() {
			  public void run() {
				try {
					BlackFriends fBlackList = newhouseAPI.searchBlack(Integer.parseInt(userId), accesstoken);
					blackFriends.setResult(fBlackList.getResult());
					blackFriends.setTotal(fBlackList.getTotal());
					total = blackFriends.getTotal();
					// A null result counts as zero visible rows, which keeps updateview's
					// comparison valid.
					if (blackFriends.getResult()==null) {
						
						visiableItemCount = 0;
					} else {
						visiableItemCount = blackFriends.getResult().size();
					}
				} catch (Exception e) {
					Log.i("搜索新房出现异常", "exception");
					total = 0;
					visiableItemCount = 0;
				}finally{
					DialogUtil.closeDialog();
				}
				
				  Message message = new Message();
				  message.what = 0;
				  handler.sendMessage(message);
	           }
	        }.start();
	    }
	  
	  /**
	   * Runs only when CheckNet reports a connection. Otherwise nothing is fetched, the button
	   * keeps "加载中..." and page stays incremented.
	   */
	  public void loadMoreData(){
			if(CheckNet.checkNet(this)){
				new Thread() {
					public void run() {
						try {
							BlackFriends bf=newhouseAPI.searchBlack(Integer.parseInt(userId), accesstoken);
							if(bf.getResult()==null){
								// Setting total to the visible count hides the footer, e.g. 10
								// rows shown gives 10 < 10, which is false.
								total=visiableItemCount;
							}else{
								// A new list is built and swapped in, so the list the adapter
								// still references is not modified from this worker thread before
								// updateview runs.
								LinkedList<BlackFriends.Black> merged = new LinkedList<BlackFriends.Black>(blackFriends.getResult());
								merged.addAll(bf.getResult());
								blackFriends.setResult(merged);
								total=blackFriends.getTotal();
							}
							visiableItemCount = blackFriends.getResult().size();
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							total = 0;
							visiableItemCount = 0;
							return;
						}finally{
							DialogUtil.closeDialog();
						}
					}
				}.start();
			}
		}
	  /**
	   * With visiableItemCount 10 and total 25 the footer is shown, and with 25 of 25 it is
	   * hidden. setList gives the adapter a fresh copy. The first call attaches the adapter, and
	   * later calls only notify it.
	   */
	  private void updateview(){
			if(visiableItemCount<total){
				loadmoreButton.setVisibility(View.VISIBLE);
				loadmoreButton.setText("点击加载更多");
				Log.i("load more", "true");
			}else{
				loadmoreButton.setVisibility(View.GONE);
				Log.i("load more", "false");
			}
			adapter.setList(blackFriends);
			if (listView.getAdapter() == null) {
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		
	    /**
	     * Loads menulayoutbg.png from the assets folder named by the skin. An IOException is only
	     * printed, and the selector and back-button backgrounds are still chosen: "black", "blue",
	     * otherwise the default.
	     */
	    private void changeTheme() {
	 		skin = new Skin(this);
	 		skinFileName = skin.getSkinContext();
	 		try {
	 			is = getResources().getAssets().open(
	 					skinFileName + "/menulayoutbg.png");
	 			drawable = Drawable.createFromStream(is, null);
	 			is.close();
	 			topLayout.setBackgroundDrawable(drawable);
	 		} catch (IOException e) {
	 			e.printStackTrace();
	 		}
	 		// 点击变色内容
	 		if (skinFileName.equals("black")) {
	 			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
	 			
	 		} else if (skinFileName.equals("blue")) {
	 			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
	 		} else {
	 			listView.setSelector(getResources().getDrawable(R.drawable.item));
	 		}
	 		// 返回按钮背景
	 		if (skinFileName.equals("black")) {
	 			backButton.setBackgroundResource(R.anim.change_back_black_bg);
	 		} else if (skinFileName.equals("blue")) {
	 			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
	 		} else {
	 			backButton.setBackgroundResource(R.anim.change_back_bg);
	 		}
	 	}
	  //返回事件
	  public View.OnClickListener backClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
        	   	setResult(RESULT_OK, intent); 
				finish();
			}
		};
		//设置监听
		public void setListener() {
		    backButton.setOnClickListener(backClickListener);
		    addButton.setOnClickListener(add_clickListener);
		    
		   
		}
	 	View.OnClickListener add_clickListener = new View.OnClickListener() {
		        public void onClick(View v) {
		        	// Empty input shows "请输入搜索关键字", and a single character shows the two-character
		        	// minimum. Otherwise setMsg is called with a first argument of 0 and type 1.
		        	// Code 0 toasts success and reloads from page 1; a null result shows no toast.
		        	// The keyboard is hidden after any request.
		        	keyString = keywordEditText.getText().toString().trim();
		        	if (!keyString.toString().trim().equals("")&&!keyString.toString().trim().equals(null)) 
		        	{
				        if (keyString.toString().trim().length()<2) {
				        	ToastUtil.showMessage(Friends_BlackList.this, "至少输入两个字符！");
						}else {
						    Show_Exception exception = newhouseAPI.setMsg(0, Integer.parseInt(userId), 1, accesstoken, keyString.toString().trim());
							if(exception!=null&&exception.getCode()==0){
								ToastUtil.showMessage(Friends_BlackList.this, "成功加入黑名单", Toast.LENGTH_SHORT);
								getListViewAdapter(1);
							}else if(exception!=null){
								ToastUtil.showMessage(Friends_BlackList.this,exception.getMsg(), Toast.LENGTH_SHORT);
							}
							InputMethodManager imm = (InputMethodManager) getSystemService(
					          INPUT_METHOD_SERVICE);
					          imm.hideSoftInputFromWindow(keywordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
						}
					}else {
						ToastUtil.showMessage(Friends_BlackList.this, "请输入搜索关键字");
					}
		        	
		        }
		    };
		/**
		 * Back without key repeat returns RESULT_OK and finishes, and Menu opens Setting for a
		 * result. Returning true for both keeps the default handling from running too.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				Intent intent = new Intent();
	        	setResult(RESULT_OK, intent); 
		        finish();

			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				Intent intent = new Intent();

				intent.setClass(this,Setting.class);
				startActivityForResult(intent, 0);

			}

			return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
		}
		
		
		 /**
		  * Holds its own BlackFriends wrapper around the same result list. Changes from the
		  * activity show up only after setList and a notify or setAdapter.
		  */
		 public class MyAdapter extends BaseAdapter{
			 private BlackFriends _bBlackFriends;
			 
			 private Context _conContext;
			 private void setList(BlackFriends _b){
				 _bBlackFriends=new BlackFriends(_b.getResult(),_b.getTotal());
			 }

			 public MyAdapter(Context context,BlackFriends _b) {
				 _bBlackFriends = new BlackFriends(_b.getResult(),_b.getTotal());
				 _conContext = context;
			 }
			
			 public int getCount() {
				 return _bBlackFriends.getResult()==null?0:_bBlackFriends.getResult().size();
			 }
		
			 /**
			  * Returns the position itself rather than a row object.
			  */
			 public Object getItem(int arg0) {
				return arg0;
			}
			
			public long getItemId(int arg0) {
				return arg0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				LayoutInflater factory = LayoutInflater.from(_conContext);
				View view = null;
				
				if (convertView == null) {
					view = factory.inflate(R.layout.newhouseuserofbuy_item, null);
				} else {
					view = convertView;
				}
				TextView nameTextView = (TextView)view.findViewById(R.id.name);
				if (_bBlackFriends.getResult().get(position).getRemark().equals("")) {
					nameTextView.setText(_bBlackFriends.getResult().get(position).getName());
				}else {
					nameTextView.setText(_bBlackFriends.getResult().get(position).getName()+"("+_bBlackFriends.getResult().get(position).getRemark()+")");
				}
				
				TextView addfriendTextView = (TextView)view.findViewById(R.id.dodo);
				addfriendTextView.setText("删除");
				addfriendTextView.setOnClickListener(new View.OnClickListener() {
			        
					// Sends the row's id and name with type 2. Code 0 toasts "删除成功" and reloads
					// the list, and a non-null failure shows the server message.
					public void onClick(View v) {
						Show_Exception exception = newhouseAPI.setMsg(_bBlackFriends.getResult().get(position).getId(), Integer.parseInt(userId), 2, accesstoken, _bBlackFriends.getResult().get(position).getName());
						if(exception!=null&&exception.getCode()==0){
							ToastUtil.showMessage(Friends_BlackList.this, "删除成功", Toast.LENGTH_SHORT);
							getListViewAdapter(1);
						}else if(exception!=null){
							ToastUtil.showMessage(Friends_BlackList.this,exception.getMsg(), Toast.LENGTH_SHORT);
						}
						
						
					}
				});
				
				return view;
			
			}
		}

}
