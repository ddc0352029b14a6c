/*
 * Defines the app's local SQLite store and builds every table the first time it is opened. The
 * name and version are static so the constructor can pass them to SQLiteOpenHelper. Table and
 * column names are public instance constants, so other code needs a SqliteHelp to read them and
 * builds its queries from the same strings the create statements use. onCreate concatenates these
 * constants into one create table statement per table, with each column's comma inside the literal
 * after its type. onUpgrade has an empty body, so raising the version runs no statements.
 */
package cn.com.selberel.efangtong.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite数据库类
 * 
 */
public class SqliteHelp extends SQLiteOpenHelper {
  /**
   * Static so it can be used in the super call in the constructor, where instance fields are not
   * yet usable.
   */
  final public static String DATABASE_NAME = "dateNewhouse";// 数据库名称
  /**
   * SQLiteOpenHelper compares this with the version stored in the file: with no file it calls
   * onCreate, and with a lower stored version it calls onUpgrade.
   */
  private static final int DATABASE_VERSION = 1;
  /**
   * Every table except DATA gets an integer _id primary key with autoincrement, and every table
   * except this one has an md5url column. This one holds text title, type, text, update_at, source
   * and image, plus integer nid and comment.
   */
  final public String COLLECT_TABLE_NAME = "COLLECT";
  /**
   * Keyed by the md5url text column with an integer date. It holds at most one row per md5url
   * value, so a plain insert of an existing key fails on the primary key constraint.
   */
  final public String DATA_TABLE_NAME = "DATA";
  /**
   * Columns: md5url, title, text, update_at, image, and integer nid, cityid and total.
   */
  final public String SEARCHNEWS_TABLE_NAME = "searchnews";
  /**
   * Has the news columns plus catname, user and pics as text and classtype, uid and comment as
   * integers.
   */
  final public String SEARCHMSG_TABLE_NAME = "searchmsg";
  /**
   * Holds name, state and address as text, and price, focus, cityid and total as integers.
   */
  final public String SEARCHHOUSE_TABLE_NAME = "searchhouse";
  /**
   * The widest new-house table. Besides name, state, address and price it holds num_buy, focused
   * and num_look as integers, and property, selladdress, tel, info, catname, map, introduce,
   * pic_jt, pic_nk and pic_sj as text.
   */
  final public String HOUSEDETAIL_TABLE_NAME = "housedetail";// 新房详情
  /**
   * Holds only name, update_at, nid, selltxt and an integer total.
   */
  final public String SELLHOUSE_TABLE_NAME = "sellhouse";// 本月热销
  /**
   * Same shape as sellhouse, but with an integer price in place of selltxt.
   */
  final public String HOUSEPRICE_TABLE_NAME = "houseprice";// 最新开盘
  /**
   * Close to searchhouse, but state is declared integer here while searchhouse declares it text,
   * although both use the STATE constant.
   */
  final public String HOUSEFOCUS_TABLE_NAME = "housefocus";// 市场关注
  /**
   * Holds user, image and title as text with integer uid and total.
   */
  final public String SEARCHLIVE_TABLE_NAME = "searchlive";
  final public String SEARCHASK_TABLE_NAME = "searchask";
  /**
   * Holds city, name, text and image as text; it is the only table that uses the city column.
   */
  final public String SEARCHACTIVITY_TABLE_NAME = "searchactivity";
  final public String SEARCHTOPIC_TABLE_NAME = "searchtopic";
  /**
   * Has exactly the same columns as searchrenthouse. Price is text and size is REAL here, unlike
   * the integer price of the new-house tables.
   */
  final public String SEARCHOLDHOUSE_TABLE_NAME = "searcholdhouse";
  final public String SEARCHRENTHOUSE_TABLE_NAME = "searchrenthouse";
  /**
   * Extends the listing columns with title, type, room, support, traffic, address, tel, person,
   * pictures, detail, lookhouse, fitment, face, floor, effect, map and area, plus years and
   * nature.
   */
  final public String OLDHOUSEDETAIL_TABLE_NAME = "oldhousedetail"; // 二手房详情
  /**
   * Same columns as oldhousedetail, except that method replaces years and rent_method replaces
   * nature.
   */
  final public String RENTHOUSEDETAIL_TABLE_NAME = "renthousedetail";// 租房详情
  /**
   * Holds update_at, nid, user, uid, comment, text and image, with no title column.
   */
  final public String TOPICDETAIL_TABLE_NAME = "topicdetail";// 帖子详情界面

  /**
   * M, NEWSURL, SEAECHMSGURL and URL all hold "md5url", so tables built with any of them share one
   * column name, and a query using any of these constants matches it.
   */
  final public String M = "md5url";
  final public String D = "date";
  final public String NEWSURL = "md5url";
  /**
   * "_id" is the primary key name that Android's CursorAdapter requires in the cursors it binds.
   */
  final public String ID = "_id";
  final public String NID = "nid";
  /**
   * NTYPE and TYPE both resolve to "type"; COLLECT is built with NTYPE and the detail tables with
   * TYPE.
   */
  final public String NTYPE = "type";
  final public String TITLE = "title";
  final public String TEXT = "text";
  final public String UPDATE_AT = "update_at";
  final public String IMAGE = "image";
  final public String SOURCE = "source";
  final public String COMMENT = "comment";

  final public String CITYID = "cityid";
  final public String TOTAL = "total";
  final public String SEAECHMSGURL = "md5url";
  final public String CATNAME = "catname";
  final public String CLASSTYPE = "classtype";
  final public String UID = "uid";
  final public String PICS = "pics";
  final public String USER = "user";
  final public String URL = "md5url";
  final public String NAME = "name";
  final public String STATE = "state";
  final public String PRICE = "price";
  final public String ADDRESS = "address";
  final public String FOCUS = "focus";
  final public String PROPERTY = "property";
  final public String SELLADDRESS = "selladdress";
  final public String TEL = "tel";
  final public String INFO = "info";
  final public String INTRODUCE = "introduce";
  final public String NUM_LOOK = "num_look";
  final public String NUM_BUY = "num_buy";
  final public String PIC_SJ = "pic_sj";
  final public String PIC_JT = "pic_jt";
  final public String PIC_NK = "pic_nk";
  final public String FOCUSED = "focused";
  final public String SELLTXT = "selltxt";
  final public String HID = "hid";
  final public String REPLY = "reply";
  final public String SOLVE = "solve";
  final public String CITY = "city";
  final public String REPRINT = "reprint";
  final public String SID = "sid";
  final public String COMMUNITY = "community";
  final public String UNIT = "unit";
  final public String AREA = "area";
  /**
   * Declared REAL wherever it is used, so sizes keep their fractions.
   */
  final public String SIZE = "size";
  final public String RECOMMENT = "recomment";
  final public String HOT = "hot";
  final public String MAP = "map";
  final public String ROOM = "room";
  final public String SUPPORT = "support";
  final public String TRAFFIC = "traffic";
  final public String NATURE = "nature";
  final public String EFFECT = "effect";
  final public String PERSON = "person";
  final public String FLOOR = "floor";
  final public String FACE = "face";
  final public String FITMENT = "fitment";
  final public String YEARS = "years";
  final public String LOOKHOUSE = "lookhouse";
  final public String DETAIL = "detail";
  final public String PICTURES = "pictures";
  final public String TYPE = "type";
  final public String RENT_METHOD = "rent_method";
  final public String METHOD = "method";

  /**
   * The file is not opened here; SQLiteOpenHelper opens or creates it on the first
   * getReadableDatabase or getWritableDatabase call.
   */
  public SqliteHelp(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * SQLiteOpenHelper runs this inside a transaction on first open. A failing statement therefore
   * rolls back every table created before it, no version is recorded, and the next open tries
   * again from the start.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Produces "create table COLLECT (_id integer primary key autoincrement,title  TEXT, type
    // TEXT, text TEXT,update_at  TEXT,source  TEXT,nid integer,comment integer,image TEXT);".
    // SQLite accepts the doubled spaces.
    db.execSQL("create table " + COLLECT_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + TITLE + "  TEXT, " + NTYPE
        + "  TEXT, " + TEXT + " TEXT," + UPDATE_AT + "  TEXT," + SOURCE
        + "  TEXT," + NID + " integer," + COMMENT + " integer," + IMAGE
        + " TEXT);");

    // Produces "create table DATA (md5url TEXT primary key ,date integer );".
    db.execSQL("create table " + DATA_TABLE_NAME + " (" + M
        + " TEXT primary key ," + D + " integer );");
    // 资讯信息表
    db.execSQL("create table " + SEARCHNEWS_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + NEWSURL + "  TEXT, " + TITLE
        + "  TEXT, " + TEXT + " TEXT," + UPDATE_AT + "  TEXT," + NID
        + " integer," + CITYID + " integer," + TOTAL + " integer," + IMAGE
        + " TEXT);");

    /*  点评信息表   */
    db.execSQL("create table " + SEARCHMSG_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + SEAECHMSGURL + "  TEXT, "
        + TITLE + "  TEXT, " + TEXT + " TEXT," + CATNAME + " TEXT,"
        + UPDATE_AT + "  TEXT," + NID + " integer," + CLASSTYPE + " integer,"
        + CITYID + " integer," + UID + " integer," + COMMENT + " integer,"
        + TOTAL + " integer," + USER + "  TEXT, " + PICS + "  TEXT, " + IMAGE
        + " TEXT);");
    /*  楼盘信息表   */
    db.execSQL("create table " + SEARCHHOUSE_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + STATE + " TEXT," + ADDRESS + " TEXT," + UPDATE_AT
        + "  TEXT," + NID + " integer," + CITYID + " integer," + PRICE
        + " integer," + FOCUS + " integer," + TOTAL + " integer," + IMAGE
        + " TEXT);");
    /*  楼盘详情信息（新房详情）   */
    db.execSQL("create table " + HOUSEDETAIL_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + STATE + " TEXT," + ADDRESS + " TEXT," + UPDATE_AT
        + "  TEXT," + NID + " integer," + NUM_BUY + " integer," + PRICE
        + " integer," + PROPERTY + " TEXT," + SELLADDRESS + " TEXT," + TEL
        + " TEXT," + INFO + " TEXT," + CATNAME + " TEXT," + MAP + "  TEXT, "
        + INTRODUCE + " TEXT," + FOCUSED + " integer," + NUM_LOOK
        + " integer," + PIC_JT + " TEXT," + PIC_NK + " TEXT," + PIC_SJ
        + " TEXT);");
    /*  本月热销表   */
    db.execSQL("create table " + SELLHOUSE_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + UPDATE_AT + "  TEXT," + NID + " integer," + SELLTXT
        + " TEXT," + TOTAL + " integer);");
    /*  最新开盘表   */
    db.execSQL("create table " + HOUSEPRICE_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + UPDATE_AT + "  TEXT," + NID + " integer," + PRICE
        + " integer," + TOTAL + " integer);");
    /*  市场关注表   */
    db.execSQL("create table " + HOUSEFOCUS_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + UPDATE_AT + "  TEXT," + NID + " integer," + CITYID
        + " integer," + PRICE + " integer," + FOCUS + " integer," + IMAGE
        + "  TEXT, " + ADDRESS + " TEXT," + STATE + " integer," + TOTAL
        + " integer);");
    /*  业主直播部分   */
    db.execSQL("create table " + SEARCHLIVE_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + USER
        + "  TEXT, " + UPDATE_AT + "  TEXT," + NID + " integer," + UID
        + " integer," + IMAGE + "  TEXT, " + TITLE + " TEXT," + TOTAL
        + " integer);");
    /*  回答部分   */
    db.execSQL("create table " + SEARCHASK_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + USER
        + "  TEXT, " + UPDATE_AT + "  TEXT," + NID + " integer," + UID
        + " integer," + TITLE + "  TEXT, " + TEXT + " TEXT," + HID
        + " integer," + REPLY + " integer," + SOLVE + " integer," + TOTAL
        + " integer);");
    /*  活动部分   */
    db.execSQL("create table " + SEARCHACTIVITY_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + CITY
        + "  TEXT, " + UPDATE_AT + "  TEXT," + NID + " integer," + NAME
        + "  TEXT, " + TEXT + " TEXT," + IMAGE + " TEXT," + TOTAL
        + " integer);");
    /*  转贴部分   */
    db.execSQL("create table " + SEARCHTOPIC_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + TITLE
        + "  TEXT, " + UPDATE_AT + "  TEXT," + NID + " integer," + USER
        + "  TEXT, " + UID + " integer," + REPRINT + " integer," + SID
        + " integer," + IMAGE + " TEXT," + TOTAL + " integer);");
    /*  二手房部分   */
    db.execSQL("create table " + SEARCHOLDHOUSE_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + COMMUNITY + " TEXT," + UNIT + " TEXT," + UPDATE_AT
        + "  TEXT," + NID + " integer," + RECOMMENT + " integer," + HOT
        + " integer," + PRICE + " TEXT," + SOURCE + " TEXT," + SIZE
        + " REAL," + TOTAL + " integer," + AREA + " TEXT);");
    /*  租房部分   */
    db.execSQL("create table " + SEARCHRENTHOUSE_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + COMMUNITY + " TEXT," + UNIT + " TEXT," + UPDATE_AT
        + "  TEXT," + NID + " integer," + RECOMMENT + " integer," + HOT
        + " integer," + PRICE + " TEXT," + SOURCE + " TEXT," + SIZE
        + " REAL," + TOTAL + " integer," + AREA + " TEXT);");
    /*  二手房详情  */
    db.execSQL("create table " + OLDHOUSEDETAIL_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + COMMUNITY + " TEXT," + UNIT + " TEXT," + UPDATE_AT
        + "  TEXT," + NID + " integer," + RECOMMENT + " integer," + HOT
        + " integer," + PRICE + " TEXT," + TITLE + " TEXT," + SIZE + " REAL,"
        + TYPE + " TEXT," + ROOM + " TEXT," + SUPPORT + " TEXT," + TRAFFIC
        + " TEXT," + ADDRESS + " TEXT," + TEL + " TEXT," + PERSON + " TEXT,"
        + PICTURES + " TEXT," + DETAIL + " TEXT," + LOOKHOUSE + " TEXT," + YEARS
        + " TEXT," + FITMENT + " TEXT," + FACE + " TEXT," + FLOOR + " TEXT,"
        + EFFECT + " TEXT," + MAP + " TEXT," + NATURE + " TEXT," + AREA
        + " TEXT);");
    /*  租房详情   */
    db.execSQL("create table " + RENTHOUSEDETAIL_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + NAME
        + "  TEXT, " + COMMUNITY + " TEXT," + UNIT + " TEXT," + UPDATE_AT
        + "  TEXT," + NID + " integer," + RECOMMENT + " integer," + HOT
        + " integer," + PRICE + " TEXT," + TITLE + " TEXT," + SIZE + " REAL,"
        + TYPE + " TEXT," + ROOM + " TEXT," + SUPPORT + " TEXT," + TRAFFIC
        + " TEXT," + ADDRESS + " TEXT," + TEL + " TEXT," + PERSON + " TEXT,"
        + PICTURES + " TEXT," + DETAIL + " TEXT," + LOOKHOUSE + " TEXT," + METHOD
        + " TEXT," + FITMENT + " TEXT," + FACE + " TEXT," + FLOOR + " TEXT,"
        + EFFECT + " TEXT," + MAP + " TEXT," + RENT_METHOD + " TEXT," + AREA
        + " TEXT);");
    //  帖子详情
    db.execSQL("create table " + TOPICDETAIL_TABLE_NAME + " (" + ID
        + " integer primary key autoincrement," + URL + "  TEXT, " + UPDATE_AT
        + "  TEXT," + NID + " integer," + USER + "  TEXT, " + UID + " integer,"
        + COMMENT + " integer," + TEXT + " TEXT," + IMAGE + " TEXT);");
  }

  /**
   * Because this is empty, opening a file stored at a lower version only records the new version
   * number, and the existing tables keep their old columns.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
