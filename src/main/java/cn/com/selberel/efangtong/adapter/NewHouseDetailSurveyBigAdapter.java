/*
 * Adapter for the large image gallery of the new-house detail screen. A bitmap already cached in
 * the host's bigBitMapList is shown directly. Otherwise a loading placeholder is shown, and the
 * host's getImage is asked once per position to fetch that URL into the view. A null or empty URL
 * caches and shows the no-photo bitmap instead. Each view is built fresh at the bitmap's size and
 * fills the gallery cell.
 */
package cn.com.selberel.efangtong.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import cn.com.selberel.efangtong.NewHouseDetail;
import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.view.MyImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 新房详情大效果图适配器
 * 
 */
public class NewHouseDetailSurveyBigAdapter extends BaseAdapter {
  private String[] myImageIdsbig;
  private NewHouseDetail houseDetail;
  private Map<Integer, Bitmap> bitMapList = new HashMap<Integer, Bitmap>();
  /**
   * Per-position record of whether a fetch has already been requested.
   */
  private HashMap<Integer, Boolean> bigloadlistMap = new HashMap<Integer, Boolean>();// 判断是否已经加载过大图的变量

  public NewHouseDetailSurveyBigAdapter(NewHouseDetail houseDetail,
      String[] myImageIdsbig, Map<Integer, Bitmap> bitMapList) {
    this.houseDetail = houseDetail;
    this.myImageIdsbig = myImageIdsbig;
    this.bitMapList = bitMapList;
    // Seeds one false flag per image, so the unboxing lookup in getView finds an entry for every
    // position.
    for (int i = 0; i < myImageIdsbig.length; i++) {
      bigloadlistMap.put(i, false);
    }
  }

  @Override
  public int getCount() {
    return myImageIdsbig.length;
  }

  @Override
  public Object getItem(int position) {
    return myImageIdsbig[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Bitmap bmp;
    MyImageView img = null;
    if (houseDetail.bigBitMapList.get(position) == null) {
      bmp = BitmapFactory.decodeResource(houseDetail.getResources(),
          R.drawable.global_loadpic);
      img = new MyImageView(houseDetail, bmp.getWidth(), bmp.getHeight());
      img.setImageBitmap(bmp);
      if (myImageIdsbig[position] != null && !myImageIdsbig[position].equals("")) { 
        // After the first request the flag stays true, so later calls for the same position only
        // show the placeholder until bigBitMapList holds an entry for it.
        if (!bigloadlistMap.get(position)) {
          houseDetail.getImage(myImageIdsbig[position], img, position);
          bigloadlistMap.put(position, true);
        }
      } else { 
        // Caching the no-photo bitmap sends later calls for this position straight to the cached
        // branch.
        Bitmap bitmap = BitmapFactory.decodeResource(houseDetail.getResources(),
            R.drawable.nophoto);
        houseDetail.bigBitMapList.put(position, bitmap);
        img.setImageBitmap(bitmap);
      }
    } else {
      // Any failure reading or measuring the cached bitmap falls back to the no-photo image.
      try {
        bmp = houseDetail.bigBitMapList.get(position);
        img = new MyImageView(houseDetail, bmp.getWidth(), bmp.getHeight());
      } catch (Exception e) {
        bmp = BitmapFactory.decodeResource(houseDetail.getResources(),
            R.drawable.nophoto);
        img = new MyImageView(houseDetail, bmp.getWidth(), bmp.getHeight());
      }
      img.setImageBitmap(bmp);
    }
    // -1 is MATCH_PARENT, so the image fills the gallery cell in both directions.
    img.setLayoutParams(new Gallery.LayoutParams(-1, -1));
    img.setBackgroundResource(R.color.listview_item);
    return img;
  }
}
