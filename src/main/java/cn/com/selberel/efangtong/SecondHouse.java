/*
 * Shows second-hand house search results in a pull-to-refresh list whose footer button loads
 * further pages. Search criteria arrive as a nine-string list in the "search" extra, falling back
 * to an empty keyword and eight "0" values; a non-"0" "type" extra switches to a lookup by that
 * id. Every fetch runs off the main thread, writes the shared fields searchOldHouse, total and
 * visiableItemCount, then posts message 0 to handler. On the main thread, handler calls
 * updateview, which sets the footer state and hands the adapter a fresh wrapper of the results.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.SearchOldHouse;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.MyListView.OnRefreshListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 二手房搜索结果页面
 */

public class SecondHouse extends Activity {

    private Button            backButton;
    private MyListView        listView;
    private MyAdapter         adapter;
    private View              loadMoreView;
    private Button            loadmoreButton;
    private SearchOldHouse    searchOldHouse;
    /**
     * Search criteria: index 0 is passed as a string and indexes 1 to 8 are parsed with
     * Integer.parseInt. A non-numeric entry throws inside the fetch methods and ends in zero
     * counts.
     */
    private ArrayList<String> arrayList;
    /**
     * Total hits reported by the server. It is compared with visiableItemCount to decide whether
     * the load-more footer is shown.
     */
    private int               total             = 0;
    /**
     * Page size passed to every criteria search, so each page brings at most 10 rows.
     */
    private int               currentnumber     = 10;
    /**
     * 1-based page number. Refresh resets it to 1, and the footer click increments it before
     * fetching.
     */
    private int               page              = 1;
    /**
     * Number of rows currently held in searchOldHouse.
     */
    private int               visiableItemCount = 0;
    private Button            searchButton;
    /**
     * City passed to every criteria search, read from preferences with 3401 used when no cityid is
     * stored.
     */
    private int               cityid            = 0;
    private RelativeLayout    topLayout;
    private InputStream       is;
    private Drawable          drawable;
    private String            skinFileName;
    private Skin              skin;
    /**
     * "0" selects the paged criteria search; any other value is sent as an id to
     * searchNewOldHouses.
     */
    private String            type              = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.secondhouse);
        // Views must be found, and the skin applied, before the footer, adapter and listeners
        // below use them.
        findViews();
        final Intent intent = this.getIntent();

        arrayList = new ArrayList<String>();

        // The city comes from the "selectposition" preferences file.
        SharedPreferences selectCity = SecondHouse.this.getSharedPreferences("selectposition", Context.MODE_PRIVATE);
        cityid = selectCity.getInt("cityid", 3401);

        try {
            // With no extras or no "search" list, the size() call in the loop throws, so the catch
            // installs the defaults.
            arrayList = intent.getExtras().getStringArrayList("search");
            for (int i = 0; i < arrayList.size(); i++) {
            }
        } catch (Exception e) {
            // Default criteria: an empty keyword followed by eight zero codes, giving the nine
            // entries the search calls index.
            arrayList = new ArrayList<String>();
            arrayList.add("");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
        }

        loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
        loadmoreButton = (Button)loadMoreView.findViewById(R.id.loadmore);
        // The footer click shows a loading label and advances page before fetching, so it requests
        // page n+1 and appends those rows.
        loadmoreButton.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                loadmoreButton.setText("加载中...");
                page++;
                loadMoreData(page);

            }
        });
        // The footer stays hidden until updateview finds fewer loaded rows than total.
        loadmoreButton.setVisibility(View.GONE);
        // 加入底部的视图
        listView.addFooterView(loadMoreView);
        listView.setFooterDividersEnabled(false);
        // The footer is added above before setAdapter, because ListView on older Android rejects
        // footers added after an adapter is set. The empty wrapper gives the adapter a count of 0
        // until the first load.
        searchOldHouse = new SearchOldHouse(null, 0);
        adapter = new MyAdapter(this, searchOldHouse);
        listView.setAdapter(adapter);
        // A transparent cache colour hint keeps the list from flashing a solid background while
        // scrolling.
        listView.setCacheColorHint(0);

        // Pull-to-refresh resets to page 1 and reloads through GetDataTask, replacing rows instead
        // of appending them.
        listView.setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                new GetDataTask().execute();
            }

        });

        page = 1;
        try {
            // A missing extras bundle throws here, and the catch keeps the criteria search.
            type = intent.getExtras().getString("type");
        } catch (Exception e) {
            type = "0";
        }

        // Criteria mode loads page 1. Id mode loads the single lookup, and the footer is hidden
        // because that lookup has no paging.
        if (type.equals("0")) {
            getListViewAdapter(page);
        } else {
            getListViewAdapterByHid(type);
            loadmoreButton.setVisibility(View.GONE);
        }

        setListener();
    }

    /**
     * Runs synchronously on GetDataTask's background thread and replaces the loaded rows with the
     * requested page. When CheckNet reports no network, nothing changes and no message is posted,
     * so the list keeps its old rows.
     */
    public void getListViewAdapterRefresh(final int page) {
        boolean checkNet = CheckNet.checkNet(SecondHouse.this);
        try {
            if (checkNet) {
                // Criteria are passed in the order 0, 2, 4, 5, a literal 0, 1, 3, 6, 7, 8, not in
                // index order. Keep this order identical in all three search calls. A page opened
                // with a type id reloads by that id, as it first loaded.
                SearchOldHouse ss = !type.equals("0") ? newhouseAPI.searchNewOldHouses(type) : newhouseAPI.searchOldHouses(arrayList.get(0), Integer.parseInt(arrayList.get(2)),
                        Integer.parseInt(arrayList.get(4)), Integer.parseInt(arrayList.get(5)), 0,
                        Integer.parseInt(arrayList.get(1)), Integer.parseInt(arrayList.get(3)),
                        Integer.parseInt(arrayList.get(6)), Integer.parseInt(arrayList.get(7)),
                        Integer.parseInt(arrayList.get(8)), page, currentnumber, cityid);
                // The result and total are replaced, not merged, which discards pages loaded
                // earlier by the footer.
                searchOldHouse.setResult(ss.getResult());
                searchOldHouse.setTotal(ss.getTotal());
                total = searchOldHouse.getTotal();
                if (null != searchOldHouse.getResult()) {
                    visiableItemCount = searchOldHouse.getResult().size();
                } else {
                    visiableItemCount = 0;
                }

                // Message 0 hands control back to the main thread, where handler updates the
                // footer and the adapter.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // On failure the counts are zeroed but no message is posted, so the screen changes
            // only on the next message.
            total = 0;
            visiableItemCount = 0;
        }

    }

    /**
     * Fetches one criteria page on a new thread and appends it to the rows already held. For
     * example, with 10 rows per page and total 25, page 1 gives 10 rows and the footer shows; page
     * 2 gives 20; page 3 gives 25, and 25 < 25 fails, so updateview hides the footer.
     */
    public void loadMoreData(final int page) {
        new Thread() {
            public void run() {
                SearchOldHouse newsearchOldHouse = null;
                try {
                    newsearchOldHouse = newhouseAPI.searchOldHouses(arrayList.get(0),
                            Integer.parseInt(arrayList.get(2)), Integer.parseInt(arrayList.get(4)),
                            Integer.parseInt(arrayList.get(5)), 0, Integer.parseInt(arrayList.get(1)),
                            Integer.parseInt(arrayList.get(3)), Integer.parseInt(arrayList.get(6)),
                            Integer.parseInt(arrayList.get(7)), Integer.parseInt(arrayList.get(8)), page,
                            currentnumber, cityid);
                    total = searchOldHouse.getTotal();
                    Log.i("二手房 total", total + "");
                } catch (Exception e) {
                    total = 0;
                }
                // A failed or empty page sets total to the loaded count, so updateview hides the
                // footer and no further pages are offered.
                if (null == newsearchOldHouse || null == newsearchOldHouse.getResult()) {
                    total = visiableItemCount;
                } else {
                    // The rows are merged into a new list, so the list object the adapter was last
                    // given is not modified from this background thread.
                    LinkedList<SearchOldHouse.Search_OldHouse> merged = new LinkedList<SearchOldHouse.Search_OldHouse>(searchOldHouse.getResult());
                    merged.addAll(newsearchOldHouse.getResult());
                    searchOldHouse.setResult(merged);
                }

                // After a merge this count becomes the old rows plus the new ones, for example 10
                // + 10 = 20.
                visiableItemCount = searchOldHouse.getResult().size();
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * First load in criteria mode: it shows the progress dialog, fetches the page on a new thread
     * and replaces the rows. The finally block closes the dialog after both success and failure,
     * but a failure posts no message.
     */
    public void getListViewAdapter(final int page) {
        DialogUtil.showDialog(this);
        new Thread() {
            public void run() {
                try {
                    SearchOldHouse ss = newhouseAPI.searchOldHouses(arrayList.get(0),
                            Integer.parseInt(arrayList.get(2)), Integer.parseInt(arrayList.get(4)),
                            Integer.parseInt(arrayList.get(5)), 0, Integer.parseInt(arrayList.get(1)),
                            Integer.parseInt(arrayList.get(3)), Integer.parseInt(arrayList.get(6)),
                            Integer.parseInt(arrayList.get(7)), Integer.parseInt(arrayList.get(8)), page,
                            currentnumber, cityid);
                    searchOldHouse.setResult(ss.getResult());
                    searchOldHouse.setTotal(ss.getTotal());
                    total = searchOldHouse.getTotal();
                    if (null != searchOldHouse.getResult()) {
                        visiableItemCount = searchOldHouse.getResult().size();
                    } else {
                        visiableItemCount = 0;
                    }

                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    Log.i("搜索新房出现异常", "exception");
                    total = 0;
                    visiableItemCount = 0;
                } finally {
                    DialogUtil.closeDialog();
                }
            }
        }.start();
    }

    /**
     * First load in id mode: it fetches the results for one id on a new thread. Unlike
     * getListViewAdapter, the message is posted after the finally block even when the fetch fails,
     * so updateview runs with zero counts and shows the no-data footer.
     */
    public void getListViewAdapterByHid(String id) {
        DialogUtil.showDialog(this);
        // The id is copied into a final local so the anonymous thread can read it.
        final String tempID = id;
        new Thread() {
            public void run() {
                try {
                    SearchOldHouse ss = newhouseAPI.searchNewOldHouses(tempID);

                    searchOldHouse.setResult(ss.getResult());

                    searchOldHouse.setTotal(ss.getTotal());
                    total = searchOldHouse.getTotal();
                    if (null != searchOldHouse.getResult()) {
                        visiableItemCount = searchOldHouse.getResult().size();
                    } else {
                        visiableItemCount = 0;
                    }
                } catch (Exception e) {
                    Log.i("搜索新房出现异常", "exception");
                    total = 0;
                    visiableItemCount = 0;
                } finally {
                    DialogUtil.closeDialog();
                }

                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Runs on the main thread from handler. It sets the footer from the counts, then gives the
     * adapter the current results.
     */
    private void updateview() {
        if (visiableItemCount < total) {
            loadmoreButton.setVisibility(View.VISIBLE);
            loadmoreButton.setText("点击加载更多");
            Log.i("load more", "true");
        } else {
            loadmoreButton.setVisibility(View.GONE);
            Log.i("load more", "false");
        }

        // This check overrides the one above. With no rows, for example total 0 and
        // visiableItemCount 0, the footer is hidden first and then shown again as an unclickable
        // "暂无数据" label.
        if (visiableItemCount == 0) {
            loadmoreButton.setClickable(false);
            loadmoreButton.setVisibility(View.VISIBLE);
            loadmoreButton.setText("暂无数据");
        } else {
            loadmoreButton.setClickable(true);
        }
        // setList builds a new wrapper for the adapter, so the rows shown change only here, on the
        // main thread.
        adapter.setList(searchOldHouse);
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void findViews() {
        backButton = (Button)findViewById(R.id.back);
        listView = (MyListView)findViewById(R.id.listviewsecondhouse);
        searchButton = (Button)findViewById(R.id.search);
        topLayout = (RelativeLayout)findViewById(R.id.top);
        changeTheme();
    }

    /**
     * The skin name picks an asset folder for the top bar background and a black, blue or default
     * resource set for the buttons and list selector. Any other name gets the default set.
     */
    private void changeTheme() {
        skin = new Skin(SecondHouse.this);
        skinFileName = skin.getSkinContext();

        try {
            is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
            drawable = Drawable.createFromStream(is, null);
            is.close();
            topLayout.setBackgroundDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (skinFileName.equals("black")) {
            backButton.setBackgroundResource(R.anim.change_back_black_bg);
        } else if (skinFileName.equals("blue")) {
            backButton.setBackgroundResource(R.anim.change_back_blue_bg);
        } else {
            backButton.setBackgroundResource(R.anim.change_back_bg);
        }

        if (skinFileName.equals("black")) {
            searchButton.setBackgroundResource(R.anim.change_btn_black_bg);
        } else if (skinFileName.equals("blue")) {
            searchButton.setBackgroundResource(R.anim.change_btn_blue_bg);
        } else {
            searchButton.setBackgroundResource(R.anim.change_btn_bg);
        }

        if (skinFileName.equals("black")) {
            listView.setSelector(getResources().getDrawable(R.drawable.item_black));
        } else if (skinFileName.equals("blue")) {
            listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
        } else {
            listView.setSelector(getResources().getDrawable(R.drawable.item));
        }
    }

    public void setListener() {
        backButton.setOnClickListener(backClickListener);
        listView.setOnItemClickListener(listviewItemClickListener);
        searchButton.setOnClickListener(searchClickListener);
    }

    /**
     * Opens the search form and finishes this page, so pressing back from the form does not return
     * to these results.
     */
    public OnClickListener searchClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(SecondHouse.this, SecondHouseSearch.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Clicks are ignored while no rows are loaded. Otherwise the house id is read through the
     * list's adapter at the clicked position and passed to the detail page as "secondhouseId".
     */
    public OnItemClickListener listviewItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (visiableItemCount > 0 && arg2 <= visiableItemCount) {
                Intent intent = new Intent();
                intent.setClass(SecondHouse.this, SecondHouseDetail.class);
                Bundle bundle = new Bundle();
                bundle.putInt("secondhouseId", (int)((Adapter)arg0.getAdapter()).getItemId(arg2));
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Returns RESULT_OK with an empty intent to the caller, then closes the page.
     */
    public OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Renders result rows from its own SearchOldHouse wrapper, which is replaced only through
     * setList from updateview.
     */
    public class MyAdapter extends BaseAdapter {

        private SearchOldHouse _sHouse;
        private Context        _conContext;

        private void setList(SearchOldHouse s) {
            _sHouse = new SearchOldHouse(s.getResult(), s.getTotal());
        }

        public MyAdapter(Context context, SearchOldHouse s) {
            _conContext = context;
            _sHouse = new SearchOldHouse(s.getResult(), s.getTotal());
        }

        @Override
        public int getCount() {
            return _sHouse.getResult() == null ? 0 : _sHouse.getResult().size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            // The list's row id is the house record's id, so a click can pass it to the detail
            // page.
            return _sHouse.getResult().get(arg0).getId();
        }

        /**
         * Reuses convertView when given and fills three text fields. The title reads
         * "[source]title", and the info line reads "unit size平方米 price".
         */
        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            TextView infoTextView, titleTextView, timeTextView;
            final int arrayPos = arg0;
            LayoutInflater factory = LayoutInflater.from(_conContext);

            View view = null;
            if (convertView == null) {
                view = factory.inflate(R.layout.secondhouse_item, null);
            } else {
                view = convertView;
            }

            try {
                infoTextView = (TextView)view.findViewById(R.id.info);
                titleTextView = (TextView)view.findViewById(R.id.title);
                titleTextView.setText("[" + _sHouse.getResult().get(arrayPos).getSource() + "]"
                        + _sHouse.getResult().get(arrayPos).getTitle());
                String temp = "";
                // Price text: null or "" gives an empty string, "0" gives "面议", and any other
                // value gets "万元" appended, so "85" becomes "85万元".
                if (null == _sHouse.getResult().get(arrayPos).getPrice()) {
                    temp = "";
                } else {
                    if (_sHouse.getResult().get(arrayPos).getPrice().equals("")) {
                        temp = "";
                    } else {
                        if (_sHouse.getResult().get(arrayPos).getPrice().equals("0")) {
                            temp = "面议";
                        } else {
                            temp = _sHouse.getResult().get(arrayPos).getPrice() + "万元";
                        }
                    }
                }

                infoTextView.setText(_sHouse.getResult().get(arrayPos).getUnit() + " "
                        + _sHouse.getResult().get(arrayPos).getSize() + "平方米" + " " + temp);

                timeTextView = (TextView)view.findViewById(R.id.time);
                timeTextView.setText(_sHouse.getResult().get(arrayPos).getUpdate_at());
            } catch (Exception e) {
                // The first failure while filling a row sets total to the loaded count and posts
                // an update, which hides the load-more footer. A row that fails again posts
                // nothing, or each redraw would post once more.
                if (total != visiableItemCount) {
                    total = visiableItemCount;
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
            return view;
        }
    }

    /**
     * Back with a repeat count of 0 closes the page with RESULT_OK, and Menu opens Setting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();

            setResult(RESULT_OK, intent);
            finish();
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent();
            intent.setClass(SecondHouse.this, Setting.class);
            startActivityForResult(intent, 0);
        }
        // Both keys are always reported as handled, so the system's own back handling never runs,
        // and a repeated back press is consumed with no action.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    /**
     * Created as a field while the activity is being built on the main thread, so handleMessage
     * runs there and may touch views.
     */
    private Handler  handler = new Handler() {

                                 @Override
                                 public void handleMessage(Message msg) {
                                     switch (msg.what) {

                                         case 0:
                                             // NetLoadFail receives total and decides whether the
                                             // view is updated at all; updateview runs only when
                                             // doNetLoadFail returns true.
                                             NetLoadFail netLoadFail = new NetLoadFail(SecondHouse.this, total);
                                             if (netLoadFail.doNetLoadFail()) {
                                                 updateview();
                                             }
                                             break;

                                         default:
                                             break;
                                     }

                                     super.handleMessage(msg);
                                 }

                             };

    /**
     * Drives pull-to-refresh: the page-1 reload runs in doInBackground, and the refreshed rows
     * reach the screen through handler's message 0.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception thrown during the reload is only printed, so onPostExecute still
                // runs and ends the refresh animation.
                getListViewAdapterRefresh(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Call onRefreshComplete when the list has been refreshed.
            listView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
}
