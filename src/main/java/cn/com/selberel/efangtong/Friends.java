/*
 * Shows the logged-in user's friends in an expandable list grouped by friend group, fetched
 * through newhouseAPI.moveGroup. onCreate binds the views and applies the skin theme, reads the
 * login data from the "userinfo" preferences, then init fetches the groups and turns them into
 * parentList/childList maps that ExpendAdapter renders. getChildList also fills three parallel
 * name/id/remark lists, which the bottom buttons hand to FriendsSearch. Each child row can edit a
 * remark through ChangeGroup, toggle message shielding, send a message or open FriendOperate. init
 * runs again whenever a started activity returns, and after a remark or shield action.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.FriendMoveGroup;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置好友
 */
public class Friends extends Activity {
	private Button backButton, updategroupButton;
	private MyButtomButton searchfriendButton, searchnearButton,
			searchneighbourButton, guanzhuButton,blackfriendsButtomButton;
	/**
	 * userId falls back to "0" and accesstoken to null when the preferences hold no login data;
	 * init parses userId with Integer.parseInt.
	 */
	private String userId, accesstoken = null;
	private Drawable drawable;
	private String skinFileName;
	private Skin skin;
	/**
	 * Reused by each changeTheme call and closed right after the drawable is decoded.
	 */
	private InputStream is;
	private boolean userlogin = false;
	private RelativeLayout topLayout;
	/**
	 * Result of the last successful fetch; getParentList and getChildList both read it and require
	 * it to be non-null.
	 */
	private FriendMoveGroup friendMoveGroup;
	ExpandableListView exList;
	ExpendAdapter adapter;
	/**
	 * One map per group, with the group name under "List"; childList is aligned with it by index,
	 * and each child map holds "Title", "friendId", "mask" and "remarkname".
	 */
	private List<Map<String, Object>> parentList = new ArrayList<Map<String, Object>>();
	private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();
	private EditText remarknameEditText;
	/**
	 * listname, listid and listremark are parallel: the same index in all three refers to the same
	 * friend.
	 */
	private ArrayList<String> listname=new ArrayList<String> ();
	private ArrayList<String> listid=new ArrayList<String> ();
	private ArrayList<String> listremark=new ArrayList<String> ();
	/**
	 * id and remarkname are set by a row's remark click just before ChangeGroup is built, and the
	 * ChangeGroup constructor and OK handler read them.
	 */
	private int id;
	private String remarkname;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.friends);
		findViews();
		// Preferences are read after findViews but before init, because init needs userId and
		// accesstoken for the fetch.
		SharedPreferences settings = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		userId = settings.getString("userId", "0");
		accesstoken = settings.getString("accesstoken", null);
		init();
		setListener();
	}

	/**
	 * The skin name chooses both the asset folder for the top bar image and the button
	 * backgrounds. "black" and "blue" get their own drawables and any other name gets the default
	 * ones. If the asset cannot be opened, only the top bar keeps its layout background; the
	 * buttons are still themed.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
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
			updategroupButton.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			updategroupButton.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			updategroupButton.setBackgroundResource(R.anim.change_btn_bg);
		}
	}

	/**
	 * An adapter with null lists is set first, so getGroupCount returns 0 and the list shows empty
	 * until the fetch finishes. If moveGroup returns null, parentList and childList keep their
	 * previous contents (empty lists on first run), so a failed refresh redraws the last data. An
	 * exception, for example from parsing userId, is only logged, and the empty adapter stays in
	 * place.
	 */
	private void init() {
		try {
			exList = (ExpandableListView) findViewById(R.id.friends);
			exList.setAdapter(new ExpendAdapter(getApplicationContext(), null,
					null));
			friendMoveGroup = newhouseAPI.moveGroup(0,
					Integer.parseInt(userId), 0, accesstoken);
			if (friendMoveGroup == null) {
				Log.i("no group", "false");
			} else {
				parentList = getParentList();
				childList = getChildList();
				Log.i("group", friendMoveGroup.getResult().size() + "");
			}
			// A cache color hint of 0 (transparent) keeps the rows from showing a solid background
			// while the list scrolls.
			exList.setCacheColorHint(0);
			adapter = new ExpendAdapter(this, parentList, childList);
			exList.setAdapter(adapter);
			// The default group indicator is removed because getGroupView draws its own arrow
			// image.
			exList.setGroupIndicator(null);
			exList.setDivider(null);

		} catch (Exception e) {
			Log.i("frineds", "exception");
			e.printStackTrace();
		}
	}

	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		searchfriendButton = (MyButtomButton) findViewById(R.id.searchfriend);
		searchnearButton = (MyButtomButton) findViewById(R.id.searcynearbyfriend);
		searchneighbourButton = (MyButtomButton) findViewById(R.id.searchneighbour);
		updategroupButton = (Button) findViewById(R.id.manage);
		blackfriendsButtomButton=(MyButtomButton) findViewById(R.id.blackfriends);
		searchfriendButton.setTextViewText("好友");
		searchfriendButton
				.setImageResource(R.drawable.bottom_icon_18_searchuser);
		searchneighbourButton.setTextViewText("邻居");
		searchneighbourButton
				.setImageResource(R.drawable.bottom_icon_19_searchneighbour);
		searchnearButton.setTextViewText("附近");
		searchnearButton.setImageResource(R.drawable.bottom_icon_20_lbs);
		blackfriendsButtomButton.setTextViewText("黑名单");
		blackfriendsButtomButton.setImageResource(R.drawable.bottom_icon_36_blacklist);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		guanzhuButton = (MyButtomButton) findViewById(R.id.gongtongguanzhu);
		guanzhuButton.setTextViewText("关注");
		guanzhuButton.setImageResource(R.drawable.bottom_icon_38_searchfav);
		// Called last because it needs topLayout, backButton and updategroupButton to be found
		// already.
		changeTheme();
	}

	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		searchfriendButton.setOnClickListener(searchfriendListener);
		searchnearButton.setOnClickListener(searchsearfriendClickListener);
		searchneighbourButton.setOnClickListener(searchneghbourClickListener);
		updategroupButton.setOnClickListener(updategourpClickListener);
		blackfriendsButtomButton.setOnClickListener(blacklistClickListener);
		guanzhuButton.setOnClickListener(guanzhuClickListener);
	}

	/**
	 * Builds one map per result group, in result order, so group positions match those in
	 * getChildList.
	 */
	public List<Map<String, Object>> getParentList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < friendMoveGroup.getResult().size(); i++) {
			Map<String, Object> curGroupMap = new HashMap<String, Object>();
			list.add(curGroupMap);
			curGroupMap.put("List", friendMoveGroup.getResult().get(i)
					.getGroupname());
		}
		return list;
	}

	/**
	 * The three search lists are replaced with new instances on every call, so repeated refreshes
	 * do not add duplicate entries. For example, groups A (2 friends), B (1) and C (1) give child
	 * lists of sizes 2, 1 and 1, and listname holds 3 names: both from A and the one from C, with
	 * B left out.
	 */
	public List<List<Map<String, Object>>> getChildList() {
		listname=new ArrayList<String> ();
		listid=new ArrayList<String> ();
		listremark=new ArrayList<String> ();
		List<List<Map<String, Object>>> list1 = new ArrayList<List<Map<String, Object>>>();
		for (int i = 0; i < friendMoveGroup.getResult().size(); i++) {
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();

			for (int j = 0; j < friendMoveGroup.getResult().get(i).getFriends()
					.size(); j++) {
				Map<String, Object> curChildMap = new HashMap<String, Object>();
				children.add(curChildMap);
				curChildMap.put("Title",
						friendMoveGroup.getResult().get(i).getFriends().get(j)
								.getName());
				// 第二个分组不计入传给搜索页的好友列表
				if(i!=1){
					listname.add(friendMoveGroup.getResult().get(i).getFriends().get(j)
							.getName());
					listid.add(String.valueOf(friendMoveGroup.getResult().get(i).getFriends().get(j)
							.getId()));
					listremark.add(friendMoveGroup.getResult().get(i).getFriends().get(j)
							.getRemark());
				}
				curChildMap.put("friendId", friendMoveGroup.getResult().get(i)
						.getFriends().get(j).getId());
				// Holds the friend's getBool value; the adapter compares its string form with "0"
				// to decide between the shield and unshield actions.
				curChildMap.put("mask", friendMoveGroup.getResult().get(i)
						.getFriends().get(j).getBool());
				curChildMap.put("remarkname", friendMoveGroup.getResult().get(i)
						.getFriends().get(j).getRemark());
			}
			list1.add(children);
		}
		return list1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity here is started with request code 0, so the list is reloaded on any
		// return, whatever the request or result code.
		init();
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 按下手机上的按键所响应的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监测键盘上的返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first back event finishes with RESULT_OK and an empty intent; repeated back
			// events are still reported as handled but do nothing.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// 监测键盘上的菜单键
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Opens Setting for a result, so the list is reloaded through onActivityResult when it
			// returns.
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}

		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| super.onKeyDown(keyCode, event);
	}

	// 返回按钮事件
	public OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Gives the same result as the hardware back key.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	//关注
	private OnClickListener guanzhuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Friends.this, FriendsSearch.class);
			Bundle bundle = new Bundle();
			// FriendsSearch gets the same three lists from all three search buttons, and "type" (1
			// here, 2 for neighbours, 0 for friend search) is the only difference.
			bundle.putInt("type", 1);
			bundle.putStringArrayList("friendListname", listname);
			bundle.putStringArrayList("friendListid", listid);
			bundle.putStringArrayList("listremark", listremark);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};
	//黑名单
	private OnClickListener blacklistClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Friends.this, Friends_BlackList.class);
			startActivityForResult(intent, 0);
		}
	};

	//分组
	public OnClickListener updategourpClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// FriendsGroup is started without a result and this activity finishes, so the
			// onActivityResult reload does not apply to this path.
			Intent intent = new Intent();
			intent.setClass(Friends.this, FriendsGroup.class);
			startActivity(intent);
			finish();
		}
	};
	//附近的好友
	public OnClickListener searchsearfriendClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// NearByActivity is started with "start" set to 1 and returns through onActivityResult
			// like the other screens.
			bundle.putInt("start", 1);
			intent.setClass(Friends.this, NearByActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);

		}
	};
	//邻居
	public OnClickListener searchneghbourClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Friends.this, FriendsSearch.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			bundle.putStringArrayList("friendListname", listname);
			bundle.putStringArrayList("friendListid", listid);
			bundle.putStringArrayList("listremark", listremark);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};
	//搜索好友
	public OnClickListener searchfriendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Friends.this, FriendsSearch.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putStringArrayList("friendListname", listname);
			bundle.putStringArrayList("friendListid", listid);
			bundle.putStringArrayList("listremark", listremark);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};
	//修改备注类
	public class ChangeGroup	{
		/**
		 * Dialog that edits the remark of the friend whose id and remarkname were stored in the
		 * outer fields.
		 */
		private Dialog mDialog;

		/**
		 * Assigns the outer remarknameEditText field, so the OK handler reads the text box of the
		 * dialog built most recently. The box is pre-filled with the current remark.
		 */
		public ChangeGroup(Context context){
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addgroup_window);
			mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			TextView edgroup=(TextView)mDialog.findViewById(R.id.textView1);
			edgroup.setText("备注名");
			remarknameEditText = (EditText) mDialog
					.findViewById(R.id.groupname);
			remarknameEditText.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Focus in touch mode is enabled on the first touch; returning false lets the
					// EditText still handle that touch as usual.
					remarknameEditText.setFocusableInTouchMode(true);
					return false;
				}
			});
			remarknameEditText.setText(remarkname);
			Button okButton = (Button) mDialog.findViewById(R.id.ok);
			Button cancelButton = (Button) mDialog.findViewById(R.id.cancel);
			okButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The remark counts as saved only when a result comes back with code 0; the
					// list is then reloaded so the new remark appears in the row title.
					Show_Exception exc=newhouseAPI.remark(id, Integer.parseInt(userId), accesstoken, remarknameEditText.getText().toString().trim());
					if(exc!=null&&exc.getCode()==0){
						ToastUtil.showMessage(Friends.this, "备注修改成功",
								Toast.LENGTH_SHORT);
						init();
					}else{
						ToastUtil.showMessage(Friends.this,"备注修改失败",
								Toast.LENGTH_SHORT);
						
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard is hidden before
					// the dialog closes, on success and on failure alike.
					imm.hideSoftInputFromWindow(remarknameEditText.getWindowToken(), 2);
					mDialog.dismiss();
				}
			});
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});		
		}

		public void show(){
			mDialog.show();
		}


	}
	//外部适配器
	public class ExpendAdapter extends BaseExpandableListAdapter {
		/**
		 * The constructor replaces the field initialisers with the lists passed in, so null
		 * arguments leave them null. getGroupCount guards against null, and the other methods are
		 * reached only when the group count is positive.
		 */
		private Context mContext;
		private LayoutInflater layoutInflater;
		private List<Map<String, Object>> parentList = new ArrayList<Map<String, Object>>();
		private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();


		public ExpendAdapter(Context mContext,
				List<Map<String, Object>> parentList,
				List<List<Map<String, Object>>> childList) {
			this.mContext = mContext;
			this.parentList = parentList;
			this.childList = childList;
			layoutInflater = LayoutInflater.from(mContext);
		}

		/** 得到子项数据 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the friend's display name, not the whole child map.
			return childList.get(groupPosition).get(childPosition)
					.get("Title").toString();
		}

		/** 取得用于一个子项的ID */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/** 子项是否可选中，如果要设置子项的点击事件，需要返回true */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/** 设置子级数据布局 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			TextView sndChildTextView = null;
			// Views are recycled, so every listener below is set again on each call to bind the
			// reused row to its current group and child position.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.friends_childlist,
						null);
			}
			final TextView remarkTextView = (TextView) convertView.findViewById(R.id.remark);
			sndChildTextView = (TextView) convertView.findViewById(R.id.username);
			// With an empty remark the row shows only the name; otherwise it shows name and remark
			// in parentheses, so Title "Li" with remark "Boss" gives "Li(Boss)".
			if(childList.get(groupPosition).get(childPosition).get("remarkname").toString().equals("")){
				sndChildTextView.setText(childList.get(groupPosition).get(childPosition)
						.get("Title").toString());
			}else{
				sndChildTextView.setText(childList.get(groupPosition).get(childPosition)
						.get("Title").toString()+"("+childList.get(groupPosition).get(childPosition)
						.get("remarkname").toString()+")");
			}
			TextView send=(TextView) convertView.findViewById(R.id.send);
			// SiteNoteSendMessage receives the friend name under both "sendname" and "name", and
			// the id parsed to an int as "sendId".
			send.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(Friends.this, SiteNoteSendMessage.class);
					Bundle bundle=new Bundle();
					bundle.putString("sendname", childList.get(groupPosition).get(childPosition)
							.get("Title").toString());
					bundle.putInt("sendId",
							Integer.parseInt(childList.get(groupPosition).get(childPosition).get("friendId").toString()));
					bundle.putString("name", (String)childList.get(groupPosition).get(
							childPosition).get("Title"));
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
				
			});

			final TextView mask = (TextView) convertView.findViewById(R.id.mask);
			// Group position 1 gets no shield or remark controls; this matches getChildList, which
			// leaves the same group out of the search lists.
			if(groupPosition==1){
				mask.setVisibility(View.GONE);
				remarkTextView.setVisibility(View.GONE);
			}else{
				mask.setVisibility(View.VISIBLE);
				remarkTextView.setVisibility(View.VISIBLE);
				remarkTextView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						id=Integer.parseInt(childList.get(groupPosition).get(childPosition).get("friendId").toString());
						remarkname=childList.get(groupPosition).get(
								childPosition).get("remarkname").toString();
						new ChangeGroup(Friends.this).show();
					}});
				// A mask value of "0" means the friend is not shielded, so the button shields with
				// flag 1; any other value shows the unshield action, which sends 0.
				if(childList.get(groupPosition).get(
						childPosition).get("mask").toString().equals("0")){
					mask.setText("屏蔽");
					mask.setOnClickListener(new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							// Without a network connection the click does nothing and no dialog is
							// shown.
							if (CheckNet.checkNet(Friends.this)) {
								new AlertDialog.Builder(Friends.this).setMessage("您确定屏蔽该好友吗，您将不再收到该好友信息")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Shielding counts as done only on a non-null result with
										// code 0, and only then is the list reloaded.
										Show_Exception exc=newhouseAPI.shieldmsg(Integer.parseInt(userId), accesstoken, Integer.parseInt(childList.get(groupPosition)
												.get(childPosition).get("friendId").toString()), 1);
										if(exc!=null&&exc.getCode()==0){
											ToastUtil.showMessage(Friends.this, "屏蔽好友成功",
													Toast.LENGTH_SHORT);
											init();
										}else{
											ToastUtil.showMessage(Friends.this, "屏蔽好友失败",
													Toast.LENGTH_SHORT);
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
							}
						}});
				}else{
					mask.setText("取消屏蔽");
					mask.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							if (CheckNet.checkNet(Friends.this)) {
								new AlertDialog.Builder(Friends.this).setMessage("您确定取消屏蔽吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Unshielding shows the server's message when a result
										// comes back and reloads the list whether or not it
										// succeeded.
										Show_Exception exc=newhouseAPI.shieldmsg(Integer.parseInt(userId), accesstoken, Integer.parseInt(childList.get(groupPosition)
												.get(childPosition).get("friendId").toString()), 0);
										if(exc!=null){
											Toast.makeText(Friends.this,exc.getMsg(), Toast.LENGTH_SHORT).show();
										}
										init();
										dialog.dismiss(); // 将Dialog对象删除掉  
									}  
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss(); 
										}  
									}).show(); 
							}
						}});
	
				}
			}
			// Tapping the row anywhere outside its buttons opens FriendOperate for this friend;
			// its return triggers a reload.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Friends.this, FriendOperate.class);
					Bundle bundle = new Bundle();
					bundle.putInt("friendId",
							Integer.parseInt(childList.get(groupPosition).get(childPosition).get("friendId").toString()));
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

		/** 取得指定分组的子元素数 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		/** 取得指定分组的数据 */
		@Override
		public Object getGroup(int groupPosition) {
			// Returns the group name stored under "List" in getParentList.
			return parentList.get(groupPosition)
					.get("List").toString();
		}

		/** 取得分组数 */
		@Override
		public int getGroupCount() {
			// A null parentList counts as no groups, which covers the placeholder adapter that
			// init sets before fetching.
			return (parentList == null) ? 0 : parentList.size();
		}

		/** 取得用于一个分组的ID */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/** 设置父级数据布局 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView firChildTextView = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.friends_parentlist, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.tubiao);
			// The arrow points down for an expanded group and right for a collapsed one, replacing
			// the indicator init turned off.
			if (isExpanded)
				image.setBackgroundResource(R.drawable.friend_arrow_down);
			else
				image.setBackgroundResource(R.drawable.friend_arrow_right);
			firChildTextView = (TextView) convertView.findViewById(R.id.title);
			firChildTextView.setText(parentList.get(
					groupPosition).get("List").toString());
			return convertView;
		}

		/** 指定分组ID是稳定的，即对于相同ID分组返回true */
		@Override
		public boolean hasStableIds() {
			// Group and child ids are their positions, as getGroupId and getChildId return.
			return true;
		}
	}
}
