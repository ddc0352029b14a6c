/*
 * Shows one consultation question with its staff reply, best answer and other replies, and lets
 * the user act on it. onCreate reads the login state from the "userinfo" preferences and the
 * consultId extra, then loads the question and its replies on a background thread; that thread
 * always posts message 1, and the handler fills the views on the main thread. Tapping an attached
 * image copies its drawable into a shared bitmap that a one-item gallery shows full screen. Back
 * first hides that gallery before it finishes the screen. The bottom buttons delete the
 * consultation, publish a new one or answer this one, and a reply row can mark that reply as the
 * best answer.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.AskDetail;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.ReplyList;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.NetImageView;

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
import java.util.List;

public class ConsultDetail extends Activity {
	/**
	 * Both fields are written by the loader thread in onCreate and read on the main thread only
	 * after message 1 arrives; either stays null if its request throws.
	 */
	private ReplyList replyList;
	private AskDetail.Ask_Detail ask_Detail;
	private int consultId;

	private Button back;
	private LinearLayout otheranswerLayout;
	private RelativeLayout  otherLayout;
	private RelativeLayout topLayout;
	private RelativeLayout bestansweRelativeLayout;
	private RelativeLayout serviceLayout;
	private MyButtomButton closeButton;
	private MyButtomButton sendconsultButton;
	private MyButtomButton answerButton;
	/**
	 * Kept as a string with default "0" and turned into a number with Integer.parseInt in several
	 * listeners; the listeners refresh it from preferences before acting.
	 */
	private String userId;
	private boolean userlogin=false;
	private String accesstoken;
	private Drawable drawable;
	private InputStream is;
	private Skin skin;
	private String skinFileName;
	private MyGallery gallery;
    /**
     * Static so that ImageAdapter1 can size its full-screen image view; set in findViews.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The only image the gallery can show; zoomimage overwrites it before each new adapter is
     * attached.
     */
    private Bitmap mybiBitmap;
    
	/**
	 * Cache folder for images fetched by getImage; file names inside it are URL-encoded image
	 * URLs.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.consultdetail);
		// Views must be bound before setListener and before the handler can run, because both use
		// these fields.
		findViews();

		Intent intent = this.getIntent();

		SharedPreferences settings = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate",false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");

		// A missing "consultId" key reads as 0.
		consultId = intent.getExtras().getInt("consultId");
		// The dialog is closed in the handler's case 1, which the finally block below always
		// triggers.
		DialogUtil.showDialog(this);
		new Thread(){
			public void run() {
				try {
					ask_Detail = newhouseAPI.askShow(consultId);
					replyList = newhouseAPI.reply(consultId, 2, 1, 50);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);	
				}
			}
			
		}.start();
		
		setListener();
	}

	// what 0: show a downloaded bitmap in its view; what 1: show the loaded consultation
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj is the two-element list built in getImage: the bitmap at index 0, then
				// the target view at index 1.
				List<?> list = (List<?>) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
				break;
			case 1:
				DialogUtil.closeDialog();
				// A null question means the load failed, so the failure screen is shown and no
				// view is filled.
				if(ask_Detail == null){
					NetLoadFail netLoadFail = new NetLoadFail(ConsultDetail.this,-1);
					netLoadFail.doNetLoadFail();
					break;
				}else{
					// An id of 0 also shows the failure screen, but the code then goes on to fill
					// the views.
					if(ask_Detail.getId()==0){
						NetLoadFail netLoadFail = new NetLoadFail(ConsultDetail.this,-1);
						netLoadFail.doNetLoadFail();	
					}
				}
				getdata();

				// A best id of "" means no best answer has been chosen, so that block is hidden;
				// otherwise the id is parsed as a user id when the name is tapped.
				if (ask_Detail.getBestid().equals("")) {
					bestansweRelativeLayout.setVisibility(View.GONE);

				} else {
					bestansweRelativeLayout.setVisibility(View.VISIBLE);

				}
				Log.i("ask_Detail.getServicname()",
						"" + ask_Detail.getServicname());
				if (ask_Detail.getServictext().equals("")) {
					serviceLayout.setVisibility(View.GONE);

				} else {
					serviceLayout.setVisibility(View.VISIBLE);

				}
				// Delete is offered only to the asker while the question is open. Example: stored
				// userId "57" and getUid() 57 give "57".equals("57"), so with userlogin true and
				// getClosed() 0 the button is shown.
				if (userId.equals("" + ask_Detail.getUid())&&userlogin&&
						ask_Detail.getClosed()==0) {
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.GONE);
				}
				// The total only gates the section; the loop adds one row per element actually
				// present in the result list.
				if(replyList!=null&&replyList.getResult()!=null&&replyList.getTotal()>0){
					otherLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < replyList.getResult().size(); i++) {

						otheranswerLayout.addView(getOtherLayout(i));

					}
				}else{
					otherLayout.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the loaded question into the fixed views; it needs ask_Detail to be non-null.
	 */
	public void getdata() {

		TextView house = (TextView) this.findViewById(R.id.house);
		house.setText(ask_Detail.getTitle());
		TextView who = (TextView) this.findViewById(R.id.who);
		who.setText(ask_Detail.getUser());
		who.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A viewer who is not logged in passes the default user id 0.
						LocalMeth.toUserInfo(ConsultDetail.this, Integer.parseInt(userId), ask_Detail.getUid());
					}
				});
		TextView time = (TextView) this.findViewById(R.id.time);
		time.setText(ask_Detail.getStart_date());
		TextView content = (TextView) this.findViewById(R.id.content);
		content.setText(ask_Detail.getText());

		final NetImageView imageView = (NetImageView) findViewById(R.id.image1);
		NetImageView imageView2 = (NetImageView) findViewById(R.id.image2);
		String imageString = ask_Detail.getImage();
		// The image field holds up to two URLs separated by "|", which split needs escaped because
		// it takes a regex. Example: "a.jpg|b.jpg" fills both views, while "a.jpg" shows one and
		// hides the second; any third URL is ignored.
		if (!imageString.equals("")) {
			String[] imageStrs = imageString.split("\\|");
			imageView.setImgUrl(imageStrs[0]);
			imageView.setVisibility(View.VISIBLE);
			zoomimage(imageView);
			if (imageStrs.length > 1) {
				imageView2.setVisibility(View.VISIBLE);
				imageView2.setImgUrl(imageStrs[1]);
				zoomimage(imageView2);
			} else {
				imageView2.setVisibility(View.GONE);
			}
		} else {
			imageView.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
		}
		TextView kefuanswerTextView = (TextView) this
				.findViewById(R.id.kefuanswer);
		kefuanswerTextView.setText(ask_Detail.getServictext());
		TextView kefuwho = (TextView) this.findViewById(R.id.kefuwho);
		kefuwho.setText(ask_Detail.getServicname());
		TextView kefutime = (TextView) this.findViewById(R.id.kefutime);
		kefutime.setText(ask_Detail.getServicedate());

		TextView bistcontentTextView = (TextView) this
				.findViewById(R.id.zuijiananan);
		bistcontentTextView.setText(ask_Detail.getBesttext());
		TextView bestwho = (TextView) this.findViewById(R.id.zuijiawho);
		bestwho.setText(ask_Detail.getBestname());
		bestwho.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The name is tappable only after a best answer exists; the best id string
						// is then parsed as that user's id.
						if (!ask_Detail.getBestid().equals("")) {
							LocalMeth.toUserInfo(ConsultDetail.this, Integer.parseInt(userId), Integer.parseInt(ask_Detail.getBestid()));
							
						}
					}
				});
		TextView bisttimeTextView = (TextView) this
				.findViewById(R.id.zuijiatime);
		bisttimeTextView.setText(ask_Detail.getBestdate());
	}

	/**
	 * On tap, the view's current drawable is converted to a bitmap before a new adapter is
	 * attached, so the adapter's single item shows that image; the image must already be loaded
	 * for anything to appear.
	 */
	private void zoomimage(final ImageView imageView) {
		imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						gallery.setVisibility(View.VISIBLE);
						mybiBitmap=Util.drawableToBitmap(imageView.getDrawable());
						gallery.setAdapter(new ImageAdapter1(ConsultDetail.this));
						gallery.setSelection(0);
					}
				});
	}

	/**
	 * Serves an image from the cache folder when storage is mounted and the file exists, decoding
	 * it on the calling thread. Otherwise a worker thread downloads it, caches it and posts
	 * message 0 so the handler sets the bitmap on the main thread.
	 */
	private void getImage(final String img, final ImageView imageView) {
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		final String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& mFile.exists()) {

			Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
			imageView.setImageBitmap(bmp);
		} else {

			Log.i("Sd", ALBUM_PATH);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					Bitmap bmp = null;
					try {
						URL imUrl = new URL(img);
						URLConnection conn = imUrl.openConnection();
						InputStream is = conn.getInputStream();
						// decodeStream returns null for data it cannot decode; bmp also stays null
						// when the connection throws.
						bmp = BitmapFactory.decodeStream(is);
						is.close();

					} catch (MalformedURLException e) {
						e.printStackTrace();

					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						// Only a decoded bitmap is cached, so a failed download is retried on the
						// next call.
						if (bmp != null && !fileName.equals("")) {
							saveFile(bmp, fileName);
						} else {
							Log.i("bmp filename ", "null");
						}
						Log.i("image save", "succeed");
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("image save", "fail");
					}

					// The message is sent even when bmp is null, in which case
					// setImageBitmap(null) leaves the view without an image.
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
	 * Writes the bitmap as JPEG under ALBUM_PATH. mkdir creates only the last folder level, and
	 * FileOutputStream truncates an existing file, so a repeat save replaces the old copy.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		Log.i("saveFile ALBUM_PATH", ALBUM_PATH);
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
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

		File myCaptureFile = new File(ALBUM_PATH + "/" + fileName);
		Log.i("myCaptureFile", myCaptureFile.toString());
		if (myCaptureFile.exists()) {
			Log.i("myCaptureFile", "true");
		} else {
			Log.i("myCaptureFile", "false");
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// JPEG quality 80 on the 0 to 100 scale trades file size against detail.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * Binds the views, records the screen size for the gallery, and sets the labels and icons of
	 * the bottom buttons. changeTheme comes last because it needs topLayout and back already
	 * bound.
	 */
	private void findViews() {
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		gallery=(MyGallery)findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		back = (Button) findViewById(R.id.back);
		otheranswerLayout = (LinearLayout) findViewById(R.id.qitadaan);
		serviceLayout = (RelativeLayout) findViewById(R.id.kefudaan);
		answerButton = (MyButtomButton) findViewById(R.id.huida);
		answerButton.setTextViewText("回答");
		answerButton.setImageResource(R.drawable.bottom_icon_35_replyask);
		closeButton = (MyButtomButton) findViewById(R.id.guanbizixun);
		sendconsultButton = (MyButtomButton) findViewById(R.id.fabiaozixun);
		bestansweRelativeLayout = (RelativeLayout) findViewById(R.id.zuijiadaan);
		closeButton.setTextViewText("删除咨询");
		closeButton.setImageResource(R.drawable.bottom_icon_41_delask);
		sendconsultButton.setTextViewText("发表咨询");
		sendconsultButton.setImageResource(R.drawable.bottom_icon_14_addask);
		otherLayout=(RelativeLayout) findViewById(R.id.qitadaanlayout);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();

	}

	/**
	 * The skin folder name chooses the asset "<skin>/menulayoutbg.png" for the top bar; a missing
	 * asset only prints the stack trace and leaves the default background. The back button
	 * background is chosen by name: "black", "blue" or the default.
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

	OnItemSelectedListener gallery_selectListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			gallery.setSelection(position);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private void setListener() {
		back.setOnClickListener(backClickListener);
		closeButton.setOnClickListener(closeClickListener);
		sendconsultButton.setOnClickListener(sendClickListener);
		answerButton.setOnClickListener(answerClickListener);
	}

	public View.OnClickListener closeClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			deleteconsult();
		}
	};
	public View.OnClickListener sendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Preferences are re-read so a login done after onCreate is seen here.
			SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate",false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(ConsultDetail.this, ConsultPublish.class);
				// Request code 0; on return, onActivityResult recomputes the delete button from
				// fresh login data.
				ConsultDetail.this.startActivityForResult(intent, 0);
			} else {
				LocalMeth.login(ConsultDetail.this);
			}
		}
	};
	public View.OnClickListener answerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate",false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(ConsultDetail.this, ConsultAnswer.class);
				Bundle bundle = new Bundle();
				bundle.putInt("consultId", consultId);
				intent.putExtras(bundle);
				ConsultDetail.this.startActivity(intent);
				// Finishing after starting the answer screen removes this instance from the back
				// stack.
				ConsultDetail.this.finish();
			} else {
				LocalMeth.login(ConsultDetail.this);
			}
		}
	};
	/**
	 * Asks for confirmation first. On "确定" it checks the network and calls the close API
	 * synchronously inside the dialog callback on the main thread. Code 0 returns RESULT_OK and
	 * finishes; any other code shows the server message, and any exception, including an
	 * unparsable userId, shows a failure toast.
	 */
	private void deleteconsult() {
		new AlertDialog.Builder(ConsultDetail.this)
				.setTitle("删除提示")
				.setIcon(R.drawable.logo)
				.setMessage("确定删除该咨询吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// With no network the dialog just closes and nothing is sent.
								if (CheckNet.checkNet(ConsultDetail.this)) {

									try {
										Show_Exception exception = newhouseAPI
												.close(
														consultId,
														Integer
																.parseInt(userId),
														1, accesstoken, 2);
										if (exception.getCode() == 0) {
											ToastUtil.showMessage(
													ConsultDetail.this,
													"咨询删除成功", Toast.LENGTH_SHORT);
											closeButton.setVisibility(View.GONE);
											Intent intent = new Intent();
											ConsultDetail.this.setResult(
													Activity.RESULT_OK, intent);
											ConsultDetail.this.finish();
											Log.i("closeButton close", "true");
										} else {
											Log.i("closeButton close", "false");
											ToastUtil.showMessage(
													ConsultDetail.this,
													exception.getMsg(),
													Toast.LENGTH_SHORT);
										}
									} catch (Exception e) {
										ToastUtil.showMessage(
												ConsultDetail.this, "删除失败",
												Toast.LENGTH_SHORT);
										Log.i("closeClickListener",
												"closeClickListener");
										e.printStackTrace();
									}
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Back is two-step: an open gallery is hidden first, and only a second press leaves with
	 * RESULT_OK.
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
			} else {
			Intent intent = new Intent();
			ConsultDetail.this.setResult(Activity.RESULT_OK, intent);
			ConsultDetail.this.finish();
			}

		}
	};

	/**
	 * Builds the row for reply i by inflating the item layout and wrapping it in a full-width
	 * horizontal LinearLayout; the listeners capture i and read the same list entry when tapped.
	 */
	public LinearLayout getOtherLayout(final int i) {
		LinearLayout ll = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(p);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(
				R.layout.consultanswer_item, null);

		TextView content = (TextView) layout.findViewById(R.id.content);
		content.setText(replyList.getResult().get(i).getText());
		NetImageView imageView = (NetImageView) layout
				.findViewById(R.id.image);
		NetImageView imageView2 = (NetImageView) layout
				.findViewById(R.id.image1);
		String imageString = replyList.getResult().get(i).getPicture();
		if (!imageString.equals("")) {
			// Reply pictures are separated by commas, unlike the question's "|". Example:
			// "x.jpg,y.jpg" fills both image views.
			String[] imageStrs = imageString.split(",");
			imageView.setImgUrl(imageStrs[0]);
			zoomimage(imageView);
			imageView.setVisibility(View.VISIBLE);
			if (imageStrs.length > 1) {
				imageView2.setVisibility(View.VISIBLE);
				imageView2.setImgUrl(imageStrs[1]);
				zoomimage(imageView2);
			} else {
				imageView2.setVisibility(View.GONE);
			}
		} else {
			imageView.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
		}
		TextView wh = (TextView) layout.findViewById(R.id.who);
		wh.setText(replyList.getResult().get(i).getName());
		wh.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Only a positive uid opens a profile, so a reply with uid 0 gives a name
						// that does nothing when tapped.
						if (replyList.getResult().get(i).getUid() > 0) {
							LocalMeth.toUserInfo(ConsultDetail.this, Integer.parseInt(userId), replyList.getResult().get(i).getUid());
						}
					}
				});
		TextView time = (TextView) layout.findViewById(R.id.time);
		time.setText(replyList.getResult().get(i).getDate());
		TextView bis = (TextView) layout.findViewById(R.id.best);
		// "Best" is offered only while no best answer exists, the question is open and the viewer
		// is the asker. Example: asker 57 viewing a reply by 57 sees it hidden, because no one can
		// pick their own reply.
		if (ask_Detail.getBestid().equals("")
				&& ask_Detail.getClosed() == 0
				&& ask_Detail.getUid() == Integer.parseInt(userId)) {
			bis.setVisibility(View.VISIBLE);
			if (Integer.parseInt(userId) == replyList.getResult().get(i)
					.getUid()) {
				bis.setVisibility(View.GONE);
			} else {
				bis.setVisibility(View.VISIBLE);
			}
			bis.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							userlogin = settings.getBoolean("userstate",false);
							accesstoken = settings.getString("accesstoken",
									null);
							userId = settings.getString("userId", "0");
							if (userlogin) {
								// Checked again against the refreshed userId, since the stored
								// user may have changed since the row was built.
								if (Integer.parseInt(userId) == replyList
										.getResult().get(i).getUid()) {
									ToastUtil.showMessage(ConsultDetail.this,
											"您不能设置自己的答案为最佳答案",
											Toast.LENGTH_SHORT);
								} else {
									Log.i("id", ""
											+ replyList.getResult().get(i)
													.getId());
									// The request runs on the main thread inside the click; a null
									// result returns without any message.
									Show_Exception exception = newhouseAPI.bestAnswer(consultId,replyList.getResult().get(i).getId(),accesstoken);
									if (exception == null) {
										return;
									}
									ToastUtil.showMessage(ConsultDetail.this, exception.getMsg(), Toast.LENGTH_SHORT);
									// On success the same screen is started again with the same
									// consultId, so the data reloads with the new best answer, and
									// this instance finishes.
									if (exception.getCode() == 0) {
										Intent intent = new Intent();
										intent.setClass(ConsultDetail.this,ConsultDetail.class);

										Bundle bundle = new Bundle();
										bundle.putInt("consultId", consultId);
										intent.putExtras(bundle);
										ConsultDetail.this
												.startActivity(intent);
										ConsultDetail.this.finish();
									}

								}
							} else {
								LocalMeth.login(ConsultDetail.this);
							}

						}
					});
		} else {
			bis.setVisibility(View.GONE);
		}
		ll.addView(layout);
		ll.setBackgroundColor(Color.TRANSPARENT);
		return ll;
	}

	/**
	 * Runs after any screen started for a result and applies the same delete-button rule as the
	 * handler with fresh login data. The null check covers a result that arrives before the
	 * question has loaded.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences settings = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		userId = settings.getString("userId", "0");
		if (ask_Detail != null && userId.equals("" + ask_Detail.getUid()) && userlogin&&
				ask_Detail.getClosed()==0) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The back key follows the same two-step rule as the back button; keys other than back and
	 * menu keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits the action to the first press, so holding the key does not
		// close the gallery and then the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
			} else {
			Intent intent = new Intent();
			ConsultDetail.this.setResult(Activity.RESULT_OK, intent);
			ConsultDetail.this.finish();
			}
		}
		// Settings opens with request code 0, so returning from it also refreshes the delete
		// button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent=new Intent();
			intent.setClass(ConsultDetail.this,Setting.class);
			ConsultDetail.this.startActivityForResult(intent,0);
		}
		// Back and menu are always reported as handled, which stops the default back action from
		// finishing the screen a second time.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);

	}
	/**
	 * Adapter for the zoom gallery with exactly one item. Each getView builds a new screen-sized
	 * MyImageView holding the current mybiBitmap without reusing convertView, so a bitmap changed
	 * by zoomimage shows once the adapter is replaced.
	 */
	public class ImageAdapter1 extends BaseAdapter {

		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter1(Context c) {
			mContext = c;

		}

		public int getCount() {

			return 1;
		}

		public Object getItem(int position) {
			// The position itself serves as both item and id, since the adapter has no backing
			// list.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyImageView i = new MyImageView(mContext,screenWidth,screenHeight);
			i.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			i.setImageBitmap(mybiBitmap);
			i.setBackgroundResource(R.color.listview_item);
			return i;
		}

	}
}
