/*
 * Gallery of network images whose adapter takes one string of '|'-separated image URLs and shows
 * each as a 180x150 NetImageView captioned with its URL. showBig opens a dialog with a larger
 * NetImageView for one URL, which closes when tapped.
 */
package cn.com.selberel.efangtong.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.util.Util;

import java.util.ArrayList;

public class ShowGallery extends Gallery {

	Context _context;
	
	public GalleryAdapter adp=new GalleryAdapter(null);
	    
	public ShowGallery(Context context) {
		super(context);
		_context=context;
	}
	public ShowGallery(Context context,AttributeSet attrs) {
		super(context,attrs);
		_context=context;
	}
	public ShowGallery(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		_context=context;
	}
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		
		// Lets Gallery handle the fling but reports it as not consumed.
		super.onFling(event1,event2, velocityX, velocityY);
		return false;
	}
	
	public void showBig(String url){
		final Dialog dialog=new Dialog(_context, R.style.TANCStyle);
		// The imagezoom layout must hold a NetImageView with id image, or the cast below fails.
		dialog.setContentView(R.layout.imagezoom);
		dialog.setCancelable(true);
		NetImageView imageView=(NetImageView)dialog.findViewById(R.id.image);
		
		imageView.setImgUrl(url);
		imageView.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.cancel();						
			}
		});
		dialog.show();
	}

	
	 public class GalleryAdapter extends BaseAdapter{
		 
		 /**
		  * URL list shown by the adapter, replaced wholesale by setImgArray.
		  */
		 ArrayList<String> _imgArray=new ArrayList<String>();
		 public GalleryAdapter(String imgStr){
			 setImgArray(Util.Str2Array(imgStr, "|"));			
		 }
		
		 public void setImgStr(String str){
			 setImgArray(Util.Str2Array(str, "|"));
		 }
		 
		public void setImgArray(ArrayList<String> array){
			// Clearing and then copying keeps the adapter's own list, so later changes to the
			// passed list do not reach it.
			_imgArray.clear();
			_imgArray.addAll(array);
		}
		
		 @Override
		public int getCount() {		
			return _imgArray.size();
		}
		
		@Override
		public Object getItem(int position) {
			return _imgArray.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused and gallery_item is inflated only when none is given; each
			// call still rebinds the URL, which releases the view's previous bitmap.
			if (convertView == null) {
				convertView=View.inflate(_context, R.layout.gallery_item, null);				
			}
			final NetImageView img = (NetImageView) convertView.findViewById(R.id.galleryImage);
			// Fixed 180x150 pixel size, with FIT_XY stretching the image to fill it.
			img.setLayoutParams(new LinearLayout.LayoutParams(180, 150));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImgUrl(_imgArray.get(position));
			
			TextView tv=(TextView)convertView.findViewById(R.id.galleryIntro);
			tv.setText(_imgArray.get(position));
			
			return convertView;
		}
		
	}
}
