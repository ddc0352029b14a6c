/*
 * Shows the user's friend groups in a list and lets them add, rename or delete groups through
 * newhouseAPI. onCreate reads the login values from the "userinfo" preferences. init then fetches
 * the groups on a worker thread, copies result and total into the shared friendMoveGroup, and
 * posts message 0 so handler refreshes MyAdapter on the UI thread. The add button and each row's
 * rename button set groupnameString, groupId and type before opening a ChangeGroup dialog, which
 * reads those fields when OK is pressed. Each add, rename or delete that returns code 0 calls init
 * again to reload the list.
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
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.FriendMoveGroup;
import cn.com.selberel.efangtong.json.FriendMoveGroup.Move_Group;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;

import java.io.IOException;
import java.io.InputStream;

public class FriendsGroup extends Activity {
	/**
	 * Filled by the worker thread in init and read by handler, which passes it to the adapter; the
	 * adapter keeps its own wrapper built from result and total.
	 */
	private FriendMoveGroup friendMoveGroup;
	private MyAdapter adapter;

	private MyButtomButton addgroupButton;
	private EditText groupnamEditText;
	private Button backButton;
	private ListView listView;
	private InputStream inputStream;
	private Drawable drawable;
	private Skin skin;
	private String skinFileName;
	private String accesstoken = null;
	private boolean userlogin = false;
	private RelativeLayout topLayout;
	private int groupId = 0;// 用于修改组名，如果是添加组，则ID为0
	private int type = 0;// 用于判断是添加组还是修改组名，如果是添加组，type为0，如果是修改组名type为2
	private String userId;

	/**
	 * Text prefilled into the dialog's name field: empty for a new group, the current name when
	 * renaming.
	 */
	private String groupnameString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendsgroup);

		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		// The default is the string "0", so Integer.parseInt in init still gets a number when no
		// user id is stored.
		userId = settings.getString("userId", "0");
		accesstoken = settings.getString("accesstoken", null);
		// Starts with a null result, so getCount returns 0 until the first fetch completes.
		friendMoveGroup = new FriendMoveGroup(null, 0);
		// The adapter is not attached here; handler attaches it when the first fetch reports back.
		adapter = new MyAdapter(FriendsGroup.this, friendMoveGroup);
		init();
		listView.setCacheColorHint(0);
		setListener();

	}

	private void init() {
		new Thread() {
			public void run() {
				try {
					// If userId is not numeric, parseInt throws; the catch only logs it and no
					// refresh message is sent, so the list stays as it was.
					FriendMoveGroup friendMoveGroup2 = newhouseAPI.moveGroup(0,
							Integer.parseInt(userId), 0, accesstoken);

					// The fields are copied into the existing object rather than replacing it, so
					// the reference handler reads stays the same.
					friendMoveGroup.setResult(friendMoveGroup2.getResult());
					friendMoveGroup.setTotal(friendMoveGroup2.getTotal());
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	// Handler用于处理更新界面
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.setList(friendMoveGroup);
				// The first load attaches the adapter; later reloads only notify it, so the list
				// keeps its existing adapter.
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

	/**
	 * Loads the header background from the asset folder named by the current skin, then picks the
	 * back button background and the list selector. "black" and "blue" each get their own
	 * resources, and any other skin name gets the default ones. If the asset cannot be opened, the
	 * IOException is only logged and the header keeps its layout background.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			inputStream = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(inputStream, null);
			inputStream.close();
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
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		} else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	/**
	 * changeTheme is called last because it uses backButton, listView and topLayout, which must
	 * already be looked up.
	 */
	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listviewgroup);
		addgroupButton = (MyButtomButton) findViewById(R.id.xinzengfenzu);
		addgroupButton.setTextViewText("添加分组");
		addgroupButton
				.setImageResource(R.drawable.bottom_icon_21_addgroup);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		addgroupButton.setOnClickListener(addgroupClickListener);
	}

	public OnClickListener addgroupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the prefill and sets type 0, so the dialog opens empty and OK takes the add
			// path.
			groupnameString = "";
			type = 0;
			
			new ChangeGroup(FriendsGroup.this).show();
		}
	};

	/**
	 * A new dialog is built on each open. Its constructor points the activity's groupnamEditText
	 * field at this dialog's input, so the OK handler reads the dialog that is showing.
	 */
	public class ChangeGroup {
		private Dialog mDialog;

		public ChangeGroup(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addgroup_window);
			mDialog.setFeatureDrawableAlpha(0, 0);

			groupnamEditText = (EditText) mDialog
					.findViewById(R.id.groupname);
			groupnamEditText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					groupnamEditText.setFocusableInTouchMode(true);
					return false;
				}
			});
			groupnamEditText.setText(groupnameString);
			Button okButton = (Button) mDialog.findViewById(R.id.ok);
			Button cancelButton = (Button) mDialog.findViewById(R.id.cancel);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks use the trimmed text, but the untrimmed text is what gets sent.
					// For example, "  ab  " passes as 2 characters, and a 21-character name is
					// rejected. On either rejection the dialog stays open.
					if (groupnamEditText.getText().toString().trim().equals("")) {
						ToastUtil.showMessage(FriendsGroup.this, "组名不能为空",
								Toast.LENGTH_SHORT);
					} else if (groupnamEditText.getText().toString().trim()
							.length() > 20) {
						ToastUtil.showMessage(FriendsGroup.this,
								"组名最多可填写20个字符", Toast.LENGTH_SHORT);
					} else {
						Show_Exception setGroup;
						try {
							// Any type other than 0 takes the rename path with the stored groupId;
							// the row buttons set type to 2.
							if (type == 0) {
								setGroup = newhouseAPI.updateGroup(0,
										groupnamEditText.getText()
												.toString(), accesstoken);
								// The server's own message is shown first, followed by a fixed
								// success or failure toast.
								ToastUtil.showMessage(FriendsGroup.this,
										setGroup.getMsg(), Toast.LENGTH_SHORT);

								// Code 0 is treated as success and triggers init to reload the
								// groups.
								if (setGroup.getCode() == 0) {
									ToastUtil.showMessage(FriendsGroup.this,
											"组添加成功", Toast.LENGTH_SHORT);
									init();
								} else {
									ToastUtil.showMessage(FriendsGroup.this,
											"组添加失败", Toast.LENGTH_SHORT);
								}
							} else {
								setGroup = newhouseAPI.updateGroup(groupId,
										groupnamEditText.getText()
												.toString(), accesstoken);
								ToastUtil.showMessage(FriendsGroup.this,
										setGroup.getMsg(), Toast.LENGTH_SHORT);

								if (setGroup.getCode() == 0) {
									ToastUtil.showMessage(FriendsGroup.this,
											"修改组名成功", Toast.LENGTH_SHORT);
									init();
								} else {
									ToastUtil.showMessage(FriendsGroup.this,
											"组名修改失败", Toast.LENGTH_SHORT);
								}
							}
						} catch (Exception e) {
							// Any exception from the call shows a generic failure toast; the
							// keyboard is still hidden and the dialog still closes.
							ToastUtil.showMessage(FriendsGroup.this,
									"操作失败", Toast.LENGTH_SHORT);
						}

						// 关闭编辑框键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before dismiss while the input's window token is
						// still attached.
						imm.hideSoftInputFromWindow(groupnamEditText
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						mDialog.dismiss();
					}

				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}

		public void show() {
			mDialog.show();
		}
	}

	public OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Opens Friends and finishes this activity instead of simply returning to the previous
			// one.
			intent.setClass(FriendsGroup.this, Friends.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check stops a held back key from opening Friends again for each repeat
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(FriendsGroup.this, Friends.class);
			startActivity(intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(FriendsGroup.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Wraps the result list and total in its own FriendMoveGroup, rebuilt by setList on each
	 * reload.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;
		private FriendMoveGroup friendMoveGroup;

		private void setList(FriendMoveGroup friendMoveGroup) {
			this.friendMoveGroup = new FriendMoveGroup(friendMoveGroup
					.getResult(), friendMoveGroup.getTotal());
		}

		public MyAdapter(Context context, FriendMoveGroup friendMoveGroup) {
			this.context = context;
			this.friendMoveGroup = new FriendMoveGroup(friendMoveGroup
					.getResult(), friendMoveGroup.getTotal());
		}

		@Override
		public int getCount() {
			// A null result, as in the initial empty holder, counts as zero rows.
			return friendMoveGroup.getResult() == null ? 0 : friendMoveGroup
					.getResult().size();
		}

		@Override
		public Object getItem(int position) {
			return friendMoveGroup.getResult().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the group's server id, which rename and delete also use.
			return (((Move_Group) friendMoveGroup.getResult().get(position))
					.getId());
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(context);
			View view = convertView;
			// Recycled rows are reused. Text, visibility and listeners are all set again below, so
			// a reused row does not keep the previous position's state.
			if (convertView == null) {
				view = factory.inflate(R.layout.friendsgroup_item, null);
			}

			TextView groupnameTextView = (TextView) view
					.findViewById(R.id.froupname);
			groupnameTextView.setText((((Move_Group) friendMoveGroup
					.getResult().get(position)).getGroupname()));

			MyButtomButton changename = (MyButtomButton) view
					.findViewById(R.id.changename);
			changename.setTextViewText("重命名");
			changename
					.setImageResource(R.drawable.friend_group_edit);
			changename.setTextColor(getResources().getColor(R.color.click));
			changename.setTextSize(getResources().getDimension(R.dimen.textsizenormal));
			changename
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Stores this row's name and id in the activity fields and sets type
							// 2. The dialog opens only if CheckNet reports a connection.
							groupnameString = ((Move_Group) friendMoveGroup
									.getResult().get(position)).getGroupname();

							groupId = ((Move_Group) friendMoveGroup.getResult()
									.get(position)).getId();
							type = 2;
							if (CheckNet.checkNet(FriendsGroup.this)) {
								new ChangeGroup(FriendsGroup.this).show();
							}

						}
					});

			MyButtomButton delete = (MyButtomButton) view
					.findViewById(R.id.delete);
			delete.setTextViewText("删除");
			delete.setTextColor(getResources().getColor(R.color.click));
			delete.setTextSize(getResources().getDimension(R.dimen.textsizenormal));
			delete.setImageResource(R.drawable.friend_group_del);
			// 前两个分组不可重命名或删除
			if (position < 2) {
				delete.setVisibility(View.INVISIBLE);
				changename.setVisibility(View.INVISIBLE);
			} else {
				// Both branches set visibility explicitly, because a recycled row that showed
				// position 0 or 1 arrives with its buttons hidden.
				delete.setVisibility(View.VISIBLE);
				changename.setVisibility(View.VISIBLE);
			}
			// The listener captures the final position, so it deletes the group shown in this row
			// when it was bound.
			delete.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteGroup((((Move_Group) friendMoveGroup.getResult().get(
							position)).getId()));
				}
			});

			return view;
		}
	}

	/**
	 * The confirmation dialog appears only when CheckNet reports a connection. Confirming sends
	 * the id with a null name, and code 0 reloads the list.
	 */
	private void deleteGroup(final int id) {
		if (CheckNet.checkNet(FriendsGroup.this)) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setIcon(R.drawable.logo)
					.setMessage("您确定要删除该分组吗？该分组内好友将移至默认分组。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Show_Exception deleteGroup;
									try {
										// The id is copied into the shared groupId field before
										// the call.
										groupId = id;
										// 组名为null时表示删除该组
										deleteGroup = newhouseAPI.updateGroup(
												groupId, null, accesstoken);

										if (deleteGroup.getCode() == 0) {
											ToastUtil.showMessage(
													FriendsGroup.this, "组删除成功",
													Toast.LENGTH_SHORT);
											init();
										} else {
											ToastUtil.showMessage(
													FriendsGroup.this, "组删除失败",
													Toast.LENGTH_SHORT);
										}
									} catch (Exception e) {
										ToastUtil.showMessage(
												FriendsGroup.this, "组删除失败",
												Toast.LENGTH_SHORT);
									}

									// The dialog is dismissed whatever the call returned or threw.
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
								}
							}).show();
		}
	}
}
