/*
 * Shows the signed-in user's site messages in a pull-to-refresh list, one page at a time, with
 * five tabs that pick the search type passed to newhouseAPI.msgSearch. Each fetch runs off the
 * main thread, writes the shared sendMsgList, total and visiableItemCount, and then posts a what=1
 * message to handler. On the UI thread, handler checks NetLoadFail and then calls updateview,
 * which copies the list into MyAdapter and sets the load-more footer. MyAdapter builds each row
 * from its catname and wires the row's delete, blacklist, forward, reply, recommend, pass and
 * refuse actions. Most of these actions reload page 1 when they finish. findViews, which runs
 * changeTheme, must run before tab_select, because tab_select reads skinFileName.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.SendMsgList;
import cn.com.selberel.efangtong.json.SendMsgList.SendMsg_List;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.MyListView.OnRefreshListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class SiteNote extends Activity {
	private Button allnoteButton;// 全部短信按钮
	private Button sysnoteButton;// 系统短信按钮
	private Button sentnoteButton;// 已发送按钮
	private Button friendnoteButton;// 好友短信按钮
	private Button backButton;// 返回按钮
	private MyListView listView;
	private Button sendmessageButton;// 发送短信按钮
	private SendMsgList sendMsgList;
	/**
	 * Total count reported by the server for the current tab. updateview compares it with
	 * visiableItemCount to decide whether to show the footer. NetLoadFail also receives it. Failed
	 * fetches set it to 0.
	 */
	private int total = 0;// 总数
	/**
	 * Page size sent with every msgSearch call.
	 */
	private int currentnumber = 10;// 每页显示多少条
	/**
	 * Read again from preferences before each fetch. It is null when no token is stored.
	 */
	private String accesstoken = "";
	/**
	 * 1-based page number. Tab changes, refresh, delete and the row actions reset it to 1. The
	 * load-more click adds 1 to it, and loadMoreData takes that 1 back when there is no network.
	 */
	private int page = 1;
	private MyAdapter adapter;
	private View loadMoreView;
	private Button loadmoreButton;
	/**
	 * Number of rows currently held in sendMsgList. It is not the number on screen.
	 */
	private int visiableItemCount = 0;// 可视Item
	private RelativeLayout topLayout;// 顶部布局
	private LinearLayout relaLayout;// 按钮区域布局
	private Drawable drawable;
	/**
	 * Stream shared by changeTheme and tab_select. Each one closes the stream after decoding it
	 * into drawable.
	 */
	private InputStream is;
	private Button recommentnote;// 推荐按钮
	private Skin skin;
	private String skinFileName;
	/**
	 * Set by the tab listeners: 1 for allnoteButton, 2 for sysnoteButton, 3 for friendnoteButton,
	 * 4 for recommentnote and 5 for sentnoteButton.
	 */
	private int searchtype = 1;
	private String userId;
	private boolean userlogin = false;
	/**
	 * Written by the delete dialog with the server's code. deletenote returns whatever this field
	 * holds when it is called.
	 */
	private int result = 0;// 删除后
	SQLHandle handle;
	/**
	 * Set by a recommendation row's re-recommend button. onActivityResult reads these two fields
	 * when request code 3 returns.
	 */
	private int recommentid;
	private String recommenttype;//推荐

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sitenote);
		findViews();
		// Each time the screen opens, the current system time is stored under lookmessagetime in
		// the messagelooktime preferences.
		SharedPreferences userState = getSharedPreferences("messagelooktime", MODE_PRIVATE);
		Editor editor = userState.edit();
		editor.putString("lookmessagetime", LocalMeth.getSysTime());
		editor.commit();
		handle = new SQLHandle(SiteNote.this);
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		// Defaults to "0". The rows pass it to Integer.parseInt, so it must stay numeric.
		userId = settings.getString("userId", "0");
		accesstoken = settings.getString("accesstoken", null);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		// The page is advanced before loadMoreData runs. loadMoreData fetches whatever page this
		// leaves.
		loadmoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				page = page + 1;
				loadMoreData();
			}
		});
		// Starts with a null result and a total of 0, so the adapter reports 0 rows until the
		// first fetch fills it.
		sendMsgList = new SendMsgList(null, 0);
		// The footer stays hidden until updateview decides its state. It is added here, before any
		// adapter is set, because updateview attaches the adapter only on the first handler
		// message.
		loadmoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		adapter = new MyAdapter(SiteNote.this, sendMsgList);
		listView.setCacheColorHint(0);
		page = 1;
		// Pull-to-refresh always reloads page 1 for the current searchtype, on a worker thread
		// through GetDataTask.
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				new GetDataTask().execute();
			}
		});
		getListViewAdapter(page);// 默认展示全部短信
		setListener();
		// Marks the all-messages tab as selected. This relies on findViews having set skinFileName
		// through changeTheme.
		tab_select(allnoteButton);
	}

	/**
	 * Holds its own SendMsgList, built from the result and total it is given. updateview replaces
	 * it through setList before each redraw.
	 */
	public class MyAdapter extends BaseAdapter {// 短信列表
		private Context _conContext;

		private SendMsgList _sSendMsgList;

		public void setList(SendMsgList ss) {
			this._sSendMsgList = new SendMsgList(ss.getResult(), ss.getTotal());
		}

		public MyAdapter(Context context, SendMsgList ss) {
			this._sSendMsgList = new SendMsgList(ss.getResult(), ss.getTotal());
			this._conContext = context;
		}

		public int getCount() {
			// A null result counts as an empty list.
			return _sSendMsgList.getResult() == null ? 0 : _sSendMsgList.getResult().size();
		}

		public Object getItem(int position) {
			return _sSendMsgList.getResult().get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			// Each call inflates a fresh row and does not reuse convertView. Any exception while
			// filling the row is caught below.
			final View view = factory.inflate(R.layout.sitenote_item_friend, null);
			try {
				final TextView titleTextView = (TextView) view.findViewById(R.id.title);
				titleTextView.setTextColor(getResources().getColor(R.color.black));
				final TextView whoTextView = (TextView) view.findViewById(R.id.who);
				final Button delete = (Button) view.findViewById(R.id.delete);
				final Button transmit = (Button) view.findViewById(R.id.transmit);
				final Button reply = (Button) view.findViewById(R.id.reply);
				final TextView timeTextView = (TextView) view.findViewById(R.id.time);
				final TextView houseTextView = (TextView) view.findViewById(R.id.house);
				final TextView whonameTextView = (TextView) view.findViewById(R.id.whoname);
				final Button pass = (Button) view.findViewById(R.id.pass);
				final Button refuse = (Button) view.findViewById(R.id.refuse);
				TextView contentTextView = (TextView) view.findViewById(R.id.content);
				RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
				final Button addbiack = (Button) view.findViewById(R.id.addbiack);
				int type;
				relativeLayout.setVisibility(View.GONE);
				// catname chooses the row type: "1" gives 1, "2" gives 2, "3" gives 3, and any
				// other value gives 4. Every later branch in this method keys off type.
				if (_sSendMsgList.getResult().get(position).getCatname().equals("1")) {
					type = 1;
					titleTextView.setText(_sSendMsgList.getResult().get(position).getTitle());
					houseTextView.setVisibility(View.GONE);
				} else if (_sSendMsgList.getResult().get(position).getCatname().equals("2")) {
					houseTextView.setVisibility(View.GONE);
					type = 2;
					houseTextView.setVisibility(View.VISIBLE);
				} else if (_sSendMsgList.getResult().get(position).getCatname().equals("3")) {
					titleTextView.setText(_sSendMsgList.getResult().get(position).getTitle());
					type = 3;
					houseTextView.setVisibility(View.GONE);
				} else {
					titleTextView.setText(_sSendMsgList.getResult().get(position).getTitle());
					houseTextView.setVisibility(View.GONE);
					type = 4;
				}
				// An empty remark shows the name alone. A name n with remark r shows as n(r).
				if (_sSendMsgList.getResult().get(position).getRemark().equals("")) {
					whoTextView.setText(_sSendMsgList.getResult().get(position).getName());
				} else {
					whoTextView.setText(_sSendMsgList.getResult().get(position).getName() + "(" + _sSendMsgList.getResult().get(position).getRemark() + ")");
				}
				timeTextView.setText(_sSendMsgList.getResult().get(position).getDate());
				// Only types 2 to 4 open the sender's profile, and only when the sender's uid is
				// above 0.
				if (type > 1) {
					whoTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (_sSendMsgList.getResult().get(position).getUid() > 0) {
								LocalMeth.toUserInfo(SiteNote.this, Integer.parseInt(userId), _sSendMsgList.getResult().get(position).getUid());
							}
						}
					});
				} else {
					whoTextView.setTextColor(R.color.secondcolor);
				}
				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// deletenote shows a confirm dialog and returns at once, so the value
						// stored here is the code from any earlier delete.
						result = deletenote(_sSendMsgList.getResult().get(position));
					}
				});
				// The blacklist button is offered only on type 2 and type 4 rows, and only when
				// the sender is not the current user.
				if (type != 4 && type != 2) {
					addbiack.setVisibility(View.INVISIBLE);
				} else {
					if (Integer.parseInt(userId) != _sSendMsgList.getResult().get(position).getUid()) {
						addbiack.setVisibility(View.VISIBLE);
						addbiack.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// setMsg runs with mode 1 in the click itself. When it returns
									// code 0, the message is deleted with type 1 and page 1 is
									// reloaded. Any exception, including a number-parse failure,
									// ends in the failure toast.
									Show_Exception exception = newhouseAPI.setMsg(_sSendMsgList.getResult().get(position).getUid(), Integer.parseInt(userId), 1, accesstoken, _sSendMsgList.getResult().get(position).getName());
									if (exception.getCode() == 0) {
										ToastUtil.showMessage(SiteNote.this, "成功加入您的黑名单", Toast.LENGTH_SHORT);
										newhouseAPI.deleteMsg(_sSendMsgList.getResult().get(position).getId(), Integer.parseInt(userId), accesstoken, 1);
										page = 1;
										getListViewAdapterRefresh(1);
									} else {
										ToastUtil.showMessage(SiteNote.this, exception.getMsg(), Toast.LENGTH_SHORT);
									}
								} catch (Exception e) {
									ToastUtil.showMessage(SiteNote.this, "操作失败", Toast.LENGTH_SHORT);
									e.printStackTrace();
								}
							}
						});
					} else {
						addbiack.setVisibility(View.INVISIBLE);
					}
					// Recommendation rows replace reply with re-recommend. The tid and type are
					// stored, and SelectFriendList opens with request code 3, which
					// onActivityResult handles.
					if (type == 2) {
						reply.setVisibility(View.GONE);
						transmit.setText("再推荐");
						transmit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								recommentid = _sSendMsgList.getResult().get(position).getTid();
								recommenttype = _sSendMsgList.getResult().get(position).getType();
								Intent intent = new Intent();
								intent.setClass(SiteNote.this, SelectFriendList.class);
								startActivityForResult(intent, 3);
							}
						});
					} else {
						// Type 4 rows forward the title and content with typeId 2. Reply sends
						// only the sender's name, with typeId 1.
						transmit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(SiteNote.this, SiteNoteSendMessage.class);
								Bundle bundle = new Bundle();
								bundle.putString("topicStr", _sSendMsgList.getResult().get(position).getTitle());
								bundle.putString("contentstr", _sSendMsgList.getResult().get(position).getText());
								bundle.putInt("typeId", 2);
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							}
						});
						reply.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(SiteNote.this, SiteNoteSendMessage.class);
								Bundle bundle = new Bundle();
								Log.i("name", _sSendMsgList.getResult().get(position).getName());
								bundle.putString("name", _sSendMsgList.getResult().get(position).getName());
								bundle.putInt("typeId", 1);
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							}
						});
					}
				}
				if (type == 1) {
					whoTextView.setText("系统");
				}
				// For a recommendation, the title becomes a link and the text goes in the house
				// line. The message type "1", "2" or "3" keeps its number and any other value
				// becomes 4; in every case the id is the tid. For example, type "3" with tid 57
				// calls click(3, 57) and opens the second-hand house detail.
				if (type == 2) {
					contentTextView.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.GONE);
					houseTextView.setVisibility(View.VISIBLE);
					titleTextView.setTextColor(getResources().getColor(R.color.click));
					titleTextView.setText(_sSendMsgList.getResult().get(position).getTitle());
					houseTextView.setText(_sSendMsgList.getResult().get(position).getText());
					int typehouse;
					int id;
					if (_sSendMsgList.getResult().get(position).getType().equals("1")) {
						typehouse = 1;
						id = _sSendMsgList.getResult().get(position).getTid();
					} else if (_sSendMsgList.getResult().get(position).getType().equals("2")) {
						typehouse = 2;
						id = _sSendMsgList.getResult().get(position).getTid();
					} else if (_sSendMsgList.getResult().get(position).getType().equals("3")) {
						typehouse = 3;
						id = _sSendMsgList.getResult().get(position).getTid();
					} else {
						typehouse = 4;
						id = _sSendMsgList.getResult().get(position).getTid();
					}
					final int type2 = typehouse;
					final int id2 = id;
					titleTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							click(type2, id2);
						}
					});
				} else if (type == 3) {
					// Friend-request rows show the panel with the pass and refuse buttons. The
					// requester's name in it opens their profile.
					relativeLayout.setVisibility(View.VISIBLE);
					contentTextView.setVisibility(View.GONE);
					houseTextView.setVisibility(View.GONE);
					whoTextView.setText("系统");
					whonameTextView.setText(_sSendMsgList.getResult().get(position).getName());
					whonameTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							LocalMeth.toUserInfo(SiteNote.this, Integer.parseInt(userId), _sSendMsgList.getResult().get(position).getUid());
						}
					});
					pass.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// friendPass runs with mode 1 to accept, and refuse below uses mode 2.
							// A null response shows the failure toast. The list reloads page 1
							// either way.
							Show_Exception exception = newhouseAPI.friendPass(_sSendMsgList.getResult().get(position).getUid(), Integer.parseInt(userId), 1, accesstoken);
							ToastUtil.showMessage(SiteNote.this, exception == null ? "操作失败" : exception.getMsg(), Toast.LENGTH_SHORT);
							if (Integer.parseInt(userId) == _sSendMsgList.getResult().get(position).getUid()) {

							}
							page = 1;
							getListViewAdapterRefresh(1);
						}
					});
					refuse.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Show_Exception exception = newhouseAPI.friendPass(_sSendMsgList.getResult().get(position).getUid(), Integer.parseInt(userId), 2, accesstoken);
							ToastUtil.showMessage(SiteNote.this, exception == null ? "操作失败" : exception.getMsg(), Toast.LENGTH_SHORT);
							if (Integer.parseInt(userId) == _sSendMsgList.getResult().get(position).getUid()) {

							}
							page = 1;
							getListViewAdapterRefresh(1);
						}
					});
				} else {
					contentTextView.setText(_sSendMsgList.getResult().get(position).getText());
				}
				// System and friend-request rows have no reply or forward.
				if (type == 1 || type == 3) {
					reply.setVisibility(View.GONE);
					transmit.setVisibility(View.GONE);
				}
				// When the current user sent the message, the row shows the recipient from
				// getPerson and links to pid's profile. This replaces any sender or system label
				// set above and hides reply and forward.
				if (Integer.parseInt(userId) == _sSendMsgList.getResult().get(position).getUid()) {
					TextView to = (TextView) view.findViewById(R.id.textView5);
					to.setText("收信人：");
					if (_sSendMsgList.getResult().get(position).getRemark().equals("")) {
						whoTextView.setText(_sSendMsgList.getResult().get(position).getPerson());
					} else {
						whoTextView.setText(_sSendMsgList.getResult().get(position).getPerson() + "(" + _sSendMsgList.getResult().get(position).getRemark() + ")");
					}
					whoTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							LocalMeth.toUserInfo(SiteNote.this, Integer.parseInt(userId), _sSendMsgList.getResult().get(position).getPid());
						}
					});
					reply.setVisibility(View.GONE);
					transmit.setVisibility(View.GONE);
				}
				// Colour and clickability follow the final text. Only a row still showing the
				// system label is grey and not clickable.
				if (whoTextView.getText().toString().equals("系统")) {
					whoTextView.setTextColor(getResources().getColor(R.color.secondcolor));
					whoTextView.setClickable(false);
				} else {
					whoTextView.setTextColor(getResources().getColor(R.color.click));
					whoTextView.setClickable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("异常", "exception");
				// Once total is cut to the rows shown, a row that fails again posts nothing,
				// or each redraw would post once more.
				if (total != _sSendMsgList.getResult().size()) {
					// Posting what=1 redraws the list with total equal to the rows held.
					// updateview then hides the load-more footer whenever visiableItemCount
					// matches that count.
					total = _sSendMsgList.getResult().size();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message); // 发送message信息
				}
			}
			return view;
		}

	}

	/**
	 * Fetches synchronously on the calling thread, so GetDataTask runs it off the main thread. It
	 * does nothing when CheckNet reports no network. The page argument, not the field, picks the
	 * page, and the response replaces the whole list. On an exception, total becomes 0 and no
	 * message is posted, so the screen keeps its old rows.
	 */
	public void getListViewAdapterRefresh(int page) {
		if (CheckNet.checkNet(SiteNote.this)) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			try {
				Log.i("consult", "start");
				SendMsgList searchResult = newhouseAPI.msgSearch(searchtype, accesstoken, page, currentnumber);
				total = searchResult.getTotal();
				sendMsgList.setResult(searchResult.getResult());
				sendMsgList.setTotal(searchResult.getTotal());
				if (sendMsgList.getResult() == null) {
					visiableItemCount = 0;
				} else {
					visiableItemCount = sendMsgList.getResult().size();
				}
				Log.i("visiableItemCount", visiableItemCount + "");
				Log.i("total", String.valueOf(total));
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message); // 发送message信息
				} catch (Exception e) {
				e.printStackTrace();
				Log.i("consult", "exception");
				total = 0;
			}
		}
	}

	/**
	 * Runs the page-1 reload on a worker thread. onPostExecute, on the UI thread, then closes the
	 * list's refresh header whether or not the fetch worked.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 with result code 2 is the friend picker that re-recommend opens. The
		// chosen ids arrive as a String in uId.
		if (requestCode == 3 && resultCode == 2) {
			Bundle extras = data.getExtras();
			try {
				String str = (String) extras.get("uId");
				// The stored type is swapped 1 to 2 and 2 to 1; other numbers pass through
				// unchanged. For example, "1" is sent as 2 and "4" as 4. A non-numeric type throws
				// and shows the failure toast.
				int type = Integer.parseInt(recommenttype);
				switch (Integer.parseInt(recommenttype)) {
				case 1:
					type = 2;
					break;
				case 2:
					type = 1;
					break;
				default:
					break;
				}
				// The success toast follows whenever recommend returns without throwing. Its
				// return value is not checked.
				newhouseAPI.recommend(str, recommentid, accesstoken, type);
				ToastUtil.showMessage(SiteNote.this, "推荐成功", Toast.LENGTH_SHORT);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(SiteNote.this, "推荐失败", Toast.LENGTH_SHORT);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// handler类接收消息
	private Handler handler = new Handler() {
		// Created on the main thread, so handleMessage runs there even when worker threads send
		// the message. For what 0, obj must be a List whose first item is a Bitmap and whose
		// second is an ImageView.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// message为0时设置图片
				List<?> list = (List<?>) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				// 给ImageView设置图片
				iv.setImageBitmap(bitmap);
				break;
			case 1:
				// NetLoadFail receives the current total and decides whether the list is redrawn.
				NetLoadFail netLoadFail = new NetLoadFail(SiteNote.this, total);
				if (netLoadFail.doNetLoadFail()) {
					updateview();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets the footer from the counts. For example, with page size 10, 20 rows held and a total of
	 * 23, the footer offers more. After the next page adds 3 rows, 23 is not below 23, so the
	 * footer hides. With 0 rows, the footer stays visible but not clickable and shows the no-data
	 * text.
	 */
	private void updateview() {
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		} else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}
		if (visiableItemCount == 0) {
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		} else {
			loadmoreButton.setClickable(true);
		}
		adapter.setList(sendMsgList);
		// The first redraw attaches the adapter. Later redraws only notify it.
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 自定义皮肤
	 */
	private void changeTheme() {
		// skinFileName names an assets folder. Each background image below is read from that
		// folder, and an image that is missing only logs the IOException. Any name other than
		// black or blue falls back to the default back button, send button and list selector.
		skin = new Skin(SiteNote.this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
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
		try {
			is = getResources().getAssets().open(skinFileName + "/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (skinFileName.equals("black")) {
			sendmessageButton.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			sendmessageButton.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			sendmessageButton.setBackgroundResource(R.anim.change_btn_bg);
		}
		if (skinFileName.equals("black")) {
			listView.setSelector(this.getResources().getDrawable(R.drawable.item_black));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector(this.getResources().getDrawable(R.drawable.item_blue));
		} else {
			listView.setSelector(this.getResources().getDrawable(R.drawable.item));
		}
	}

	/**
	 * Runs on a worker thread and appends the page in page to the rows already held. The current
	 * result must be non-null, because it is copied into a new LinkedList before the new rows are
	 * added. A failed or empty response sets total to the current row count, so the footer hides.
	 * Without network, page is stepped back and the button text restored.
	 */
	public void loadMoreData() {
		if (CheckNet.checkNet(SiteNote.this)) {
			new Thread() {
				public void run() {
					SendMsgList newsenMsgList = null;
					try {
						Log.i("newsenMsgList", "start");
						newsenMsgList = newhouseAPI.msgSearch(searchtype, accesstoken, page, currentnumber);
						Log.i("newsenMsgListm total", String.valueOf(total));
					} catch (Exception e) {
						Log.i("newsenMsgList", "Exception");
						visiableItemCount = 0;
						total = 0;
					}
					if (newsenMsgList == null || newsenMsgList.getResult() == null) {
						total = visiableItemCount;
					} else {
						LinkedList<SendMsg_List> merged = new LinkedList<SendMsg_List>(sendMsgList.getResult());
						merged.addAll(newsenMsgList.getResult());
						sendMsgList.setResult(merged);
					}
					// Recounted in every case. After an exception, the resets above are
					// overwritten here by the size of the list that was kept.
					visiableItemCount = sendMsgList.getResult().size();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message); // 发送message信息
				};
			}.start();
		} else {
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/**
	 * Same fetch as getListViewAdapterRefresh, but it runs on its own thread and shows the
	 * progress dialog, which the finally block closes even when the fetch fails. A failure posts
	 * no message, so the old rows stay.
	 */
	public void getListViewAdapter(final int page) {
		if (CheckNet.checkNet(SiteNote.this)) {
			DialogUtil.showDialog(SiteNote.this);
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			// Keeps userId parseable for the rows when the stored value is null.
			if (userId == null) {
				userId = "0";
			}
			new Thread() {
				public void run() {
					try {
						Log.i("consult", "start");
						SendMsgList searchResult = newhouseAPI.msgSearch(searchtype, accesstoken, page, currentnumber);
						total = searchResult.getTotal();
						sendMsgList.setResult(searchResult.getResult());
						sendMsgList.setTotal(searchResult.getTotal());
						if (sendMsgList.getResult() == null) {
							visiableItemCount = 0;
						} else {
							visiableItemCount = sendMsgList.getResult().size();
						}
						Log.i("visiableItemCount", visiableItemCount + "");
						Log.i("total", String.valueOf(total));
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message); // 发送message信息
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("consult", "exception");
						total = 0;
						return;
					} finally {
						DialogUtil.closeDialog();
					}

				};
			}.start();
		}
	}

	public View.OnClickListener sendmessageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Login state is read again on every click. Users who are not logged in go to
			// LocalMeth.login instead of the compose screen.
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(SiteNote.this, SiteNoteSendMessage.class);
				startActivityForResult(intent, 0);
			} else {
				LocalMeth.login(SiteNote.this);
			}
		}
	};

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

	public void tab_unselect(Button button) {
		button.setTextColor(Color.BLACK);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 按钮实现
	 */
	public View.OnClickListener sentnoteClickListener = new View.OnClickListener() {
		// Each tab listener selects its own button, unselects the other four, sets searchtype, and
		// reloads page 1 with the progress dialog.
		public void onClick(View v) {
			tab_select(sentnoteButton);
			tab_unselect(allnoteButton);
			tab_unselect(friendnoteButton);
			tab_unselect(sysnoteButton);
			tab_unselect(recommentnote);
			searchtype = 5;
			page = 1;
			getListViewAdapter(page);
		}
	};
	/**
	 * 按钮实现
	 */
	public View.OnClickListener recommentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tab_select(recommentnote);
			tab_unselect(allnoteButton);
			tab_unselect(friendnoteButton);
			tab_unselect(sysnoteButton);
			tab_unselect(sentnoteButton);
			searchtype = 4;
			page = 1;
			getListViewAdapter(page);
		}
	};
	/**
	 * 按钮实现
	 */
	public View.OnClickListener friendnoteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tab_select(friendnoteButton);
			tab_unselect(allnoteButton);
			tab_unselect(sentnoteButton);
			tab_unselect(sysnoteButton);
			tab_unselect(recommentnote);
			searchtype = 3;
			page = 1;
			getListViewAdapter(page);
		}
	};
	/**
	 * 按钮实现
	 */
	public View.OnClickListener sysnoteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tab_select(sysnoteButton);
			tab_unselect(allnoteButton);
			tab_unselect(sentnoteButton);
			tab_unselect(recommentnote);
			tab_unselect(friendnoteButton);
			searchtype = 2;
			page = 1;
			getListViewAdapter(page);
		}
	};
	/**
	 * 按钮实现
	 */
	public View.OnClickListener allnoteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tab_select(allnoteButton);
			tab_unselect(friendnoteButton);
			tab_unselect(sentnoteButton);
			tab_unselect(sysnoteButton);
			tab_unselect(recommentnote);
			searchtype = 1;
			page = 1;
			getListViewAdapter(page);
		}
	};
	/**
	 * 按钮实现
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Returns RESULT_OK with an empty intent, as the back key does in onKeyDown.
			Intent intent = new Intent();
			SiteNote.this.setResult(RESULT_OK, intent);
			SiteNote.this.finish();
		}
	};

	public void findViews() {
		allnoteButton = (Button) findViewById(R.id.quanbu);
		sysnoteButton = (Button) findViewById(R.id.xitong);
		friendnoteButton = (Button) findViewById(R.id.haoyou);
		recommentnote = (Button) findViewById(R.id.tuijian);
		sentnoteButton = (Button) findViewById(R.id.yifasong);
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listduanxin);
		sendmessageButton = (Button) findViewById(R.id.fasongduanxin);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (LinearLayout) findViewById(R.id.rela);
		// Runs last because it styles the views that were just looked up.
		changeTheme();
	}

	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		allnoteButton.setOnClickListener(allnoteClickListener);
		sysnoteButton.setOnClickListener(sysnoteClickListener);
		sentnoteButton.setOnClickListener(sentnoteClickListener);
		friendnoteButton.setOnClickListener(friendnoteClickListener);
		recommentnote.setOnClickListener(recommentClickListener);
		sendmessageButton.setOnClickListener(sendmessageClickListener);
	}

	/**
	 * 键盘处理事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Finishes only on the first back event. Repeated back events are still reported as
			// handled but do nothing.
			Intent intent = new Intent();
			SiteNote.this.setResult(RESULT_OK, intent);
			SiteNote.this.finish();
		}
		// 监听菜单键
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			Intent intent = new Intent();
			intent.setClass(SiteNote.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps the detail kind to its screen and extra key: 1 goes to NewHouseDetail with newhouseId,
	 * 2 to InfomationDetail with infoId, 3 to SecondHouseDetail with secondhouseId, and 4 to
	 * RentHouseDetail with renthouseId. Any other number does nothing.
	 */
	private void click(int num, int id) {// 打开详情页
		switch (num) {
		case 1:
			Intent intent = new Intent();
			intent.setClass(SiteNote.this, NewHouseDetail.class);
			Bundle bundle = new Bundle();
			bundle.putInt("newhouseId", id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case 2:
			intent = new Intent();
			intent.setClass(SiteNote.this, InfomationDetail.class);
			bundle = new Bundle();
			bundle.putInt("infoId", id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case 3:
			intent = new Intent();
			intent.setClass(SiteNote.this, SecondHouseDetail.class);
			bundle = new Bundle();
			bundle.putInt("secondhouseId", id);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case 4:
			intent = new Intent();
			bundle = new Bundle();
			bundle.putInt("renthouseId", id);
			intent.putExtras(bundle);
			intent.setClass(SiteNote.this, RentHouseDetail.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	private int deletenote(final SendMsg_List sendMsgList) {
		// The dialog is non-blocking, so the method returns result before the user answers. The
		// delete and reload happen later in the positive-button callback.
		new AlertDialog.Builder(SiteNote.this).setTitle("删除提示").setIcon(R.drawable.logo).setMessage("您确定要删除该条信息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int type;
				// Delete type 2 marks a message the user sent and type 1 one the user received.
				// The server call runs inside the click.
				if (Integer.parseInt(userId) == sendMsgList.getUid()) {
					type = 2;// 自己发的短信
				} else {
					type = 1;
				}
				Show_Exception exception = newhouseAPI.deleteMsg(sendMsgList.getId(), Integer.parseInt(userId), accesstoken, type);
				if (exception != null && exception.getCode() == 0) {
					ToastUtil.showMessage(SiteNote.this, "删除成功", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showMessage(SiteNote.this, "删除失败", Toast.LENGTH_SHORT);
				}
				dialog.dismiss();
				page = 1;
				// A null response leaves result unchanged. The list reloads page 1 whether the
				// delete succeeded or failed.
				if (exception != null) {
					result = exception.getCode();
				}
				getListViewAdapterRefresh(1);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
		return result;
	}
}
