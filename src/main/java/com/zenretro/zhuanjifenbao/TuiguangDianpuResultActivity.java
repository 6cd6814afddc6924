/*
 * Shows a searchable, sortable list of shops for a keyword passed in by the launching screen,
 * fetched page by page from the app's API. The keyword, page, filter type and sort order live in
 * fields; every header control changes some of them, resets the page to 1 and calls load(), which
 * runs getData() on a background thread and swaps the result into the list on the UI thread. The
 * anonymous adapter renders each row from the parsed JSON maps, loads thumbnails through
 * ImageCache, and shows a "more" button on the last row that appends the next page. Three bottom
 * tabs replace this screen with sibling screens.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;
import com.zenretro.zhuanjifenbao.helper.ImageCache;
import com.zenretro.zhuanjifenbao.helper.ImageCache.ImageCallback;
import com.zenretro.zhuanjifenbao.helper.ViewCache;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiguangDianpuResultActivity extends Activity {
    private Context mContext;
    /**
     * Rows backing the adapter, one map per shop as returned by DataHeplers.jsonObjectToMap;
     * replaced wholesale by load() and appended to by the "more" button, always on the UI thread.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private ListView listView;
    private ImageCache imageCache;
    /**
     * Overwritten in onCreate with the "keyword" extra, so it is null if the launcher omitted it;
     * getData then fails at URLEncoder.encode and yields an empty list.
     */
    private String keyword = "";
    /**
     * 1-based page number sent as "page"; reset to 1 by every filter, sort or search change and
     * only incremented by the "more" button.
     */
    private int curpage = 1;
    /**
     * Sort key sent as "order"; the leading-underscore form pairs with the down arrow icon and the
     * bare form with the up arrow, and an empty string leaves the parameter out.
     */
    private String order = "_totalAction";
    /**
     * Filter sent as "type"; empty means the parameter is omitted, and the header sets it to "2"
     * or "4".
     */
    private String type = "";
    /**
     * Kept so repeated empty searches reuse one Toast and update its text instead of queuing
     * several.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguang_dianpu_result);
        mContext = this;
        imageCache = new ImageCache(this);
        keyword = getIntent().getStringExtra("keyword");
        // Safe before listView and the adapter are wired up: the results are posted with
        // runOnUiThread from another thread, so they are applied only after onCreate has returned.
        load();
        listView = (ListView) findViewById(R.id.listview);
        // The header holds the search box, filter labels and sort labels; all its listeners look
        // views up through topview because it is inflated without a parent.
        final View topview = LayoutInflater.from(this).inflate(R.layout.activity_tuiguang_dianpu_result_header, null);
        EditText key = (EditText) topview.findViewById(R.id.search_key);
        key.setText(keyword);
        topview.findViewById(R.id.search_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText key = (EditText) findViewById(R.id.search_key);
                // Trimming means input of only spaces counts as empty and shows the toast instead
                // of searching.
                String tempkeyword = key.getText().toString().trim();
                if (tempkeyword.equals("")) {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(),
                                "搜索关键字不能为空", Toast.LENGTH_LONG);
                    } else {
                        toast.setText("搜索关键字不能为空");
                    }
                    toast.show();
                } else {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard so the refreshed list is not hidden behind it.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    keyword = tempkeyword;
                    curpage = 1;
                    // A new search clears the sort entirely, so the request carries no "order"
                    // until a sort label is tapped; the arrows below are reset to down to match.
                    order = "";
                    type = "";
                    ((TextView) topview.findViewById(R.id.all_dianpu)).setTextColor(getResources().getColor(
                            R.color.selhs));
                    ((TextView) topview.findViewById(R.id.tianmao_dianpu)).setTextColor(getResources().getColor(
                            R.color.font_color));
                    ((TextView) topview.findViewById(R.id.dingxiang_dianpu)).setTextColor(getResources().getColor(
                            R.color.font_color));
                    ((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(
                            R.color.font_color));
                    ((TextView) topview.findViewById(R.id.bbsl_tv)).setTextColor(getResources().getColor(
                            R.color.font_color));
                    ((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(
                            R.color.font_color));
                    topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.bbsl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
                    // Reloads page 1 with the new keyword and no filter or sort.
                    load();
                }
            }
        });
        // The three filter labels act as radio buttons: each highlights itself with selhs, greys
        // the other two, sets type and restarts from page 1, leaving the sort untouched.
        topview.findViewById(R.id.all_dianpu).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) topview.findViewById(R.id.all_dianpu)).setTextColor(getResources().getColor(R.color.selhs));
                ((TextView) topview.findViewById(R.id.tianmao_dianpu)).setTextColor(getResources().getColor(
                        R.color.font_color));
                ((TextView) topview.findViewById(R.id.dingxiang_dianpu)).setTextColor(getResources().getColor(
                        R.color.font_color));
                type = "";
                curpage = 1;
                load();
            }
        });
        topview.findViewById(R.id.tianmao_dianpu).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) topview.findViewById(R.id.all_dianpu)).setTextColor(getResources().getColor(
                        R.color.font_color));
                ((TextView) topview.findViewById(R.id.tianmao_dianpu)).setTextColor(getResources()
                        .getColor(R.color.selhs));
                ((TextView) topview.findViewById(R.id.dingxiang_dianpu)).setTextColor(getResources().getColor(
                        R.color.font_color));
                // Filter value passed as-is in the "type" request parameter.
                type = "2";
                curpage = 1;
                load();
            }
        });
        topview.findViewById(R.id.dingxiang_dianpu).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) topview.findViewById(R.id.all_dianpu)).setTextColor(getResources().getColor(
                        R.color.font_color));
                ((TextView) topview.findViewById(R.id.tianmao_dianpu)).setTextColor(getResources().getColor(
                        R.color.font_color));
                ((TextView) topview.findViewById(R.id.dingxiang_dianpu)).setTextColor(getResources().getColor(
                        R.color.selhs));
                type = "4";
                curpage = 1;
                load();
            }
        });
        // The three sort labels share one toggle rule keyed on their underscore value, described
        // on the first branch below.
        topview.findViewById(R.id.yjbl_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.selhs));
                ((TextView) topview.findViewById(R.id.bbsl_tv)).setTextColor(getResources().getColor(R.color.font_color));
                ((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.font_color));
                // Second tap on an already active sort: e.g. order "_commissionRate" becomes
                // "commissionRate" and only yjbl_iv flips to up; a third tap fails this test and
                // falls to the else branch, restoring "_commissionRate".
                if (order.equals("_commissionRate")) {
                    order = "commissionRate";
                    curpage = 1;
                    load();
                    // The icon is set after load() starts, but load() only spawns a thread, so the
                    // header updates before any data arrives.
                    topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.up);
                } else {
                    // First tap on this label, or switching from another sort or from the up
                    // state: use the underscore form and reset all three arrows to down.
                    order = "_commissionRate";
                    curpage = 1;
                    load();
                    topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.bbsl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
                }
            }
        });

        topview.findViewById(R.id.bbsl_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.font_color));
                ((TextView) topview.findViewById(R.id.bbsl_tv)).setTextColor(getResources().getColor(R.color.selhs));
                ((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.font_color));
                // Same toggle as the yjbl label: "_auctionCount" flips to "auctionCount" with
                // bbsl_iv up, anything else resets to "_auctionCount" with all arrows down.
                if (order.equals("_auctionCount")) {
                    order = "auctionCount";
                    curpage = 1;
                    load();
                    topview.findViewById(R.id.bbsl_iv).setBackgroundResource(R.drawable.up);
                } else {
                    order = "_auctionCount";
                    curpage = 1;
                    load();
                    topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.bbsl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
                }
            }
        });
        topview.findViewById(R.id.tgl_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) topview.findViewById(R.id.yjbl_tv)).setTextColor(getResources().getColor(R.color.font_color));
                ((TextView) topview.findViewById(R.id.bbsl_tv)).setTextColor(getResources().getColor(R.color.font_color));
                ((TextView) topview.findViewById(R.id.tgl_tv)).setTextColor(getResources().getColor(R.color.selhs));
                // Same toggle for the tgl label; since the initial order is "_totalAction", the
                // first tap here after launch goes straight to "totalAction" with the up arrow.
                if (order.equals("_totalAction")) {
                    order = "totalAction";
                    curpage = 1;
                    load();
                    topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.up);
                } else {
                    order = "_totalAction";
                    curpage = 1;
                    load();
                    topview.findViewById(R.id.yjbl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.bbsl_iv).setBackgroundResource(R.drawable.down);
                    topview.findViewById(R.id.tgl_iv).setBackgroundResource(R.drawable.down);
                }
            }
        });

        // Header must be added before setAdapter on older Android versions; false makes it
        // non-selectable so taps on its background do not trigger the list selector.
        listView.addHeaderView(topview, null, false);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        // Selector drawn behind a pressed row; dividers and fading edges are turned off above,
        // leaving the row layout to draw its own separator lines.
        listView.setSelector(R.color.bg_color_grey_light);

        // Each bottom tab starts its sibling screen and finishes this one, so Back does not return
        // to these results.
        findViewById(R.id.danping).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuiguangDianpuResultActivity.this, TuiguangDanpingActivity.class);
                startActivity(intent);
                // 无动画
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.huodong).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuiguangDianpuResultActivity.this, TuiguangHuodongActivity.class);
                startActivity(intent);
                // 无动画
                overridePendingTransition(0, 0);
                finish();
            }
        });
        findViewById(R.id.pindao).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuiguangDianpuResultActivity.this, TuiguangPindaoActivity.class);
                startActivity(intent);
                // 无动画
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // Fetches page curpage off the main thread, then replaces the list on it.
    private void load() {
        new Thread() {
            public void run() {
                // Reads keyword, type, order and curpage from the fields when the thread runs, so
                // a later click that changes them before this point affects this request.
                final ArrayList<HashMap<String, Object>> templist = getData(keyword, curpage);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The list reference is swapped and the adapter notified on the UI thread
                        // only, since ListView requires adapter data to change on the thread that
                        // draws it.
                        list = templist;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * Builds the query from the current fields, performs a blocking GET and parses each returned
     * string as one JSON row; it must not run on the UI thread. The keywork parameter is not read:
     * the query uses the keyword field.
     */
    public ArrayList<HashMap<String, Object>> getData(String keywork, int curpage) {
        ArrayList<HashMap<String, Object>> templist = new ArrayList<HashMap<String, Object>>();
        String[] code = null;

        try {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("act", "shops");
            // Single-argument URLEncoder.encode uses the platform default charset; throws on a
            // null keyword, which the outer catch turns into an empty result.
            paramMap.put("q", URLEncoder.encode(keyword));
            if (!type.equals("")) {
                paramMap.put("type", type);
            }
            if (!order.equals("")) {
                paramMap.put("order", order);
            }
            // If the user cache has no "uid" the toString call throws and the outer catch returns
            // an empty list, so no request is sent.
            paramMap.put("uid", DataHeplers.getUserCache(this).get("uid").toString());
            paramMap.put("page", String.valueOf(curpage));

            // The helper returns an array of strings, each expected to hold one shop's JSON
            // object; null is treated the same as no rows.
            code = HttpURLConnection.doGet(DataHeplers.API_URL, paramMap);

            if (code != null) {
                for (int i = 0; i < code.length; i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // A row that fails to parse is left out.
                    try {
                        map = DataHeplers.jsonObjectToMap(new JSONObject(code[i]));
                        templist.add(map);
                    } catch (JSONException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        // Never null: callers get an empty list on any failure, which the "more" button uses to
        // show its end-of-list text.
        return templist;

    }

    // 店铺列表
    private BaseAdapter adapter = new BaseAdapter() {

        // Items are read straight from list by position, so getItem and getItemId are not needed
        // and return placeholders.
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewCache viewCache;
            // Rows are recycled: the ViewCache is built once per inflated view and stored as its
            // tag so later binds skip re-inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_tuiguang_dianpu_result_item, null);
                viewCache = new ViewCache(convertView);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            // A null row leaves the recycled view showing whatever it last held.
            if (list.get(position) == null)
                return convertView;
            // Appends "_80x80" to the stored picture URL to request a thumbnail; getView throws if
            // "pic_url", "title", "own_url" or "rate" is missing.
            String url = list.get(position).get("pic_url").toString().trim() + "_80x80";
            String tagStr = "tag_" + list.get(position).get("user_id");

            ImageView imageView = viewCache.getImageView(R.id.itempic);
            // Clearing the old bitmap and background first stops a recycled row from briefly
            // showing the previous shop's picture.
            imageView.setImageBitmap(null);
            imageView.setBackgroundResource(0);
            // The tag lets the async callback find the right ImageView: if this view is recycled
            // for another shop before the image arrives, its tag changes and findViewWithTag no
            // longer matches it.
            imageView.setTag(tagStr);
            final Bitmap bitmap = imageCache.getBitmap(url, tagStr, new ImageCallback() {

                @Override
                public void imageLoaded(String imageUrl, String tag, Bitmap bitmap) {
                    ImageView iv = (ImageView) listView.findViewWithTag(tag);
                    if (iv != null) {
                        iv.setImageBitmap(bitmap);
                    }
                }
            });
            // A cache hit is shown at once; otherwise the loading drawable stays as background
            // until imageLoaded sets the bitmap.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setBackgroundResource(R.drawable.loading);
            ((TextView) convertView.findViewById(R.id.ddtitile)).setText(list.get(position).get("title").toString());
            ((TextView) convertView.findViewById(R.id.dddianm)).setText("掌柜：" + list.get(position).get("shop_nick"));
            ((TextView) convertView.findViewById(R.id.ddyjbl)).setText("佣金比率：" + list.get(position).get("rate") + "%");
            ((TextView) convertView.findViewById(R.id.ddtsl)).setText("宝贝数量：" + list.get(position).get("total_item"));
            ((TextView) convertView.findViewById(R.id.ddtgl)).setText("累计推广量：" + list.get(position).get("total_action"));
            // Hidden first and shown only for position 0 because recycled views may carry the
            // visible state from a previous bind.
            convertView.findViewById(R.id.first_line).setVisibility(View.GONE);// 第一条分割线
            if (position == 0) {
                convertView.findViewById(R.id.first_line).setVisibility(View.VISIBLE);// 第一条分割线
            }
            convertView.findViewById(R.id.more).setVisibility(View.GONE);
            // 加载更多
            if (position == list.size() - 1) {
                // The "more" button appears only on the last row and only when the list has at
                // least 40 rows, e.g. 40 rows shows it at position 39, 39 rows shows none.
                if (list.size() >= 40) {
                    convertView.findViewById(R.id.more).setVisibility(View.VISIBLE);
                }
            }
            // A listener is attached on every bind, but the button is only visible on the last row
            // as described above.
            convertView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // 实现更多
                    curpage++;
                    // Unlike load(), this appends the next page to the existing list instead of
                    // replacing it.
                    new Thread() {
                        public void run() {
                            final ArrayList<HashMap<String, Object>> templist = getData(keyword, curpage);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // v is the "more" view itself, so this changes its own text;
                                    // curpage stays advanced, so another tap asks for the
                                    // following page again.
                                    if (templist.size() == 0) {
                                        ((TextView) v.findViewById(R.id.more)).setText("已经到底了");
                                    }

                                    // Appended on the UI thread so the adapter never sees list
                                    // change between draws.
                                    for (int i = 0; i < templist.size(); i++) {
                                        list.add(templist.get(i));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                }
            });
            // Copied into finals so the click listeners below capture this row's values rather
            // than reading list later, when position may point at another shop.
            final String own_url = list.get(position).get("own_url").toString();
            final String yjbl = list.get(position).get("rate").toString();
            final String title = list.get(position).get("title").toString();
            final String pic_url = list.get(position).get("pic_url").toString().trim();
            // 立即推广
            convertView.findViewById(R.id.ljtg).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the share screen for this shop; url_type 2 accompanies both share and
                    // detail intents from this list.
                    Intent intent = new Intent(mContext, TuiguangShareActivity.class);
                    intent.putExtra("url_type", 2);
                    intent.putExtra("url", own_url);
                    intent.putExtra("yjbl", yjbl);
                    intent.putExtra("title", title);
                    intent.putExtra("pic_url", pic_url);
                    startActivity(intent);
                }
            });
            // 文字点击进入
            convertView.findViewById(R.id.ddtitile).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Title and picture taps open the same detail intent with identical extras;
                    // the two listeners must be kept in step.
                    Intent intent = new Intent(mContext, TaobaoWebviewActivity.class);
                    intent.putExtra("act", "tbDetail");
                    intent.putExtra("click_url", own_url);
                    intent.putExtra("url_type", 2);
                    intent.putExtra("yjbl", yjbl);
                    intent.putExtra("title", title);
                    intent.putExtra("pic_url", pic_url);
                    startActivity(intent);
                }
            });
            // 图片点击进入
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TaobaoWebviewActivity.class);
                    intent.putExtra("act", "tbDetail");
                    intent.putExtra("click_url", own_url);
                    intent.putExtra("url_type", 2);
                    intent.putExtra("yjbl", yjbl);
                    intent.putExtra("title", title);
                    intent.putExtra("pic_url", pic_url);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    };

    /**
     * StatService.onResume and onPause must be called in pairs on every screen for the statistics
     * library to time the page visit.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
