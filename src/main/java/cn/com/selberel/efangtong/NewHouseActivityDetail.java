/*
 * Shows one event's detail screen. An ID from the launching intent drives a background load of the
 * event and its comments; the results land in fields and reach the main thread through a Handler,
 * which either shows a load-failure prompt or fills the views. The first comments are drawn as
 * rows whose agree and disagree counts live in a shared list of maps, and those counts change
 * after each successful vote. Posting a comment and replying to one share a single dialog class,
 * steered by the ptype and obId fields set just before it opens; a successful post restarts this
 * screen to reload it. Sign-up returns with request code 1, which reloads only the join count.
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
import android.net.Uri;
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.BaseDate;
import cn.com.selberel.efangtong.json.ActivityDetail;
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
import cn.com.selberel.efangtong.view.MyButtomButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deprecation warnings are suppressed for the whole class, covering calls such as
 * View.setBackgroundDrawable in changeTheme and WebView.capturePicture in getdata.
 */
@SuppressWarnings("deprecation")
public class NewHouseActivityDetail extends Activity {
	/***
	 * 程序app端中活动详情界面
	 * 显示保存各个活动的具体信息：包括了，活动名称，活动城市，活动时间，活动当前人数，活动咨询电话，活动描述
	 * 页面的功能点击操作：1.【评论】：跳转按钮显示相关评论界面，并可以进行同活动相关的评论操作。
	 * 						2.【立即报名】：跳转至报名页面
	 * 						3.【评论】：跳转至活动所有评论界面
	 * 						4.【发表评论】：弹出发表评论窗口进行活动的评论
	 *                      5.【拨打电话】：点击后弹出拨打电话的界面提示
	 */
	private int activityId;// 保存活动的ID
	private ActivityDetail.Activity activity;// 这是一个活动的实体类，保存活动的数据
	private CommentList commentList;// 评论列表
	private String accesstoken;// 如果登陆了，保存用户信息token
	private String userId;// 当前登录的用户ID
	private LinearLayout commentlLayout;// 信息评论
	private TextView numTextView;
	private MyButtomButton commentButton;
	private MyButtomButton applyButton;
	private MyButtomButton callButtomButton;
	private String title;
	private Button back;
	private Button lookcommentButton;
	private EditText contentcommentEditText;
	private InputStream is;
	private Drawable drawable;
	private String skinFileName;
	private Skin skin;
	private RelativeLayout topLayout;
	private int page = 1;
	/**
	 * Page size for the first comment query in onCreate; the follow-up queries in getCommentList
	 * always ask for 3.
	 */
	private int currentnumber = new BaseDate().getCurrentnumber();
	private boolean userlogin = false;
	/**
	 * Row count returned by getCommentList; 0 makes getdata show the empty-comments label instead
	 * of building rows.
	 */
	int num = 0;// 评论条数
	/**
	 * Tags inserted into comment text; index i pairs with mImageIds[i], the icon shown at grid
	 * position i of the face picker.
	 */
	private String[] faceStrings = { "[face1]", "[face2]", "[face3]",
			"[face4]", "[face5]", "[face6]", "[face7]", "[face8]", "[face9]",
			"[face10]" };// 添加表情字符串
	private Integer[] mImageIds = { R.drawable.face1, R.drawable.face2,
			R.drawable.face3, R.drawable.face4, R.drawable.face5,
			R.drawable.face6, R.drawable.face7, R.drawable.face8,
			R.drawable.face9, R.drawable.face10 };
	private int ptype = 0;// 评论的类型：发布活动评论传的是3，回复评论传的是6
	private int obId = 0;// 发布评论时为对象id,回复评论时为评论id
	/**
	 * One map per fetched comment holding its "agree" and "disagree" counts; getCommentList only
	 * appends to it and nothing here clears it, while the rows read and replace entries by their
	 * index 0 to 2.
	 */
	private List<Map<String, Integer>> opostList = new ArrayList<Map<String, Integer>>();
	private int cityid = 0;// city表ID
	/**
	 * Set to -1 by the loading thread when a fetch throws, which the handler takes as the failure
	 * signal; otherwise it holds the server's total, shown on the view-comments button.
	 */
	private int total = 0;// 信息评论的数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitydetail);
		// Login state, token and user ID are read once here; the vote, reply and post handlers
		// reread them on each tap, so a login made on another screen takes effect without
		// recreating this one.
		SharedPreferences settings = this.getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);// 获取保存的用户信息token
		userId = settings.getString("userId", "0");// 获取用户id
		SharedPreferences settingsnew = this.getSharedPreferences(
				"selectposition", MODE_PRIVATE);
		cityid = settingsnew.getInt("cityid", 3401);// 获取存储的城市表ID，默认为3401
		// findViews must run before setListener and before the handler fills views, since both use
		// the view fields it assigns.
		findViews();
		Intent intent = this.getIntent();// 获取传过来的意图
		// getExtras() is dereferenced directly, so the caller must supply extras; a bundle without
		// "activityId" yields 0.
		activityId = intent.getExtras().getInt("activityId");// 获取传过来的活动ID
		DialogUtil.showDialog(this);// 显示正在加载数据提示框
		// Network calls run off the main thread; the views only read the stored results once
		// message 1 is handled.
		new Thread() {
			public void run() {
				try {
					activity = newhouseAPI.activityShow(activityId);// 获取活动详情
					// If activityShow returns null this line throws, which is caught below and
					// reported as total -1, the same as a network failure.
					title = activity.getName();// 获取活动名称
					commentList = newhouseAPI.searchComment(3, activityId,
							accesstoken, Integer.parseInt(userId), 1,
							currentnumber, cityid);// 接口： 获取相关信息评论
				} catch (Exception e) {
					total = -1;
					num = 0;
					Log.i("exception", "start");
				} finally {
					DialogUtil.closeDialog();// 关闭正在加载数据对话框
				}
				// Reached with a non-null list only when both calls succeeded. getCommentList then
				// fetches again with a page size of 3, overwriting commentList and appending to
				// opostList for the rows.
				if (commentList != null) {
					total = commentList.getTotal();// 获取信息评论的总数
					num = getCommentList(1, 3, activityId);
				}

				// Sent after both success and failure; the handler chooses the path by total.
				handler.sendEmptyMessage(1);
			}
		}.start();// 启动线程
		setListener();
	}
	/**
	 * Created on the main thread, so handleMessage runs there; what 1 follows the initial load and
	 * what 2 follows the reload in onActivityResult.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if (total == -1) {
					NetLoadFail netLoadFail = new NetLoadFail(
							NewHouseActivityDetail.this, total);// 点击加载数据失败提示对话框
					netLoadFail.doNetLoadFail();
				} else {
					getdata();
				}
				break;
			case 2:
				// Only the join count is redrawn; other fields of the reloaded activity stay as
				// first shown.
				numTextView.setText("当前报名人数：" + activity.getJoins());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 显示活动详情及前几条评论
	 * 
	 * @Title: getdata
	 * @return: void
	 */
	public void getdata() {
		// 显示活动标题
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(activity.getName());
		// 显示活动城市
		TextView city = (TextView) findViewById(R.id.city);
		city.setText("活动城市：" + activity.getCity());
		// 显示报名截止日期
		TextView time = (TextView) findViewById(R.id.time);
		time.setText("报名截止时间：" + activity.getDate());
		// 显示当前报名人数
		numTextView = (TextView) findViewById(R.id.numberperson);
		numTextView.setText("当前报名人数：" + activity.getJoins());
		// 显示咨询电话
		TextView zixuncall = (TextView) findViewById(R.id.zicundianhua);
		zixuncall.setText("咨询电话:" + activity.getTel());
		// 显示活动简介
		TextView introTextView = (TextView) findViewById(R.id.jieshao);
		WebView introView = (WebView) findViewById(R.id.webjieshao);
		// 评论数量
		lookcommentButton.setText("评论(" + total + ")");

		// Non-empty text is rendered as HTML in the WebView and the plain label is cleared; null
		// or empty text falls back to the "暂无介绍" label.
		if (activity.getText() != null && !activity.getText().equals("")) {
			introTextView.setText("");
			// Color 0 is fully transparent, letting the page background show through the WebView.
			introView.setBackgroundColor(0);
			introView.loadDataWithBaseURL(Util.baseUrl,
					Util.commentHtml(activity.getText()), "text/html", "utf8",
					"");
			introView.capturePicture();
		} else {
			introTextView.setText("暂无介绍");
		}

		// 活动评论数量为0时，显示暂无评论
		TextView textView = (TextView) findViewById(R.id.zanwupinglun);
		// num reflects the last getCommentList call made in the loading thread.
		if (num == 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText("暂无评论！");
		} else {
			textView.setVisibility(View.GONE);
			// getmessagecomment fetches the comments once more, on the main thread, before
			// building the rows.
			commentlLayout.addView(getmessagecomment(activityId, 3, 1));
		}
		// getIsend() 0 keeps the sign-up button; any other value hides it.
		if (activity.getIsend() == 0) {
			applyButton.setVisibility(View.VISIBLE);
		} else {
			applyButton.setVisibility(View.GONE);
		}
	}

	/***
	 * 生成最多3条评论的布局
	 * 
	 * @param page
	 * @param type
	 * @return LinearLayout
	 */
	private LinearLayout getmessagecomment(int id, int type, int page) {
		// Resetting first means a failed fetch inside getCommentList leaves this placeholder
		// behind, so the row count comes from this call's fetch or the placeholder, not from the
		// list loaded earlier.
		commentList = new CommentList(null, 0);// 设置评论列表为空
		int count = getCommentList(1, type, id);// 返回获取到的评论条数
		// Caps the rows at three even if the server returns more than the requested page size of
		// 3; for example 5 results still give 3 rows.
		if (count > 3) {
			count = 3;
		}
		LinearLayout ll = new LinearLayout(this);
		for (int i = 0; i < count; i++) {
			ll.setOrientation(LinearLayout.VERTICAL);
			// 添加评论项
			ll.addView(getCommmentLayout((CommentList.Comment_List) commentList.getResult().get(i), i));
		}
		
		return ll;
	}
	/*
	 * @Title: getCommentList
	 * @param page
	 * @param type
	 * @param Id
	 * @return
	 * @return: int
	 * @description: 获取评论对象信息（楼盘、问答、活动)
	 */
	public int getCommentList(int page, int type, int Id) {
		// Queries with page size 3 for the given type and ID, stores the result in commentList and
		// returns its row count. Any exception is printed and swallowed; a null response makes the
		// next line throw, leaving commentList null and the return value 0, while a throwing query
		// leaves the earlier list and returns its size.
		try {
			commentList = newhouseAPI.searchComment(type, Id, accesstoken,
					Integer.parseInt(userId), page, 3, cityid);

			commentList.setResult(commentList.getResult());
			commentList.setTotal(commentList.getTotal());
			// 取出数据存入中间层map中
			for (int i = 0; i < commentList.getResult().size(); i++) {
				Map<String, Integer> curChildMap = new HashMap<String, Integer>();
				opostList.add(curChildMap);
				curChildMap.put("agree", ((CommentList.Comment_List) commentList.getResult().get(i))
						.getAgree()); //支持
				curChildMap.put("disagree", ((CommentList.Comment_List) commentList.getResult().get(i))
						.getDisagree());//反对
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (commentList == null || commentList.getResult() == null ? 0 : commentList.getResult()
				.size());// 返回评论数量
	}
	/*
	 * @Title: getCommmentLayout
	 * @param comment_List
	 * @param i
	 * @return
	 * @return: RelativeLayout
	 * @description: 生成单条评论的布局，包括支持、反对和回复操作
	 */
	public RelativeLayout getCommmentLayout(
			final CommentList.Comment_List comment_List, final int i) {
		// Inflated without a parent, so the caller attaches the returned row.
		RelativeLayout convertView = (RelativeLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.infomationcomment_item, null);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.time);
		timeTextView.setText(comment_List.getUpdate_at());
		final TextView oppost = (TextView) convertView
				.findViewById(R.id.oppost);// 反对按钮显示

		// Labels read their counts from opostList rather than from comment_List, so they follow
		// the replacements made at index i.
		oppost.setText("反对(" + String.valueOf(opostList.get(i).get("disagree"))
				+ ")");

		// 反对按钮实现
		oppost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = NewHouseActivityDetail.this
						.getSharedPreferences("userinfo", MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				userId = settings.getString("userId", "0");
				accesstoken = settings.getString("accesstoken", null);

				// The vote request runs synchronously in the click handler on the main thread; 0
				// is sent for a disagree vote here and 1 for an agree vote below.
				Show_Exception exception = newhouseAPI.agreeSet(
						comment_List.getId(), Integer.parseInt(userId), 0,
						accesstoken);
				// Only a non-null result with code 0 counts as success; a null result or any other
				// code shows the failure toast and leaves the count unchanged.
				if (exception != null && exception.getCode() == 0) {
					ToastUtil.showMessage(NewHouseActivityDetail.this, "反对成功",
							Toast.LENGTH_SHORT);

					// The map at i is replaced rather than mutated, carrying over the agree count;
					// for example disagree 4 becomes 5 and the label reads "反对(5)".
					Map<String, Integer> curChildMap = new HashMap<String, Integer>();
					curChildMap.put("disagree",
							opostList.get(i).get("disagree") + 1);
					curChildMap.put("agree", opostList.get(i).get("agree"));
					opostList.set(i, curChildMap);

					oppost.setText("反对("
							+ opostList.get(i).get("disagree") + ")");

				} else {
					ToastUtil.showMessage(NewHouseActivityDetail.this, "操作失败",
							Toast.LENGTH_SHORT);
				}
			}
		});
		
		TextView who = (TextView) convertView.findViewById(R.id.who);
		who.setText(comment_List.getUser());
		who.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Passes the viewer's ID from the field and the author's uid; userId must parse as
				// an integer or this throws.
				LocalMeth.toUserInfo(NewHouseActivityDetail.this, Integer
						.parseInt(userId), comment_List.getUid());
			}
		});
		final TextView support = (TextView) convertView.findViewById(R.id.support);
		support.setText("支持("+ String.valueOf(opostList.get(i).get("agree")) + ")");
		// 支持按钮实现
		support.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = NewHouseActivityDetail.this
						.getSharedPreferences("userinfo", MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				userId = settings.getString("userId", "0");
				accesstoken = settings.getString("accesstoken", null);

				Show_Exception exception = newhouseAPI.agreeSet(// 调用接口 进行评论的支持
						comment_List.getId(), Integer.parseInt(userId), 1,
						accesstoken);
				if (exception != null && exception.getCode() == 0) {
					ToastUtil.showMessage(NewHouseActivityDetail.this, "支持成功",
							Toast.LENGTH_SHORT);

					Map<String, Integer> curChildMap = new HashMap<String, Integer>();
					// Mirror of the disagree path: agree 2 becomes 3, disagree is copied over, and
					// the label reads "支持(3)".
					curChildMap.put("agree",
							opostList.get(i).get("agree") + 1);
					curChildMap.put("disagree",
							opostList.get(i).get("disagree"));
					opostList.set(i, curChildMap);

					support.setText("支持("
							+ opostList.get(i).get("agree") + ")");

				} else {
					ToastUtil.showMessage(NewHouseActivityDetail.this, "操作失败",
							Toast.LENGTH_SHORT);
				}
			}
		});
		
		TextView repleyTextView = (TextView) convertView
				.findViewById(R.id.repley);
		repleyTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SharedPreferences settings = NewHouseActivityDetail.this
						.getSharedPreferences("userinfo", MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				accesstoken = settings.getString("accesstoken", null);
				userId = settings.getString("userId", "0");

				// Reply mode: the comment's ID with ptype 6 is what the dialog's OK button sends
				// as the target and type.
				obId = comment_List.getId();// 评论id
				ptype = 6;// 回复评论，传的type是6

				// The dialog opens only when CheckNet reports a connection; otherwise the tap has
				// no visible effect here.
				if (CheckNet.checkNet(NewHouseActivityDetail.this)) {
					new AddComment(NewHouseActivityDetail.this).show();
				}

			}
		});
		
		ImageView listline = (ImageView) convertView
				.findViewById(R.id.listline);
		listline.setVisibility(View.VISIBLE);
		WebView floorWeb = (WebView) convertView.findViewById(R.id.commentfloor);
		floorWeb.setBackgroundColor(0);
		// The comment body goes through Util.commentHtml and is rendered on a transparent
		// background, like the event description.
		floorWeb.loadDataWithBaseURL(Util.baseUrl, Util.commentHtml(comment_List.getCommenthtml()), "text/html", "utf8","");
		return convertView;
	}
	/*
	 * @Title: findViews
	 * @description:View组件初始化
	 */
	private void findViews() {
		back = (Button) findViewById(R.id.back);
		
		commentButton = (MyButtomButton) findViewById(R.id.fabiaopinglun);
		commentButton.setTextViewText("发表评论");
		// In this screen's layout, R.id.repley is the view-comments button; each comment row looks
		// up its own repley view inside its inflated item.
		lookcommentButton = (Button) findViewById(R.id.repley);
		commentButton.setImageResource(R.drawable.bottom_icon_37_addcomment);
		
		applyButton = (MyButtomButton) findViewById(R.id.lijibaoming);
		applyButton.setTextViewText("立即报名");
		applyButton.setImageResource(R.drawable.bottom_icon_29_signup);
		
		callButtomButton = (MyButtomButton) findViewById(R.id.call);
		callButtomButton.setTextViewText("拨打电话");
		callButtomButton.setImageResource(R.drawable.bottom_icon_30_dial);
		
		commentlLayout = (LinearLayout) findViewById(R.id.newpinglun);// 信息评论
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// changeTheme uses topLayout, back and lookcommentButton, so it must stay after all three
		// are assigned.
		changeTheme();
	}
	/***
	 * @Title: changeTheme
	 * @return: void
	 * @description: 该程序皮肤主题更换
	 */
	private void changeTheme() {
		// The skin name picks an asset folder; the header background is loaded from
		// "<skin>/menulayoutbg.png".
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();// 获取当前皮肤

		try {
			is = this.getResources().getAssets()
					.open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// "black" and "blue" get their own state drawables; any other skin name uses the default
		// ones.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}

		if (skinFileName.equals("black")) {
			lookcommentButton.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			lookcommentButton.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			lookcommentButton.setBackgroundResource(R.anim.change_btn_bg);
		}
	}
	/*
	 * @Title: setListener
	 * @description:页面按钮功能点击实现
	 */
	private void setListener() {
		// Called from onCreate after findViews has assigned every button.
		back.setOnClickListener(backClickListener);
		commentButton.setOnClickListener(showrepleyClickListener);
		lookcommentButton.setOnClickListener(lookcommentClickListener);
		applyButton.setOnClickListener(applyClickListener);
		callButtomButton.setOnClickListener(callClickListener);
	}
	// 点击拨打电话
	private OnClickListener callClickListener = new OnClickListener() {
		public void onClick(View v) {
			// An empty number gets a toast; any other value goes through a confirmation dialog
			// before the call intent.
			if (activity.getTel().equals("")) {
				ToastUtil.showMessage(NewHouseActivityDetail.this, "没有提供相关号码",
						Toast.LENGTH_SHORT);
			} else {
				new AlertDialog.Builder(NewHouseActivityDetail.this)
						.setIcon(R.drawable.logo).setTitle("拨打电话确认").setMessage(
								"您确定要拨打" + activity.getTel() + "吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										String strInput = activity.getTel();
										// ACTION_CALL dials at once with a "tel:" URI, which on
										// Android requires the CALL_PHONE permission.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ strInput));
										startActivity(intent);
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
			}
		}
	};
	// 立即报名跳转
	public OnClickListener applyClickListener = new OnClickListener() {
		public void onClick(View v) {
			SharedPreferences settings = NewHouseActivityDetail.this
					.getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			// Signed-in users open the sign-up screen with request code 1, which onActivityResult
			// uses to refresh the join count; others are sent to login instead.
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(NewHouseActivityDetail.this,
						NewHouseActivityApply.class);
				Bundle bundle = new Bundle();
				bundle.putInt("activityId", activityId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				LocalMeth.login(NewHouseActivityDetail.this);
			}
		}
	};
	// 查看信息评论
	public OnClickListener lookcommentClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NewHouseActivityDetail.this,
					InfomationComment.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", activityId);
			bundle.putInt("type", 3);// 3 代表活动
			bundle.putString("title", title);
			intent.putExtras(bundle);
			// Request code 0 has no branch in onActivityResult, so returning from the comment list
			// reloads nothing here.
			startActivityForResult(intent, 0);
		}
	};
	// 评论界面弹出
	public OnClickListener showrepleyClickListener = new OnClickListener() {
		public void onClick(View v) {
			SharedPreferences settings = NewHouseActivityDetail.this
					.getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			// Post mode: the target is this event with ptype 3. Unlike replies, no network check
			// precedes the dialog; login state is checked again when OK is pressed.
			obId = activityId;// 评论的活动id
			ptype = 3;// 发布评论,传的type是3

			new AddComment(NewHouseActivityDetail.this).show();

		}
	};
	// 从报名界面返回后刷新报名人数
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 (sign-up) triggers a reload, whatever the resultCode; it runs off
		// the main thread, and a null result keeps the current activity.
		if (requestCode == 1) {
			new Thread() {
				public void run() {
					try {
						ActivityDetail.Activity reloaded = newhouseAPI.activityShow(activityId);
						if (reloaded == null) {
							return;
						}
						activity = reloaded;
						// Message 2 makes the handler rewrite only the join-count label.
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 返回按钮
	public OnClickListener backClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// Returns RESULT_OK with an empty intent, the same as the hardware back key below.
			NewHouseActivityDetail.this.setResult(RESULT_OK, intent);
			finish();
		}
	};
	// 监听手机返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeated back event (repeat count above 0) skips finish but is still reported as
		// handled by the return below.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Menu opens Setting with request code 0, which onActivityResult ignores.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(NewHouseActivityDetail.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	// 添加评论对话框
	public class AddComment {
		/**
		 * Built fresh each time it opens; its EditText is also stored in the outer
		 * contentcommentEditText, which AddFace writes into, so faces go to the most recently
		 * built comment dialog.
		 */
		private Dialog mDialog;

		public AddComment(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addcomment);
			mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			// contentcommentEditText and commentEditText below both look up R.id.content in this
			// dialog, so they refer to the same view.
			contentcommentEditText = (EditText) mDialog
					.findViewById(R.id.content);
			
			// 使用setFocusableInTouchMode()设置focusable属性为false，
			contentcommentEditText.setFocusableInTouchMode(false);
			//使用setOnTouchListener()监听点击事件，手动设回focusable属性为true
			contentcommentEditText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					contentcommentEditText.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(contentcommentEditText, 0);
					// Returning false lets the EditText's own touch handling run after focus is
					// enabled, so the tap still places the cursor.
					return false;
				}
			});
			
			Button okButton = (Button) mDialog.findViewById(R.id.ok);
			Button addfaceButton = (Button) mDialog.findViewById(R.id.btnaddface);
			final EditText commentEditText = (EditText) mDialog
					.findViewById(R.id.content);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences settings = NewHouseActivityDetail.this
							.getSharedPreferences("userinfo", MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					// Credentials are reread on each press; when logged out, a null token and user
					// ID 0 are sent.
					accesstoken = settings.getString("accesstoken", "");
					userId = settings.getString("userId", "0");
					if (userlogin == false) {
						accesstoken = null;
						userId = "0";
					}
					// The text is trimmed before the check, so whitespace-only input shows the
					// prompt and leaves the dialog open.
					if (commentEditText.getText().toString().trim()
							.equals(null)
							|| commentEditText.getText().toString().trim()
									.equals("")) {
						ToastUtil.showMessage(NewHouseActivityDetail.this,
								"请填写评论内容", Toast.LENGTH_SHORT);
					} else {
						if (userId == null) {
							userId = "0";
						}
						// Sends the trimmed text with the obId and ptype set by whichever button
						// opened the dialog: the event ID with 3, or a comment ID with 6.
						Show_Exception exception = newhouseAPI.sendComment(// 调用接口
								obId, null, contentcommentEditText.getText()
										.toString().trim(), null, null,
								Integer.parseInt(userId), 8, ptype,
								accesstoken);
						if (exception != null && exception.getCode() == 0) {
							// On success this screen relaunches itself with the same activityId
							// and finishes, so the new instance reloads the detail and the first
							// comments.
							Intent intent = new Intent();
							intent.setClass(NewHouseActivityDetail.this,
									NewHouseActivityDetail.class);
							Bundle bundle = new Bundle();
							bundle.putInt("activityId", activityId);
							intent.putExtras(bundle);
							startActivity(intent);
							NewHouseActivityDetail.this.finish();
							ToastUtil.showMessage(NewHouseActivityDetail.this,
									"评论添加成功", Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showMessage(NewHouseActivityDetail.this,
									"评论添加失败", Toast.LENGTH_SHORT);
						}
						// The keyboard is hidden and the dialog dismissed after both success and
						// failure; only the empty-text case keeps it open.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),
			                    InputMethodManager.HIDE_NOT_ALWAYS);
						mDialog.dismiss();
					}
				}
			});
			Button cancel = (Button) mDialog.findViewById(R.id.btncancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),
		                    InputMethodManager.HIDE_NOT_ALWAYS);
					mDialog.dismiss();
				}
			});
			addfaceButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AddFace(NewHouseActivityDetail.this).show();
				}
			});
		}
		public void show() {
			mDialog.show();
		}
	}
	// 添加表情对话框
	public class AddFace {
		private Dialog mDialog;
		public AddFace(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.addface);
			mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			GridView gvface = (GridView) mDialog.findViewById(R.id.gvface);
			// Grid positions map one-to-one onto faceStrings; both arrays hold ten entries in the
			// same order.
			BaseAdapter adapter = new ImageAdapter(NewHouseActivityDetail.this);
			gvface.setAdapter(adapter);
			gvface.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Appends the tag for the tapped face to the end of the text, so position 0
					// appends "[face1]", then moves the cursor to the end and closes the picker.
					contentcommentEditText.setText(contentcommentEditText
							.getText().toString()
							+ faceStrings[position]);
					contentcommentEditText.setSelection(contentcommentEditText
							.getText().length());
					mDialog.dismiss();

				}
			});
		}

		public void show() {
			mDialog.show();
		}

	}
	// 表情图片适配器
	public class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// The count comes from mImageIds, so faceStrings must hold at least as many entries or
			// a tap past its end throws.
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
			// Reuses a recycled view when one is passed in; new cells are 50 by 50 pixels, with
			// the image scaled to fit inside.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new GridView.LayoutParams(
						50, 50));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mImageIds[position]);
			return imageView;
		}
		private Context mContext;
	};
}
