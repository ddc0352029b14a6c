/*
 * Shows the user's friends as a tappable checklist and returns the chosen names and ids to the
 * calling activity. onCreate reads the login data from the "userinfo" preferences, fetches friend
 * groups through newhouseAPI.moveGroup and fills four lists that stay index-aligned: names,
 * remarks, selection flags and ids. MyAdapter draws those lists and flips the flags on tap. The OK
 * button then runs getbackdata to join the selected entries into strings and sets them as the
 * result. The back button and the Back key finish with RESULT_OK and no data, while the Menu key
 * opens Setting.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.FriendMoveGroup;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**

 * 选择好友

 */

public class SelectFriendList extends Activity{
	private ListView listView;
	/**
	 * Display names; index i here matches index i in remarkList, selectlist and selectListId.
	 */
	private List<String> list;
	private List<String> remarkList;
	/**
	 * Per-row checked flags, all false at load; MyAdapter flips them and getbackdata reads them.
	 */
	private List<Boolean> selectlist;
	private List<Integer> selectListId;
	private Button back;
	private MyAdapter adapter;
	private Button ok;
	private String accesstoken=null;
	private boolean userlogin=false;
	private String userId;
	private RelativeLayout topLayout;
	private TextView prompTextView;
	private Drawable drawable;
	private InputStream is;
	private Skin skin;
    private String skinFileName;
    private FriendMoveGroup friendMoveGroup; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendlist);
			findViews();
			list = new ArrayList<String>();
			remarkList = new ArrayList<String>();
			selectlist = new ArrayList<Boolean>();
			selectListId = new ArrayList<Integer>();
			// userId falls back to "0" when absent, which parseInt still accepts; accesstoken may
			// stay null.
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin=settings.getBoolean("userstate", false);
			userId = settings.getString("userId", "0");
			accesstoken = settings.getString("accesstoken", null);
			try {
				// Any failure here, such as a non-numeric userId or a null result, is caught below
				// and leaves the lists empty or partly filled, which the size check after the try
				// then handles.
				friendMoveGroup = newhouseAPI.moveGroup(0, Integer.parseInt(userId), 0, accesstoken);
				for (int i = 0; i < friendMoveGroup.getResult().size(); i++) {
					if (friendMoveGroup.getResult().get(i).getFriends() != null){
						for (int j = 0; j < friendMoveGroup.getResult().get(i).getFriends().size(); j++) {
							// Friends of the group at index 1 are skipped; each friend in any
							// other group with a non-null list adds one entry to all four lists,
							// keeping them aligned.
							if(i != 1){
							list.add(friendMoveGroup.getResult().get(i).getFriends().get(j).getName());
							remarkList.add(friendMoveGroup.getResult().get(i).getFriends().get(j).getRemark());
							selectlist.add(false);
							selectListId.add(friendMoveGroup.getResult().get(i).getFriends().get(j).getId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With nothing to pick, the prompt is shown and OK is hidden, so getbackdata cannot be
			// reached with an empty list.
			if(list.size()<1){
				prompTextView.setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
			}else{
				prompTextView.setVisibility(View.GONE);
				ok.setVisibility(View.VISIBLE);
				
			}
			// The adapter reads the outer lists directly, so it is attached only after they are
			// filled.
			adapter = new MyAdapter(SelectFriendList.this);
			listView.setAdapter(adapter);
			// A transparent cache colour hint keeps the themed background visible while the list
			// scrolls.
			listView.setCacheColorHint(0);
			setListener();
	}
	/**
	 * Loads menulayoutbg.png for the header from the asset folder that Skin names, then picks the
	 * back-button and list-selector drawables for "black" or "blue", with a default set for any
	 * other name. It needs topLayout, back and listView already assigned. A missing asset is only
	 * logged, and the button and selector are still set.
	 */
	private void changeTheme(){
    	skin=new Skin(this);
        skinFileName=skin.getSkinContext();
        try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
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
        if(skinFileName.equals("black")){
    		listView.setSelector(this.getResources().getDrawable(R.drawable.item_black));  
        }else if(skinFileName.equals("blue")){
    		listView.setSelector(this.getResources().getDrawable(R.drawable.item_blue));  

    	}else{
    		listView.setSelector(this.getResources().getDrawable(R.drawable.item));  
    	}
    }
	
	/**
	 * Filled by getbackdata: each selected entry appends its name plus "," and its id plus "|".
	 */
	String selectedNames = "" ;
	String selectedIds = "" ;
	/**
	 * Example: with flags [true, false, true], names [A, B, C] and ids [5, 7, 9], it appends
	 * "A,C," to the names and "5|9|" to the ids.
	 */
	public void getbackdata() {
		for (int i = 0; i < selectlist.size(); i++) {
			if(selectlist.get(i).equals(true)){
				selectedNames += list.get(i).toString()+",";
				selectedIds += selectListId.get(i)+"|";
			}	
		}	
	}

	private void findViews() {
		 back =(Button)findViewById(R.id.back);
		 listView = (ListView) findViewById(R.id.listViewfriend);
		 ok=(Button) findViewById(R.id.ok);
		 topLayout=(RelativeLayout) findViewById(R.id.top);
		 prompTextView=(TextView) findViewById(R.id.prompt);
		 // Called last so the theme lands on views already looked up above.
		 changeTheme();
	}
	
	private void setListener() {
		back.setOnClickListener(backClickListener);
		ok.setOnClickListener(okClickListener);
	}
	
	public OnClickListener okClickListener = new OnClickListener() {
		public void onClick(View v) {
			// When CheckNet.checkNet returns false, the tap does nothing.
			if(CheckNet.checkNet(SelectFriendList.this)){
			getbackdata();
			// If nothing was selected, both strings stay empty and a toast asks the user to choose
			// instead.
			if(!selectedNames.equals("")&&selectedNames!=null && !selectedIds.equals("") && selectedIds!=null){
				Intent resultIntent = new Intent();
				// Result code 2 marks a confirmed choice, unlike the RESULT_OK set by the back
				// paths.
				SelectFriendList.this.setResult(2, resultIntent);
				Bundle bundle = new Bundle();
				Log.i("SelectFriendList uId", selectedIds);
				// Only the trailing comma is cut from the names, so "A,C," becomes "A,C", while
				// the ids keep their trailing separator as "5|9|".
				bundle.putString("reserve", selectedNames.substring(0,selectedNames.length()-1));
				bundle.putString("uId", selectedIds);
				resultIntent.putExtras(bundle);
				SelectFriendList.this.finish();
			}else{
				 ToastUtil.showMessage(SelectFriendList.this, "请选择好友", Toast.LENGTH_SHORT);
			}
			}
		}
	};
	public OnClickListener backClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			SelectFriendList.this.setResult(RESULT_OK, resultIntent);
			SelectFriendList.this.finish();
		}
	};

	// 将好友收集的信息显示一到ListView里
	public class MyAdapter extends BaseAdapter {
		private Context _conContext;

		public MyAdapter(Context context) {
			_conContext = context;
		}

		/**
		 * The row count follows list, so the other three lists must be at least as long.
		 */
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * Both return the row position itself; rows are identified only by index.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * A fresh row is inflated on every call and convertView is not reused, so the tap listener
		 * and check mark belong to this position only. Example: name "A" with remark "B" shows
		 * "A(B)", and an empty remark shows just "A".
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(_conContext);
			convertView = inflater.inflate(R.layout.friendlist_item, null);
			try {
				final TextView name=(TextView)convertView.findViewById(R.id.name);
				if(remarkList.get(position).toString().equals("")){
				name.setText(list.get(position).toString());
				}else{
					name.setText(list.get(position).toString()+"("+remarkList.get(position).toString()+")");
				}
				final ImageView imageView=(ImageView)convertView.findViewById(R.id.select);
				imageView.setVisibility(selectlist.get(position) ? View.VISIBLE : View.INVISIBLE);
				// A tap flips selectlist at this position and updates the check mark in place
				// without notifying the adapter.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(selectlist.get(position).equals(false)){
						selectlist.set(position, true);
						imageView.setVisibility(View.VISIBLE);
						}else{
							selectlist.set(position, false);
							imageView.setVisibility(View.INVISIBLE);

						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Keys other than back and menu keep their default handling. A first Back press finishes with
	 * RESULT_OK, and Menu opens Setting.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent resultIntent = new Intent();
			SelectFriendList.this.setResult(RESULT_OK, resultIntent);
			SelectFriendList.this.finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU ) {
				Intent intent = new Intent();
				intent.setClass(SelectFriendList.this,Setting.class); 
				this.startActivityForResult(intent, 0 );
		}
		// Back and Menu are reported handled even when Back repeats, so a held Back key does
		// nothing after its first press.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
