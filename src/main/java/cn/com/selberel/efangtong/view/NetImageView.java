/*
 * Image view that shows a picture from a URL. It first asks Util.catcheImg for a cached bitmap. If
 * there is none, a background thread downloads the image, saves it with Util.saveFile under the
 * URL-encoded name, rereads it from the cache, and sends message 1 to the handler on the UI
 * thread. _imgUrl and _ignore are shared between threads so that a late download for an older URL
 * is dropped. A sibling progress bar with id netimg_progressBar is shown while loading, and a
 * positive cut crops results to a top-left square.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class NetImageView extends ImageView {

	private static final String TAG="NetImageView";
	private String _imgUrl=null;
	private int _cut=0;
	private ProgressBar pb;
	/**
	 * _bitmap is the bitmap just loaded or shown; _original is the drawable present at
	 * construction, used as a placeholder while a new URL loads.
	 */
	Bitmap _bitmap=null;//缓存
	Bitmap _original=null;//原图
	private boolean _ignore=false;

	private Handler handler=new Handler(){	
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
			// Message 1 comes from loadImage with its URL in obj; it is applied only if _ignore is
			// clear and that URL still matches _imgUrl, ignoring case.
			case 1:
				if(_ignore||!((String)msg.obj).equalsIgnoreCase(_imgUrl))
					break;
				if(_bitmap==null) {
					Log.d(TAG,"null drawable");
				} else {
					_bitmap=cutBmp(_bitmap);
					setImageBitmap(_bitmap);
				}
				if(pb!=null) {
					pb.setVisibility(View.GONE);
					setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	public NetImageView(Context context) {
		super(context);
		initOriginal();
	}
	
	public NetImageView(Context context,AttributeSet attrs){
		super(context, attrs);
		initOriginal();
	}
	
	private void initOriginal(){
		// Assumes any drawable present at construction is a BitmapDrawable, otherwise the cast
		// fails.
		if(this.getDrawable()!=null)
			_original=((BitmapDrawable)this.getDrawable()).getBitmap();
	}
	public void setImgUrl(String url){
		// Marks a running download as stale; loadImage clears the flag again only when no cached
		// copy is found.
		_ignore=true;
		Log.d(TAG, "setImgUrl:"+url);
		_imgUrl=url;
		setImageBitmap(_original);
		_imgUrl=url;
		// Recycles the previous bitmap unless it is the placeholder, which must stay usable for
		// later URLs.
		if(_bitmap!=null&&_bitmap!=_original){//释放先前bitmap
			_bitmap.recycle();
			_bitmap=null;
		}
		displayImage();
	}
	public void setImgUrl(String url,int cut){
		Log.d(TAG, "setImgUrl:"+url);
		setImageBitmap(_original);
		_imgUrl=url;
		if(_bitmap!=null&&_bitmap!=_original){//释放先前bitmap
			_bitmap.recycle();
			_bitmap=null;
		}
		_cut=cut;
		displayImage();
	}
	
	public void displayImage() {
		View v=(View)this.getParent();
		// The progress bar is looked up in the parent each time, so it is found only once the view
		// is attached.
		if(v!=null) pb=(ProgressBar)v.findViewById(R.id.netimg_progressBar);
		
		if(_imgUrl!=null&&_imgUrl.length()>=1) {
			if(pb!=null) {
				pb.setVisibility(View.VISIBLE);
				setVisibility(View.INVISIBLE);
			}
			
			// On a cache miss the download runs asynchronously and _bitmap stays null, so the
			// crop-and-show block below runs only on a cache hit.
			_bitmap=Util.catcheImg(_imgUrl, null);
			if(_bitmap==null)
				loadImage(_imgUrl);
		} else {
			this.setImageResource(R.drawable.nophoto);
			if(pb!=null) {
				pb.setVisibility(View.GONE);
				setVisibility(View.VISIBLE);
			}
		}
		
		if(_bitmap!=null){
			if(pb!=null) {
				pb.setVisibility(View.GONE);
				setVisibility(View.VISIBLE);
			}
			_bitmap=cutBmp(_bitmap);
			setImageBitmap(_bitmap);
		}
	}
	
	private void loadImage(final String url) {
		_ignore=false;
		new Thread(){
			public void run() {
				try {
					URL imUrl=new URL(url);
					URLConnection conn=imUrl.openConnection();
					InputStream is=conn.getInputStream();
					try {
			
					if(_ignore||!url.equalsIgnoreCase(_imgUrl)){//_url不一致,忽略
						is.close();
						return;
					}
					
					if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
						int length=conn.getContentLength();
						// An unknown length (-1) reads the body to its end.
						{
							ByteArrayOutputStream out=new ByteArrayOutputStream();
							
							byte[] temp=new byte[512];
							int readLen=0;
							// Reads 512-byte chunks and stops at the content length, trimming the
							// final chunk; e.g. length 1000 takes 512, then min(512, 488) = 488.
							while((length==-1||out.size()<length)&&(readLen=is.read(temp))>0){
								out.write(temp, 0, length==-1?readLen:Math.min(readLen, length-out.size()));
							}
							byte[] imgData=out.toByteArray();
							Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
							Util.saveFile(bmp,URLEncoder.encode(url));
						}
						// The image is reread from the cache rather than taken from bmp, and only
						// if this URL is still the current one.
						if(url.equalsIgnoreCase(_imgUrl))
							_bitmap=Util.catcheImg(url, null);
					}
					} finally {
						is.close();
					}
					
				} catch (MalformedURLException e) {
					// A bad URL or an I/O error leaves the nophoto image as the result.
					_bitmap=LocalMeth.drawableToBitmap(getResources().getDrawable(R.drawable.nophoto));
					e.printStackTrace();
				} catch (IOException e) {
					_bitmap=LocalMeth.drawableToBitmap(getResources().getDrawable(R.drawable.nophoto));
					e.printStackTrace();
				}finally{
					// Runs after success, an early return or an error, so the UI thread always
					// gets message 1 for this URL.
					Message m=new Message();
					m.what=1;
					m.obj=url;
					handler.sendMessage(m);
				}
			};				
		}.start();
	}
	
	private Bitmap cutBmp(Bitmap bitmap) {
		// Crops to a square from the top-left corner, e.g. 200x300 becomes 200x200, and recycles
		// the source when a new bitmap was made.
		if(_cut>0){
				int height=bitmap.getHeight();
				int width=bitmap.getWidth();
				Bitmap bmp;
				if(width<height){
					bmp=Bitmap.createBitmap(bitmap, 0, 0, width,width);
				} else {
					bmp=Bitmap.createBitmap(bitmap,0,0,height,height);
				}
				if(bitmap!=null&&!bitmap.isRecycled()){
					if(bitmap!=bmp) bitmap.recycle();
					bitmap=bmp;
				}
		}
		return bitmap;
	}
}
