/*
 * Linear layout that, whenever it has a background, strokes a three-pixel white border over the
 * background's bounds, with the bottom and right edges pulled in by two pixels.
 */
package cn.com.selberel.efangtong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.LinearLayout;

public class PopupView extends LinearLayout {

	public PopupView(Context context) {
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
			p.setColor(Color.WHITE);
			p.setStrokeWidth(3f);
			d.getBounds();
			Rect r=new Rect(d.getBounds());
			r.bottom=r.bottom-2;
			r.right=r.right-2;
			Log.i("floor Rect",r.toString());
			canvas.drawRect(r, p);
		}
	}
}
