/*
 * Shows the user service agreement screen. onCreate inflates the layout and then findViews binds
 * the widgets and reskins the title bar and back button from asset images. Next it loads the
 * agreement text from the asset server.txt as UTF-8, and last it attaches the back listener. The
 * order matters: changeTheme, setText and setListener all use fields that findViews fills, so
 * calling them earlier would dereference null. The on-screen back button and the hardware BACK key
 * both finish with RESULT_OK and an empty intent, while MENU opens Setting for a result.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.util.Skin;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 用户服务协议类
 * 
 */
public class UserServiceAgreement extends Activity {

  private Button back;
  private RelativeLayout topLayout;
  private TextView serverTextView;
  /**
   * Scratch holders reused by both image loads in changeTheme; after it runs they refer only to
   * the last image and stream.
   */
  private Drawable drawable;
  private InputStream is;
  private Skin skin;
  /**
   * Folder name from Skin, used as the prefix of every skin image path in the assets.
   */
  private String skinFileName;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window feature requests once
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.userserviceagreement);
    findViews();
    // If the asset cannot be read, getFromAssets returns an empty string, so the text view is just
    // left blank.
    serverTextView.setText(getFromAssets("server.txt"));
    setListener();
  }

  public void findViews() {
    back = (Button) findViewById(R.id.back);
    topLayout = (RelativeLayout) findViewById(R.id.top);
    serverTextView = (TextView) findViewById(R.id.service);
    // Runs only after topLayout and back are bound, since it sets their backgrounds.
    changeTheme();

  }

  /**
   * 换肤
   */
  private void changeTheme() {
    skin = new Skin(this);
    skinFileName = skin.getSkinContext();
    // Each image is loaded in its own try, so a missing title background does not stop the back
    // button background from loading; on failure the widget keeps the background from the layout.
    // A skin folder "x" gives the path "x/menulayoutbg.png".
    try {
      is = this.getResources().getAssets().open(skinFileName + "/menulayoutbg.png");// 列表界面顶部标题背景
      drawable = Drawable.createFromStream(is, null);
      is.close();
      topLayout.setBackgroundDrawable(drawable);
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      is = this.getResources().getAssets().open(skinFileName + "/skin_back_bg.png");// 返回按钮背景
      drawable = Drawable.createFromStream(is, null);
      is.close();
      back.setBackgroundDrawable(drawable);
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * 设置监听
   */
  public void setListener() {
    // The listener field is initialised when the instance is constructed, before onCreate, so it
    // is already non-null here.
    back.setOnClickListener(btnbackClickListener);
  }

  /**
   * 返回按钮的响应
   */
  public View.OnClickListener btnbackClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      // The result is set before finish so the caller's onActivityResult receives RESULT_OK; the
      // intent carries no extras.
      UserServiceAgreement.this.setResult(RESULT_OK, intent);
      finish();
    }
  };

  // 按返回键实现返回时调用方法
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 当用户按下键盘的BACK键时关闭当前界面
    if ((keyCode == KeyEvent.KEYCODE_BACK)
        && (event.getRepeatCount() == 0)) {

      Intent intent = new Intent();
      this.setResult(RESULT_OK, intent);
      finish();
    }
    // Request code 0; this screen stays beneath the settings screen.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      Intent intent = new Intent();
      intent.setClass(this, Setting.class);
      startActivityForResult(intent, 0);
    }
    // Keys other than BACK and MENU reach the default handling. BACK acts only when the repeat
    // count is 0, so holding it down finishes once.
    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
  }

  /**
   * Charset handed to EncodingUtils when turning asset bytes into text.
   */
  public static final String ENCODING = "UTF-8";

  /**
   * 得到文件内容
   * 
   * @param file file文件名
   * @return 文件内容
   */
  public String getFromAssets(String file) {
    // Default returned on any failure.
    String content = "";
    InputStream in = null;
    try {
      in = this.getResources().getAssets().open(file);
      // The buffer is sized from available() and decoded after one read call; an empty asset gives
      // an empty string.
      int lenght = in.available();
      byte[] buffer = new byte[lenght];
      in.read(buffer);
      content = EncodingUtils.getString(buffer, ENCODING);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // in stays null when open itself failed, so close is only tried on a stream that was opened.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return content;
  }
}
