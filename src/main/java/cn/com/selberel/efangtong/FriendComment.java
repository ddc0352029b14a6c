/*
 * Shows a paged list of comments fetched with newhouseAPI.searchComment and lets the user vote on
 * them, reply to them and open the item each comment belongs to. Four tab buttons choose the
 * search type: 6 by default, 8, 9 or 7, and the last two need the userinfo preferences to say the
 * user is logged in. Loads run on background threads that write the shared fields commentList,
 * total and visiableItemCount. Each load then posts to the main-thread handler, whose case 1 calls
 * updateview to set the footer and push the list into MyAdapter. The footer button appends the
 * next page, pull-to-refresh reloads page 1, and a successful vote reloads every loaded page in
 * one request.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.CommentList;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All list state lives in fields that the main thread and the loader threads both read and write,
 * and the loaders reach the UI only through handler.
 */
public class FriendComment extends Activity {

	/**
	 * Pull-to-refresh list view that also carries the load-more footer added in onCreate.
	 */
	private MyListView listView;
	/**
	 * Total row count the server reports for the current search; comparing it with
	 * visiableItemCount decides whether the footer offers more rows, and a failed load sets it to
	 * 0.
	 */
	private int total = 30;
	/**
	 * Rows per request; refreshlist asks for this times page so one request covers every loaded
	 * page.
	 */
	private int currentnumber = 10;
    /**
     * Shared result that the loaders replace or extend; the adapter only sees it after updateview
     * passes it to setList.
     */
    private CommentList commentList;
	private String accesstoken = null;
	private boolean userlogin = false;
	private String userId;
	private Handler handler;
	private MyAdapter adapter;
    private View loadMoreView;
    private Button loadmoreButton;
	/**
	 * One-based number of the last page loaded; the footer click raises it before loadMoreData
	 * runs, and loadMoreData lowers it again when there is no network.
	 */
	private int page = 1;
	/**
	 * Number of rows now held in commentList, recomputed after every load.
	 */
	private int visiableItemCount = 0;
	private Button topcommentButton;
	private Button newcommentButton;
	private Button mycommentButton;
	private Button friendcommentButton;
	/**
	 * First argument to searchComment, set by the tab listeners.
	 */
	private int searchType = 6;
	/**
	 * Passed to sendComment; the reply link sets it to 6 just before it opens the AddComment
	 * dialog.
	 */
	private int ptype = 0;
	private EditText contentcommentEditText;//添加评论
	/**
	 * Id of the comment being replied to, set by the reply link and read when the reply is sent.
	 */
	private int obId = 0;
    /**
     * Read from the selectposition preferences, default 3401, before each full load; loadMoreData
     * reuses whatever value the last full load stored.
     */
    private int cityid = 0;
    private Button back;
    private RelativeLayout topLayout;
    private LinearLayout relaLayout;
    /**
     * Reused for each asset stream that tab_select and changeTheme open and close.
     */
    private InputStream is;
    private Skin skin;
    /**
     * Skin asset folder name from Skin; changeTheme sets it, and tab_select reads it, so
     * changeTheme has to run first.
     */
    private String skinFileName;
    /**
     * Most recently loaded asset drawable; if tab_select cannot open its image, the button gets
     * whichever drawable was loaded before.
     */
    private Drawable drawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Android needs the window feature request before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendcomment);
	
		// findViews ends by calling changeTheme, which sets skinFileName before tab_select uses it
		// below.
		findViews();

        // Starts with a null result and a total of 0 so the adapter and getCount have something to
        // work on before the first load finishes.
        commentList = new CommentList(null, 0);

        SharedPreferences settings = FriendComment.this
                .getSharedPreferences("userinfo", MODE_PRIVATE);
        userlogin = settings.getBoolean("userstate", false);
        userId = settings.getString("userId","0");
        if(userId == null){
            userId = "0";
        }
        accesstoken = settings.getString("accesstoken", null);

        // The footer is added before any adapter is set, because older Android versions only
        // accept footers added before setAdapter.
        loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
        loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
        loadmoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadmoreButton.setText("加载中...");
                // The field is raised here on the main thread, and loadMoreData reads it from the
                // worker thread.
                page++;
                new Thread() {
                    public void run() {
                        loadMoreData();
                    }
                }.start();
            }
        });

        // Hidden until the handler decides from total and visiableItemCount whether to show it.
        loadmoreButton.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView);
        listView.setFooterDividersEnabled(false);
        // Created but not attached; updateview attaches it when the first result arrives.
        adapter = new MyAdapter(this, commentList);
        listView.setCacheColorHint(0);

        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always restarts from page 1, so later load-more clicks continue from
				// page 2.
				page = 1;
				new GetDataTask().execute();
			}
		});
	
		//默认为key=6
		searchType = 6;
        page = 1;
		tab_select(topcommentButton);

        // Built on the main thread, so messages the loader threads send are handled on the UI
        // thread. Case 1 goes through NetLoadFail and calls updateview only when doNetLoadFail
        // returns true; case 2, sent after a vote, only resets the footer and does not call
        // updateview.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        List<?> list = (List<?>) msg.obj;
                        Bitmap bitmap = (Bitmap) list.get(0);
                        ImageView iv = (ImageView) list.get(1);
                        iv.setImageBitmap(bitmap);
                        break;
                    case 1:
                        NetLoadFail netLoadFail = new NetLoadFail(FriendComment.this, total);
                        if (netLoadFail.doNetLoadFail()) {
                        	updateview();
                        }
                        break;
                    case 2:
                        Log.i("total", "" + total);
                        if (visiableItemCount < total) {
                            loadmoreButton.setVisibility(View.VISIBLE);
                            loadmoreButton.setText("点击加载更多");
                        } else {
                            loadmoreButton.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
		// Runs after handler is assigned, because the loader thread posts to it.
		getListViewAdapter(page);
        setListener();
	}

	/***
	 * 下拉刷新无等待框
	 */
	public void getListViewAdapterRefresh(int page){
		// Runs on the GetDataTask worker thread and fetches synchronously; the page parameter
		// hides the field, and GetDataTask always passes 1. On failure total becomes 0 and no
		// message is sent, so the rows on screen stay as they were.
		SharedPreferences settings = this.getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
        userId = settings.getString("userId","0");

		boolean checkNet = CheckNet.checkNet(this);
		try {
			if (checkNet) {
		        // With no network nothing is fetched and no message is sent, but onPostExecute
		        // still ends the refresh indicator.
		        SharedPreferences lseSetting = getSharedPreferences("selectposition", MODE_PRIVATE);
		        cityid = lseSetting.getInt("cityid", 3401);
				Log.i("consult", "start");
				CommentList cc = newhouseAPI.searchComment(searchType, 0,
						accesstoken, Integer.parseInt(userId), page,
						currentnumber, cityid);
				// Example: 10 rows back with a reported total of 25 give visiableItemCount 10, so
				// updateview shows the footer because 10 is less than 25.
				total = cc.getTotal();
				commentList.setResult(cc.getResult());
				commentList.setTotal(cc.getTotal());
				if(commentList.getResult() == null){
					visiableItemCount = 0;
				}else{
					visiableItemCount = commentList.getResult().size();
				}
				Log.i("visiableItemCount", ""+visiableItemCount);
				Log.i("total", String.valueOf(total));
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("consult", "exception");
			total = 0;
		}
	}

    /**
     * Called after a successful vote to reload the counts: with page at 3 it makes one request for
     * page 1 with 30 rows. It replaces the result but posts message 2, which only updates the
     * footer.
     */
    private void refreshlist(){
        SharedPreferences lseSetting = getSharedPreferences("selectposition", MODE_PRIVATE);
        cityid = lseSetting.getInt("cityid", 3401);
        Thread download = new Thread() {
            @Override
            public void run() {
                SharedPreferences settings = FriendComment.this
                        .getSharedPreferences("userinfo", MODE_PRIVATE);
                userlogin = settings.getBoolean("userstate", false);
                accesstoken = settings.getString("accesstoken", null);
                userId = settings.getString("userId","0");

                boolean checkNet = CheckNet.checkNet(FriendComment.this);
                try {
                    if (checkNet) {
                        SharedPreferences lseSetting = getSharedPreferences("selectposition", MODE_PRIVATE);
                        cityid = lseSetting.getInt("cityid", 3401);
                        Log.i("consult", "start");
                        // Every page loaded so far, in one request, so the list keeps them all.
                        CommentList cc = newhouseAPI.searchComment(searchType, 0,
                                accesstoken, Integer.parseInt(userId), 1,
                                currentnumber * page, cityid);
                        total = cc.getTotal();
                        commentList.setResult(cc.getResult());
                        commentList.setTotal(cc.getTotal());
                        if(commentList.getResult() == null){
                            visiableItemCount = 0;
                        }else{
                            visiableItemCount = commentList.getResult().size();
                        }
                        Log.i("visiableItemCount", ""+visiableItemCount);
                        Log.i("total", String.valueOf(total));
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("consult", "exception");
                    total = 0;
                }
            }
        };
        download.start();
    }

    /**
     * Runs on the thread the footer click starts and fetches the page number the click has just
     * raised. If the server returns no rows, total is set to the current count, which hides the
     * footer. Example of a failed request: the catch sets visiableItemCount and total to 0, the
     * null branch keeps total at 0, then visiableItemCount becomes the old size, say 10, and
     * updateview hides the footer because 10 is not less than 0.
     */
    public void loadMoreData() {
        boolean checkNet = CheckNet.checkNet(this);
        if (checkNet) {
            CommentList newcoCommentList = null;
            try {
                Log.i("friendcomment", "start");
                newcoCommentList = newhouseAPI.searchComment(searchType, 0,
                        accesstoken,Integer.parseInt(userId),
                        page, currentnumber,cityid);
                Log.i("friendcomment total", String.valueOf(total));
            } catch (Exception e) {
                Log.i("friendcomment", "exception");
                visiableItemCount = 0;
                total = 0;
            }
            if (newcoCommentList == null || newcoCommentList.getResult() == null) {
                total = visiableItemCount;
            } else {
                // New rows go after the earlier pages' rows in a new list, so the list the
                // adapter holds is not changed off the main thread.
                LinkedList<CommentList.Comment_List> merged = new LinkedList<CommentList.Comment_List>(commentList.getResult());
                merged.addAll(newcoCommentList.getResult());
                commentList.setResult(merged);
            }

            visiableItemCount = commentList.getResult().size();
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);

        } else {
            // Undoes the increment from the click so the next click asks for the same page again;
            // message 1 lets NetLoadFail handle the missing network.
            page--;
            handler.sendEmptyMessage(1);
        }
    }

	/**
	 * Full reload with a waiting dialog: preferences are read on the main thread and the fetch
	 * runs on a new thread. The fetched page replaces the result instead of being appended. With
	 * no network nothing happens and no dialog appears.
	 */
	public void getListViewAdapter(final int page) {
        SharedPreferences lseSetting = getSharedPreferences("selectposition", MODE_PRIVATE);
        cityid = lseSetting.getInt("cityid", 3401);

		SharedPreferences settings = FriendComment.this
				.getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
        userId = settings.getString("userId","0");

		boolean checkNet = CheckNet.checkNet(FriendComment.this);
		if (checkNet) {
			// Shown before the thread starts; the finally block closes it on success and on
			// failure alike.
			DialogUtil.showDialog(this);
			Thread download = new Thread() {
				@Override
				public void run() {
					try {
						Log.i("consult", "start");
						CommentList cc = newhouseAPI.searchComment(searchType, 0,
								accesstoken, Integer.parseInt(userId), page,
								currentnumber, cityid);
						total = cc.getTotal();
						commentList.setResult(cc.getResult());
						commentList.setTotal(cc.getTotal());
                        if(commentList.getResult() == null){
                            visiableItemCount = 0;
                        }else{
                            visiableItemCount = commentList.getResult().size();
                        }
						Log.i("visiableItemCount", ""+visiableItemCount);
						Log.i("total", String.valueOf(total));
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("consult", "exception");
						total = 0;
					} finally {
						DialogUtil.closeDialog();
					}
				}
			};
			download.start();
		}
	}

    /**
     * Runs on the main thread from handler case 1. The zero check comes second so it overrides the
     * first: with 0 rows and a total of 0 the first check hides the footer, then the second shows
     * it as a non-clickable no-data label.
     */
    private void updateview(){
        if (visiableItemCount < total) {
            loadmoreButton.setVisibility(View.VISIBLE);
            loadmoreButton.setText("点击加载更多");
        } else {
            loadmoreButton.setVisibility(View.GONE);
        }

        if (visiableItemCount == 0) {
            loadmoreButton.setClickable(false);
            loadmoreButton.setVisibility(View.VISIBLE);
            loadmoreButton.setText("暂无数据");
        } else {
            loadmoreButton.setClickable(true);
        }
        // The adapter gets the current result before it is attached on the first call or told of
        // the change on later calls.
        adapter.setList(commentList);
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
	public OnClickListener friendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            SharedPreferences settings = FriendComment.this
                    .getSharedPreferences("userinfo", MODE_PRIVATE);
            userlogin = settings.getBoolean("userstate", false);
            accesstoken = settings.getString("accesstoken", null);
            userId = settings.getString("userId","0");

			// searchType and page change before the login check, so they keep these values even
			// when the login screen opens instead.
			searchType = 7;
            page = 1;
			if (userlogin) {
				
				tab_select(friendcommentButton);
				tab_unselect(mycommentButton);
				tab_unselect(topcommentButton);
				tab_unselect(newcommentButton);

				getListViewAdapter(page);
			} else {
				LocalMeth.login(FriendComment.this);
			}

		}
	};

	public OnClickListener mycommentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            SharedPreferences settings = FriendComment.this
                    .getSharedPreferences("userinfo", MODE_PRIVATE);
            userlogin = settings.getBoolean("userstate", false);
            accesstoken = settings.getString("accesstoken", null);
            userId = settings.getString("userId","0");
			// Set before the login check in the same way as the friend tab.
			searchType = 9;
            page = 1;
			if (userlogin) {

				tab_select(mycommentButton);
				tab_unselect(friendcommentButton);
				tab_unselect(topcommentButton);
				tab_unselect(newcommentButton);
				
				getListViewAdapter(page);
			} else {
				LocalMeth.login(FriendComment.this);
			}
		}
	};

	/**
	 * No login check: when not logged in, userId stays 0 and the token may be null.
	 */
	public OnClickListener newcommentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            SharedPreferences settings = FriendComment.this
                    .getSharedPreferences("userinfo", MODE_PRIVATE);
            userlogin = settings.getBoolean("userstate", false);
            accesstoken = settings.getString("accesstoken", null);
            userId = settings.getString("userId","0");
            if(userId == null){
                userId = "0";
            }
			tab_select(newcommentButton);
			tab_unselect(mycommentButton);
			tab_unselect(topcommentButton);
			tab_unselect(friendcommentButton);
			searchType = 8;
            page = 1;
			getListViewAdapter(page);
		}
	};

	/**
	 * Same search type and page as the default chosen in onCreate.
	 */
	public OnClickListener topClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

            SharedPreferences settings = FriendComment.this
                    .getSharedPreferences("userinfo", MODE_PRIVATE);
            userlogin = settings.getBoolean("userstate", false);
            accesstoken = settings.getString("accesstoken", null);
            userId = settings.getString("userId","0");
            if(userId == null){
                userId = "0";
            }
			tab_select(topcommentButton);
			tab_unselect(mycommentButton);
			tab_unselect(friendcommentButton);
			tab_unselect(newcommentButton);
            //默认为key=6
            searchType = 6;
			page = 1;
            getListViewAdapter(page);
		}
	};


    /**
     * doInBackground does the fetch on a worker thread; onPostExecute runs on the UI thread and
     * ends the refresh indicator whether or not the fetch worked.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getListViewAdapterRefresh(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

	/**
	 * Loads the highlight image from the current skin folder on every call; if the open fails,
	 * drawable keeps its previous value and that drawable is used.
	 */
	public void tab_select(Button button) {
		try {
			is = getResources().getAssets().open(skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(drawable);
	}

	/**
	 * Undoes tab_select by clearing the background and switching to black text.
	 */
	public void tab_unselect(Button button) {
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(Color.TRANSPARENT);
	}

    /**
     * Reads the skin name and loads two background images from its asset folder, each in its own
     * try so one missing file does not block the other. The back button background is picked from
     * the names black and blue, and any other name gets the default.
     */
    private void changeTheme(){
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

        if(skinFileName.equals("black")){
            back.setBackgroundResource(R.anim.change_back_black_bg);
        }else if(skinFileName.equals("blue")){
            back.setBackgroundResource(R.anim.change_back_blue_bg);
        }else{
            back.setBackgroundResource(R.anim.change_back_bg);
        }

        try {
            is = getResources().getAssets().open(
                    skinFileName + "/skin_tab_bg.png");
            drawable = Drawable.createFromStream(is, null);
            is.close();
            relaLayout.setBackgroundDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

	/**
	 * changeTheme runs last because it sets backgrounds on back, topLayout and relaLayout, which
	 * must already be found.
	 */
	private void findViews() {
        back = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listviewfriend);
		topcommentButton = (Button) findViewById(R.id.remenpinglun);
		newcommentButton = (Button) findViewById(R.id.zuixinpinglun);
		mycommentButton = (Button) findViewById(R.id.wodepinglun);
		friendcommentButton = (Button) findViewById(R.id.haoyoupinglun);
        topLayout = (RelativeLayout) findViewById(R.id.top);
        relaLayout = (LinearLayout) findViewById(R.id.rela);
        changeTheme();
	}

	private void setListener() {
        back.setOnClickListener(backClickListener);
		topcommentButton.setOnClickListener(topClickListener);
		newcommentButton.setOnClickListener(newcommentClickListener);
		mycommentButton.setOnClickListener(mycommentClickListener);
		friendcommentButton.setOnClickListener(friendClickListener);
	}

	/**
	 * Holds its own CommentList built from the result and total it is given; updateview replaces
	 * it through setList before notifying the list.
	 */
	public class MyAdapter extends BaseAdapter {
	
		private CommentList _cCommentList;
		public void setList(CommentList cc){
			this._cCommentList = new CommentList(cc.getResult(),cc.getTotal());
		}
		public MyAdapter(Context context, CommentList cc) {
			this._cCommentList = new CommentList(cc.getResult(),cc.getTotal());
		}
	
		@Override
		public int getCount() {
			// A null result, as before the first load, counts as no rows.
			return _cCommentList.getResult() == null ? 0 : _cCommentList.getResult().size();
		}
	
		@Override
		public Object getItem(int arg0) {
			return _cCommentList.getResult().get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			// Row id is the comment's own id.
			return ((CommentList.Comment_List) _cCommentList.getResult().get(arg0))
					.getId();
		}
	
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
	
			View view1 = View.inflate(getApplicationContext(), R.layout.friendcomment_item, null);
	
            final CommentList.Comment_List cl = (CommentList.Comment_List) getItem(position);
	        try {
	            TextView time=(TextView) view1.findViewById(R.id.time);
	            time.setText(cl.getUpdate_at());          
	            TextView who=(TextView) view1.findViewById(R.id.who);
	            who.setText(cl.getUser());
	            who.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    // Only a positive user id opens the user page.
	                    if (cl.getUid()>0) {
	                        LocalMeth.toUserInfo(FriendComment.this, Integer.parseInt(userId), cl.getUid());
	                    }                   
	                }
	            });
	            final TextView oppost=(TextView) view1.findViewById(R.id.oppost);
	            oppost.setText("反对("+cl.getDisagree()+")");
                // The map is an activity field and is replaced on every getView call, so the
                // per-position tally only lasts until the next row is bound.
                oppostCount = new HashMap<Integer,Integer>();
	            oppost.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    SharedPreferences settings = FriendComment.this
                                .getSharedPreferences("userinfo", MODE_PRIVATE);
                        userlogin = settings.getBoolean("userstate", false);
                        userId = settings.getString("userId","0");
                        accesstoken = settings.getString("accesstoken", "");
                        // The third argument picks the vote: 0 here for oppose, 1 in the support
                        // listener.
                        Show_Exception exception=newhouseAPI.agreeSet(cl.getId(), Integer.parseInt(userId),0,accesstoken);
                        int oc = 0;
                        if (oppostCount.get(position) == null) {
                            oc = 0;
                        } else {
                            oc = oppostCount.get(position);
                        }
                        // The label adds the server count to this screen's tally. Example:
                        // disagree 4, the first success shows 5 and stores 1, a second success
                        // shows 4 plus 1 plus 1, which is 6.
                        if (exception != null && exception.getCode() == 0) {
                            ToastUtil.showMessage(FriendComment.this, "反对成功");
                            oppost.setText("反对(" + (cl.getDisagree()+oc+1) + ")");
                            oppostCount.put(position, oc + 1);
                            // Reloads all loaded pages; handler case 2 then only updates the
                            // footer.
                            refreshlist();
                        }else {
	                        ToastUtil.showMessage(FriendComment.this, "操作失败",Toast.LENGTH_SHORT);
                        }
	                }
	            });
	            final TextView support =(TextView) view1.findViewById(R.id.support);
	            support.setText("支持("+cl.getAgree()+")");
                // Replaced on every bind in the same way as oppostCount.
                supportCount = new HashMap<Integer,Integer>();
	            support.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
                        SharedPreferences settings = FriendComment.this
                                .getSharedPreferences("userinfo", MODE_PRIVATE);
                        userlogin = settings.getBoolean("userstate", false);
                        userId = settings.getString("userId","0");
                        accesstoken = settings.getString("accesstoken", "");
                        if(userId == null){
                            userId = "0";
                        }
                        Show_Exception exception=newhouseAPI.agreeSet(cl.getId(), Integer.parseInt(userId),1,accesstoken);
                        int sc = 0;
                        if (supportCount.get(position) == null) {
                            sc = 0;
                        } else {
                            sc = supportCount.get(position);
                        }
                        // Same tally as the oppose count: agree 7 and one earlier success on this
                        // row give a label of 9.
                        if (exception != null && exception.getCode() == 0) {
                            ToastUtil.showMessage(FriendComment.this, "支持成功");
                            support.setText("支持(" + (cl.getAgree()+sc+1) + ")");
                            supportCount.put(position, sc + 1);
                            refreshlist();
                        }else {
                            ToastUtil.showMessage(FriendComment.this, "操作失败", Toast.LENGTH_SHORT);
                        }
	                }
	            });
	            TextView repleyTextView =(TextView) view1.findViewById(R.id.repley);
	            repleyTextView.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
                        SharedPreferences settings = FriendComment.this
                                .getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        userlogin = settings.getBoolean("userstate", false);
                        accesstoken = settings.getString("accesstoken", "");
                        userId = settings.getString("userId","0");
                        // obId and ptype are set before the dialog opens because the dialog's ok
                        // button reads them when it sends.
                        obId = cl.getId();
                        ptype = 6;
                        new AddComment(FriendComment.this).show();
					}
				});
	
	            WebView floorWeb=(WebView) view1.findViewById(R.id.commentfloor);
	            floorWeb.setBackgroundColor(0);
	            // The comment HTML goes through Util.commentHtml and is loaded with Util.baseUrl
	            // as the base, so relative links resolve against it.
	            floorWeb.loadDataWithBaseURL(Util.baseUrl,Util.commentHtml(cl.getCommenthtml()), "text/html", "utf8", "");
	            floorWeb.capturePicture();
	            final TextView typeTextView=(TextView) view1.findViewById(R.id.type);
	            typeTextView.setText(cl.getCatname()+"  "+cl.getTitle());
	            // Rows with no linked item, where cid is below 1, hide the category line.
	            if (cl.getCid()<1) {
	            	typeTextView.setVisibility(View.GONE);
				}else {					
					typeTextView.setVisibility(View.VISIBLE);
				}
	            typeTextView.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    switchin(cl.getClasstype(), cl.getCid());
	                }
	            }); 
	        } catch (Exception e) {
	            e.printStackTrace();
	            Log.i("异常", "exception");
	            // A binding failure makes total equal the row count, so updateview hides the
	            // load-more footer. Example: 20 rows give a total of 20, and 20 is not less than
	            // 20.
	            total = _cCommentList.getResult().size();
	            Message message = new Message();
	            message.what = 1;
	            handler.sendMessage(message);
	        }
            // Set outside the try so a row stays clickable even if binding failed; titleString
            // must be stored before floorclick puts it in the bundle.
            view1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    titleString = cl.getTitle();
                    floorclick(cl.getClasstype(), cl.getCid());
                }
            });
			return view1;
		}
	
	}

    /**
     * Returns RESULT_OK with an empty intent, as the back key does in onKeyDown.
     */
    public OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            FriendComment.this.finish();
        }
    };

    //评论楼层
    public class AddComment {
        private Dialog mDialog;

        public void show(){
            mDialog.show();
        }
        public AddComment(Context context) {
            this.mDialog = new Dialog(context,R.style.TANCStyle);
            mDialog.setContentView(R.layout.addcomment);
            mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
            // Stores the field in the activity so AddFace can append face codes to this same text
            // box.
            contentcommentEditText = (EditText) mDialog.findViewById(R.id.content);
            // The box takes no focus until touched; the touch listener then allows focus and opens
            // the keyboard, and returning false lets the EditText handle the touch as usual.
            contentcommentEditText.setFocusableInTouchMode(false);
            contentcommentEditText.setOnTouchListener(new OnTouchListener() {
	
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    contentcommentEditText.setFocusableInTouchMode(true);//设置可以获取焦点和显示光标
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(contentcommentEditText, 0);
                    return false;
                }
            });
            Button okButton = (Button) mDialog.findViewById(R.id.ok);
            Button addfaceButton = (Button)mDialog.findViewById(R.id.btnaddface);
            final EditText commentEditText=(EditText) mDialog.findViewById(R.id.content);
            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only text shows a toast and leaves the dialog open.
                    if(commentEditText.getText().toString().trim().equals(null)||commentEditText.getText().toString().trim().equals("")){
                        ToastUtil.showMessage(FriendComment.this, "请填写评论内容", Toast.LENGTH_SHORT);
                    }else{
                        SharedPreferences settings = FriendComment.this
                                .getSharedPreferences("userinfo", MODE_PRIVATE);
                        userlogin = settings.getBoolean("userstate", false);
                        accesstoken = settings.getString("accesstoken","");
                        userId = settings.getString("userId","0");
                        // Without a login the comment is sent with a null token and user 0.
                        if(!userlogin){
                            accesstoken = null;
                            userId = "0";
                        }

                        // Sends the trimmed text against obId with the ptype set by the reply link
                        // and a fixed 8.
                        Show_Exception exception = newhouseAPI.sendComment(obId, null,
                                contentcommentEditText.getText().toString().trim(), null, null, Integer.parseInt(userId), 8, ptype, accesstoken);
                        if(exception != null && exception.getCode() == 0){
                            ToastUtil.showMessage(FriendComment.this, "评论发表成功", Toast.LENGTH_SHORT);
                            // On success the list reloads the page number held in page, replacing
                            // the rows shown.
                            getListViewAdapter(page);
                        }else {
                            // With no response object a generic failure text is shown; otherwise
                            // the server's message is shown.
                            ToastUtil.showMessage(FriendComment.this, exception == null ? "操作失败" : exception.getMsg(), Toast.LENGTH_SHORT);
                        }

                        // The keyboard is hidden and the dialog closed after both success and
                        // failure.
                        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mDialog.dismiss();
                    }
                }
            });
            Button btnalcButton = (Button) mDialog.findViewById(R.id.btncancel);
            btnalcButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mDialog.dismiss();
                }
            });
            addfaceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFace faFace=new AddFace(FriendComment.this);
                    faFace.show();
                }
            });
        }
    }

    //表情设置
    public class AddFace {
        private Dialog mDialog;
        public void show(){
            this.mDialog.show();
        }
        public AddFace(Context context) {
            this.mDialog = new Dialog(context,R.style.TANCStyle);
            mDialog.setContentView(R.layout.addface);
            mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
            GridView gvface = (GridView) mDialog.findViewById(R.id.gvface);
            ImageAdapter adapter= new ImageAdapter(FriendComment.this);
            gvface.setAdapter(adapter);
            gvface.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    contentcommentEditText.setText(contentcommentEditText.getText().toString()+faceStrings[arg2]);
                    contentcommentEditText.setSelection(contentcommentEditText.getText().length());
                    mDialog.dismiss();
                }
            });
        }
    }
    /**
     * Matches mImageIds index by index: the image at position 3 inserts the code at index 3.
     */
    private String[] faceStrings = {"[face1]", "[face2]", "[face3]",
            "[face4]", "[face5]", "[face6]", "[face7]", "[face8]", "[face9]",
            "[face10]"};
    private Integer[] mImageIds = { R.drawable.face1,
            R.drawable.face2, R.drawable.face3, R.drawable.face4,
            R.drawable.face5, R.drawable.face6, R.drawable.face7,
            R.drawable.face8, R.drawable.face9, R.drawable.face10 };
    /**
     * Serves the face images by position, reusing a recycled ImageView when one is passed in, at a
     * fixed size of 50 by 50 pixels.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(50, 50));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(mImageIds[position]);
            return imageView;
        }
    }
    /**
     * Maps the comment's class type to the type InfomationComment expects: 1 to 2, 2 to 1, 3 to 5,
     * 4 to 3, 5 to 4, and anything else to 0. Example: class type 3 opens InfomationComment with
     * type 5, the comment's cid as id and the title stored by the row click.
     */
    private void floorclick(int classtype, int cid) {
        int type = 0;
        switch (classtype) {
            case 1:
                type = 2;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 5;
                break;
            case 4:
                type = 3;
                break;
            case 5:
                type = 4;
                break;
            default:
                break;
        }

        Intent intent = new Intent();
        intent.setClass(FriendComment.this, InfomationComment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", cid);
        bundle.putInt("type", type);
        bundle.putString("title", titleString);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Keyed by row position, counting successful votes since the map was last replaced in getView.
     */
    private Map<Integer, Integer> oppostCount;
    private Map<Integer, Integer> supportCount;
    private String titleString;

    /**
     * The first back press finishes with RESULT_OK, and menu opens the settings screen. Both keys
     * return true even for repeated back events, so a held back key is consumed without doing
     * anything.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            FriendComment.this.finish();
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent();
            intent.setClass(FriendComment.this, Setting.class);
            startActivityForResult(intent, 0);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the detail screen for the comment's item: the class type picks both the activity and
     * the extra key that carries cid. Types 4 and 5 add a fixed extra of 1, and any other type
     * does nothing.
     */
    private void switchin(int calsstype,int cid){
        switch (calsstype) {
            case 1:
                Intent intent1 = new Intent();
                intent1.setClass(FriendComment.this, NewHouseDetail.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("newhouseId", cid);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, 0);
                break;
            case 2:
                Intent intent2 = new Intent();
                intent2.setClass(FriendComment.this, InfomationDetail.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("infoId", cid);
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, 0);
                break;
            case 3:
                Intent intent3 = new Intent();
                intent3.setClass(FriendComment.this, TopicDetail.class);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("topicId", cid);
                intent3.putExtras(bundle3);
                startActivityForResult(intent3, 0);
                break;
            case 4:
                Intent intent4= new Intent();
                intent4.setClass(FriendComment.this, NewHouseActivityDetail.class);
                Bundle bundle4= new Bundle();
                bundle4.putInt("activityId", cid);
                bundle4.putInt("searchType", 1);
                intent4.putExtras(bundle4);
                startActivityForResult(intent4, 0);
                break;
            case 5:
                Intent intent5= new Intent();
                intent5.setClass(FriendComment.this, LiveTeleArea.class);
                Bundle bundle5= new Bundle();
                bundle5.putInt("liveId", cid);
                bundle5.putInt("state", 1);
                intent5.putExtras(bundle5);
                startActivityForResult(intent5, 0);
                break;
        }
    }
}
