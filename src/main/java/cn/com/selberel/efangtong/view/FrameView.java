/*
 * Relative layout that, whenever it has a background, strokes a one-pixel border in the
 * secondcolor resource around the background's bounds after its normal drawing.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.com.selberel.efangtong.R;

public class FrameView extends RelativeLayout {


	public FrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		}
	
	public FrameView(Context context) {
		super(context);
		
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Drawable d=getBackground();
			if(d!=null){
				//画边框
				Paint p=new Paint();
				p.setStyle(Paint.Style.STROKE);
				p.setColor(getResources().getColor(R.color.secondcolor));
				p.setStrokeWidth(1f);
				d.getBounds();
				Rect r=new Rect(d.getBounds());
				// Pulls the bottom and right edges in by two pixels; e.g. bounds (0,0,100,50) are
				// stroked as (0,0,98,48).
				r.bottom=r.bottom-2;
				r.right=r.right-2;
				Log.i("floor Rect",r.toString());
				canvas.drawRect(r, p);
			}
		}

}
