/*
 * Shows the user's home-buying profile fetched with newhouseAPI.userInfo. onCreate looks up the
 * views and applies the skin, then init reads the token and user id from the "userinfo"
 * preferences, fetches the profile and writes each field into its TextView. Numeric fields get
 * unit suffixes, and the flat string is expanded by group. The change button opens
 * ChangeUserGetHouseInfo with request code 3, and returning from it runs init again to reload the
 * data.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;

//用户购房资料
public class UserGetHouseInfo extends Activity {

	private Button changeinfoButton;
	private Button back;

	private String accesstoken;
	private String userId;
	private boolean userlogin;
	private cn.com.selberel.efangtong.json.UserInfo.Info userInfo;
	private Drawable drawable;
	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private RelativeLayout topLayout;
	
	public View.OnClickListener btnchageinfoClickListener = new View.OnClickListener() {
		public void onClick(View v) {		
			Intent intent = new Intent();
			intent.setClass(UserGetHouseInfo.this, ChangeUserGetHouseInfo.class);
			// Request code 3 is the one onActivityResult reloads on; the 0 used for Setting does
			// not refresh the screen.
			startActivityForResult(intent,3);
		}
	};

	public View.OnClickListener btnbackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去掉标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usergethouseinfo);
		findViews();
		init();
		setListener();
	}
	
	// 切换主题
	private void changeTheme() {
		// The header background comes from "<skin>/menulayoutbg.png" in assets and is left
		// unchanged if it cannot be read. Both button styles below are set either way: "black" and
		// "blue" have their own, and any other skin uses the default.
		skin = new Skin(UserGetHouseInfo.this);
		skinFileName = skin.getSkinContext();

		try {
			is = this.getResources().getAssets()
					.open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// back设置为回退样式
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if(skinFileName.equals("blue")){
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
		// changeinfoButton为修改按键的样式
		if (skinFileName.equals("black")) {
			changeinfoButton.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if(skinFileName.equals("blue")){
			changeinfoButton.setBackgroundResource(R.anim.change_btn_blue_bg);
		}else {
			changeinfoButton.setBackgroundResource(R.anim.change_btn_bg);
		}
	}
	
	
	private void init() {
		boolean isExist;
		isExist = CheckNet.checkNet(UserGetHouseInfo.this);
		// Without a network nothing is loaded, and the views keep their layout text.
		if (isExist) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			// The same id is passed as both of the first two arguments. A missing id defaults to
			// "0", and a non-numeric one makes parseInt throw out of init.
			userInfo = newhouseAPI.userInfo(Integer.parseInt(userId),
							Integer.parseInt(userId), 2, accesstoken);
			if (userInfo == null) {
				// A null reply leaves the values already shown in place, which matters when init
				// reruns after an edit.
				return;
			}
			TextView data = (TextView) findViewById(R.id.time);
			data.setText(userInfo.getDate());
			TextView eTextView = (TextView) findViewById(R.id.education);
			eTextView.setText(userInfo.getE());
			TextView trade = (TextView) findViewById(R.id.trade);
			trade.setText(userInfo.getB());
			TextView qq = (TextView) findViewById(R.id.qq);
			qq.setText(userInfo.getQq());
			TextView numberper = (TextView) findViewById(R.id.numberperple);
			// Numeric fields are shown with String.valueOf plus a unit, so 3 becomes "3 人".
			numberper.setText(String.valueOf(userInfo.getP()) + " 人");
			TextView geren = (TextView) findViewById(R.id.meimcome);
			geren.setText(String.valueOf(userInfo.getP_i()) + " 万元");
			TextView jiaTextView = (TextView) findViewById(R.id.houseimcome);
			jiaTextView.setText(String.valueOf(userInfo.getF_i()) + " 万元");
			TextView addressTextView = (TextView) findViewById(R.id.adress);
			addressTextView.setText(userInfo.getAdd());
			TextView likecity = (TextView) findViewById(R.id.likecity);
			likecity.setText(userInfo.getCity());
			TextView area = (TextView) findViewById(R.id.area);
			area.setText(String.valueOf(userInfo.getSize()) + " 平方米");
			TextView price = (TextView) findViewById(R.id.price);
			price.setText(String.valueOf(userInfo.getPrice()) + " 元");
			TextView type = (TextView) findViewById(R.id.tenementtype);
			type.setText(userInfo.getType());
			TextView flat = (TextView) findViewById(R.id.flat);
			// The flat string goes through group, so "3,2,1" is shown as "3室2厅1卫".
			flat.setText(group(userInfo.getFlat()));
		}
	}

	public void findViews() {
		back = (Button) findViewById(R.id.back);
		changeinfoButton = (Button) findViewById(R.id.change);
		topLayout=(RelativeLayout)findViewById(R.id.top);
		changeTheme();
	}

	public void setListener() {
		back.setOnClickListener(btnbackClickListener);
		changeinfoButton.setOnClickListener(btnchageinfoClickListener);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes with RESULT_OK; repeats from a held key fall through
		// to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(UserGetHouseInfo.this, Setting.class);
			startActivityForResult(intent, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload ignores resultCode, so a cancelled edit also refetches. Exceptions from init
		// are caught here instead of ending the activity.
		if (requestCode == 3) {
			try {
				Log.i("onActivityResult", "requestCode == 3");
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 将逗号分隔的户型拼成几室几厅几卫
	public String group(String str) {
		String temp_str = "";
		if(str !=null
				&& !str.equals("")){
			String [] re = str.split(",");
			// Expects at least three comma-separated parts; a null or empty input returns an empty
			// string.
			temp_str += re[0]+"室"+re[1]+"厅"+re[2]+"卫";
		}
		return temp_str;
	}
}
