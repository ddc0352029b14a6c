/*
 * Adapter for the thumbnail strip of the new-house detail screen. Each row inflates gallery_item
 * once and reuses it, forces the image to a fixed size stretched to fit, and hides the caption.
 * Images come from the host's bitMapList when cached. Otherwise a non-empty URL is handed to the
 * host's getImage together with the row's view, and an empty URL caches and shows the no-photo
 * bitmap.
 */
package cn.com.selberel.efangtong.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.NewHouseDetail;
import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.view.NetImageView;

/**
 * 新房详情小效果图适配器
 * 
 */
public class NewHouseDetailSurveySmallAdapter extends BaseAdapter {
  private NewHouseDetail houseDetail;
  private String[] myImageIds;

  public NewHouseDetailSurveySmallAdapter(NewHouseDetail houseDetail,
      String[] myImageIds) {
    this.houseDetail = houseDetail;
    this.myImageIds = myImageIds;
  }

  @Override
  public int getCount() {
    // A null array gives zero rows.
    return myImageIds == null ? 0 : myImageIds.length;
  }

  @Override
  public Object getItem(int position) {
    return myImageIds[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Bitmap bmp;
    NetImageView img = null;
    TextView tv = null;
    if (convertView == null) {
      convertView = View.inflate(houseDetail, R.layout.gallery_item, null);
    }
    img = (NetImageView) convertView.findViewById(R.id.galleryImage);
    tv = (TextView) convertView.findViewById(R.id.galleryIntro);
    // Layout params are in pixels, so every thumbnail is 230 by 200 whatever the screen density.
    img.setLayoutParams(new LinearLayout.LayoutParams(230, 200));

    img.setScaleType(ImageView.ScaleType.FIT_XY);
    if (houseDetail.bitMapList.get(position) == null) {
      // A null URL at this position throws inside this try and is only logged, so the view keeps
      // the image it already had.
      try {
        if (!myImageIds[position].equals("")) {
          // There is no per-position guard here, so each getView call for an uncached non-empty
          // URL requests the image again.
          houseDetail.getImage(myImageIds[position], img, position);
        } else {
          bmp = BitmapFactory.decodeResource(houseDetail.getResources(),
              R.drawable.nophoto);
          houseDetail.bitMapList.put(position, bmp);
          img.setImageBitmap(bmp);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      try {
        bmp = houseDetail.bitMapList.get(position);
      } catch (Exception e) {
        bmp = BitmapFactory.decodeResource(houseDetail.getResources(),
            R.drawable.nophoto);
      }
      img.setImageBitmap(bmp);
    }
    // Applied on every call, so recycled rows stay without a caption too.
    tv.setVisibility(View.GONE);
    return convertView;

  }
}
