/*
 * Lets a signed-in user view and edit a house-buying profile: birthday, education, trade,
 * household size, incomes, address, wanted area, price, cities, property type and room layout.
 * init reads the user id and access token from the "userinfo" preferences, fetches the profile
 * through newhouseAPI.userInfo and fills the widgets. A wheel date-picker dialog writes the
 * birthday, and SelectCity returns city names that cityGroup turns into the comma-separated cid.
 * On OK the inputs are checked, then saved on a worker thread. That thread leaves the reply in
 * result and signals myMessageHandler, which reports on the main thread, stores the profile
 * completion value and closes with RESULT_OK.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.OrientationCity;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.wheelview.NumericWheelAdapter;
import cn.com.selberel.efangtong.view.wheelview.OnWheelChangedListener;
import cn.com.selberel.efangtong.view.wheelview.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ChangeUserGetHouseInfo extends Activity{
	
	private Button back;
	private Button okButton;
	private EditText brithdayEditText;
	private Spinner educationSpinner;
	private EditText tradeEditText;
	private EditText housepersonEditText;
	private EditText personmoneyEditText;
	private EditText housemoneyEditText;
	private EditText adressEditText;
	private EditText areaEditText;
	private EditText priceEditText;
	private TextView yixiangchengshiTextView;
	private Button selectcityButton;
	private EditText qqEditText;
	private Spinner wuyetypSpinner;
	private OrientationCity citylist;
	/**
	 * Comma-separated city ids built by cityGroup from the last SelectCity reply; empty means no
	 * city was picked this session, so the OK handler falls back to the id stored in the fetched
	 * profile.
	 */
	private String cid="";
	private EditText wuyetypEditText;
	private Dialog dialog;
	/**
	 * Bounds of the year wheel, 149 entries; wheel index = year - START_YEAR, so 1985 is index 85.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2048;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter2;
	private ArrayAdapter<String> adapter3;
	private ArrayAdapter<String> adap;
	/**
	 * Written by the save thread and read by myMessageHandler once message 1 arrives; it stays
	 * null when the save call throws.
	 */
	cn.com.selberel.efangtong.json.Exception.Show_Exception result;
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private RelativeLayout topLayout;
	private InputStream is;
	private Spinner shiSpinner,tingSpinner,weiSpinner;
	private String accesstoken, userId;
	private boolean userlogin;
	private cn.com.selberel.efangtong.json.UserInfo.Info userInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must run before init and setListener, because both use the widget fields it
		// assigns.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changeusergethouseinfo);
		findViews();
		init();
		setListener();
	}
	
	public void findViews() {
		back = (Button) findViewById(R.id.back);
		okButton = (Button) findViewById(R.id.ok);
		brithdayEditText = (EditText)findViewById(R.id.chushenriqi);
		educationSpinner = (Spinner) findViewById(R.id.xueli);
		tradeEditText = (EditText)findViewById(R.id.hangye);
		housepersonEditText = (EditText)findViewById(R.id.jiatingrenshu);
		personmoneyEditText = (EditText)findViewById(R.id.gerenshouru);
		housemoneyEditText = (EditText)findViewById(R.id.jiatingshouru);
		adressEditText = (EditText)findViewById(R.id.tongxundizhi);
		areaEditText = (EditText)findViewById(R.id.mianji);
		priceEditText = (EditText)findViewById(R.id.jiage);
		yixiangchengshiTextView = (TextView)findViewById(R.id.yixiangchengshi);
		selectcityButton = (Button) findViewById(R.id.select);
		qqEditText = (EditText) findViewById(R.id.qqq);
		wuyetypSpinner = (Spinner) findViewById(R.id.wuyeleibie);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		shiSpinner = (Spinner) findViewById(R.id.shi);
		tingSpinner = (Spinner) findViewById(R.id.ting);
		weiSpinner = (Spinner) findViewById(R.id.wei);
		// Runs last, because it needs topLayout and back to be found already.
		changeTheme();
	}
	
	//主题样式
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
		// Only "black" and "blue" have their own back-button backgrounds; any other skin name gets
		// the default one.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	
	private void init() {
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		// A missing userId falls back to "0", so parseInt below does not fail on a null id.
		userId = settings.getString("userId", "0");
		userInfo = newhouseAPI.userInfo(Integer.parseInt(userId),Integer.parseInt(userId),2, accesstoken);
		// Without a profile the method stops here: no spinner gets an adapter and every field
		// stays as the layout left it.
		if (userInfo == null) {
			return;
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  
		         this.getResources().getStringArray(R.array.items_select_education));  
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		      //添加Adapter到Spinner中  
		      educationSpinner.setAdapter(adapter);
		      // Picks the education entry whose text equals the stored value; if none matches, the
		      // spinner stays on its first entry.
		      for (int i = 0; i < this.getResources().getStringArray(R.array.items_select_education).length ; i++) {
					if (this.getResources().getStringArray(R.array.items_select_education)[i].equals(userInfo.getE())) {
						educationSpinner.setSelection(i);
					}
				}
		      if (userInfo.getDate()!=null) {
		    	  brithdayEditText.setText(userInfo.getDate());
					}
				if (userInfo.getQq()!=null) {
					qqEditText.setText(userInfo.getQq());
				}
				if (userInfo.getB()!=null) {
					tradeEditText.setText(userInfo.getB());
				}
				if (userInfo.getP()!=null) {
					housepersonEditText.setText(userInfo.getP());
				}
				if (userInfo.getP_i()!=null) {
					personmoneyEditText.setText(userInfo.getP_i());
				}
				if (userInfo.getF_i()!=null) {
					housemoneyEditText.setText(userInfo.getF_i());
				}
				if (userInfo.getAdd()!=null) {
					adressEditText.setText(userInfo.getAdd());
				}
				if (String.valueOf(userInfo.getSize())!=null) {
					areaEditText.setText(String.valueOf(userInfo.getSize()));
				}
				if (userInfo.getPrice()!=null) {
					priceEditText.setText(userInfo.getPrice());
				}
		
		ArrayList<String> list = new ArrayList<String>();
		// ting and wei offer 0 to 5, while shi (list3 below) offers 1 to 10, so the same text sits
		// at different indexes in the two lists.
		for (int i = 0; i < 6; i++) {
			list.add(""+i);
		}
		adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				list);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tingSpinner.setAdapter(adapter3);
		weiSpinner.setAdapter(adapter3);
		
		ArrayList<String> list3 = new ArrayList<String>();
		for (int i = 1; i < 11; i++) {
			list3.add(""+i);
		}
		adap= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list3);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shiSpinner.setAdapter(adap);
		
		// flat is a comma-separated triple whose parts select shi, ting and wei in that order; for
		// "3,2,1", "3" is index 2 in list3 (which starts at 1), "2" is index 2 and "1" is index 1
		// in list (which starts at 0).
		String flat=userInfo.getFlat();
		if (flat!=null&&!flat.equals("")) {
			String[] flatgroup = flat.split(",");
			for (int i = 0; i < list3.size(); i++) {
				if (list3.get(i).equals(flatgroup[0])) {
					shiSpinner.setSelection(i);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(flatgroup[1])) {
					tingSpinner.setSelection(i);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(flatgroup[2])) {
					weiSpinner.setSelection(i);
				}
			}
		}
		
		  adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  
		         this.getResources().getStringArray(R.array.items_select_housetype));  
			    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
			      //添加Adapter到Spinner中  
			      wuyetypSpinner.setAdapter(adapter2);
			      // Matches the stored type by its label; on save the position plus one is sent,
			      // so the first entry goes out as 1.
			      for (int i = 0; i < this.getResources().getStringArray(R.array.items_select_housetype).length ; i++) {
			    	  if (this.getResources().getStringArray(R.array.items_select_housetype)[i].equals(userInfo.getType())) {
						wuyetypSpinner.setSelection(i);
			    	  }
						
					}
			      // Only the city names are shown; their ids are not read here, and the OK handler
			      // takes them from userInfo when no new choice was made.
			      if (userInfo.getCity()!=null) {
			    	  yixiangchengshiTextView.setText(userInfo.getCity());
					}
	}
	
	public void setListener() {
		back.setOnClickListener(btnbackClickListener);
		okButton.setOnClickListener(btnokClickListener);
		priceEditText.setOnTouchListener(priceListener);
		areaEditText.setOnTouchListener(areaListener);
		adressEditText.setOnTouchListener(addressListener);
		housemoneyEditText.setOnTouchListener(housemoneyListener);
		personmoneyEditText.setOnTouchListener(gerenListener);
		housepersonEditText.setOnTouchListener(housepersonListener);
		tradeEditText.setOnTouchListener(tradeListener);
		brithdayEditText.setOnTouchListener(brithdayListener);
		selectcityButton.setOnClickListener(selectcityClickListener);
		qqEditText.setOnTouchListener(qqListener);
	}
	private OnClickListener selectcityClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ChangeUserGetHouseInfo.this, SelectCity.class);
			Bundle bundle = new Bundle();
			// Sends the current city text to the picker; its reply comes back in onActivityResult
			// under request code 2.
			bundle.putString("citylist", yixiangchengshiTextView.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult (intent, 2);
		}
	};
	
	public OnTouchListener qqListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			// Each text field turns focusable only when touched; returning false lets the EditText
			// still take the touch and open the keyboard.
			qqEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener housemoneyListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			housemoneyEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	public OnTouchListener wuyeListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			wuyetypEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	public OnTouchListener priceListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event on the price field, not only the first, empties it, so a value
			// that is touched must be typed again.
			priceEditText.setText("");
			priceEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener areaListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			// Works the same as the price field: any touch clears the wanted area.
			areaEditText.setText("");
			areaEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener addressListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			adressEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener house = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			housemoneyEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener gerenListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			personmoneyEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener housepersonListener= new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			housepersonEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener tradeListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			tradeEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	public OnTouchListener brithdayListener = new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			brithdayEditText.setFocusableInTouchMode(true);
			// A tap sends both a down and an up event; the isShowing guard stops the second one
			// from opening another picker on top.
			if ((dialog==null)||(!dialog.isShowing())) {
				showDateTimePicker();
			}
			return false;
		}
	};
	
	/**
	 * Builds the birthday dialog: three wheels set to today, then moved to the date already in the
	 * field if it parses. The day wheel's range follows the chosen month and year.
	 */
	private void showDateTimePicker() {
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DATE);
		// Month numbers with 31 days and with 30 days; February is the only month in neither list
		// and falls to the leap-year branch.
		String []ss={"1","3","5","7","8","10","12"};
		String []ll={"4","6","9","11"};
		final List<String>list_big=Arrays.asList(ss);
		final List<String>list_little=Arrays.asList(ll);
		LayoutInflater mlayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		final View timepickerview=mlayoutInflater.inflate(R.layout.time_layout, null);
		dialog=new AlertDialog.Builder(this).setTitle(null).setView(timepickerview).show();
		
		final WheelView wv_year = (WheelView) timepickerview.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR,END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		// Calendar.MONTH is already 0-based, so it is used directly as the month index; the day
		// index is day - 1.
		wv_year.setCurrentItem(year - START_YEAR);


		final WheelView wv_month = (WheelView) timepickerview.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		final WheelView wv_day = (WheelView) timepickerview.findViewById(R.id.day);
		wv_day.setCyclic(true);
		if (list_big.contains(String.valueOf(month+1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1,31));
		}
		else if(list_little.contains(String.valueOf(month+1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		}
		else
		{
		 // Gregorian leap rule: 2024 and 2000 give 29 days, while 1900 (divisible by 100 but not
		 // 400) gives 28.
		 if((year%4==0&&year%100!=0)||year%400==0)
		 {
		  	wv_day.setAdapter(new NumericWheelAdapter(1,29));
		 }
		 else
		 {
		  wv_day.setAdapter(new NumericWheelAdapter(1,28));
		 }
		}
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day-1);

		// Year changes are handled because February's length depends on the year; the day range is
		// rebuilt from the month wheel's current value even for months whose length never changes.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem()+1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1,31));
				}
				else if(list_little.contains(String.valueOf(wv_month.getCurrentItem()+1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
				 if((year_num%4==0&&year_num%100!=0)||year_num%400==0)
				 {
				  	wv_day.setAdapter(new NumericWheelAdapter(1,29));
				 }
				 else
				 {
				  wv_day.setAdapter(new NumericWheelAdapter(1,28));
				 }
				}
			}
		};

		// Same rule as the year listener, but the new month comes from newValue and the year from
		// the year wheel's current index.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				if (list_big.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1,31));
				}
				else if(list_little.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
					if(((wv_year.getCurrentItem()+START_YEAR)%4==0&&(wv_year.getCurrentItem()+START_YEAR)%100!=0)||(wv_year.getCurrentItem()+START_YEAR)%400==0)
					{
						wv_day.setAdapter(new NumericWheelAdapter(1,29));
					}
					else
					{
						wv_day.setAdapter(new NumericWheelAdapter(1,28));
					}
				}
			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		
		int textSize = 23;
		// TEXT_SIZE is set on each wheel separately, so all three draw at the same size.
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		
		// Parses "y-m-d" from the first and last dash: for "1985-07-09", one=4 and two=7, which
		// gives year index 85, month index 6 and day index 8.
		String time = brithdayEditText.getText().toString().trim();
		if (!time.equals("")) {
			int one = time.indexOf('-');
			int two = time.lastIndexOf('-');
			// one>0 needs a year before the first dash and two>one needs a second dash; a bad
			// number is caught and the wheels stay on today.
			if (one>0&&two>one) {
				try {
					int y = Integer.parseInt(time.substring(0, one));
					int m = Integer.parseInt(time.substring(one+1,two));
					int d = Integer.parseInt(time.substring(two+1));
					wv_year.setCurrentItem(y - START_YEAR);
					wv_month.setCurrentItem(m-1);
					wv_day.setCurrentItem(d-1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		Button btn_sure = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_datetime_cancel);

		btn_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String parten="00"; 
				DecimalFormat decimal=new DecimalFormat(parten); 
				// DecimalFormat "00" pads month and day to two digits, so wheel indexes 85, 6 and
				// 8 write "1985-07-09", the same form the parser above reads.
				brithdayEditText.setText(new StringBuilder().append((wv_year.getCurrentItem()+START_YEAR))
						.append("-").append(decimal.format((wv_month.getCurrentItem()+1))).append("-").append(decimal.format((wv_day.getCurrentItem()+1))).toString());
				dialog.dismiss();		
				// Clears the "enter birthday" error left by an earlier failed submit.
				brithdayEditText.setError(null);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	
	public OnClickListener btnokClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			try {
			// flag1 is qq, flag2 household size, flag3 personal income, flag4 family income, flag5
			// area, flag6 price, flag7 birthday and flag8 city. Each check runs even after an
			// earlier one fails, so every bad field gets its error at once.
			boolean flag1 =true,flag2 =true,flag3 =true,flag4=true,flag5=true,flag6=true,flag7=true,flag8=true;
			String qq = qqEditText.getText().toString().trim();
			String p = housepersonEditText.getText().toString().trim();
			String pi = personmoneyEditText.getText().toString().trim();
			String fi = housemoneyEditText.getText().toString().trim();
			String size =areaEditText.getText().toString().trim();
			String price = priceEditText.getText().toString().trim();
			String date = brithdayEditText.getText().toString().trim();
			if (date.equals("")) {
				flag7 =false;
				brithdayEditText.setError("请输入出生日期");
			}
			// qq and household size are optional and are checked only when filled; the other
			// numeric fields are required.
			if (!qq.equals("")) {
			try {
				Long n=Long.parseLong(qq);
				// Negative numbers fail, and so does any number whose quotient by 1,000,000 is
				// above 1E08.
				if (n<0||(n/1000000)>1E08) {
					flag1 =false;
					qqEditText.setError("输入有误");
				}
			} catch (Exception e) {
				 flag1 =false;
				 qqEditText.setError("输入有误");
			}
			}
			if (!p.equals("")) {
				try {
					int n = Integer.parseInt(p);
				// Household size must be an integer from 0 to 999.
				if (n<0||n>999) {
					flag2 =false;
					housepersonEditText.setError("请输入正数并且小于或等于3位的数");
				}
				} catch (Exception e) {
					flag2 =false;
				housepersonEditText.setError("请输入整数");
				}
			}
			if (!pi.equals("")) {
				try {
					Long n = Long.parseLong(pi);
				// Incomes must be whole numbers from 0 to 9999; 10000 is rejected, and so is any
				// decimal, which goes to the catch instead.
				if (n<0||n>9999) {
					flag3 =false;
					personmoneyEditText.setError("请输入正数并且小于5位的数");
				}
				} catch (Exception e) {
					flag3 =false;
				personmoneyEditText.setError("请输入整数");
				}
			}else {
				flag3=false;
				personmoneyEditText.setError("请输入个人年收入");
			}
			if (!fi.equals("")) {
				try {
					Long n = Long.parseLong(fi);
				if (n<0||n>9999) {
					flag4 =false;
					housemoneyEditText.setError("请输入正数并且小于5位的数");
				}
				} catch (Exception e) {
					flag4 =false;
				housemoneyEditText.setError("请输入整数");
				}
			}else {
				flag4=false;
				housemoneyEditText.setError("请输入家庭年收入");
			}
			if (!size.equals("")) {
				try {
					double n = Double.parseDouble(size);
				// Area and price accept decimals; only negatives are rejected, so 0 passes.
				if (n<0) {
					flag5 =false;
					areaEditText.setError("请输入正数");
				}
				} catch (Exception e) {
					flag5 =false;
				areaEditText.setError("请输入保留1为小数");
				}
			}else {
				flag5=false;
				areaEditText.setError("请输入期望面积");
			}
			if (!price.equals("")) {
				try {
					double n = Double.parseDouble(price);
				if (n<0) {
					flag6 =false;
					priceEditText.setError("请输入正数");
				}
				} catch (Exception e) {
					flag6 =false;
				priceEditText.setError("请输入保留2为小数");
				}
			}else {
				flag6=false;
				priceEditText.setError("请输入期望价格");
			}
			// A fresh pick fills cid in cityGroup; otherwise a non-empty city label means the
			// profile's stored city is still in place, so its id is reused.
			if (cid.equals("")) {
				if (yixiangchengshiTextView.getText()!=null&&!yixiangchengshiTextView.getText().toString().equals("")) {
					cid=userInfo.getCityid();
				}else {
					yixiangchengshiTextView.setError("请选择意向城市");
					flag8=false;
					cid="";
				}
			}
			if (flag1&&flag2&&flag3&&flag4&&flag5&&flag6&&flag7&&flag8) {
			// If CheckNet.checkNet returns false, no request is sent and no progress dialog is
			// shown.
			if (CheckNet.checkNet(ChangeUserGetHouseInfo.this)) {
				DialogUtil.showDialog1(ChangeUserGetHouseInfo.this);
				// Household size is optional, but the save parses it with Integer.parseInt, so an
				// empty field is sent as "0".
				if (housepersonEditText.getText().toString().equals("")) {
					housepersonEditText.setText("0");
				}
				// The save and the refetch run off the main thread; the widgets are read here
				// before the call is made.
				new Thread(){
					public void run() {
						// Gives the worker thread its own Looper, so code that makes a Handler on
						// this thread has a queue to bind to.
						Looper.prepare();
						try {
							// The property type is sent as spinner position plus one, and the
							// three room spinners are sent as ints parsed from their text.
							result=newhouseAPI.setUserInfo(2, "", "",
									brithdayEditText.getText().toString().trim(), "", "", qqEditText.getText().toString().trim(),educationSpinner.getSelectedItem().toString() ,
									tradeEditText.getText().toString().trim(),
									Integer.parseInt(housepersonEditText.getText().toString().trim()),
									personmoneyEditText.getText().toString().trim(), housemoneyEditText.getText().toString().trim(), adressEditText.getText().toString().trim(),
									cid, areaEditText.getText().toString().trim(), priceEditText.getText().toString(), wuyetypSpinner.getSelectedItemPosition()+1, 0, "", 0,
									"", 0, "", accesstoken,
									Integer.parseInt(shiSpinner.getSelectedItem().toString().trim()),
									Integer.parseInt(tingSpinner.getSelectedItem().toString().trim()),
									Integer.parseInt(weiSpinner.getSelectedItem().toString().trim()), 0, 0,"0");
							// Refetches the profile so the handler has the server's values,
							// including completion, if the save reply reports an error.
							userInfo = newhouseAPI.userInfo(Integer.parseInt(userId),Integer.parseInt(userId),2, accesstoken);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// Sent in finally, so the handler always runs and closes the progress
							// dialog, even when the save throws and result stays null.
							myMessageHandler.sendEmptyMessage(1);
						}
					};
					
				}.start();
			}
			}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage(ChangeUserGetHouseInfo.this, "修改失败", Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Made during activity construction on the main thread, so handleMessage runs there and may
	 * touch the widgets the worker thread must not.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if (result != null) {
					// Code 0 is the only reply taken as success.
					if (result.getCode() == 0) {
						ToastUtil.showMessage(ChangeUserGetHouseInfo.this, "修改成功", Toast.LENGTH_SHORT);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tradeEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						SharedPreferences userState = getSharedPreferences("userinfo",
								0);
						SharedPreferences.Editor editor = userState.edit();
						// Stores the completion value from the save reply under "completion" in
						// the same "userinfo" preferences that init reads.
						editor.putInt("completion", result.getCompletion());
						editor.commit();
						Intent intent = new Intent();
						// RESULT_OK with an empty Intent tells the caller to refresh; the back
						// paths below return the same result without saving.
						setResult(RESULT_OK, intent);
						finish();
					}else {
						ToastUtil.showMessage(ChangeUserGetHouseInfo.this, "修改失败", Toast.LENGTH_SHORT);
					}
				}else {
					ToastUtil.showMessage(ChangeUserGetHouseInfo.this, "修改失败", Toast.LENGTH_SHORT);
				} 
				// When the save did not succeed, the stored completion is taken from userInfo.
				// That is the refetched profile when the refetch worked, otherwise the one
				// loaded in init.
				if ((result == null || result.getCode() != 0) && userInfo != null) {
					try {
						SharedPreferences userState = getSharedPreferences("userinfo",
								0);
						SharedPreferences.Editor editor = userState.edit();
						// completion is held as text; a value that is not a number, including
						// null, throws NumberFormatException here and the stored value stays as it
						// was.
						editor.putInt("completion", Integer.parseInt(userInfo.getCompletion()));
						editor.commit();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			// Message 1 is the only one with work to do; any other what value only closes the
			// progress dialog.
			super.handleMessage(msg);
		}
	};
	
	public OnClickListener btnbackClickListener = new OnClickListener() {
		
		// Same path as the back key: hides the keyboard and returns RESULT_OK without saving.
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tradeEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	/**
	 * Only request code 2, from SelectCity, is handled; the Setting screen opened from the menu
	 * key uses code 0 and its reply is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
	     case 2: 
	    	 try {
		    	 // When the picker returns no Intent, this line throws; the exception is caught,
		    	 // and the label and cid stay as they were.
		    	 String str = (String)data.getExtras().get("selectcity");
		    	 if(str!=null&&!str.equals("")){
		    		 yixiangchengshiTextView.setError(null);
		    	 }
		    	 // The label is set even to an empty reply, which clears it; cityGroup then
		    	 // rebuilds cid from the same string.
		    	 yixiangchengshiTextView.setText(str);
		    	 cityGroup(str);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		    	 break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the first back press closes the screen; key repeats are ignored. Keys other than back
	 * and menu keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tradeEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} 
		
		// The menu key opens Setting at any time, even while the keyboard is up.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(ChangeUserGetHouseInfo.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are always consumed, so a held back key's repeats reach neither the
		// default handling nor finish.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Turns comma-joined city names into comma-joined ids by looking each name up in the list from
	 * newhouseAPI.orientation. Example: "A,B" with ids 12 and 34 gives "12," and then "12,34". A
	 * null str leaves cid empty.
	 */
	public void cityGroup(String str){
		cid="";
		if (str!=null) {
			citylist = newhouseAPI.orientation();
			String [] s = str.split(",");
			for (int n = 0; n < s.length; n++) {
				for (int m = 0; m < citylist.getResult().size(); m++) {
					// Only names before the last one get a trailing comma, and a name that matches
					// nothing adds nothing, so "A,X" with no city X gives "12,".
					if (n!=s.length-1) {
						if (s[n].equals(citylist.getResult().get(m).getCity())) {
							cid =cid+citylist.getResult().get(m).getCityid()+",";
						}
					}else {
						if (s[n].equals(citylist.getResult().get(m).getCity())) {
							cid =cid+citylist.getResult().get(m).getCityid();
						}
					}
				}
			}
		}
	}
}
