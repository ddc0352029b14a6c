/*
 * Keeps two kinds of local SQLite data for the app: a COLLECT table of saved items looked up by
 * their nid, and a response cache where each request key (md5url) has a timestamp row in DATA and
 * its content rows in one of fifteen page tables. Callers ask judgeEffect whether the cache for a
 * key can be used. That call first purges old entries through limitSQL, and on a miss or stale hit
 * it clears that page's rows and stamps the key with the current time. The caller can then store
 * fresh rows with the matching insert method and read them back later with the select method for
 * the same table. Every method works on the one writable database opened in the constructor, and
 * none of them can be used after close.
 */
package cn.com.selberel.efangtong.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.selberel.efangtong.json.ActivityList;
import cn.com.selberel.efangtong.json.AskList;
import cn.com.selberel.efangtong.json.HousePrice;
import cn.com.selberel.efangtong.json.LiveList;
import cn.com.selberel.efangtong.json.OldHouseDetail;
import cn.com.selberel.efangtong.json.RentDetail;
import cn.com.selberel.efangtong.json.SearchHouse;
import cn.com.selberel.efangtong.json.SearchMsg;
import cn.com.selberel.efangtong.json.SearchNews;
import cn.com.selberel.efangtong.json.SearchOldHouse;
import cn.com.selberel.efangtong.json.SearchRent;
import cn.com.selberel.efangtong.json.SellHouse;
import cn.com.selberel.efangtong.json.TopicList;

import java.util.LinkedList;

public class SQLHandle {
	/**
	 * The single connection shared by every method; it is opened once in the constructor and only
	 * released by close.
	 */
	private SQLiteDatabase db;
	private SqliteHelp help;
	
	/**
	 * The database is opened as soon as the object is built, so constructing an SQLHandle already
	 * does the open work on the calling thread.
	 */
	public SQLHandle(Context context){
		this.help = new SqliteHelp(context);
		this.db = help.getWritableDatabase();
	}
	
	/**
	 * There is no way to reopen the connection, so a closed SQLHandle has to be replaced by a new
	 * instance.
	 */
	public void close(){
		db.close();
	}
	/**
	 * Returns the row id that SQLiteDatabase.insert gives back, which is -1 when the insert fails.
	 * No check is made for an existing nid, so saving the same item twice adds a second row unless
	 * the table schema forbids it.
	 */
	public long insertCollect(int nid,String type,String title,String text,String update_at,String image,String source,int comment){
		ContentValues values = new ContentValues();
		values.put("nid", nid);
		values.put("type", type);
		values.put("title", title);
		values.put("text", text);
		values.put("update_at",update_at);
		values.put("image", image);
		values.put("source", source);
		values.put("comment", comment);
        long row = db.insert("COLLECT", null, values);
        return row;
	}
	
	public long deleteCollect(int id){
		// Matches on nid rather than on _id, so every row saved under that nid is removed; the
		// returned value is the count of deleted rows.
		long row = db.delete("COLLECT","nid" + " = ?", new String[] { String.valueOf(id) });
		return row;
	}
	
	/**
	 * Builds one SQLNews per COLLECT row and returns an empty list, never null, when nothing is
	 * saved.
	 */
	public LinkedList<SQLNews> selectAllCollect(){
		LinkedList<SQLNews> ListNews = new LinkedList<SQLNews>();
		// Each column is read by name through getColumnIndex, so the order of this projection does
		// not matter. No ORDER BY is given, so the list comes back in whatever order SQLite
		// yields.
		Cursor cursor = db.query("COLLECT", new String[] { "_id", "nid","type","title","text","update_at","source","image","comment"}, null, null, null, null,null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			do{
				SQLNews news = new SQLNews();
				// The id set on the result is the stored nid, not the table's own _id, so it is
				// the value that selectCollect and deleteCollect expect.
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setType(cursor.getString(cursor.getColumnIndex("type")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setText(cursor.getString(cursor.getColumnIndex("text")));
				news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
				news.setImages(cursor.getString(cursor.getColumnIndex("image")));
				news.setSource(cursor.getString(cursor.getColumnIndex("source")));
				news.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
				ListNews.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return ListNews;
	}
	
	/**
	 * Returns null when no row has this nid, so callers must check before using the result. If
	 * several rows share the nid, only the first one the cursor yields is mapped.
	 */
	public SQLNews selectCollect(int id){
		SQLNews news = null;
		Cursor cursor = db.query("COLLECT", new String[] { "_id", "nid","type","title","text","update_at","image","source","comment"}, "nid" + "=?", new String[] { String.valueOf(id) }, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			news = new SQLNews();
			news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
			news.setType(cursor.getString(cursor.getColumnIndex("type")));
			news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			news.setText(cursor.getString(cursor.getColumnIndex("text")));
			news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
			news.setImages(cursor.getString(cursor.getColumnIndex("image")));
			news.setSource(cursor.getString(cursor.getColumnIndex("source")));
			news.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
		}
		cursor.close();
		return news;
	}
	/**
	 * 
	 * @param md5url 请求地址
	 * @param now 当前日期+时间
	 * @return true--缓存地址存在且未过期 false--地址不存在或已过期
	 */
	public boolean judgeEffect(String md5url,int now,int PageType){
		// The purge runs before every check, so each lookup also removes all entries older than
		// now - 1000000 from DATA and from every page table.
		limitSQL(now);
		Log.i("数据库操作","进行判断");
		boolean Status;
		// DATA holds the time at which each md5url was last stamped, with one row expected per
		// key.
		Cursor cursor = db.query("DATA", new String[] { "md5url", "date"}, "md5url"+"=?", new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			int time = cursor.getInt(cursor.getColumnIndex("date"));
			// For example, with now = 5000000 and a stored date of 4200000, the difference is
			// 800000, which is within 1000000, so the entry is young enough. It still counts as
			// valid only if its page table holds rows. For a PageType outside 1 to 15, hasPageRows
			// returns true, so only the age decides.
			if(now-time<=1000000 && hasPageRows(md5url,PageType)){
				Log.i("数据库操作","判断：url有效");
				Status = true;
				cursor.close();
			}else{
				Log.i("数据库操作","判断：url无效");
				// drop the expired cached page from the table matching its page type
				switch (PageType) {
				case 1:db.delete("searchnews","md5url"+"=? ", new String[] {md5url});
					break;
				case 2:db.delete("searchmsg","md5url"+"=? ", new String[] {md5url});
					break;
				case 3:db.delete("searchhouse","md5url"+"=? ", new String[] {md5url});
					break;
				case 4:db.delete("housedetail","md5url"+"=? ", new String[] {md5url});
					break;
				case 5:db.delete("sellhouse","md5url"+"=? ", new String[] {md5url});
					break;
				case 6:db.delete("houseprice","md5url"+"=? ", new String[] {md5url});
					break;
				case 7:db.delete("housefocus","md5url"+"=? ", new String[] {md5url});
					break;
				case 8:db.delete("searchlive","md5url"+"=? ", new String[] {md5url});
					break;
				case 9:db.delete("searchask","md5url"+"=? ", new String[] {md5url});
					break;
				case 10:db.delete("searchactivity","md5url"+"=? ", new String[] {md5url});
					break;
				case 11:db.delete("searchtopic","md5url"+"=? ", new String[] {md5url});
					break;
				case 12:db.delete("searcholdhouse","md5url"+"=? ", new String[] {md5url});
					break;
				case 13:db.delete("searchrenthouse","md5url"+"=? ", new String[] {md5url});
					break;
				case 14:db.delete("oldhousedetail","md5url"+"=? ", new String[] {md5url});
					break;
				case 15:db.delete("renthousedetail","md5url"+"=? ", new String[] {md5url});
					break;
					// An unknown PageType deletes nothing here, but the key is still restamped
					// below and false is still returned.
					default:
						break;
				}
				Status = false;
				// Restamping moves the window to start at this call. A repeat call within the
				// window then returns true only after the caller has stored rows for the key.
				ContentValues values = new ContentValues();
				values.put("md5url", md5url);
				values.put("date", now);
				db.update("DATA",values,"md5url"+"=?", new String[] {md5url});
				cursor.close();
			}
		}else{
			Log.i("数据库操作","判断：url不存在");
			// A miss records md5url with now straight away. A later call inside the window then
			// returns true only if page rows were stored under that md5url in between.
			Status= false;
			ContentValues values = new ContentValues();
			values.put("md5url", md5url);
			values.put("date", now);
			db.insert("DATA",null,values);
			cursor.close();
		}
		return Status;
	}
	
	/**
	 * Reports whether any cached rows exist for the key in the table that belongs to this
	 * PageType. An entry in DATA alone does not prove that the fetched content was ever stored.
	 */
	private boolean hasPageRows(String md5url,int PageType){
		// The order must match the switch in judgeEffect: PageType n maps to tables[n-1], so 3
		// gives "searchhouse", the same table that case 3 deletes from. A new page type has to be
		// added at the same position in both places.
		String[] tables = {"searchnews","searchmsg","searchhouse","housedetail","sellhouse","houseprice","housefocus","searchlive","searchask","searchactivity","searchtopic","searcholdhouse","searchrenthouse","oldhousedetail","renthousedetail"};
		// For example, PageType 0 or 16 skips the query and returns true.
		if(PageType<1||PageType>tables.length) return true;
		Cursor c = db.query(tables[PageType-1], new String[] {"md5url"}, "md5url"+"=?", new String[] {md5url}, null, null, null);
		// Only whether rows exist is checked, not how many; a single stored row is enough.
		boolean has = c.getCount()!=0;
		c.close();
		return has;
	}

	/**
	 * Deletes every DATA entry stamped before date - 1000000, and the page rows cached under its
	 * md5url, so a page fetched again is not stored next to its stale rows.
	 */
	public void limitSQL(int date){
		Log.i("数据库操作","清除缓存");
		// The cutoff is passed as a bound string. For date = 5000000 it becomes "4000000", so an
		// entry stamped 3999999 is purged and one stamped 4000000 is kept.
		Cursor cursor = db.query("DATA", new String[] { "md5url", "date"}, "date"+"<?", new String[] {String.valueOf(date-1000000)}, null, null, null);
		Log.i("数据库操作--清除缓存","缓存过期条数:"+cursor.getCount());
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			do{
				Log.i("数据库操作--清除缓存","过期记录:"+cursor.getString(cursor.getColumnIndex("md5url")));
				// DATA does not record which page type a key belongs to, so after its DATA row
				// goes, all fifteen page tables are cleared for that md5url.
				db.delete("DATA", "md5url"+"=?",new String[] {cursor.getString(cursor.getColumnIndex("md5url"))});
				for (String table : new String[] {"searchnews","searchmsg","searchhouse","housedetail","sellhouse","houseprice","housefocus","searchlive","searchask","searchactivity","searchtopic","searcholdhouse","searchrenthouse","oldhousedetail","renthousedetail"})
					db.delete(table, "md5url"+"=?", new String[] {cursor.getString(cursor.getColumnIndex("md5url"))});
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
	

	/**
	 * Always returns a SearchNews object; with no cached rows its list is empty and total is 0.
	 */
	public SearchNews selectNews(String md5url) {
		Log.i("数据库操作","输出缓存中的资讯列表");
		int total = 0;
		LinkedList<SearchNews.Search_News> ListNews = new LinkedList<SearchNews.Search_News>();
		Cursor cursor = db.query("searchnews", new String[] { "_id", "nid" ,"md5url","title","text","update_at","cityid","image","total"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			// The total is read from the first row only, which is enough because insertNews writes
			// the same total on every row of a key.
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				SearchNews nList = new SearchNews();
				// Search_News is an inner class, so a throwaway SearchNews outer instance is
				// created for each row just to construct it.
				SearchNews.Search_News news = nList.new Search_News();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setText(cursor.getString(cursor.getColumnIndex("text")));
				news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
				news.setPic_sl(cursor.getString(cursor.getColumnIndex("image")));
				news.setCityid(cursor.getInt(cursor.getColumnIndex("cityid")));
				ListNews.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		SearchNews searchNews = new SearchNews(ListNews,total);
		return searchNews;
	}

	/**
	 * Stores one row per item, each tagged with md5url and with the same total. Rows already
	 * cached under the key are left in place, so storing a page twice without the deletion that
	 * judgeEffect performs doubles what selectNews returns. Each insert runs on its own, with no
	 * transaction around the loop.
	 */
	public void insertNews(LinkedList<SearchNews.Search_News> ListNews,String md5url,int total) {
		Log.i("数据库操作","存放资讯信息");
		for(int i=0;i<ListNews.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", ListNews.get(i).getId());
			values.put("md5url", md5url);
			values.put("title", ListNews.get(i).getTitle());
			values.put("text", ListNews.get(i).getText());
			values.put("update_at",ListNews.get(i).getUpdate_at());
			values.put("image", ListNews.get(i).getPic_sl());
			values.put("cityid", ListNews.get(i).getCityid());
			values.put("total",total);
	        db.insert("searchnews", null, values);
		}
	}
	
	/**
	 * Field names differ from the column names: context is kept in "text", date in "update_at" and
	 * pic_t in "image". insertMsg writes the same mapping, so a stored message reads back
	 * unchanged.
	 */
	public SearchMsg selectMsg(String md5url) {
		Log.i("数据库操作","输出缓存中的我的消息列表");
		int total = 0;
		LinkedList<SearchMsg.Search_Msg> ListMsg = new LinkedList<SearchMsg.Search_Msg>();
		Cursor cursor = db.query("searchmsg", new String[] { "_id", "nid" ,"md5url","title","text","update_at","cityid","image","total","user","pics","uid","comment","catname","classtype"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				SearchMsg nList = new SearchMsg();
				SearchMsg.Search_Msg news = nList.new Search_Msg();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setContext(cursor.getString(cursor.getColumnIndex("text")));
				news.setDate(cursor.getString(cursor.getColumnIndex("update_at")));
				news.setPic_t(cursor.getString(cursor.getColumnIndex("image")));
				news.setCityid(cursor.getInt(cursor.getColumnIndex("cityid")));
				news.setPics(cursor.getString(cursor.getColumnIndex("pics")));
				news.setCatname(cursor.getString(cursor.getColumnIndex("catname")));
				news.setUser(cursor.getString(cursor.getColumnIndex("user")));
				news.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				news.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
				news.setClasstype(cursor.getInt(cursor.getColumnIndex("classtype")));
				ListMsg.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		SearchMsg searchMsg = new SearchMsg(ListMsg,total);
		return searchMsg;
	}
	
	/**
	 * Writes into searchmsg, the table for PageType 2. As with the other list inserts, rows are
	 * added without clearing earlier ones for the key.
	 */
	public void insertMsg(LinkedList<SearchMsg.Search_Msg> listMsg,String md5url,int total) {
		Log.i("数据库操作","存放我的消息");
		for(int i=0;i<listMsg.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listMsg.get(i).getId());
			values.put("md5url", md5url);
			values.put("title", listMsg.get(i).getTitle());
			values.put("text", listMsg.get(i).getContext());
			values.put("update_at", listMsg.get(i).getDate());
			values.put("image", listMsg.get(i).getPic_t());
			values.put("uid",listMsg.get(i).getUid());
			values.put("pics", listMsg.get(i).getPics());
			values.put("user",listMsg.get(i).getUser());
			values.put("comment", listMsg.get(i).getComment());
			values.put("cityid", listMsg.get(i).getCityid());
			values.put("catname", listMsg.get(i).getCatname());
			values.put("classtype", listMsg.get(i).getClasstype());
			values.put("total",total);
	        db.insert("searchmsg", null, values);
		}
	}
	
	/**
	 * Writes into searchhouse, the table for PageType 3; the total of the whole result is repeated
	 * on every row.
	 */
	public void insertHouse(LinkedList<SearchHouse.Search_House> ListHouse,String md5url,int total) {
		Log.i("数据库操作","存放楼盘搜索列表");
		for(int i=0;i<ListHouse.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", ListHouse.get(i).getId());
			values.put("md5url", md5url);
			values.put("update_at", ListHouse.get(i).getUpdate_at());
			values.put("address", ListHouse.get(i).getAddress());
			values.put("name", ListHouse.get(i).getName());
			values.put("image", ListHouse.get(i).getPic_sl());
			values.put("state",ListHouse.get(i).getState());
			values.put("focus", ListHouse.get(i).getFocus());
			values.put("price", ListHouse.get(i).getPrice());
			values.put("cityid", ListHouse.get(i).getCityid());
			values.put("total",total);
	        db.insert("searchhouse", null, values);
		}
	}
	
	/**
	 * Always returns a SellHouse; with no cached rows the list is empty and total is 0, and the
	 * total comes from the first row.
	 */
	public SellHouse selectSellHouse(String md5url) {
		Log.i("数据库操作","输出缓存中的楼盘销售信息");
		int total = 0;
		LinkedList<SellHouse.Sell_House> ListSellHouse = new LinkedList<SellHouse.Sell_House>();
		Cursor cursor = db.query("sellhouse", new String[] { "_id", "nid" ,"md5url","name","update_at","selltxt","total"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				SellHouse sList = new SellHouse();
				SellHouse.Sell_House news = sList.new Sell_House();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setName(cursor.getString(cursor.getColumnIndex("name")));
				news.setSelltxt(cursor.getString(cursor.getColumnIndex("selltxt")));
				news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
				ListSellHouse.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		SellHouse sellHouse = new SellHouse(ListSellHouse,total);
		return sellHouse;
	}

	/**
	 * Writes into sellhouse, the table for PageType 5, in the same column layout that
	 * selectSellHouse reads.
	 */
	public void insertSellHouse(LinkedList<SellHouse.Sell_House> listSellHouse,String md5url,int total) {
		Log.i("数据库操作","存放楼盘销售信息");
		for(int i=0;i<listSellHouse.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listSellHouse.get(i).getId());
			values.put("md5url", md5url);
			values.put("name", listSellHouse.get(i).getName());
			values.put("selltxt", listSellHouse.get(i).getSelltxt());
			values.put("update_at",listSellHouse.get(i).getUpdate_at());
			values.put("total",total);
	        db.insert("sellhouse", null, values);
		}
	}
	
	/**
	 * The house name is kept in the "name" column and the price is read back as an int;
	 * insertHousePrice writes those same columns.
	 */
	public HousePrice selectHousePrice(String md5url) {
		Log.i("数据库操作","输出缓存中的楼盘价格信息");
		int total = 0;
		LinkedList<HousePrice.Price_House> ListPriceHouse = new LinkedList<HousePrice.Price_House>();
		Cursor cursor = db.query("houseprice", new String[] { "_id", "nid" ,"md5url","name","update_at","price","total"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				HousePrice sList = new HousePrice();
				HousePrice.Price_House news = sList.new Price_House();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setHousename(cursor.getString(cursor.getColumnIndex("name")));
				news.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
				ListPriceHouse.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		HousePrice priceHouse = new HousePrice(ListPriceHouse,total);
		return priceHouse;
	}
	
	/**
	 * Writes into houseprice, the table for PageType 6; each row carries the shared total.
	 */
	public void insertHousePrice(LinkedList<HousePrice.Price_House> listPriceHouse,String md5url,int total) {
		Log.i("数据库操作","存放楼盘搜索列表");
		for(int i=0;i<listPriceHouse.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listPriceHouse.get(i).getId());
			values.put("md5url", md5url);
			values.put("update_at", listPriceHouse.get(i).getUpdate_at());
			values.put("name", listPriceHouse.get(i).getHousename());
			values.put("price", listPriceHouse.get(i).getPrice());
			values.put("total",total);
	        db.insert("houseprice", null, values);
		}
	}
	
	/**
	 * Takes the same SearchHouse item type as insertHouse but writes into housefocus, the table
	 * for PageType 7. The two caches are therefore checked and expired apart even though their
	 * rows look alike.
	 */
	public void insertHouseFocus(LinkedList<SearchHouse.Search_House> ListHouse,String md5url,int total) {
		Log.i("数据库操作","存放楼盘搜索列表");
		for(int i=0;i<ListHouse.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", ListHouse.get(i).getId());
			values.put("md5url", md5url);
			values.put("update_at", ListHouse.get(i).getUpdate_at());
			values.put("name", ListHouse.get(i).getName());
			values.put("price", ListHouse.get(i).getPrice());
			values.put("image", ListHouse.get(i).getPic_sl());
			values.put("state", ListHouse.get(i).getState());
			values.put("cityid", ListHouse.get(i).getCityid());
			values.put("focus", ListHouse.get(i).getFocus());
			values.put("total",total);
	        db.insert("housefocus", null, values);
		}
	}
	
	/**
	 * Always returns a LiveList; with no cached rows the list is empty and total is 0, and the
	 * total comes from the first row.
	 */
	public LiveList selectLive(String md5url) {
		Log.i("数据库操作","输出缓存中的直播列表");
		int total = 0;
		LinkedList<LiveList.Living> ListLiving = new LinkedList<LiveList.Living>();
		Cursor cursor = db.query("searchlive", new String[] { "_id", "nid" ,"md5url","user","update_at","title","total","uid","image"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				LiveList lList = new LiveList();
				LiveList.Living news = lList.new Living();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
				news.setImage(cursor.getString(cursor.getColumnIndex("image")));
				news.setUser(cursor.getString(cursor.getColumnIndex("user")));
				ListLiving.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		LiveList Live = new LiveList(ListLiving,total);
		return Live;
	}
	
	/**
	 * Writes into searchlive, the table for PageType 8, using the columns that selectLive reads
	 * back.
	 */
	public void insertLive(LinkedList<LiveList.Living> listLiving,String md5url,int total) {
		Log.i("数据库操作","存放直播列表");
		for(int i=0;i<listLiving.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listLiving.get(i).getId());
			values.put("md5url", md5url);
			values.put("update_at", listLiving.get(i).getUpdate_at());
			values.put("user", listLiving.get(i).getUser());
			values.put("title", listLiving.get(i).getTitle());
			values.put("image", listLiving.get(i).getImage());
			values.put("uid",listLiving.get(i).getUid());
			values.put("total",total);
	        db.insert("searchlive", null, values);
		}
	}
	
	/**
	 * The question date is kept in "update_at", and hid, reply and solve are read back as ints.
	 * With no cached rows, an empty AskList with total 0 is returned.
	 */
	public AskList selectASK(String md5url) {
		Log.i("数据库操作","输出缓存中的咨询列表");
		int total = 0;
		LinkedList<AskList.Search_Ask> ListSearch = new LinkedList<AskList.Search_Ask>();
		Cursor cursor = db.query("searchask", new String[] { "_id", "nid" ,"md5url","user","update_at","title","total","uid","hid","solve","reply","text"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				AskList lList = new AskList();
				AskList.Search_Ask news = lList.new Search_Ask();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				news.setDate(cursor.getString(cursor.getColumnIndex("update_at")));
				news.setText(cursor.getString(cursor.getColumnIndex("text")));
				news.setUser(cursor.getString(cursor.getColumnIndex("user")));
				news.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
				news.setReply(cursor.getInt(cursor.getColumnIndex("reply")));
				news.setSolve(cursor.getInt(cursor.getColumnIndex("solve")));
				ListSearch.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		AskList list = new AskList(ListSearch,total);
		return list;
	}
	
	/**
	 * Writes into searchask, the table for PageType 9, storing date under "update_at" to match
	 * selectASK.
	 */
	public void insertASK(LinkedList<AskList.Search_Ask> ListSearch,String md5url,int total) {
		Log.i("数据库操作","存放咨询列表");
		for(int i=0;i<ListSearch.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", ListSearch.get(i).getId());
			values.put("md5url", md5url);
			values.put("update_at", ListSearch.get(i).getDate());
			values.put("user", ListSearch.get(i).getUser());
			values.put("title", ListSearch.get(i).getTitle());
			values.put("hid", ListSearch.get(i).getHid());
			values.put("uid",ListSearch.get(i).getUid());
			values.put("reply",ListSearch.get(i).getReply());
			values.put("solve",ListSearch.get(i).getSolve());
			values.put("text",ListSearch.get(i).getText());
			values.put("total",total);
	        db.insert("searchask", null, values);
		}
	}

	/**
	 * The activity's endtime is kept in the "update_at" column. Cache age is still judged only
	 * from the DATA stamp, never from this column.
	 */
	public ActivityList selectActivity(String md5url) {
		Log.i("数据库操作","输出缓存中的活动列表");
		int total = 0;
		LinkedList<ActivityList.Search_Activity> ListSearch = new LinkedList<ActivityList.Search_Activity>();
		Cursor cursor = db.query("searchactivity", new String[] { "_id", "nid" ,"md5url","name","update_at","text","total","city","image"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				ActivityList lList = new ActivityList();
				ActivityList.Search_Activity news = lList.new Search_Activity();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setName(cursor.getString(cursor.getColumnIndex("name")));
				news.setText(cursor.getString(cursor.getColumnIndex("text")));
				news.setEndtime(cursor.getString(cursor.getColumnIndex("update_at")));
				news.setCity(cursor.getString(cursor.getColumnIndex("city")));
				news.setPic_sl(cursor.getString(cursor.getColumnIndex("image")));
				ListSearch.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		ActivityList list = new ActivityList(ListSearch,total);
		return list;
	}
	
	/**
	 * Writes into searchactivity, the table for PageType 10; endtime goes into "update_at".
	 */
	public void insertActivity(LinkedList<ActivityList.Search_Activity> listSearch,String md5url,int total) {
		Log.i("数据库操作","存放活动列表");
		for(int i=0;i<listSearch.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listSearch.get(i).getId());
			values.put("md5url", md5url);
			values.put("update_at", listSearch.get(i).getEndtime());
			values.put("city", listSearch.get(i).getCity());
			values.put("name", listSearch.get(i).getName());
			values.put("image", listSearch.get(i).getPic_sl());
			values.put("text",listSearch.get(i).getText());
			values.put("total",total);
	        db.insert("searchactivity", null, values);
		}
	}
	
	/**
	 * The value passed to setComment is kept in the "sid" column; insertTopic stores getComment
	 * there.
	 */
	public TopicList selectTopic(String md5url) {
		Log.i("数据库操作","输出缓存中的话题列表");
		int total = 0;
		LinkedList<TopicList.Search_Topic> ListSearch = new LinkedList<TopicList.Search_Topic>();
		Cursor cursor = db.query("searchtopic", new String[] { "_id", "nid" ,"md5url","title","update_at","user","total","uid","image","reprint","sid"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			total = cursor.getInt(cursor.getColumnIndex("total"));
			do{
				TopicList lList = new TopicList();
				TopicList.Search_Topic news = lList.new Search_Topic();
				news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setUser(cursor.getString(cursor.getColumnIndex("user")));
				news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
				news.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				news.setComment(cursor.getInt(cursor.getColumnIndex("sid")));
				news.setImage(cursor.getString(cursor.getColumnIndex("image")));
				ListSearch.add(news);
			}while(cursor.moveToNext());
		}
		cursor.close();
		TopicList list = new TopicList(ListSearch,total);
		return list;
	}

	/**
	 * Writes into searchtopic, the table for PageType 11, with the comment value under "sid".
	 */
	public void insertTopic(LinkedList<TopicList.Search_Topic> listSearch,String md5url,int total) {
		Log.i("数据库操作","存放活动列表");
		for(int i=0;i<listSearch.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listSearch.get(i).getId());
			values.put("md5url", md5url);
			values.put("image", listSearch.get(i).getImage());
			values.put("title", listSearch.get(i).getTitle());
			values.put("update_at", listSearch.get(i).getUpdate_at());
			values.put("user", listSearch.get(i).getUser());
			values.put("sid",listSearch.get(i).getComment());
			values.put("uid",listSearch.get(i).getUid());
			values.put("total",total);
	        db.insert("searchtopic", null, values);
		}
	}

	/**
	 * Writes into searcholdhouse, the table for PageType 12. The item's title is stored in the
	 * "name" column.
	 */
	public void insertOldHouse(LinkedList<SearchOldHouse.Search_OldHouse> listSearch,String md5url,int total) {
		Log.i("数据库操作","存放二手房列表");
		for(int i=0;i<listSearch.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listSearch.get(i).getId());
			values.put("md5url", md5url);
			values.put("name", listSearch.get(i).getTitle());
			values.put("community", listSearch.get(i).getCommunity());
			values.put("unit", listSearch.get(i).getUnit());
			values.put("area", listSearch.get(i).getArea());
			values.put("size", listSearch.get(i).getSize());
			values.put("price", listSearch.get(i).getPrice());
			values.put("source", listSearch.get(i).getSource());
			values.put("recomment", listSearch.get(i).getRecomment());
			values.put("hot",listSearch.get(i).getHot());
			values.put("update_at",listSearch.get(i).getUpdate_at());
			values.put("total",total);
	        db.insert("searcholdhouse", null, values);
		}
	}
	
	/**
	 * Writes into searchrenthouse, the table for PageType 13, with the same column layout as
	 * insertOldHouse but the item's name stored under "name".
	 */
	public void insertRentHouse(LinkedList<SearchRent.Search_Rent> listSearch,String md5url,int total) {
		Log.i("数据库操作","存放租房列表");
		for(int i=0;i<listSearch.size();i++){
			ContentValues values = new ContentValues();
			values.put("nid", listSearch.get(i).getId());
			values.put("md5url", md5url);
			values.put("name", listSearch.get(i).getName());
			values.put("community", listSearch.get(i).getCommunity());
			values.put("unit", listSearch.get(i).getUnit());
			values.put("area", listSearch.get(i).getArea());
			values.put("size", listSearch.get(i).getSize());
			values.put("price", listSearch.get(i).getPrice());
			values.put("source", listSearch.get(i).getSource());
			values.put("recomment", listSearch.get(i).getRecomment());
			values.put("hot",listSearch.get(i).getHot());
			values.put("update_at",listSearch.get(i).getUpdate_at());
			values.put("total",total);
	        db.insert("searchrenthouse", null, values);
		}
	}

	/**
	 * Always returns an OldHouse, never null. When no row exists for the key, none of the setters
	 * run, so a miss cannot be told apart by a null check. Only the first row the cursor yields is
	 * mapped.
	 */
	public OldHouseDetail.OldHouse selectOldHouseDetail(String md5url) {
		Log.i("数据库操作","输出缓存中的二手房详情");
		OldHouseDetail nDetail = new OldHouseDetail();
		OldHouseDetail.OldHouse news = nDetail.new OldHouse();
		Cursor cursor = db.query("oldhousedetail", new String[] { "_id", "nid" ,"md5url","name","update_at",
				"title","community","unit","area","map","size","price","type","room"
				,"support","traffic","nature","effect","person","tel","address","floor"
				,"face","fitment","years","lookhouse","detail","pictures","recomment","hot"}, "md5url"+"= ? ",new String[] {md5url}, null, null, null);
		
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			news.setId(cursor.getInt(cursor.getColumnIndex("nid")));
			news.setName(cursor.getString(cursor.getColumnIndex("name")));
			news.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
			news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			news.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			news.setCommunity(cursor.getString(cursor.getColumnIndex("community")));
			news.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
			news.setArea(cursor.getString(cursor.getColumnIndex("area")));
			news.setMap(cursor.getString(cursor.getColumnIndex("map")));
			// The size is read back as a double; insertOldHouseDetail writes whatever getSize
			// returns.
			news.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
			news.setType(cursor.getString(cursor.getColumnIndex("type")));
			news.setRoom(cursor.getString(cursor.getColumnIndex("room")));
			news.setSupport(cursor.getString(cursor.getColumnIndex("support")));
			news.setTraffic(cursor.getString(cursor.getColumnIndex("traffic")));
			news.setNature(cursor.getString(cursor.getColumnIndex("nature")));
			news.setEffect(cursor.getString(cursor.getColumnIndex("effect")));
			news.setPerson(cursor.getString(cursor.getColumnIndex("person")));
			news.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			news.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			news.setFloor(cursor.getString(cursor.getColumnIndex("floor")));
			news.setFace(cursor.getString(cursor.getColumnIndex("face")));
			news.setFitment(cursor.getString(cursor.getColumnIndex("fitment")));
			news.setYears(cursor.getString(cursor.getColumnIndex("years")));
			news.setLookhouse(cursor.getString(cursor.getColumnIndex("lookhouse")));
			news.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
			news.setRecomment(cursor.getInt(cursor.getColumnIndex("recomment")));
			news.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
		}
		cursor.close();
		return news;
	}

	/**
	 * Stores a single detail row for the key, with no total column. A repeated insert for the same
	 * md5url adds a second row, and selectOldHouseDetail maps only the first row the cursor
	 * yields.
	 */
	public void insertOldHouseDetail(OldHouseDetail.OldHouse nDetail, String md5url) {
		Log.i("数据库操作","存放二手房详情");
		ContentValues values = new ContentValues();
		values.put("nid", nDetail.getId());
		values.put("md5url", md5url);
		values.put("update_at", nDetail.getUpdate_at());
		values.put("address", nDetail.getAddress());
		values.put("name", nDetail.getName());
		values.put("area", nDetail.getArea());
		values.put("price",nDetail.getPrice());
		values.put("detail", nDetail.getDetail());
		values.put("effect", nDetail.getEffect());
		values.put("face", nDetail.getFace());
		values.put("fitment", nDetail.getFitment());
		values.put("floor", nDetail.getFloor());
		values.put("lookhouse", nDetail.getLookhouse());
		values.put("map", nDetail.getMap());
		values.put("tel", nDetail.getTel());
		values.put("nature", nDetail.getNature());
		values.put("person", nDetail.getPerson());
		values.put("room", nDetail.getRoom());
		values.put("support", nDetail.getSupport());
	    values.put("title", nDetail.getTitle());
		values.put("traffic", nDetail.getTraffic());
		values.put("type", nDetail.getType());
		values.put("unit", nDetail.getUnit());
		values.put("years", nDetail.getYears());
		values.put("recomment", nDetail.getRecomment());
		values.put("hot",nDetail.getHot());
		values.put("size",nDetail.getSize());
		values.put("community",nDetail.getCommunity());
        db.insert("oldhousedetail", null, values);
	}

	/**
	 * Writes into renthousedetail, the table for PageType 15. Instead of the nature and years
	 * columns of the old-house detail, it stores method and rent_method.
	 */
	public void insertRentHouseDetail(RentDetail.Rent nDetail, String md5url) {
		Log.i("数据库操作","存放租房详情");
		ContentValues values = new ContentValues();
		values.put("nid", nDetail.getId());
		values.put("md5url", md5url);
		values.put("update_at", nDetail.getUpdate_at());
		values.put("address", nDetail.getAddress());
		values.put("name", nDetail.getName());
		values.put("area", nDetail.getArea());
		values.put("price",nDetail.getPrice());
		values.put("detail", nDetail.getDetail());
		values.put("effect", nDetail.getEffect());
		values.put("face", nDetail.getFace());
		values.put("fitment", nDetail.getFitment());
		values.put("floor", nDetail.getFloor());
		values.put("lookhouse", nDetail.getLookhouse());
		values.put("map", nDetail.getMap());
		values.put("tel", nDetail.getTel());
		values.put("method", nDetail.getMethod());
		values.put("person", nDetail.getPerson());
		values.put("room", nDetail.getRoom());
		values.put("support", nDetail.getSupport());
	    values.put("title", nDetail.getTitle());
		values.put("traffic", nDetail.getTraffic());
		values.put("type", nDetail.getType());
		values.put("unit", nDetail.getUnit());
		values.put("rent_method", nDetail.getRent_method());
		values.put("recomment", nDetail.getRecomment());
		values.put("hot",nDetail.getHot());
		values.put("size",nDetail.getSize());
		values.put("community",nDetail.getCommunity());
        db.insert("renthousedetail", null, values);
	}
}
