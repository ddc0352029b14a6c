/*
 * Adapter that feeds a HouseGallery photo album to a list or gallery widget. Each row shows a
 * network image from its entry's icon URL, with a caption chosen from the entry's numeric type.
 * The row count comes from getTotal, while entries are read from getResult by position. So for
 * positions 0 to getTotal()-1 the result list must hold an entry at each index.
 */
package cn.com.selberel.efangtong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.json.HouseGallery;
import cn.com.selberel.efangtong.view.NetImageView;

/**
 * 新房详情相册适配器
 * 
 */
public class NewHouseDetailPhotoAlbumAdapter extends BaseAdapter {
  private HouseGallery houseGallery;

  private Context mContext;

  public NewHouseDetailPhotoAlbumAdapter(Context context,
      HouseGallery houseGallery) {
    this.mContext = context;
    this.houseGallery = houseGallery;
  }

  @Override
  public int getCount() {
    return houseGallery.getTotal();
  }

  @Override
  public Object getItem(int position) {
    return houseGallery.getResult().get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    NetImageView imageView;
    TextView textView;
    LayoutInflater factory = LayoutInflater.from(mContext);
    // A recycled row is reused as is; only a missing row is inflated.
    if (convertView == null) {
      convertView = factory.inflate(R.layout.newhousedetail_pic_item, null);
    }
    imageView = (NetImageView) convertView.findViewById(R.id.pic_imageview);
    textView = (TextView) convertView.findViewById(R.id.pic_textview);
    imageView.setImgUrl(((HouseGallery.Gallery_House) houseGallery.getResult().get(position)).getPicico_url(),
        1);

    // Types 1 to 5 map to real photo, rendering, amenities, show unit and floor plan captions. Any
    // other type sets no caption, so the text view keeps whatever text it already holds.
    switch (((HouseGallery.Gallery_House) houseGallery.getResult().get(position)).getType()) {

    case 1:
      textView.setText("实景图");
      break;
    case 2:
      textView.setText("效果图");
      break;
    case 3:
      textView.setText("配套图");
      break;
    case 4:
      textView.setText("样板图");
      break;
    case 5:
      textView.setText("户型图");
      break;
    }
    return convertView;

  }

}
