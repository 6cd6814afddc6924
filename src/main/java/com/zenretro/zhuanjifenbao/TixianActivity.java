/*
 * Shows the current user's paged list of records fetched from the API with act=user and op=tixian,
 * one row per record with add time, tixian time, money and a status remark. gettixianData fetches
 * each page on a plain background thread. The replies are parsed into maps, appended to
 * xianjinlist on the UI thread, and then the adapter is notified. mCurIndex holds the last page
 * requested: onCreate and the refresh button fetch page 1 through loaddata, and the footer on the
 * last row fetches the next page. Both fetch paths hand results back through runOnUiThread, so the
 * list and the page counter are changed only on the UI thread.
 */
package com.zenretro.zhuanjifenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class TixianActivity extends Activity {
    // Width in pixels of each of the four columns, shared by the four header cells and the four
    // cells of every row; set once in onCreate before any row is built.
    private int mw;
    // Rows shown by the adapter, one map per JSON string in the replies, kept in the order the
    // pages arrived.
    private ArrayList<HashMap<String, Object>> xianjinlist = new ArrayList<HashMap<String, Object>>();    

    
    // Page number of the latest request, starting at 1; refresh sets it back to 1 and the footer
    // raises it by one per tap.
    private int mCurIndex = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        
        
        
        WindowManager winManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        
        // Screen width less 20 pixels, split into four equal columns with integer division; a
        // 720-pixel-wide screen gives (720-20)/4 = 175.
        mw = (winManager.getDefaultDisplay().getWidth()-20) / 4; 
        findViewById(R.id.num1).getLayoutParams().width = mw;
        findViewById(R.id.num2).getLayoutParams().width = mw;
        findViewById(R.id.num3).getLayoutParams().width = mw;
        findViewById(R.id.num4).getLayoutParams().width = mw;        
        
        
        findViewById(R.id.top_back).setOnClickListener(new OnClickListener(){
            public void onClick(View arg0) {
                finish();
            }
        });
        
        findViewById(R.id.refresh).setOnClickListener(new OnClickListener(){
            public void onClick(View arg0) { 
                // Starts over from page 1. The old rows are dropped and the adapter is notified
                // right away, before the asynchronous reply, so the list shows empty until
                // loaddata appends the new rows and notifies again.
                mCurIndex=1;
                xianjinlist.clear();
                loaddata();
                xianjinadapter.notifyDataSetChanged();
            }
            
        });
        
        findViewById(R.id.qq_btn).setOnClickListener(new OnClickListener() { 
            @Override
            public void onClick(View arg0) {
                // Opens a fixed chat URI through ACTION_VIEW; startActivity throws
                // ActivityNotFoundException when no installed app handles that scheme.
                String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
            }
        });
       
        // The first page loads on a background thread and fills the list when it arrives.
        loaddata();
        
        // Attaching the adapter after loaddata has started is enough, because the fetched rows are
        // appended by a runnable posted to the UI thread, which runs only after onCreate returns.
        ListView xianjinlv = (ListView)findViewById(R.id.xianjin);
        xianjinlv.setAdapter(xianjinadapter);
        xianjinlv.setDivider(null);
        xianjinlv.setFadingEdgeLength(0);
        xianjinlv.setSelector(R.color.bg_color_grey_light);           
    }

    
    // Builds each row straight from xianjinlist by position. Because the rows never use getItem or
    // getItemId, their placeholder null and 0 have no effect on what is drawn.
    @SuppressLint("SimpleDateFormat")
    private android.widget.BaseAdapter xianjinadapter = new android.widget.BaseAdapter() { 
       
        @Override
        public int getCount() {
            
            return xianjinlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new row is inflated only when the list offers no recycled one, so every field and
            // visibility below is set again on each call.
            if(view==null){
                view = LayoutInflater.from(TixianActivity.this).inflate(R.layout.activity_tixian_item, null);
            }
            if(xianjinlist.get(position)!=null){          
                // add_time and tixian_time hold seconds as decimal strings that must fit an int.
                // Multiplying by 1000L makes the product a long in milliseconds, so 1500000000
                // becomes 1500000000000 without int overflow.
                Date datatime = new Date(Integer.parseInt(xianjinlist.get(position).get("add_time").toString())*1000L);

                SimpleDateFormat dateFormat=new SimpleDateFormat("MM-dd HH:mm");
                String timeStr =dateFormat.format(datatime);
                ((TextView)view.findViewById(R.id.add_time)).setText(timeStr);
                // The row cells take the same width as the header columns, so each column lines up
                // with its heading.
                view.findViewById(R.id.add_time).getLayoutParams().width=mw;
                view.findViewById(R.id.tixian_time).getLayoutParams().width=mw;
                view.findViewById(R.id.money).getLayoutParams().width=mw;
                view.findViewById(R.id.remark).getLayoutParams().width=mw;

                datatime = new Date(Integer.parseInt(xianjinlist.get(position).get("tixian_time").toString())*1000L);
                dateFormat=new SimpleDateFormat("MM-dd HH:mm");
                timeStr =dateFormat.format(datatime);
                
                ((TextView)view.findViewById(R.id.tixian_time)).setText(timeStr);

                ((TextView)view.findViewById(R.id.money)).setText(xianjinlist.get(position).get("money")+ "集分宝");
                TextView txremark=((TextView)view.findViewById(R.id.remark));
                txremark.setTextColor(getResources().getColor(R.color.tixian_gree_color));
                String is_tixian = xianjinlist.get(position).get("is_tixian").toString();
                // A status of 0 or 3 counts as still pending: the remark gets the default color
                // and the tixian time cell shows a dash instead of a time.
                if(is_tixian.equals("0")||is_tixian.equals("3")){
                    txremark.setText("处理中");
                    txremark.setTextColor(getResources().getColor(R.color.tixian_default_color));
                    ((TextView)view.findViewById(R.id.tixian_time)).setText("-");
                }else{
                    String remark =xianjinlist.get(position).get("remark").toString();
                    // keep only the text between the outer markup tags
                    if(!remark.equals("")&&remark.indexOf(">")>-1&&remark.lastIndexOf("<")>remark.indexOf(">"))
                        remark = remark.substring(remark.indexOf(">")+1,remark.lastIndexOf("<"));
                    // For example "<b>ok</b>" has its first '>' at 2 and its last '<' at 5, so
                    // substring(3, 5) leaves "ok". A remark without such a pair is shown
                    // unchanged.
                    txremark.setText(remark);
                    
                    // Only the exact success literal keeps the green color set above; any other
                    // finished remark, an empty one included, turns red.
                    if(!remark.equals("发放成功")){
                        txremark.setTextColor(getResources().getColor(R.color.tixian_red_color));
                    }
                }
                
                
                // The footer is hidden first because a recycled view may have been the last row
                // earlier.
                view.findViewById(R.id.showmore).setVisibility(View.GONE);
                // The footer appears only on the last row, and only once ten or more rows are
                // loaded. With 7 rows no footer shows; with 10 rows it shows on the row at index
                // 9.
                if(position==xianjinlist.size()-1&&xianjinlist.size()>=10){
                    view.findViewById(R.id.showmore).setVisibility(View.VISIBLE);
                }
                // Every row gets this listener, but only the visible footer on the last row can be
                // tapped. arg0 is that footer, whose text changes when no more rows come back.
                view.findViewById(R.id.showmore).setOnClickListener(new android.view.View.OnClickListener() {
                    
                    @Override
                    public void onClick(final View arg0) {
                        // The page number goes up before the fetch. A null or empty reply adds no
                        // rows, takes the page number back and changes the footer text instead.
                        final int page = ++mCurIndex;
                        new Thread() {
                            public void run() {
                                final String[] o= gettixianData(page);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if(o==null||o.length==0){
                                            ((TextView)arg0.findViewById(R.id.showmoretext)).setText("已经到底了");
                                            mCurIndex--;
                                        }
                                        // Each string is one JSON object. A string that fails to
                                        // parse is still appended, as an empty map.
                                        for(int i=0; i< (o!=null?o.length:0); i++){
                                            HashMap<String, Object> app=new HashMap<String, Object>();
                                            try{
                                                JSONObject jsonObject = new JSONObject(o[i]);
                                                app=DataHeplers.jsonObjectToMap(jsonObject);
                                            }catch (JSONException e) {
                                            }
                                            xianjinlist.add(app);                            
                                        }
                                        xianjinadapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }.start();
                    }
                });

            }
            return view;
        }
               
    };
    
    // Fetches page mCurIndex in the background and appends its rows. The page number is read
    // before the thread starts. A null reply appends nothing but still notifies the adapter.
    private void loaddata(){
        final int page = mCurIndex;
        new Thread() {
            public void run() {
                final String[] o= gettixianData(page);
                runOnUiThread(new Runnable() {
                    public void run() {
                        for(int i=0; i< (o!=null?o.length:0); i++){
                            HashMap<String, Object> app=new HashMap<String, Object>();
                            try{
                                JSONObject jsonObject = new JSONObject(o[i]);
                                app=DataHeplers.jsonObjectToMap(jsonObject);
                            }catch (JSONException e) {
                            }
                            xianjinlist.add(app);
                        }
                        xianjinadapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
    
    // Runs the blocking GET for one page, so it must be called off the UI thread. The uid is read
    // from the user cache. Any exception, a missing uid included, is swallowed and gives null, and
    // callers treat null as no rows.
    public String[] gettixianData(int curpage){
        String[] o= null;           
        try {
            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("act", "user");
            requestParams.put("op", "tixian");
            requestParams.put("uid", DataHeplers.getUserCache(this).get("uid").toString());
            requestParams.put("page",String.valueOf(curpage));

            o= HttpURLConnection.doGet(DataHeplers.API_URL, requestParams);     
        } catch (Exception e) {
        }
        
        return o;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with StatService.onPause below, so the statistics library can record each visit to
        // this screen.
        StatService.onResume(this);
    }
   
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
