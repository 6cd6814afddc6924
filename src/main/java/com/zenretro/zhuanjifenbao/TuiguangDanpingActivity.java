/*
 * Builds a ranking screen: a set of hot keywords plus three category blocks, each filled from the
 * API with act=rank_top and an op of hot_words, nv, nan or bao. getData runs each fetch on its own
 * background thread, and the views are built on the UI thread, so the sections fill in whatever
 * order the replies arrive. Tapping a keyword or a ranked item, or searching with a non-empty
 * keyword, opens TuiguangDanpingResultActivity with the text in the keyword extra. Three tab
 * buttons replace this screen with sibling activities.
 */
package com.zenretro.zhuanjifenbao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretro.zhuanjifenbao.helper.DataHeplers;
import com.zenretro.zhuanjifenbao.helper.HttpURLConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiguangDanpingActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguang_danping);        

        
        // The hot words go into their own three fixed rows, not into the ranking container, so
        // this fetch does not affect block order.
        bindhotkeyword();
        
        // Each bind call appends its title to the same container and later puts its rows under it,
        // so the order of these calls sets the order of the blocks on screen.
        bind("nv");        
        bind("nan");
        bind("bao");
        
        
        findViewById(R.id.dianpu).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuiguangDanpingActivity.this, TuiguangDianpuActivity.class);    
                TuiguangDanpingActivity.this.startActivity(intent);
                // No transition animation is played, and finish() removes this screen, so
                // switching tabs replaces it instead of stacking a new screen on top.
                TuiguangDanpingActivity.this.overridePendingTransition(0, 0);
                TuiguangDanpingActivity.this.finish();
            }
            
        });
        
        findViewById(R.id.huodong).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuiguangDanpingActivity.this, TuiguangHuodongActivity.class);    
                TuiguangDanpingActivity.this.startActivity(intent);
                TuiguangDanpingActivity.this.overridePendingTransition(0, 0);
                TuiguangDanpingActivity.this.finish();
            }
        });
        
        findViewById(R.id.pindao).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuiguangDanpingActivity.this, TuiguangPindaoActivity.class);  
                TuiguangDanpingActivity.this.startActivity(intent);
                TuiguangDanpingActivity.this.overridePendingTransition(0, 0);
                TuiguangDanpingActivity.this.finish();
            }
        });
        
        findViewById(R.id.search_iv).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                EditText key = ((EditText)findViewById(R.id.search_key));
                // The keyword is trimmed, so input made only of spaces counts as empty.
                String keyword=key.getText().toString().trim();                 
                if(keyword.equals("")){
                    // Only one Toast is kept and its text is reset, so repeated taps on an empty
                    // search reuse that toast instead of creating new ones.
                    if(toast==null) 
                        toast = Toast.makeText(getApplicationContext(), "搜索关键字不能为空", Toast.LENGTH_LONG);    
                    else
                        toast.setText("搜索关键字不能为空");
                    toast.show();
                }else{
                    Intent intent = new Intent(TuiguangDanpingActivity.this, TuiguangDanpingResultActivity.class);
                    intent.putExtra("keyword", keyword);
                    TuiguangDanpingActivity.this.startActivity(intent);
                }
            }            
        });
    }
    /**
     * Created on the first empty search and reused after that.
     */
    private  Toast toast;
    
    /**
     * Fetches the hot words and adds one clickable label per word across three rows: indexes 0 to
     * 4 go in the first row, 5 to 9 in the second, and every later index in the third. The row
     * views are looked up before the thread starts, and a null reply adds nothing.
     */
    private void bindhotkeyword() { 
        final LinearLayout hotword1 = (LinearLayout)findViewById(R.id.hot_words1);
        final LinearLayout hotword2 = (LinearLayout)findViewById(R.id.hot_words2);
        final LinearLayout hotword3 = (LinearLayout)findViewById(R.id.hot_words3);
        new Thread() {
            public void run() {
                final ArrayList<HashMap<String, Object>> list = getData("hot_words");
                runOnUiThread(new Runnable() {
                    public void run() {
                        for(int i=0;list!=null&&i<list.size();i++){
                            TextView top = new TextView(TuiguangDanpingActivity.this);
                            String t = list.get(i).get("name").toString();
                            top.setText(t);
                            top.setTextColor(getResources().getColor(R.color.font_color));
                            top.setGravity(Gravity.CENTER);
            
                            // Text size depends on word length: 2 characters get 20, 0 or 1 get
                            // 18, 4 or 5 get 16, 3 get 14, and anything longer than 5 gets 12.
                            if(t.length()>5)
                                top.setTextSize(12);
                            else if(t.length()==5) 
                                top.setTextSize(16);
                            else if(t.length()==4)
                                top.setTextSize(16);
                            else if(t.length()==3)
                                top.setTextSize(14);
                            else if(t.length()==2)
                                top.setTextSize(20);            
                            else
                                top.setTextSize(18);
            
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
                            lp1.setMargins(DataHeplers.dipToPx(TuiguangDanpingActivity.this, 5), 0, 0, 0);
                            top.setLayoutParams(lp1);
            
            
                            // The tag holds the word's index, so the click handler can read the
                            // name back from the captured list.
                            top.setTag(i);
                            top.setOnClickListener(new OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(TuiguangDanpingActivity.this, TuiguangDanpingResultActivity.class);    
                                    Log.e("tag", v.getTag().toString());
                                    intent.putExtra("keyword", list.get(Integer.parseInt(v.getTag().toString())).get("name").toString());
                                    TuiguangDanpingActivity.this.startActivity(intent);
                                }
                
                            });
            
                            if(i<5)
                                hotword1.addView(top);
                            else if(i<10)
                                hotword2.addView(top);
                            else
                                hotword3.addView(top);
            
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Adds the block title for op at once, then fetches that ranking and inserts its rows directly
     * below the title. Only nv, nan and bao set title text; any other op adds a title with no
     * text.
     */
    private void bind(final String op){
        final LinearLayout content = (LinearLayout)findViewById(R.id.content);
        // The title is created and added on the UI thread before the fetch starts. All three
        // titles are therefore in content, in call order, before any reply can insert rows.
        final TextView top = new TextView(this);
        if (op.equals("nv"))
            top.setText("时尚女装类目排行榜");
        
        if (op.equals("nan"))
            top.setText("帅气男装类目排行榜");
        
        if (op.equals("bao"))
            top.setText("精品箱包类目排行榜");
        
        top.setTextColor(getResources().getColor(R.color.block_font_color));
        top.setTextSize(16);
        
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(DataHeplers.dipToPx(this, 10), DataHeplers.dipToPx(this, 10), 0, 0);
        top.setLayoutParams(lp1);
        
       
        content.addView(top);
        new Thread() {
            public void run() {
                final ArrayList<HashMap<String, Object>> list = getData(op);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The title's position is read when the reply arrives, not when the title
                        // was added, because rows from earlier blocks may have been inserted above
                        // it since then. Each insert uses ++at, so the rows follow their own title
                        // in list order whatever order the replies come in.
                        int at = content.indexOfChild(top);
        
                        for(int i=0;list!=null&&i<list.size();i++){     
                            View view = LayoutInflater.from(TuiguangDanpingActivity.this).inflate(R.layout.activity_tuiguang_item, null);
                            view.setTag(i);
                            view.setOnClickListener(new OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(TuiguangDanpingActivity.this, TuiguangDanpingResultActivity.class);    
                                    Log.e("tag", v.getTag().toString());
                                    // The name is read again through the index stored in the
                                    // view's tag, from the list this reply built.
                                    intent.putExtra("keyword", list.get(Integer.parseInt(v.getTag().toString())).get("name").toString());
                                    TuiguangDanpingActivity.this.startActivity(intent);
                                }
                
                            });
            
                            // rank number restarts at 1 for each block of ten
                            int no = i+1;

                            // For i = 13 the number starts at 14 and drops to 4. For i = 25 it
                            // starts at 26, drops to 6, and stays 6.
                            if(no>20)  no = no - 20;
                            if(no>10)  no = no - 10;
            
                            // Indexes 0, 10 and 20 each start a sub-block. A section header is
                            // inserted first, and that item gets the first-rank icon; the item
                            // after it gets the second-rank icon and the rest get the third.
                            if(i == 0 || i == 10 || i == 20){
                                View topview = LayoutInflater.from(TuiguangDanpingActivity.this).inflate(R.layout.activity_tuiguang_item_top, null);
                                if(i == 0)
                                    ((TextView)topview.findViewById(R.id.toptitle)).setText("关注上升");
                                if(i == 10)
                                    ((TextView)topview.findViewById(R.id.toptitle)).setText("品牌上升");
                                if(i == 20)
                                    ((TextView)topview.findViewById(R.id.toptitle)).setText("商品上升");
                                content.addView(topview, ++at);
                                view.findViewById(R.id.no).setBackgroundResource(R.drawable.ico_1);
                            }               
                            else if(i == 1 || i == 11 || i == 21)
                                view.findViewById(R.id.no).setBackgroundResource(R.drawable.ico_2);
                            else
                                view.findViewById(R.id.no).setBackgroundResource(R.drawable.ico_3);
            
                            ((TextView)view.findViewById(R.id.no)).setText(no+"");
            
    
            
                            String t;
            
                            // Names over 15 characters are cut to their first 15 plus an ellipsis,
                            // so a 20-character name shows 15 characters followed by "...".
                            if(list.get(i).get("name").toString().length()>15){
                                t=list.get(i).get("name").toString().substring(0,15)+"...";
                            }else
                                t=list.get(i).get("name").toString();
    
                            ((TextView)view.findViewById(R.id.title)).setText(t);
     
                            content.addView(view, ++at);
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Runs the blocking GET for one op, so it must be called off the UI thread. It returns null
     * when the reply is null or empty, and the list built so far when an exception escapes.
     * Otherwise it returns one map per returned string, with an empty map for any string that is
     * not valid JSON.
     */
    public ArrayList<HashMap<String, Object>> getData(String op){  
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            Map<String, Object> requestParams = new HashMap<String, Object>();       
            requestParams.put("act", "rank_top");
            requestParams.put("op", op);
            String[] data = HttpURLConnection.doGet(DataHeplers.API_URL, requestParams);
            if(data==null||data.length==0 ){
                list = null;
            }else{
                for(int i=0; i<data.length; i++){
                    HashMap<String, Object> app=new HashMap<String, Object>();
                    try{
                        JSONObject jsonObject = new JSONObject(data[i]);
                        app=DataHeplers.jsonObjectToMap(jsonObject);                        
                    } catch (JSONException e) {
                    }
                    list.add(app);                     
                }
            }
        } catch (Exception e) {
            
        }
        return list;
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
