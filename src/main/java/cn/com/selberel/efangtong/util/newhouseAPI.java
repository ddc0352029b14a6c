/*
 * Wraps the app's phone API as static methods. Each method builds a query string, GBK-encoding
 * text values with URLEncoder and adding optional values only when they are non-null or nonzero.
 * It hands the URL, or the raw arguments, to HttpUtils.getData or getData2 and parses the returned
 * text with the matching json class's static parser. Most methods catch failures and return a
 * placeholder instead of throwing: an empty inner object, a list object with no data and 0 or -1,
 * or sometimes null. Methods that take an SQLHandle call judgeEffect with a key from
 * Encrypt.getMD5 of the URL bytes and Encrypt.changeDate(); if it returns true they return the
 * stored entry, otherwise they fetch, parse and insert. Counterparts whose names add an s skip
 * that cache, and many methods write the base address out in full instead of using DOMAIN.
 */
package cn.com.selberel.efangtong.util;

import static cn.com.selberel.efangtong.json.Exception.exception_ParseFromJSON;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.internet.HttpUtils;
import cn.com.selberel.efangtong.json.ActivityApply;
import cn.com.selberel.efangtong.json.ActivityApply.From;
import cn.com.selberel.efangtong.json.ActivityDetail;
import cn.com.selberel.efangtong.json.ActivityDetail.Activity;
import cn.com.selberel.efangtong.json.ActivityList;
import cn.com.selberel.efangtong.json.AskDetail;
import cn.com.selberel.efangtong.json.AskDetail.Ask_Detail;
import cn.com.selberel.efangtong.json.AskList;
import cn.com.selberel.efangtong.json.BlackFriends;
import cn.com.selberel.efangtong.json.CityInfo;
import cn.com.selberel.efangtong.json.CommentList;
import cn.com.selberel.efangtong.json.DiscussList;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.FriendMoveGroup;
import cn.com.selberel.efangtong.json.FriendsGroup;
import cn.com.selberel.efangtong.json.FriendsSearch;
import cn.com.selberel.efangtong.json.HomeHouse;
import cn.com.selberel.efangtong.json.HouseGallery;
import cn.com.selberel.efangtong.json.HousePrice;
import cn.com.selberel.efangtong.json.HouseSupporting;
import cn.com.selberel.efangtong.json.HouseSupporting.Supporting_House;
import cn.com.selberel.efangtong.json.Introduce;
import cn.com.selberel.efangtong.json.Introduce.Introduce_Obje;
import cn.com.selberel.efangtong.json.Live;
import cn.com.selberel.efangtong.json.Live.Live_Show;
import cn.com.selberel.efangtong.json.LiveList;
import cn.com.selberel.efangtong.json.LocationSearch;
import cn.com.selberel.efangtong.json.Login;
import cn.com.selberel.efangtong.json.Login.User_Login;
import cn.com.selberel.efangtong.json.NewMsg;
import cn.com.selberel.efangtong.json.NewsShow;
import cn.com.selberel.efangtong.json.NewsShow.News;
import cn.com.selberel.efangtong.json.NewsSort;
import cn.com.selberel.efangtong.json.OldHouseDetail;
import cn.com.selberel.efangtong.json.OldHouseDetail.OldHouse;
import cn.com.selberel.efangtong.json.OrientationCity;
import cn.com.selberel.efangtong.json.Register;
import cn.com.selberel.efangtong.json.Register.User_Register;
import cn.com.selberel.efangtong.json.RentDetail;
import cn.com.selberel.efangtong.json.RentDetail.Rent;
import cn.com.selberel.efangtong.json.ReplyList;
import cn.com.selberel.efangtong.json.SaleInfo;
import cn.com.selberel.efangtong.json.SearchHouse;
import cn.com.selberel.efangtong.json.SearchMsg;
import cn.com.selberel.efangtong.json.SearchNews;
import cn.com.selberel.efangtong.json.SearchOldHouse;
import cn.com.selberel.efangtong.json.SearchRent;
import cn.com.selberel.efangtong.json.SellHouse;
import cn.com.selberel.efangtong.json.SendMsgList;
import cn.com.selberel.efangtong.json.TopicDetail;
import cn.com.selberel.efangtong.json.TopicList;
import cn.com.selberel.efangtong.json.TypeFlat;
import cn.com.selberel.efangtong.json.UserInfo;
import cn.com.selberel.efangtong.json.UserInfo.Info;
import cn.com.selberel.efangtong.json.VersionUpdate;
import cn.com.selberel.efangtong.json.ViewHouse;
import cn.com.selberel.efangtong.json.ViewHouse.View_House;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * @描述：网络请求类,将网络接口进一步封装
 */

public class newhouseAPI {
	//接口域名
	public static final String DOMAIN = "http://api.service.example/api/phone/";
	public static Encrypt encrypt;
	
	/**
	 * 楼盘提问
	 * 
	 * @param hid
	 *            楼盘ID
	 * @param page
	 *            页码
	 * @return
	 */
	public static AskList askHouse(int hid, int page,int size,SQLHandle Sql) {
		// Returns one page of a property's questions, from the SQLHandle cache when judgeEffect
		// accepts the stored entry, otherwise from ask/list with the result written back. For hid
		// 12, page 1 and size 10 the query is hid=12&page=1&size=10. The cache key comes from the
		// whole URL, so any change to parameter order or spelling produces a new key and earlier
		// entries are no longer found.
		String requriement = null;
		try {
			requriement = "hid=" + hid + "&page=" + page + "&size=" + size;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String url = "http://api.service.example/api/phone/ask/list.aspx?"
				+ requriement;

		AskList Ask = null;
		try {
			
			// The key is recomputed from the same URL on each use, so every call here yields the
			// same value. The third argument, 9, is also the value askSearch passes for this
			// endpoint. When judgeEffect returns true, no network call is made.
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 9)){
				Ask = Sql.selectASK(Encrypt.getMD5((url).getBytes()));
			}else{
			// Parsing must come before the insert, because insertASK stores the parsed list's
			// getResult() and getTotal(). An exception from the fetch, the parse or the insert
			// lands in the catch below and replaces even a successfully parsed list with the
			// placeholder.
			String str = HttpUtils.getData(url);
			Ask = AskList.searchAsk_ParseFromJSON(str);
			Sql.insertASK(Ask.getResult(), Encrypt.getMD5((url).getBytes()), Ask.getTotal());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failure placeholder with no result and -1 as its second value; askSearch uses 0 here
			// instead, so the two signal failure differently.
			Ask = new AskList(null,-1);
		}
		return Ask;
	}
	/**
	 * 楼盘提问
	 * 
	 * @param hid
	 *            楼盘ID
	 * @param page
	 *            页码
	 * @return
	 */
	public static AskList askHouses(int hid, int page,int size) {
		// Same URL as askHouse, but without the cache: every call goes through HttpUtils.getData,
		// and nothing is read from or written to SQLHandle.
		String requriement = null;
		try {
			requriement = "hid=" + hid + "&page=" + page + "&size=" + size;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String url = "http://api.service.example/api/phone/ask/list.aspx?"
				+ requriement;

		AskList Ask = null;
		try {

			String str = HttpUtils.getData(url);
			Ask = AskList.searchAsk_ParseFromJSON(str);

		} catch (Exception e) {
			e.printStackTrace();
			Ask = new AskList(null,-1);
		}
		return Ask;
	}

	/**
	 * 城市列表
	 * 
	 * @return
	 */
	public static OrientationCity orientation() {
		// Requests the city list from system/citylist with no query string; the two-argument
		// orientation overload further down calls the same endpoint with lon and lat. A failure
		// returns OrientationCity(null, 0) and the exception is not printed.
		OrientationCity Or = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"system/citylist.aspx");
			Or = OrientationCity.orientationCity_ParseFromJSON(str);
			
		} catch (Exception e) {
			Or = new OrientationCity(null, 0);
		}
		return Or;
	}

	/**
	 * 楼讯搜索
	 * 
	 * @param hid
	 *            楼盘id
	 * @param page
	 *            页码
	 * @param size
	 *            楼讯数量
	 * @return
	 */
	public static SearchNews newsHouse(int hid, int page,
			int size,SQLHandle Sql) {
		// Cached news page for one property. It passes 1 to judgeEffect, the same value searchNews
		// passes for news/search, and goes through insertNews and selectNews. Unlike searchNews, a
		// failure inside insertNews reaches the outer catch, so the parsed page is dropped and the
		// -1 placeholder is returned.
		String requriment = "hid=" + hid + "&page=" + page + "&size=" + size;
		String url = "http://api.service.example/api/phone/news/search.aspx?"
				+ requriment;
		SearchNews sn = null;
		try {
			
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 1)){
				
				sn = Sql.selectNews(Encrypt.getMD5((url).getBytes()));
			}else{
			
			String str = HttpUtils.getData(url);
			sn = SearchNews.searchNews_ParseFromJSON(str);
			Sql.insertNews(sn.getResult(), Encrypt.getMD5((url).getBytes()), sn.getTotal());
			}
		} catch (Exception e) {
			e.printStackTrace();
			sn = new SearchNews(null,-1);
		}

		return sn;
	}
	/**
	 * 楼讯搜索
	 * 
	 * @param hid
	 *            楼盘id
	 * @param page
	 *            页码
	 * @param size
	 *            楼讯数量
	 * @return
	 */
	public static SearchNews newsHouses(int hid, int page,
			int size) {
		// Uncached form of newsHouse: it builds the same hid/page/size URL and fetches it on every
		// call without touching the cache.
		String requriment = "hid=" + hid + "&page=" + page + "&size=" + size;
		String url = "http://api.service.example/api/phone/news/search.aspx?"
				+ requriment;
		SearchNews sn = null;
		try {

			String str = HttpUtils.getData(url);
			sn = SearchNews.searchNews_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			sn = new SearchNews(null,-1);
		}

		return sn;
	}

	/**
	 * 用户登录接口
	 * @param username
	 * @param password
	 * @return
	 */
	public static ArrayList<Object> Login(String username, String password) {// 登录
		// Username and password go to a getData overload as separate arguments rather than in a
		// query string. The reply is first parsed as a login: a nonzero id means success, and the
		// list holds id, username, password and completion at indices 0 to 3.
		String str = null;
		ArrayList<Object> ar = null;
		
		try {
			str = HttpUtils.getData(DOMAIN+"user/login.aspx",username,password);
			User_Login login = Login.login_ParseFromJSON(str);
			
			// An id of 0 sends the same text through the error parser, giving a two-element list
			// of message then code. Any exception gives null, so callers distinguish three
			// outcomes: null, four elements, or two.
			if (login.getId() != 0) {
				
				ar = new ArrayList<Object>();
				ar.add(login.getId());
				ar.add(login.getUsername());
				ar.add(login.getPassword());
				ar.add(login.getCompletion());
				
			} else {
				ar = new ArrayList<Object>();
				cn.com.selberel.efangtong.json.Exception.Show_Exception exc = cn.com.selberel.efangtong.json.Exception.exception_ParseFromJSON(str);
				ar.add(exc.getMsg());
				ar.add(exc.getCode());
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			ar = null;
		}
		return ar;
	}
	
	
	
		/**
		 * 用户注册接口
		 * @param username
		 * @param password
		 * @return
		 */
		public static ArrayList<Object> register(String username, String password) {// 注册
			// Mirrors Login against user/register. A nonzero id gives a three-element list of id,
			// username and password; otherwise the error parse gives message then code. Any
			// exception yields null.
			String str = null;
			
			ArrayList<Object> ar = null;
			try {
				str = HttpUtils.getData(DOMAIN+"user/register.aspx",username,password);
				User_Register register = Register.register_ParseFromJSON(str);
				

				if (register.getId() != 0) {
					ar = new ArrayList<Object>();
					ar.add(register.getId());
					ar.add(register.getUsername());
					ar.add(register.getPassword());
				}else {
					ar = new ArrayList<Object>();
					cn.com.selberel.efangtong.json.Exception.Show_Exception exc = cn.com.selberel.efangtong.json.Exception.exception_ParseFromJSON(str);
					ar.add(exc.getMsg());
					ar.add(exc.getCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ar = null;
			}
			return ar;
		}

	
	/**
	 * 新闻搜索
	 * 
	 * @param t
	 *            为空搜索所有新闻，其它为搜索相应id的新闻 1楼讯 3楼盘攻略 4行业资讯 5楼市快讯 6留学新闻 7播报 8家居生活 9
	 *            城市生活 10特价房快讯 13狐狸帮忙
	 * @param cityid
	 *            城市id
	 * @param page
	 *            页码
	 * @param size
	 *            每页数量
	 * @return
	 */
	public static SearchNews searchNews(String q, int t, int cityid, int page,
			int size,SQLHandle Sql) {
		// Always sends t, cityid, page and size, in that order, and appends q last only when it is
		// non-null. For q "new home", t 1, cityid 3, page 1 and size 20 the query is
		// t=1&cityid=3&page=1&size=20&q=new+home, since form encoding turns the space into a plus.
		// If GBK encoding throws, q is simply left out.
		String requriment = "t=" + t + "&cityid=" + cityid + "&page=" + page
				+ "&size=" + size;
		if (q != null) {
			try {
				requriment += "&q="
						+ URLEncoder.encode(q, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/news/search.aspx?"
				+ requriment;

		SearchNews sn = null;
		try {
			// Uses 1 as the third judgeEffect argument, the same value newsHouse passes; both read
			// and write through selectNews and insertNews under the URL-derived key.
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 1)){
				sn = Sql.selectNews(Encrypt.getMD5((url).getBytes()));
				
			}else{
			String str = HttpUtils.getData(url);
			
			sn = SearchNews.searchNews_ParseFromJSON(str);
			// This inner try keeps a failure while logging or inserting from reaching the outer
			// catch, so a successfully parsed page is still returned even when caching it fails.
			try {
				Log.i("str", "" + str);
				Sql.insertNews(sn.getResult(), Encrypt.getMD5((url).getBytes()), sn.getTotal());
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sn = new SearchNews(null,-1);
		}

		return sn;
	}
	/**
	 * 新闻搜索
	 * 
	 * @param t
	 *            为空搜索所有新闻，其它为搜索相应id的新闻 1楼讯 3楼盘攻略 4行业资讯 5楼市快讯 6留学新闻 7播报 8家居生活 9
	 *            城市生活 10特价房快讯 13狐狸帮忙
	 * @param cityid
	 *            城市id
	 * @param page
	 *            页码
	 * @param size
	 *            每页数量
	 * @return
	 */
	public static SearchNews searchNewss(String q, int t, int cityid, int page,
			int size) {
		// Uncached twin of searchNews, with identical query building including the optional
		// GBK-encoded q, so the same inputs produce the same URL.
		String requriment = "t=" + t + "&cityid=" + cityid + "&page=" + page
				+ "&size=" + size;
		if (q != null) {
			try {
				requriment += "&q="
						+ URLEncoder.encode(q, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/news/search.aspx?"
				+ requriment;

		SearchNews sn = null;
		try {
			String str = HttpUtils.getData(url);
			sn = SearchNews.searchNews_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			sn = new SearchNews(null,-1);
		}

		return sn;
	}

	/**
	 * 新闻详情
	 * 
	 * @param id
	 *            新闻id
	 * @return
	 */
	public static News newsShow(int id) {
		// Fetches one article by id from news/detail. News is a non-static inner class of
		// NewsShow, so the empty fallback needs an enclosing NewsShow instance; the catch path
		// returns that empty object rather than null.
		News news = null;
		try {
			String requriment = "id=" + id;
			String str = HttpUtils.getData(
					"http://api.service.example/api/phone/news/detail.aspx?"
							+ requriment);
		
			news = NewsShow.showNews_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			news = new NewsShow().new News();
		}
		return news;
	}

	/**
	 * 评论列表
	 * 
	 * @param type
	 *            0待批准1已批准2blog
	 * @param id
	 *            新闻id
	 * @param page
	 *            页码
	 * @param count
	 *            页面评论数量
	 * @param cityid
	 *            城市id
	 * @return
	 */
	public static CommentList searchComment(int type, int id,
			String accesstoken, int uid, int page, int count, int cityid) {
		// The query always carries type, id, page, count, uid and cityid, and gets access_token
		// only when non-null. For type 1, id 55, page 1, count 10, uid 0 and cityid 2 it begins
		// type=1&id=55&page=1&count=10&uid=0&cityid=2. The log line below joins type, id and uid
		// with no separator.
		String requriment = "type=" + type + "&id=" + id + "&page=" + page
				+ "&count=" + count + "&uid=" + uid + "&cityid=" + cityid;
		Log.i("come", "" + type + id + uid);
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
        CommentList cl=null;
		try {
			String str = HttpUtils.getData(
					"http://api.service.example/api/phone/system/comment_list.aspx?"
							+ requriment);
			cl = CommentList.commentList_ParseFromJSON(str);
			Log.i("str comment", str);
			
		} catch (Exception e) {
			e.printStackTrace();             
			// Placeholder with no comments and -1, returned for any exception during the fetch,
			// the parse or the logging of the response.
			cl = new CommentList(null,-1);
		}
        return cl;
		
	}

	/**
	 *评论赞和取消赞
	 *
	 * id为评论id
	 * uid为操作人userid
	 * operate 1赞2取消
	 */
	public static Show_Exception agreeSet(int id, int uid, int operate,
			String accesstoken) {
		// operate is passed through unchecked; the doc comment gives 1 as like and 2 as unlike.
		// The request runs outside any try, so an exception from HttpUtils.getData reaches the
		// caller. Only parse failures become an empty status object.
		String requriement = "";
		try {
			requriement = "id=" + id + "&uid=" + uid + "&operate=" + operate;
			if (accesstoken != null) {
				requriement += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String str = HttpUtils.getData(
				"http://api.service.example/api/phone/user/agree.aspx?"
						+ requriement);
		Show_Exception se = null;
		try {
			se = exception_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			// Show_Exception is an inner class of the json package's Exception class, so an
			// enclosing instance is needed. The fully qualified name keeps it apart from
			// java.lang.Exception, which the catch clauses use.
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}

	/**
	 * 楼盘详情评论接口（有图）
	 * 
	 * @param id
	 *            楼盘ID
	 * @param title
	 *            标题
	 * @param text
	 *            问题或评论内容的文本数据
	 * @param pic1
	 *            照片1
	 * @param pic2
	 *            照片2
	 * @param uid
	 *            操作人用户ID
	 * @param type
	 *            评论类型:0label,1雷达攻略,2九方攻略,3热盘攻略4评论5楼盘活动6访楼记录7向我咨询8在此咨询
	 * @param ptype
	 *            父级评论ID
	 * @param accesstoken
	 *            安全验证码
	 * @return
	 */
	public static Show_Exception sendComment(int id, String title, String text,
			String pic1, String pic2, int uid, int type, int ptype,
			String accesstoken) {
		// Posts a comment by handing all nine values to a getData overload instead of building a
		// query string, then parses the reply as a status object. pic1 and pic2 are Strings here;
		// sendComments and sendComment2 post Bitmaps to the same endpoint.
		Show_Exception se = null;
		Log.i("type",""+type);
		Log.i("ptype", "" + ptype);
		Log.i("id", "" + id);
		try {
			String str = HttpUtils.getData(
					"http://api.service.example/api/phone/user/messagepost.aspx",
					id, title, text, pic1, pic2, uid, type, ptype, accesstoken);
			se = exception_ParseFromJSON(str);
			System.out.println("str="+str);
		} catch (Exception e) {
			Log.i("Show_Exception sendComment sendadk", "Exception");
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 * Same endpoint and argument order as sendComment, but the Bitmap arguments select a different
	 * HttpUtils.getData overload. Failures are logged under the same tag as sendComment.
	 */
	public static Show_Exception sendComments(int id, String title, String text,
			Bitmap pic1, Bitmap pic2, int uid, int type, int ptype,
			String accesstoken) {
		Show_Exception se = null;
		try {
			String str = HttpUtils.getData(
					"http://api.service.example/api/phone/user/messagepost.aspx",
					id, title, text, pic1, pic2, uid, type, ptype, accesstoken);
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			Log.i("Show_Exception sendComment sendadk", "Exception");
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	/**
	 * 楼盘详情评论接口（有图）
	 * 
	 * @param id
	 *            楼盘ID
	 * @param title
	 *            标题
	 * @param text
	 *            问题或评论内容的文本数据
	 * @param bmp1
	 *            图片1
	 * @param bmp2
	 *            图片2
	 * @param uid
	 *            操作人用户ID
	 * @param type
	 *            评论类型:0label,1雷达攻略,2九方攻略,3热盘攻略4评论5楼盘活动6访楼记录7向我咨询8在此咨询
	 * @param ptype
	 *            父级评论ID
	 * @param accesstoken
	 *            安全验证码
	 * @return
	 */
	public static Show_Exception sendComment2(int id, String title, String text,
			Bitmap bmp1, Bitmap bmp2, int uid, int type, int ptype,
			String accesstoken) {
		// Uses getData2, which takes the nine values plus a final int. This method passes 0 there,
		// while sendLive passes its cityid in that position.
		Show_Exception se = null;
		try {
			String str = HttpUtils
					.getData2(
							"http://api.service.example/api/phone/user/messagepost.aspx",
							id, title, text, bmp1, bmp2, uid, type, ptype,
							accesstoken, 0);
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			Log.i("Show_Exception sendComment sendadk", "Exception");
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}

	/**
	 * 好友分组列表
	 * 
	 * @param page
	 *            页码
	 * @param count
	 *            页面显示评论条数
	 * @param accesstoken
	 *            用户登录返回的安全验证码
	 * @return
	 */
	public static FriendsGroup friendsGroup(int id, int page, int count,
			String accesstoken) {
		// Encoding, request and parse share one try, so any failure, including one while encoding
		// the token, returns null rather than a placeholder. Callers must check for null.
		String requriment;
		FriendsGroup fg = null;
		try {
			requriment = "id=" + id + "&page=" + page + "&count=" + count
					+ "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK");

			String str = HttpUtils.getData(DOMAIN+"user/friendgroup.aspx?"+requriment);
			
			fg =FriendsGroup.friendsGroup_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			fg = null;
		}
		return fg;
	}
	
	/**
	 * 楼盘搜索
	 */
	public static SearchHouse searchHouse2(String q, 
			int p, int a,
			int t, int m, int r, int page, int size, int city,int o) {
		// Always sends p, t, m, r, page, size and cityid. q is added only when non-null, and a and
		// o only when nonzero, so 0 means no filter for those two. With q null, p 2, a 0, t 1, m
		// 0, r 0, page 1, size 10, city 5 and o 3 the query is
		// p=2&t=1&m=0&r=0&page=1&size=10&cityid=5&o=3.
		String requriment = "p="+p+"&t=" + t + "&m=" + m + "&r=" + r + "&page=" + page
				+ "&size=" + size + "&cityid=" + city;
		if (q != null) {
			try {
				requriment += "&q="
						+ URLEncoder.encode(q, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if(a!=0){
			requriment+="&a="+a;
		}
		if(o!=0){
			requriment+="&o="+o;
		}
		String url = "http://api.service.example/api/phone/house/search.aspx?"
				+ requriment;
		SearchHouse sh = null;
		try {
			String str = HttpUtils.getData(url);
			sh = SearchHouse.search_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			sh = new SearchHouse(null,-1);
		}
		return sh;
	}
	
    /**
     * 楼盘搜索
     */
	public static SearchHouse searchHouses(String q, int p, int a, int t, 
			int j, int s, String l, int o,int page,
			int size) {
		// Unlike searchHouse2, this variant always sends j, s and o and never sends a cityid. q
		// and l are GBK-encoded and added only when non-null, and a only when nonzero; they are
		// appended in the order q, a, l.
		String requriment = "p="+p+"&t=" + t + "&j=" + j + "&s=" + s  + "&o="+o+"&page=" + page
				+ "&size=" + size;
		if (q != null) {
			try {
				requriment += "&q="
						+ URLEncoder.encode(q, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if(a!=0){
			requriment+="&a="+a;
		}

		if(l!=null){
			try {
				requriment+="&l="+ URLEncoder.encode(l, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/house/search.aspx?"
				+ requriment;
		SearchHouse sh = null;
		try {
			String str = HttpUtils.getData(url);
			
			sh = SearchHouse.search_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			sh = new SearchHouse(null,-1);
		}
		return sh;
	}
	
	/**
	 *楼盘详情接口
	 *
	 * 参数说明：
	 * 		id：楼盘id
	 * 		uid：操作人用户id
	 * 		accesstoken：安全验证码
	 */
	public static  View_House houseShows(int id, int uid, String accesstoken) {
		// Property detail request with an optional token. View_House is an inner class, so the
		// empty fallback is created through a ViewHouse instance.
		String requriment = "id=" + id + "&uid=" + uid;
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/house/detail.aspx?"
				+ requriment;
		View_House vh = null;
		try {
			String str = HttpUtils.getData(url);
			
			vh = ViewHouse.vh_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			vh = new ViewHouse().new View_House();
		}
		return vh;
	}

	/**
	 * 楼盘在售房源
	 * @param id
	 *            楼盘ID
	 * @param page
	 * @param size
	 * @return
	 */
	public static SellHouse sellHouse(int id, int page, int size,SQLHandle Sql) {
		// Cached list of units on sale, checked with 5 and stored through insertSellHouse and
		// selectSellHouse under the URL-derived key. Any exception, including one from the insert,
		// replaces the result with the -1 placeholder.
		String requriment = "id=" + id + "&page=" + page + "&size=" + size;
		String url = "http://api.service.example/api/phone/house/sell_list.aspx?"
				+ requriment;
		SellHouse shs = null;
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 5)){
				shs = Sql.selectSellHouse(Encrypt.getMD5((url).getBytes()));
			}else{
			String str = HttpUtils.getData(url);
			
			shs = SellHouse.sell_ParseFromJSON(str);
			Sql.insertSellHouse(shs.getResult(), Encrypt.getMD5((url).getBytes()), shs.getTotal());

			}
		} catch (Exception e) {
			e.printStackTrace();
			shs = new SellHouse(null,-1);
		}
		return shs;
	}
	
	/**
	 * 楼盘在售房源
	 * @param id
	 *            楼盘ID
	 * @param page
	 * @param size
	 * @return
	 */
	public static SellHouse sellHouses(int id, int page, int size) {
		// Uncached sell_list request with the same id/page/size query as sellHouse.
		String requriment = "id=" + id + "&page=" + page + "&size=" + size;
		String url = "http://api.service.example/api/phone/house/sell_list.aspx?"
				+ requriment;
		SellHouse shs = null;
		try {
			String str = HttpUtils.getData(url);
			
			shs = SellHouse.sell_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			shs = new SellHouse(null,-1);
		}
		return shs;
	}

	/**
	 * 图集
	 * 
	 * @param id
	 *            楼盘ID
	 * @param type
	 *            图片类型 1楼盘图 2样板图 3其它
	 * @param page
	 * @param size
	 * @return
	 */
	public static HouseGallery houseGallery(int id, int type, int page,
			int size) {
		// type selects the picture category from the doc comment and is sent without validation. A
		// failure returns HouseGallery(null, 0), with 0 rather than -1.
		HouseGallery hg = null;
		try {
			String requriment = "id=" + id + "&type=" + type + "&page=" + page
					+ "&size=" + size;
			String str = HttpUtils
					.getData("http://api.service.example/api/phone/house/gallery.aspx?"
							+ requriment);
			
			hg = HouseGallery.hg_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			hg = new HouseGallery(null,0);
		}
		return hg;
	}

	/**
	 * 价格动态
	 * 
	 * @param id
	 * @param page
	 * @param size
	 * @return
	 */
	public static HousePrice housePrice(int id, int page, int size,SQLHandle Sql) {
		// Cached price history checked with 6. The failure placeholder carries 0 rather than -1
		// and the exception is not printed, so callers see only that 0.
		HousePrice p = null;
		String requriment = "id=" + id + "&page=" + page + "&size=" + size;
		String url = "http://api.service.example/api/phone/house/price_list.aspx?"
				+ requriment; 
		
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 6)){
				p = Sql.selectHousePrice(Encrypt.getMD5((url).getBytes()));
			}else{
			
			String str = HttpUtils.getData(url);
			
			p = HousePrice.price_ParseFromJSON(str);
			Sql.insertHousePrice(p.getResult(), Encrypt.getMD5((url).getBytes()), p.getTotal());

			}
		} catch (Exception e) {
			p = new HousePrice(null,0);
		}
		return p;
	}
	
	/**
	 * 配套接口
	 * 
	 * @param id
	 *            楼盘id
	 * @return 楼盘周边
	 */
	public static Supporting_House houseSupport( int id ) {
		// Fetches the surrounding facilities of one property. On failure it returns an empty
		// Supporting_House created through a HouseSupporting instance.
		Supporting_House support = null;

		try {
			String requriment = "id=" + id;
			String str = HttpUtils
					.getData("http://api.service.example/api/phone/house/support.aspx?"
							+ requriment);
			
			support = HouseSupporting.supporting_ParseFromJSON(str);
		}  catch (Exception e) {
			e.printStackTrace();
			support = new HouseSupporting().new Supporting_House();
		}
		return support;
	}
	/**
	 * 好友搜索方式一
	 * 
	 * @param q
	 *            关键字
	 * @param type
	 *            0搜索所有好友1搜索fid
	 * @param page
	 *            页码
	 * @param count
	 *            每页好友数量
	 * @param accesstoken
	 * @param uid
	 *            登录用户
	 * @param id
	 *            好友分组id
	 * @return
	 */
	public static FriendsSearch friendSearch( String q, int type, int page,
			int count, String accesstoken, int uid, int id) {
		// q and accesstoken are encoded with no null check, inside the same try as the request.
		// Any exception there skips the request and returns FriendsSearch(null, 0, 0) without
		// printing it.
		FriendsSearch fs = null;
		 try {
			String requriment = "q=" +URLEncoder.encode(q, "GBK") + "&type=" + type + "&page=" + page
					+ "&count=" + count + "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK") + "&uid=" + uid
					+ "&id=" + id;	
			String str = HttpUtils
					.getData(DOMAIN+"user/friend_search.aspx?"
							+ requriment);
			fs = FriendsSearch.searchNews_ParseFromJSON(str);
		
		} catch (Exception e) {
			fs = new FriendsSearch(null,0,0);
		}

		return fs;
	}
	
	/**
	 * 直播列表
	 * @param id 楼盘id
	 * @param page 页码
	 * @param size 页面直播条数
	 * @param Sql 调用数据库
	 * @return
	 */
	public static LiveList liveSearch(int id,int page,int size,SQLHandle Sql,int cityid,String accesstoken){
		// Builds id, page, size and cityid and adds access_token when non-null. Because the token
		// becomes part of the URL, calls with different tokens, or with none, are cached under
		// different keys and never share an entry.
		LiveList live = null;
		String requriment = "id=" + id + "&page=" + page
				+ "&size=" + size+"&cityid="+cityid;
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/live/list.aspx?"
				+ requriment;
		try {
			// The cache check for live lists uses 8, with entries going through insertLive and
			// selectLive.
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 8)){
				live = Sql.selectLive(Encrypt.getMD5((url).getBytes()));
			}else{
			String str = HttpUtils.getData(url);
			Log.i("str",str);
			live = LiveList.living_ParseFromJSON(str);
			Sql.insertLive(live.getResult(), Encrypt.getMD5((url).getBytes()), live.getTotal());

			}
		} catch (Exception e) {
			live = new LiveList(null,-1);
		}
		
		return live;
	}
	
	/**
	 * 直播列表
	 * @param id 楼盘id
	 * @param page 页码
	 * @param size 页面直播条数
	 * @return
	 */
	public static LiveList liveSearchs(int id,int page,int size,int cityid,String accesstoken){
		// Uncached live list with the same query as the cached liveSearch. It logs the raw
		// response before parsing, and any failure returns LiveList(null, -1).
		LiveList live = null;
		String requriment = "id=" + id + "&page=" + page
				+ "&size=" + size+"&cityid="+cityid;
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/live/list.aspx?"
				+ requriment;
		try {
			
			String str = HttpUtils.getData(url);
			Log.i("str",str);
			live = LiveList.living_ParseFromJSON(str);
			
		} catch (Exception e) {
			live = new LiveList(null,-1);
		}
		
		return live;
	}

	/**
	 *直播详细内容
	 * @param id 直播id
	 * @return
	 */
	public static Live_Show liveShow(int id){
		// Single live entry by id. A failure returns an empty Live_Show created through a Live
		// instance.
		Live_Show live = null;
		try {
			String requriment = "id="+id;
			String str = HttpUtils.getData("http://api.service.example/api/phone/live/detail.aspx?"+requriment);
			
			live = Live.live_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			live = new Live().new Live_Show();
		}
		return live;
	}
	/**
	 *位置搜索
	 * @param uid 用户id (只有认证用户才有效)
	 * @param longidute 经度
	 * @param latidute 纬度
	 * @param  type 搜索类型 0为搜索所有雷达4为搜索认证的雷达
	 * @param limit 搜索范围米
	 * @param cityid 城市id
	 * @param page 页码
	 * @param count 每页条数
	 * @return
	 */
	public static LocationSearch locationSearch(int uid,double longidute,double latidute,int type,int limit,int cityid,int page,int count){
		// Two query shapes: uid 0 leaves uid out entirely, and any other uid is sent first. For
		// uid 0, lon 120.5, lat 30.25, type 4, limit 500, cityid 1, page 1 and count 20 the query
		// is lon=120.5&lat=30.25&type=4&limit=500&page=1&count=20&cityid=1. The doubles use Java's
		// default text form.
		LocationSearch location = null;
		try {
			String requriment = "";
			if(uid==0){	
				requriment = "lon="+longidute+"&lat="+latidute+"&type="+type+"&limit="+limit+"&page="+page+"&count="+count+"&cityid="+cityid;
			}
			else{
				requriment = "uid="+uid+"&lon="+longidute+"&lat="+latidute+"&type="+type+"&limit="+limit+"&page="+page+"&count="+count+"&cityid="+cityid;
			}
			
			String str = HttpUtils.getData("http://api.service.example/api/phone/system/location.aspx?"+requriment);
			location = LocationSearch.searchLocation_ParseFromJSON(str);
		} catch (Exception e) {
			location = new LocationSearch(null,0);
		}
		return location;
	}
	/**
	 * Cached question list filtered by type. access_token is added when non-null and uid only when
	 * nonzero, and the cache check uses 9, like askHouse. Failures return AskList(null, 0),
	 * whereas askSearchs returns -1.
	 */
	public static AskList askSearch(int type,int page,int size,String accesstoken,int uid,SQLHandle Sql){
		AskList al = null;
		String requriment = "type="+type+"&page="+page+"&size="+size;
		if(accesstoken!=null){
			try {
				requriment+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(uid!=0){
			requriment+="&uid="+uid;
		}
		String url = "http://api.service.example/api/phone/ask/list.aspx?"+requriment;
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 9)){
				
				al = Sql.selectASK(Encrypt.getMD5((url).getBytes()));
			}else{
			String str = HttpUtils.getData(url);
			al = AskList.searchAsk_ParseFromJSON(str);
			Sql.insertASK(al.getResult(), Encrypt.getMD5((url).getBytes()), al.getTotal());

			}
		} catch (Exception e) {
			e.printStackTrace();
			al = new AskList(null,0);
		}
		
		return al;
	}

	/**
	 *  提问列表
	 * @param type 0为获取全部
	 * @param page 0为获取全部  页面数
	 * @param size 0为获取全部 每页大小
	 * @param accesstoken
	 * @param uid
	 * @return
	 */
	public static AskList askSearchs(int type,int page,int size,String accesstoken,int uid){
		// Always sends uid, even when it is 0, while askSearch omits a zero uid, so the two build
		// different URLs for anonymous calls.
		AskList al = null;
		String requriment = "type="+type+"&page="+page+"&size="+size+"&uid="+uid;
		if(accesstoken!=null){
			try {
				requriment+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/ask/list.aspx?"+requriment;
		try {
			
			String str = HttpUtils.getData(url);
			
			
			al = AskList.searchAsk_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			al = new AskList(null,-1);
		}
		
		return al;
	}
	/**
	 *提问详情
	 * @param id
	 * @return
	 */
	public static Ask_Detail askShow(int id){
		// Fetches one question's detail and logs the raw text both before and after parsing. A
		// failure returns an empty Ask_Detail created through an AskDetail instance.
		Ask_Detail ad = null;
		try {
			String requriment = "id="+id;
			String url = "http://api.service.example/api/phone/ask/detail.aspx?"+requriment;
			String str = HttpUtils.getData(url);
			Log.i("Ask_Detail askShow", str);
			ad = AskDetail.askDetail_ParseFromJSON(str);
			Log.i("str", str);
		} catch (Exception e) {
			e.printStackTrace();
			ad = new AskDetail().new Ask_Detail();
		}
		return ad;
	}
	
	/**
	 *活动列表
	 * @param type
	 * @return
	 */
	public static ActivityList activitySearch(int type,int page,int size,SQLHandle Sql){
		// Cached activity list with neither user nor city. It is checked with 10 and stored
		// through insertActivity and selectActivity; failures return the -1 placeholder without
		// printing.
		ActivityList al = null;
		String requriment = "type="+type+"&page="+page+"&size="+size;
		String url = "http://api.service.example/api/phone/activity/list.aspx?"+requriment;
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 10)){
				al = Sql.selectActivity(Encrypt.getMD5((url).getBytes()));
				}else{
			String str = HttpUtils.getData(url);
			
			
		     	al = ActivityList.searchActivity_ParseFromJSON(str);
		    	Sql.insertActivity(al.getResult(), Encrypt.getMD5((url).getBytes()), al.getTotal());

				}
		} catch (Exception e) {
			al = new ActivityList(null,-1);
		}
		return al;
	}
	
	/**
	 *活动列表
	 * @param type
	 * @param cityid
	 * @return
	 */
	public static ActivityList activitySearchs(int type,int page,int size,int cityid){
		// Uncached activity list that also sends cityid. This overload is chosen by passing four
		// ints.
		ActivityList al = null;
		String requriment = "type="+type+"&page="+page+"&size="+size+"&cityid="+cityid;
		String url = "http://api.service.example/api/phone/activity/list.aspx?"+requriment;
		try {
			
			String str = HttpUtils.getData(url);
			
			
		     	al = ActivityList.searchActivity_ParseFromJSON(str);
		   

				
		} catch (Exception e) {
			al = new ActivityList(null,-1);
		}
		return al;
	}

	/**
	 *活动列表
	 * @param type 0所有活动，区别是否关注
	 * @param page
	 * @param size
	 * @param uid
	 * @param accesstoken
	 * @return
	 */
	public static ActivityList activitySearch(int type,int page,int size,int uid,String accesstoken,SQLHandle Sql){
		// Uses the same cache value 10 as the other activitySearch, but its URL also carries uid
		// and, when non-null, access_token. Its keys therefore differ from those of the anonymous
		// overload for the same type, page and size.
		ActivityList al = null;
		String requriment = "type="+type+"&page="+page+"&size="+size+"&uid="+uid;
		if(accesstoken!=null){
			try {
				requriment+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/activity/list.aspx?"+requriment;
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 10)){
				al = Sql.selectActivity(Encrypt.getMD5((url).getBytes()));
			}else{
			String str = HttpUtils.getData(url);
			al = ActivityList.searchActivity_ParseFromJSON(str);
			Sql.insertActivity(al.getResult(), Encrypt.getMD5((url).getBytes()), al.getTotal());

			}
		} catch (Exception e) {
			al = new ActivityList(null,-1);
		}
		
		
		return al;
	}

	/**
	 *活动列表
	 * @param type 0所有活动，区别是否关注
	 * @param page
	 * @param size
	 * @param uid
	 * @param accesstoken
	 * @return
	 */
	public static ActivityList activitySearchs(int type,int page,int size,int uid,int cityid,String accesstoken){
		// Unlike the four-int activitySearchs, this overload sends uid as well as cityid, plus an
		// optional token; nothing is cached.
		ActivityList al = null;
		String requriment = "type="+type+"&page="+page+"&size="+size+"&uid="+uid+"&cityid="+cityid;
		if(accesstoken!=null){
			try {
				requriment+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/activity/list.aspx?"+requriment;
		try {
			
			String str = HttpUtils.getData(url);
			
			al = ActivityList.searchActivity_ParseFromJSON(str);
	
		} catch (Exception e) {
			al = new ActivityList(null,-1);
		}
		
		
		return al;
	}

	/**
	 *活动详情
	 * @param id
	 * @return
	 */
	public static Activity activityShow(int id){
		// Detail for one activity. The raw response is logged only after a successful parse, and a
		// failure returns an empty Activity created through an ActivityDetail instance.
		Activity acti = null;
		String requriment = "id="+id;
		String url = "http://api.service.example/api/phone/activity/detail.aspx?"+requriment;
		try {
			String str = HttpUtils.getData(url);
			acti = ActivityDetail.activity_ParseFromJSON(str);
			Log.i("str",str);
		} catch (Exception e) {
			e.printStackTrace();
			acti = new ActivityDetail().new Activity();
		}
		return acti;
	}
	
	/**
	 * 二手房搜索接口
	 * 
	 * @param q
	 *            关键字
	 * @param p
	 *            区域id
	 * @param c
	 *            街道id
	 * @param d
	 *            单区id
	 * @param t
	 *            房屋类型id
	 * @param r
	 *            租售方式0租售都要，2自售1中介售3业主要自己搜索
	 * @param a
	 *            售价
	 * @param u
	 *            户型
	 * @param j
	 *            价格单位 0总价1 单价2租金 3转让费4押金
	 * @param h
	 *            房源特点
	 * @param page
	 *            页码
	 * @param size
	 *            每页条数
	 * @param cityid
	 *            城市id
	 * @return
	 */
	public static SearchOldHouse searchOldHouses(String q, int p, int c,
			int d, int t, int r, int a, int u, int j, int h,
			int page, int size, int cityid) {
		
		// Always sends p, t, r, a, u, page, size, j, h and cityid. It then adds c and d only when
		// nonzero and q only when non-null. For example c 0 and d 7 append &d=7 after cityid and
		// nothing for c.
		String requrimen = "p=" + p + "&t=" + t + "&r=" + r
				+ "&a=" + a + "&u=" + u + "&page=" + page
				+ "&size=" + size +  "&j=" + j+ "&h="+h + "&cityid=" + cityid;
		if(c!=0){
			requrimen+="&c="+c;
		}
		if(d!=0){
			requrimen+="&d="+d;
		}
		if(q!=null){
			try {
				requrimen+="&q="+URLEncoder.encode(q, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/oldhouse/search.aspx?"+ requrimen;
		
		SearchOldHouse sooh = null;
		try {
			String str = HttpUtils.getData(url);
			sooh = SearchOldHouse.searchOld_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			sooh = new SearchOldHouse(null,-1);
		}
		
		return sooh;
	}
	
    
	/**
	 * 二手房详情
	 * 
	 * @param id
	 *            二手房id
	 * @param accesstoken
	 *            访问密钥
	 * @return
	 */
	public static OldHouse oldhouseShow(int id, String accesstoken,SQLHandle Sql) {
		// Cached detail checked with 14. Unlike the list caches, it stores the whole parsed
		// OldHouse through insertOldHouseDetail and reads it back with selectOldHouseDetail. A
		// token changes the URL, so anonymous and token-bearing fetches are cached separately.
		OldHouse oh = null;
		String requriment = "id=" + id;
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/oldhouse/detail.aspx?"+requriment;
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 14)){
				oh = Sql.selectOldHouseDetail(Encrypt.getMD5((url).getBytes()));
			
			}else{
			String str = HttpUtils.getData(url);
			oh = OldHouseDetail.oldHouse_ParseFromJSON(str);
			Sql.insertOldHouseDetail(oh, Encrypt.getMD5((url).getBytes()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			oh = new OldHouseDetail().new OldHouse();
		}
		return oh;
	}
	
	/**
	 * 二手房详情
	 * 
	 * @param id
	 *            二手房id
	 * @param accesstoken
	 *            访问密钥
	 * @return
	 */
	public static OldHouse oldhouseShows(int id, String accesstoken) {
		// Uncached form of oldhouseShow with the same optional token, so the same inputs build the
		// same URL.
		OldHouse oh = null;
		String requriment = "id=" + id;
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/oldhouse/detail.aspx?"+requriment;
		try {
			String str = HttpUtils.getData(url);
			
			oh = OldHouseDetail.oldHouse_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			oh = new OldHouseDetail().new OldHouse();
		}
		return oh;
	}
	
	
	
	/**
	 * 租房搜索接口
	 * 
	 * @param q
	 *            关键字
	 * @param p
	 *            区域id
	 * @param c
	 *            街道id
	 * @param d
	 *            单区id
	 * @param t
	 *            房屋类型id
	 * @param r
	 *            租售方式0租售都要，2自售1中介售3业主要自己搜索
	 * @param a
	 *            售价
	 * @param u
	 *            户型
	 * @param j
	 *            价格单位 0总价1 单价2租金 3转让费4押金
	 * @param h
	 *            房源特点
	 * @param page
	 *            页码
	 * @param size
	 *            每页条数
	 * @param cityid
	 *            城市id
	 * @return
	 */
	public static SearchRent searchRentHouses(String q, int p, int c,
			int d, int t, int r, int a, int u, int j, int h,
			int page, int size, int cityid) {
		// Builds the same parameters, in the same order and with the same optional c, d and q
		// rules, as searchOldHouses, but sends them to rent/search. Failures return
		// SearchRent(null, -1) without printing.
		SearchRent sooh = null;
		String requrimen = "p=" + p + "&t=" + t + "&r=" + r
				+ "&a=" + a + "&u=" + u + "&page=" + page
				+ "&size=" + size +"&j="+j + "&h=" +h+ "&cityid=" + cityid;
		if(c!=0){
			requrimen+="&c="+c;
		}
		if(d!=0){
			requrimen+="&d="+d;
		}
		if(q!=null){
			try {
				requrimen+="&q="+URLEncoder.encode(q, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			String url = "http://api.service.example/api/phone/rent/search.aspx?"+ requrimen;
			String str = HttpUtils.getData(url);
			sooh = SearchRent.searchRent_ParseFromJSON(str);
		} catch (Exception e) {
			sooh = new SearchRent(null,-1);
		}
		return sooh;
	}
	
	/**
	 * 租房详情
	 * 
	 * @param id
	 *            租房id
	 * @param accesstoken
	 *            访问密钥
	 * @return
	 */
	public static Rent renthouseShows(int id, String accesstoken) {
		// If the token cannot be GBK-encoded, this method returns an empty Rent at once without
		// sending any request; every other method here keeps going after such an encoding failure.
		Rent rh = null;
		String requriment = "id=" + id;
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return new RentDetail().new Rent();
			}
		}
		String url = "http://api.service.example/api/phone/rent/detail.aspx?"+requriment;
		try {
			String str = HttpUtils.getData(url);
			
			rh = RentDetail.rent_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			rh = new RentDetail().new Rent();
		}
		return rh;
	}
	
	/**
	 * 话题列表
	 * 
	 * @param type
	 * @param page
	 * @param size
	 * @param uid
	 *            用户id
	 * @param accesstoken
	 * @return
	 */
	public static TopicList topicSearch(int type, int page, int size, int uid,
			String accesstoken,SQLHandle Sql) {
		// Cached topic list checked with 11. uid is always sent, and access_token when non-null.
		String requrimen = "type=" + type + "&page=" + page + "&size=" + size
				+ "&uid=" + uid;
		if(accesstoken!=null){
			try {
				requrimen+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		TopicList tl = null;
		String url = "http://api.service.example/api/phone/topic/list.aspx?"+requrimen;
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 11)){

				tl = Sql.selectTopic(Encrypt.getMD5((url).getBytes()));
				
			}else{
			String str = HttpUtils.getData(url);
			tl = TopicList.searchTopic_ParseFromJSON(str);
			Sql.insertTopic(tl.getResult(), Encrypt.getMD5((url).getBytes()), tl.getTotal());

			}
		}  catch (Exception e) {
			tl = new TopicList(null,-1);
		}
		return tl;
	}
	
	/**
	 * 话题列表
	 * 
	 * @param type
	 * @param page
	 * @param size
	 * @param uid
	 *            用户id
	 * @param accesstoken
	 * @return
	 */
	public static TopicList topicSearchs(int type, int page, int size, int uid,
			String accesstoken) {
		// Uncached topic list with the same query as topicSearch; failures return TopicList(null,
		// -1) without printing.
		String requrimen = "type=" + type + "&page=" + page + "&size=" + size
				+ "&uid=" + uid;
		if(accesstoken!=null){
			try {
				requrimen+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		TopicList tl = null;
		String url = "http://api.service.example/api/phone/topic/list.aspx?"+requrimen;
		try {
			String str = HttpUtils.getData(url);
			tl = TopicList.searchTopic_ParseFromJSON(str);
			
		} catch (Exception e) {
			tl = new TopicList(null,-1);
		}
		return tl;
	}

	/**
	 *话题详情
	 * @param id
	 * @return
	 */
	public static TopicDetail topicShow(int id,int count,int page){
		// Topic detail paged by count and page. The failure placeholder is TopicDetail(null, -1)
		// rather than an inner-class object.
		TopicDetail td = null;
		try {
			String requrimen = "id="+id+"&count="+count+"&page="+page;
			String url = "http://api.service.example/api/phone/topic/detail.aspx?"+requrimen;
			String str = HttpUtils.getData(url);
			td = TopicDetail.topicDetail_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			td = new TopicDetail(null,-1);
		}
		return td;
	}

	/**
	 *发送消息列表/群发消息列表
	 * @param type 1发消息2群发消息
	 * @param accesstoken
	 * @param page
	 * @param size
	 * @return
	 */
	public static SendMsgList msgSearch(int type,String accesstoken,int page,int size){
		// The doc comment gives type 1 as sent messages and 2 as broadcast ones. The token is
		// encoded without a null check inside the try, and any exception yields SendMsgList(null,
		// -1).
		SendMsgList sml = null;
		try {
			String requrimen = "type="+type+"&page="+page+"&size="+size+"&access_token="+URLEncoder.encode(accesstoken,"GBK");
	
			String str = HttpUtils.getData(DOMAIN+"user/sendmsg_list.aspx?"+requrimen);
			
			sml = SendMsgList.sendMsgList_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			sml = new SendMsgList(null,-1);
		}
		return sml;
	}
	
	/**
	 * 消息列表
	 * 
	 * @param type
	 *            消息类型 0以下类型
	 *            1好友评论2好友添加3评论回复4楼盘评论5他人回复6楼盘好友动作7楼盘好友动作新楼8
	 *            官方动作新楼9某楼推荐10注册欢迎11官方动作老楼12好友分组13活动14雷达邀请15雷达错误16雷达取消
	 * @param accesstoken
	 * @param page
	 * @param size
	 * @param uid
	 * @return
	 */
	public static SearchMsg userMsgSearch(int type, String accesstoken, int page,
			int size, int uid,SQLHandle Sql,int cityid) {
		// Cached message list checked with 2. The raw text is logged after insertMsg, so it is
		// logged only when both the parse and the insert succeed.
		String requriment = "type=" + type + "&page=" + page + "&size=" + size
				+ "&uid=" + uid+"&cityid="+cityid;
		if(accesstoken!=null){
			try {
				requriment +="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		SearchMsg sm = null;
		String url = "http://api.service.example/api/phone/user/searchmsg.aspx?"+requriment;
		try {
			if(Sql.judgeEffect(Encrypt.getMD5((url).getBytes()), Encrypt.changeDate(), 2)){
				sm = Sql.selectMsg(Encrypt.getMD5((url).getBytes()));
			}else{
			String str = HttpUtils.getData(url);
			sm = SearchMsg.searchMsg_ParseFromJSON(str);
			Sql.insertMsg(sm.getResult(), Encrypt.getMD5((url).getBytes()), sm.getTotal());
			Log.i("str", str);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sm = new SearchMsg(null,-1);
		}
		return sm;
	}
	
	/**
	 * 消息列表
	 * 
	 * @param type
	 *            消息类型 0以下类型
	 *            1好友评论2好友添加3评论回复4楼盘评论5他人回复6楼盘好友动作7楼盘好友动作新楼8
	 *            官方动作新楼9某楼推荐10注册欢迎11官方动作老楼12好友分组13活动14雷达邀请15雷达错误16雷达取消
	 * @param accesstoken
	 * @param page
	 * @param size
	 * @param uid
	 * @return
	 */
	public static SearchMsg userMsgSearchs(int type, String accesstoken, int page,
			int size, int uid,int cityid) {
		// Uncached message list with the same query as userMsgSearch; it logs the raw text after a
		// successful parse.
		String requriment = "type=" + type + "&page=" + page + "&size=" + size
				+ "&uid=" + uid+"&cityid="+cityid;
		if(accesstoken!=null){
			try {
				requriment +="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		SearchMsg sm = null;
		String url = "http://api.service.example/api/phone/user/searchmsg.aspx?"+requriment;
		try {
			
			String str = HttpUtils.getData(url);
			sm = SearchMsg.searchMsg_ParseFromJSON(str);
			Log.i("str", str);
		} catch (Exception e) {
			e.printStackTrace();
			sm = new SearchMsg(null,-1);
		}
		return sm;
	}
	
	/**
	 *发送消息接口
	 * @param user 接收消息的用户名
	 * @param subject 标题
	 * @param content 内容
	 * @param date 时间
	 * @param accesstoken 
	 * @return
	 */
	public static Show_Exception sendMsg(String user,String subject,String content,String date,String accesstoken){
		// GBK-encodes user, subject, content, date and access_token in that order into the
		// user/sendmsg query, then parses the reply as a status object.
		String requrimen = null;
		try {
			requrimen = "user="+URLEncoder.encode(user,"GBK")+"&subject="+URLEncoder.encode(subject,"GBK")+"&content="+URLEncoder.encode(content,"GBK")+"&date="+URLEncoder.encode(date,"GBK")+"&access_token="+URLEncoder.encode(accesstoken,"GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Show_Exception se = null;
		try {
			
			String str = HttpUtils.getData(DOMAIN+"user/sendmsg.aspx?"+requrimen);
	
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	/**
	 * 申请好友
	 * 
	 * @param id
	 *            楼盘id
	 * @param uid
	 *            用户id
	 * @param operate
	 *            1申请2接受 3忽略 4拒绝通过 5拒绝 6删除好友份组
	 * @param accesstoken
	 *            验证码
	 * @return
	 */
	public static Show_Exception applyFriend( int id, int uid,
			int operate, String accesstoken) {
		// operate picks the friend action listed in the doc comment. The query is id, uid, operate
		// and the encoded token, and failures return an empty status object without printing.
		String requriement = null;
		try {
			requriement = "id=" + id + "&uid=" + uid + "&operate="
					+ operate + "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK");
		}  catch (Exception e) {
			e.printStackTrace();
		}
		String str = null;
		Show_Exception se = null;
		try {
			str = HttpUtils.getData(DOMAIN+"user/apply.aspx?"
					+ requriement);
			
			se = exception_ParseFromJSON(str);
		
		} catch (Exception e) {
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}

		return se;
	}

	/**
	 * 更新好友分组
	 * 
	 * @param id
	 * @param groupname
	 *            分组名称
	 * @param accesstoken
	 *            验证码
	 */
	public static Show_Exception updateGroup(int id, String groupname,
			String accesstoken) {
		// The group name is optional: when it is null only id and the token are sent. When present
		// it goes under the key grupname.
		String requriement = "";
		try {
			requriement = "id=" + id + "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (groupname != null) {
			try {
				requriement += "&grupname="
						+ URLEncoder.encode(groupname, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String str = null;
		Show_Exception se = null;
		try {
			str = HttpUtils.getData(DOMAIN+"user/updategroup.aspx?"
					+ requriement);
			se = exception_ParseFromJSON(str);
		} catch (Exception e) {
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 * 移动好友分组
	 */
	public static FriendMoveGroup moveGroup(int id, int uid,
			int gid, String accesstoken) {
		// Sends id, uid, gid and the encoded token to user/setgroup. Any failure, including one
		// while encoding the token, returns FriendMoveGroup(null, 0).
		String requriment = null;
		FriendMoveGroup fm = null;
		try {
			requriment = "id=" + id + "&uid=" + uid + "&gid="
					+ gid + "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK");

			String str = HttpUtils
					.getData(DOMAIN+"user/setgroup.aspx?"
							+ requriment);
			
			fm = FriendMoveGroup.moveGroup_ParseFromJSON(str);
		
		} catch (Exception e) {
			e.printStackTrace();
			fm = new FriendMoveGroup(null,0);
		}

		return fm;
	}
	
	/**
	 * 个人信息
	 */
	public static Info userInfo( int id, int uid, int type,
			String accesstoken) {
		// Profile request with id, uid and type. The optional token's catch covers every
		// exception, so if encoding fails the request still goes out without a token.
		String requriment = null;
		requriment = "id=" + id + "&uid=" + uid + "&type=" + type;
		if (accesstoken != null) {
			try {
				requriment += "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Info i = null;
		try {
			String str = HttpUtils
					.getData(DOMAIN+"user/info.aspx?"
							+ requriment);

			i = UserInfo.info_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			i = new UserInfo().new Info();
		}
		return i;
	}

	/**
	 * 设置个人信息
	 * 
	 * @param type
	 *            1个人信息 2购房提醒 3楼盘提醒
	 * @param name
	 *            用户姓名
	 * @param gander
	 *            性别
	 * @param brithday
	 *            生日
	 * @param tel
	 *            电话号码
	 * @param mail
	 * @param qq
	 * @param e
	 * @param b
	 * @param p
	 *            省ID
	 * @param p_i
	 * @param f_i
	 * @param add
	 *            地址
	 * @param price
	 *            房价
	 * @param classic
	 *            要求类型
	 * @param location
	 *            购买区域
	 * @param house
	 *            物业类型
	 * @param build
	 *            建筑时间
	 * @param unit
	 *            面积单位
	 * @param num
	 *            面积
	 * @param accesstoken
	 *            用户登陆返回的安全验证码
	 * @return
	 */
	public static Show_Exception setUserInfo( int type,
			String name, String gander, String brithday, String tel,
			String mail, String qq, String e, String b, int p,
			String p_i, String f_i, String add, String city, String size,
			String price, int classic, int state, String location,
			int house, String build, int unit, String num,
			String accesstoken, int room, int hall, int bathroom, int id,
			int lid, String privacy) {

		// Builds one of three query shapes selected by type; each branch assigns requirement from
		// scratch and sends only the fields it names. Optional String fields are skipped when they
		// equal the empty string, and equals is called on them directly, so callers pass "" rather
		// than null for fields they leave unset.
		String requirement = null;
		// type 1, personal details: gander, access_token and privacy are always sent, and tel,
		// mail and name only when non-empty. For example tel "" with name "x" ends the query with
		// ...&privacy=...&name=x and has no tel key.
		if (type == 1) {
			try {
				requirement = "type=" + type
						+ "&gander=" + URLEncoder.encode(gander, "GBK")
						+ "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK")
						+"&privacy="
						+URLEncoder.encode(privacy, "GBK");
				if (!tel.equals("")) {
					requirement += "&tel="
							+ URLEncoder.encode(tel, "GBK");
				}
				if (!mail.equals("")) {
					requirement += "&mail="
							+ URLEncoder.encode(mail, "GBK");
				}
				if (!name.equals("")) {
					requirement += "&name="
							+ URLEncoder.encode(name, "GBK");
				}
			}  catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
			// type 2, purchase preferences: p, p_i, f_i, price, access_token, classic, room, hall
			// and bathroom are always sent, with p_i, f_i and price appended without encoding. e,
			// size, b, add, city, qq and brithday are added only when non-empty.
			if (type == 2) {
			try {

				requirement = "type=" + type + "&p=" + p
						+ "&p_i=" + p_i + "&f_i=" + f_i
						+ "&price=" + price + "&access_token="
						+ URLEncoder.encode(accesstoken, "GBK") + "&classic="
						+ classic +"&room="+room+"&hall="+hall+"&bathroom="+bathroom;
				if (!e.equals("")) {
					requirement += "&e="
							+ URLEncoder.encode(e, "GBK");
				}
				if (!size.equals("")) {
					requirement += "&size=" + URLEncoder.encode(size, "GBK");
				}
				if (!b.equals("")) {
					requirement += "&b="
							+ URLEncoder.encode(b, "GBK");
				}
				if (!add.equals("")) {
					requirement += "&add="
							+ URLEncoder.encode(add, "GBK");
				}
				if (!city.equals("")) {
					requirement += "&city="
							+ URLEncoder.encode(city, "GBK");
				}
				if (!qq.equals("")) {
					requirement += "&qq="
							+ URLEncoder.encode(qq, "GBK");
				}
				if (!brithday.equals("")) {
					requirement += "&brithday=" + URLEncoder.encode(brithday, "GBK");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		}
		if (type == 3) {
			// type 3 with state 1 sends only type, state, token, id and lid. Any other state adds
			// house and unit, location when non-null, and num and build when non-empty.
			if(state == 1){
				try {
					requirement = "type=" + type
							+ "&state=" + state
							+"&access_token="+URLEncoder.encode(accesstoken, "GBK") +"&id="+id+"&lid="+lid;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			else{
			try {
				requirement = "type=" + type
						+ "&state=" + state
						+"&house="+house
						+"&unit="+unit
						+"&access_token="+URLEncoder.encode(accesstoken, "GBK") +"&id="+id+"&lid="+lid;
				if(location!=null){
					requirement +="&location="+URLEncoder.encode(location, "GBK");
				}
				
				
				if (!num.equals("")) {
					requirement += "&num="
							+ URLEncoder.encode(num, "GBK");
				}
				if (!build.equals("")) {
					requirement += "&build="
							+ URLEncoder.encode(build, "GBK");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			}

		}

		Show_Exception se = null;
		try {
			// For a type other than 1, 2 or 3, requirement is still null here, and string
			// concatenation appends the text null to the URL.
			String str = HttpUtils
					.getData(DOMAIN+"user/setinfo.aspx?"
							+ requirement);

			se = exception_ParseFromJSON(str);
			
		} catch (Exception e1) {
			e1.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}

		return se;
	}

	/**
	 * 更改密码
	 * 
	 * @param id
	 * @param oldprd
	 * @param newprd
	 * @param accesstoken
	 * @return
	 */
	public static Show_Exception setPassword( int id, String oldprd,
			String newprd, String accesstoken) {
		// Like Login, this hands id, the old and new passwords and the token to a getData overload
		// as arguments instead of a query string.
		Show_Exception se = null;
		try {
			String str = HttpUtils
					.getData(DOMAIN+"user/setpassword.aspx",
							id, oldprd, newprd, accesstoken);
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}

	/**
	 * 城市信息
	 * 
	 * @param city
	 *            城市id
	 * @param type
	 *            城市类型
	 * @return
	 */
	public static CityInfo cityInfo( int city, int type) {
		// City information by city id and type. The raw text is logged after parsing, and failures
		// return CityInfo(null, 0).
		CityInfo ci = null;
		try {
			String requriment = "city=" + city + "&type=" + type;
			String str = HttpUtils.getData(DOMAIN+"system/cityinfo.aspx?"
					+ requriment);
			ci = CityInfo.cityInfo_ParseFromJSON(str);
			Log.i("cityInfo str", str);
		} catch (Exception e) {
			e.printStackTrace();
			ci = new CityInfo(null,0);
		}
		return ci;
	}
	
	/**
	 * 城市信息
	 * 
	 * @param city
	 *            城市id
	 * @param type
	 *            城市类型
	 * @param h
	 *            house参数
	 * @param area
	 *            地区id
	 * @param size
	 *            num参数
	 * @return
	 */
	public static CityInfo cityInfos( int city, int type,int h,int area,int size) {
		// Same endpoint as cityInfo with three extra values: h is sent as house, area as area and
		// size as num. For city 1, type 2, h 3, area 4 and size 5 the query is
		// city=1&type=2&house=3&area=4&num=5.
		CityInfo ci = null;
		try {
			String requriment = "city=" + city + "&type=" + type+"&house="+h+"&area="+area+"&num="+size;
			String str = HttpUtils.getData(DOMAIN+"system/cityinfo.aspx?"
					+ requriment);
			ci = CityInfo.cityInfo_ParseFromJSON(str);
			Log.i("cityInfo str", str);
		} catch (Exception e) {
			e.printStackTrace();
			ci = new CityInfo(null,0);
		}
		return ci;
	}
	

	/**
	 * 评论回复列表
	 * 
	 * @param id
	 *            评论ID
	 * @param type
	 *            0最新回复1最热回复
	 * @param page
	 *            页面
	 * @param count
	 *            回复条数
	 * @return
	 */
	public static ReplyList reply(int id, int type, int page,
			int count) {
		// Reply list for one comment; the doc comment gives type 0 as newest and 1 as most
		// popular. Failures return ReplyList(null, -1) without printing.
		ReplyList rl = null;
		try {
			String requriment = "id=" + id + "&type=" + type + "&page=" + page
					+ "&count=" + count;
			String str = HttpUtils
					.getData(DOMAIN+"system/reply_list.aspx?"
							+ requriment);
			rl = ReplyList.replyList_ParseFromJSON(str);
		
		} catch (Exception e) {
			rl = new ReplyList(null,-1);
		}
		return rl;
	}
	
	/**
	 * 活动报名
	 * 
	 * 参数说明：
	 * 		id：活动ID
	 */
	public static From applyActivity(int id) {
		// Passes the activity id as an argument to a getData overload whose URL ends in ?. On
		// failure the exception is printed and fr stays null, so callers must check for null.
		From fr = null;
		
		try {
			String str = HttpUtils.getData(DOMAIN+"activity/applyactivity.aspx?",id);
			
			fr = ActivityApply.from_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fr;
	}
	

	/**
	 * 关注与取消关注
	 * @param id 载体的id
	 * @param type 1楼盘 2城市 3资讯 4提问 5会话 6博客 8活动
	 * @param operate 1关注 2取消关注
	 * @param accesstoken
	 * @return
	 */
	public static Show_Exception setFocus(int id, int type, int operate,
			String accesstoken) {
		// Follows or unfollows an item of the given type. Any exception during the request or the
		// parse returns null rather than an empty status object.
		String requirment = "";
		try {
			requirment = "id=" + id + "&type=" + type + "&operate=" + operate
					+ "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String str = null;
		Show_Exception se = null;
		try {
			str = HttpUtils.getData(DOMAIN+"user/focus.aspx?"
					+ requirment);
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			se = null;
		}
		return se;
	}

	/**
	 * 城市列表（定位）
	 * @param lon
	 *            经度
	 * @param lat
	 *            纬度
	 * @return 城市名称，id
	 */
	public static OrientationCity orientation(long lon, long lat) {
		// Coordinates arrive as longs and are written as whole numbers: lon 120 and lat 30 give
		// lon=120&lat=30. The response is logged before parsing, and failures return
		// OrientationCity(null, 0).
		OrientationCity or = null;
		try {
			Log.i("lon",""+lon);
			Log.i("lat",""+lat);
			String requriment = "lon=" + lon + "&lat=" + lat;
			String str = HttpUtils
					.getData(DOMAIN+"system/citylist.aspx?"
							+ requriment);
			Log.i("str",str);
			or = OrientationCity.orientationCity_ParseFromJSON(str);
			
		} catch (Exception e) {

			e.printStackTrace();
			or = new OrientationCity(null, 0);
		}
		
		return or;
	}
	
	/**
	 * 删除消息
	 * @param id
	 * @param uid
	 * @param accesstoken
	 * @return
	 */
	public static Show_Exception deleteMsg(int id, int uid,
			String accesstoken,int type) {
		// Deletes message id for uid, with a type chosen by the caller. Any failure during the
		// request or the parse returns null.
		String requirement = "";
		try {
			requirement = "id=" + id + "&uid=" + uid + "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK") + "&type=" + type;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String str = null;
		Show_Exception se = null;
		try {
			str = HttpUtils.getData(DOMAIN+"user/deletemsg.aspx?"
					+requirement);
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			se = null;
		}
		return se;         
	}
	
	/**
	 * 删除所有消息
	 * @param id
	 * @param uid
	 * @param accesstoken
	 * @return
	 */
	public static Show_Exception deleteMsgs(int id, int uid,
			String accesstoken) {
		// Identical to deleteMsg(id, uid, accesstoken, 2): it builds the same query with type
		// fixed to 2 and returns null on failure.
		String requirement = "";
		try {
			requirement = "id=" + id + "&uid=" + uid + "&access_token="
					+ URLEncoder.encode(accesstoken, "GBK") + "&type=" + 2;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String str = null;
		Show_Exception se = null;
		try {
			str = HttpUtils.getData(DOMAIN+"user/deletemsg.aspx?"
					+requirement);
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			se = null;
		}
		return se;         
	}
	
	/**
	 * 屏蔽或取消屏蔽消息
	 * @param uid
	 * @param accesstoken
	 * @param id
	 * @param operate 1屏蔽2取消屏蔽
	 * @return
	 * 
	 */
	public static Show_Exception shieldmsg(int uid,
			String accesstoken,int id,int operate) {
		// operate 1 blocks and 2 unblocks, per the doc comment. The query puts uid first, then the
		// token, id and operate, and failures return null.
		String requirement = "";
		try {
			requirement = "uid=" + uid + 
					"&access_token="
					+ URLEncoder.encode(accesstoken, "GBK") + "&id=" + id+"&operate="+operate;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String str = null;
		Show_Exception se = null;
		try {
			str = HttpUtils.getData(DOMAIN+"user/shieldmsg.aspx?"
					+requirement);
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			se = null;
		}
		return se;         
	}
	
	/**
	 * 设置头像
	 * 
	 * @param id
	 * @param pic
	 * @param accesstoken
	 * @return
	 */
	public static Show_Exception setHeadPhoto( int id, Bitmap pic,
			String accesstoken) {
		// Uploads the Bitmap through the three-argument getData2 overload with id and token. A
		// failure returns an empty status object.
		Show_Exception se = null;
		try {
				String str = HttpUtils
						.getData2(
								"http://api.service.example/api/phone/user/headphoto.aspx?",
								id, pic, accesstoken);
				
				se = exception_ParseFromJSON(str);
				
			} catch (Exception e2) {
				e2.printStackTrace();
				se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
			}
		return se;
	}
	
	/**
	 * 获取城市热盘
	 */
	public static SearchHouse houseorder(int cityid){
		// Popular properties for a city, parsed with the same SearchHouse parser as the search
		// endpoints. Failures return SearchHouse(null, 0).
		SearchHouse search = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"house/order.aspx?cityid="+cityid);
			search = SearchHouse.search_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			search = new SearchHouse(null,0);
		}
		return search;
	}
	
	/**
	 * 获取楼盘户型图
	 */
	public static TypeFlat searchTypeFlat(int id){

		// Floor plans for one property. Failures return TypeFlat(null, 0) without printing.
		TypeFlat tf = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"house/typeflat.aspx?id="+id);
			tf = TypeFlat.typeflat_ParseFromJSON(str);
		} catch (Exception e) {
			tf = new TypeFlat(null,0);
		}
		return tf;
	}
	

	/**
	 * 关注楼盘列表
	 */
	public static SearchHouse focushouses(int uid,String accesstoken,int page,int count){
		// Followed properties, parsed as a SearchHouse. The token is encoded before and outside
		// the request's try; failures in the request or parse return SearchHouse(null, -1).
		SearchHouse search = null;
		String requriment = "";
		try {
			requriment = "uid="+uid+"&access_token="+URLEncoder.encode(accesstoken, "GBK")+"&page="+page+"&count="+count;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://api.service.example/api/phone/user/focushouse_list.aspx?"+requriment;

		try {
			String str = HttpUtils.getData(url);
			search = SearchHouse.search_ParseFromJSON(str);
			Log.i("str",str);
		} catch (Exception e) {
			e.printStackTrace();
			search = new SearchHouse(null,-1);
		}
		return search;
	}
	
	/**
	 * 获取新闻分类
	 */
	public static NewsSort newsort(int cityid,int uid,String accesstoken){
		// News categories for a city and user, with an optional token. The raw text is logged
		// after parsing, and failures return NewsSort(null, -1).
		NewsSort ns = null;
		String requriment = "cityid="+cityid+"&uid="+uid;
		if(accesstoken!=null){
			try {
				requriment+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			
			String str = HttpUtils.getData(DOMAIN+"news/sort.aspx?"+requriment);
			ns = NewsSort.newSort_ParseFromJSON(str);
			Log.i("str", str);
		} catch (Exception e) {
			ns = new NewsSort(null,-1);
		}
		return ns;
	}
	
	/**
	 * 直播讨论接口
	 * @param id 视频直播的ID
	 * @param page 页面
	 * @param count 页面评论条数
	 * @return
	 */
	public static DiscussList searchDiscuss(int id,int page,int count){
		// Discussion entries for one live item, paged by page and count. Failures return
		// DiscussList(null, -1).
		String requriment = "id="+id+"&page="+page+"&count="+count;
		DiscussList dl = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"live/discuss_list.aspx?"+requriment);
			dl = DiscussList.discussList_ParseFromJSON(str);
			Log.i("str",str);
		} catch (Exception e) {
			e.printStackTrace();
			dl = new DiscussList(null,-1);
		}
		return dl;
	}
	
	/**
	 *推荐接口 uid访问者id
	 * id楼盘id和用户id，type2楼盘，4用户
	 * @return
	 */
	public static Show_Exception recommend(String uid,int id,String accesstoken,int type){
		// uid arrives as a String and is GBK-encoded like the token. The doc comment gives type 2
		// for a property and 4 for a user.
		String requriement = "";
		try {
			requriement = "uid="+URLEncoder.encode(uid, "GBK")+"&id="+id+"&access_token="+URLEncoder.encode(accesstoken, "GBK")+"&type="+type;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Show_Exception se = null;
		try {
			Log.i("Show_Exception recommend", "com 1");
			String str = HttpUtils.getData(DOMAIN+"user/recommand.aspx?"+requriement);
			Log.i("str",str);
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			Log.i("Exception","newshouse ap1 recommend");
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 * 系统 用户： 订阅接口 operate1为订阅 2 取消订阅
	 */
	public static Show_Exception subscribe(int uid,String accesstoken,String cid,int operate){
		// cid is a String and is GBK-encoded. operate 1 subscribes and 2 unsubscribes, per the doc
		// comment.
		String requriement = "";
		try {
			requriement = "uid="+uid+"&cid="+URLEncoder.encode(cid, "GBK")+"&operate="+operate+"&access_token="+URLEncoder.encode(accesstoken, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Show_Exception se = null;
		try {
			Log.i("come", ""+uid+cid+operate);
			String str = HttpUtils.getData(DOMAIN+"user/subscribe.aspx?"+requriement);
			se = exception_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 *  转发接口 id:转发内容id comment 0否1是 info 文本数据
	 */
	public static Show_Exception foward(int id,String info,int uid,int comment,String accesstoken){
		// The info text is encoded and appended last, after id, uid, the token and comment. The
		// request goes to user/foward.
		String requriement = "";
		try {
			requriement = "id="+id+"&uid="+uid+"&access_token="+URLEncoder.encode(accesstoken, "GBK")+"&comment="+comment+"&info="+URLEncoder.encode(info, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Show_Exception se = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"user/foward.aspx?"+requriement);
			se = exception_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 *  用户： 关闭信息接口
	 */
	public static Show_Exception close(int id,int uid,int type,String accesstoken,int operate){
		// The encoding step catches every exception, so a failed encode still sends the request
		// with requriement left as the empty string.
		String requriement = "";
		try {
			requriement = "id="+id+"&uid="+uid+"&access_token="+URLEncoder.encode(accesstoken, "GBK")+"&type="+type+"&operate="+operate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Show_Exception se = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"user/close.aspx?"+requriement);
			se = exception_ParseFromJSON(str);
		} catch (Exception e) {
			Log.i("Show_Exception close", "Show_Exception close");
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 *用户：最佳答案接口
	 * @param id问题id
	 * @param aid答案id
	 * @param accesstoken
	 */
	public static Show_Exception bestAnswer(int id,int aid,String accesstoken){
		// Marks answer aid as the best for question id. Any failure during the request or the
		// parse returns null.
		String requriement = null;
		try {
			requriement = "id="+id+"&aid="+aid+"&access_token="+URLEncoder.encode(accesstoken, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Show_Exception se = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"user/bestanswer.aspx?"+requriement);
			se = exception_ParseFromJSON(str);
		} catch (Exception e) {
			se = null;
		}
		return se;
	}
	
	/**
	 *  启动页
	 * @param length
	 * @param wide
	 * @param version
	 * @return
	 */
	public static String getspalsh(int length,int wide,String version){
		// Returns the raw response string without parsing it. The request is not inside any try,
		// so its exceptions reach the caller.
		String requriement = null;
		try {
			requriement = "length="+length+"&wide="+wide+"&version="+URLEncoder.encode(version, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String str = HttpUtils.getData(DOMAIN+"system/splash.aspx?"+requriement);
		return str;
	}

	/**
	 * 用网络地址获取图片
	 * 
	 * @param urlStr
	 * @return
	 */

	public static Bitmap getPic(String urlStr) {
		// Opens an HttpURLConnection, decodes the buffered stream with BitmapFactory and returns
		// the bitmap. decodeStream returns null for data it cannot decode, and an IOException also
		// leaves the result null, so callers must handle null.
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			connection.setDoInput(true);
			connection.connect();
			InputStream is = connection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * 发送直播
	 * 
	 * @param title
	 *            标题
	 * @param pic1
	 *            图片
	 * @param uid
	 *            操作人用户ID
	 * @param accesstoken
	 *            安全验证码
	 * @param cityid
	 *            城市id
	 * @return 成功时为直播详情，失败时为错误码和错误信息
	 */
	public static ArrayList<Object> sendLive(String title, Bitmap pic1,
			int uid, String accesstoken, int cityid) {
		// Posts through getData2 with fixed values: id 0, no text, no second picture, type 5 and
		// ptype 0, with cityid in the last slot. The request is outside the try.
		String str = HttpUtils
				.getData2(
						"http://api.service.example/api/phone/user/messagepost.aspx",
						0, title, null, pic1, null, uid, 5, 0,
						accesstoken, cityid);
		// The reply is parsed first as a Live_Show, giving a one-element list on success. If that
		// throws, it is reparsed as an error and the list holds code then message, the reverse of
		// Login's order.
		ArrayList<Object> ar = new ArrayList<Object>();
		try {
			Live_Show houses = Live.live_ParseFromJSON(str);
			ar.add(houses);
		} catch (Exception e) {
			// This error parse is not guarded, so an exception from it reaches the caller.
			Show_Exception houses = cn.com.selberel.efangtong.json.Exception.exception_ParseFromJSON(str);
			ar.add(houses.getCode());
			ar.add(houses.getMsg());
		}
		return ar;
	}
	
	/**
	 * 楼盘搜索（o=7）
	 * @param cityid
	 * @param size
	 */
	public static SearchHouse searchHouses(int cityid,int size){
		// Search with o fixed at 7 for one city, returning up to size results. Failures return
		// SearchHouse(null, -1).
		String requriment = "cityid="+cityid+"&size="+size+"&o=7";
		String url = "http://api.service.example/api/phone/house/search.aspx?"+requriment;
		SearchHouse sh = null;
		try {
			String str = HttpUtils.getData(url);
			sh = SearchHouse.search_ParseFromJSON(str);
		} catch (Exception e) {
			sh = new SearchHouse(null, -1);
		}
		return sh;
	}
	
	/**
	 * 发送问题
	 * 
	 * @param id
	 *            楼盘ID
	 * @param title
	 *            标题
	 * @param text
	 *            问题内容的文本数据
	 * @param pic1
	 *            图片1
	 * @param pic2
	 *            图片2
	 * @param uid
	 *            操作人用户ID
	 * @param accesstoken
	 *            安全验证码
	 * @return
	 */
	public static ArrayList<Object> sendask(
			int id, String title, String text, Bitmap pic1, Bitmap pic2,

			int uid, String accesstoken) {
		// Uses the Bitmap getData overload with type 7 and ptype 0. Its result list follows
		// sendLive's rule: one Ask_Detail on success, or code then message on failure.
		String str = HttpUtils
				.getData(
						"http://api.service.example/api/phone/user/messagepost.aspx",
						id, title, text, pic1, pic2, uid, 7, 0,
						accesstoken);
		ArrayList<Object> ar = new ArrayList<Object>();
		try {
			Ask_Detail houses = AskDetail.askDetail_ParseFromJSON(str);
			ar.add(houses);
		} catch (Exception e) {
			Show_Exception houses = cn.com.selberel.efangtong.json.Exception.exception_ParseFromJSON(str);
			ar.add(houses.getCode());
			ar.add(houses.getMsg());
		}
		return ar;
	}
	
	/**
	 * Builds the same query as liveSearchs but neither logs the response nor prints exceptions;
	 * the overload taking an SQLHandle is the cached one.
	 */
	public static LiveList liveSearch(int id,int page,int size,int cityid,String accesstoken){
		LiveList live = null;
		String requriment = "id=" + id + "&page=" + page
				+ "&size=" + size+"&cityid="+cityid;
		if (accesstoken != null) {
			try {
				requriment+="&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/live/list.aspx?"
				+ requriment;
		try {
			String str = HttpUtils.getData(url);
			live = LiveList.living_ParseFromJSON(str);
		} catch (Exception e) {
			live = new LiveList(null,-1);
		}
		
		return live;
	}
	
	/**
	 * 获取版本更新
	 * @return
	 */
	public static VersionUpdate getUpdate(){

		// Version check with no parameters. The raw response is printed to standard output before
		// parsing, and failures return VersionUpdate(null, 0).
		VersionUpdate update = null;
		String url = "http://api.service.example/api/phone/system/update.aspx";
		try {
		String str = HttpUtils.getData(url);
		System.out.println(str);
		update = VersionUpdate.versionUpdate_ParseFromJSON(str);
		}catch (Exception e) {
			update = new VersionUpdate(null, 0);
		}
		return update;
	}
   /**
    * 同意好友申请
    */
	public static Show_Exception friendPass(int id,int uid,int operate,String accesstoken){
		// Sends id, uid, operate and the encoded token to user/pass. Failures return an empty
		// status object without printing.
		String requriement = null;
		try {
			requriement = "id="+id+"&uid="+uid+"&operate="+operate+"&access_token="+URLEncoder.encode(accesstoken, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Show_Exception se = null;
		try {

			String str = HttpUtils.getData(DOMAIN+"user/pass.aspx?"+requriement);
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 * 申请成功后
	 */
	public static Show_Exception apply(String str){

		// Makes no request; it only parses a response string the caller already has and returns an
		// empty status object if parsing fails.
		Show_Exception se = null;
		try {
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 * 修改好友称号
	 */
	public static Show_Exception setMsg(int id,int uid,int operate,String accesstoken,String username){
		// username is optional and is appended GBK-encoded only when non-null, after id, uid,
		// operate and the token.
		String requriement = null;
		try {
			requriement = "id="+id+"&uid="+uid+"&operate="+operate+"&access_token="+URLEncoder.encode(accesstoken, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(username!=null){
			try {
				requriement +="&username="+URLEncoder.encode(username,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Show_Exception se = null;
		try {
			String str = HttpUtils.getData(DOMAIN+"user/setmsg.aspx?"+requriement);
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 *用户：黑名单接口
	 */
	public static BlackFriends searchBlack(int uid,String accesstoken){
		// Blacklist for uid. Failures return BlackFriends(null, -1) without printing.
		String requriment = null;
		try {
			requriment = "uid="+uid+"&access_token="+URLEncoder.encode(accesstoken, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BlackFriends bf;
		String url = "http://api.service.example/api/phone/user/black.aspx?"+requriment;
	    try {
			String str = HttpUtils.getData(url);
		     bf = BlackFriends.searchBlack_ParseFromJSON(str);
		} catch (Exception e) {
			bf = new BlackFriends(null,-1);
		}
		
	
		return bf;
	}
	
	/**
	 *最新消息
	 */
	public static NewMsg newMsg(String lasttime,int uid,String accesstoken){
		// lasttime is GBK-encoded exactly as given and sent after uid and the token. Failures
		// return a default NewMsg.
		String requriment = null;
		try {
			requriment = "uid="+uid+"&access_token="+URLEncoder.encode(accesstoken, "GBK")+"&lasttime="+URLEncoder.encode(lasttime, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://api.service.example/api/phone/user/newmsg.aspx?"+requriment;
		NewMsg nm;
		try {
			String str = HttpUtils.getData(url);
			nm = NewMsg.newmsg_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			nm = new NewMsg();
		}
		return nm;
	}
	
	/**
	 * 修改备注（昵称）
	 */
	public static Show_Exception remark(int id,int uid,String accesstoken,String name){
		// name is optional and appended only when non-null. Failures return an empty status
		// object.
		String requriement = null;
		try {
			requriement = "id="+id+"&uid="+uid+"&access_token="+URLEncoder.encode(accesstoken, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Show_Exception se = null;
		if(name!=null){
			try {
				requriement +="&name="+URLEncoder.encode(name,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			String str = HttpUtils.getData(DOMAIN+"user/remark.aspx?"+requriement);
			
			se = exception_ParseFromJSON(str);
			
		} catch (Exception e) {
			e.printStackTrace();
			se = new cn.com.selberel.efangtong.json.Exception().new Show_Exception();
		}
		return se;
	}
	
	/**
	 * 获取楼盘的二手房列表
	 */
	public static SearchOldHouse searchNewOldHouses(String hid){
		// hid arrives as a String and is appended without encoding, and it is the only parameter
		// sent to oldhouse/search.
		String requriment = "hid="+hid;
		String url = "http://api.service.example/api/phone/oldhouse/search.aspx?"+requriment;
		SearchOldHouse sooh = null;
		try {
			String str = HttpUtils.getData(url);
			sooh = SearchOldHouse.searchOld_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			sooh = new SearchOldHouse(null,-1);
		}
		return sooh;
	}
	
	/**
	 * With a token, the token, cityid, housename and uid are encoded inside a try. Without one,
	 * housename is encoded outside any try, which is why the method declares
	 * UnsupportedEncodingException. Both branches append cityid, housename and uid in the same
	 * order after page.
	 */
	public static SaleInfo searchNewHouseSaleInfo(int page,String accesstoken,int cityid,String housename,int uid) throws UnsupportedEncodingException{
		String requriment = "&page="+page;
		if(accesstoken!=null){
			try {
				requriment +="&access_token="+URLEncoder.encode(accesstoken, "GBK")+"&cityid="+cityid+"&housename="+URLEncoder.encode(housename, "GBK")+"&uid="+uid;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else{
			requriment+= "&cityid="+cityid+"&housename="+URLEncoder.encode(housename, "GBK")+"&uid="+uid;
		}
		String url= "http://api.service.example/api/phone/house/saleinfo.aspx?"+requriment;
		SaleInfo info = null;
		
		try {
			String str = HttpUtils.getData(url);
			info = SaleInfo.saleinfo_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			info = new SaleInfo(null, -1);
			
		}
		return info;
	}
	
	
	/**
	 * Introduction for one property in a city. Failures return an empty Introduce_Obje created
	 * through an Introduce instance.
	 */
	public static Introduce_Obje gethouseIntroduce(int id,int cityid){
		String requriment = "id="+id+"&cityid="+cityid;
		String url = "http://api.service.example/api/phone/house/introduce.aspx?"+requriment;
		Introduce_Obje ino = null;
		try {
			String str = HttpUtils.getData(url);
			ino = Introduce.introduce_ParseFromJSON(str);
		} catch (Exception e) {
			ino = new Introduce().new Introduce_Obje();
		}
		
		return ino;
	}
	/**
	 * Home feed for a city and user, with an optional token. page, cityid and the raw response are
	 * printed to standard output, and failures return HomeHouse(null, 0).
	 */
	public static HomeHouse getHomeHouse(int uid,int cityid,int page,int size,String accesstoken){
		System.out.println("page="+page);
		String requriment ="cityid="+cityid+"&uid="+uid+"&page="+page+"&size="+size;
		System.out.println("cityid="+cityid);
		if(accesstoken!=null){
			try {
				requriment += "&access_token="+URLEncoder.encode(accesstoken, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String url = "http://api.service.example/api/phone/system/home.aspx?"+requriment;
		 HomeHouse hh;
		try {
			String str = HttpUtils.getData(url);
			System.out.println("str="+str);
		     hh = HomeHouse.home_ParseFromJSON(str);
		} catch (Exception e) {
			e.printStackTrace();
			hh = new HomeHouse(null, 0);
		}
		
		return hh;
	}
}
