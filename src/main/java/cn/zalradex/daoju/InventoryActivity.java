/*
 * Shows a prop (item) screen with tabs. Hot and rank lists go in a ListView, and the user's own
 * props and the community props go in grids. Tab clicks send a proplist request through
 * NetWorkTask, and the reply comes back to the matching adapter's listener, which parses the
 * "data" array into Data objects. Using a prop and exchanging a gift package go through modal
 * dialogs. These start plain threads with HttpClientUtil and post the raw reply to the handler,
 * keyed by the message codes below. Shared fields carry the grid selection, the use parameters and
 * the exchange choice from the click handlers to those threads.
 */
package cn.zalradex.daoju;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.R;
import cn.zalradex.daoju.alipay.PayDemoActivity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for every tab, button and buy-oil link; onClick dispatches on
 * the view id.
 */
public class InventoryActivity extends Activity implements View.OnClickListener {
    //使用道具
    private static final int USE_CARD = 0x01;
    //查询用户详情
    private static final int USER_DETAIL = 0x02;
    //油桶类型
    private static final int TYPE_OIL = 0x03;
    //存款类型
    private static final int TYPE_DEPOSIT = 0x04;
    //兑换道具
    private static final int EXCHANGE_CARD = 0x05;
    //获取礼包列表
    private static final int PACKAGE_LIST = 0x06;
    /**
     * Log tag used for every response dump in this class.
     */
    private static final String TAG = "InventoryActivity";
    //dialog
    private AlertDialog dialog;

    //内置控件
    private EditText et_setup_idvalue;
    /**
     * bt_ok and bt_cancel are reassigned each time either dialog is built, so they refer to the
     * buttons of the most recently inflated dialog.
     */
    private Button bt_ok;
    private Button bt_cancel;
    private RadioGroup rg_use_type;
    private RadioButton rb_ww;
    private RadioButton rb_fx;
    private RadioButton rb_bk;
    /**
     * These two views live inside the exchange dialog and are assigned only in showExchangeDialog;
     * the USER_DETAIL reply writes the user's oil and deposit balances into them.
     */
    private TextView tv_oil_num;
    private TextView tv_deposit_num;
    //使用卡片类型
    private int type = 0;
    //商品id值
    private int idvalue = 0;
    //我的道具Adapter的选择框位置
    private int mineAdapter_gridview_position = -1;
    /**
     * Shows the total cost of the current exchange and is made visible only once an exchange type
     * is picked.
     */
    private TextView tv_require_num;
    //兑换类型：1-使用油桶 2-使用存款
    private int exchange_type = 0;
    private RadioGroup rg_exchange_type;
    private TextView tv_package_name;
    //礼包id值：1-新手大礼包  3-超值礼包
    private int giftid = 0;
    //兑换礼包数量
    private int giftPackageNum = 0;
    /**
     * Holds the last PACKAGE_LIST reply; it stays null until that reply arrives, and getRequireNum
     * returns 0 while it is null.
     */
    private List<GiftPackage> giftPackages;
    private RadioGroup rg_package_list;
    private RadioButton rb_package_value;
    private RadioButton rb_package_new;
    private EditText et_exchange_num;
    private Button btn_exchange;
    private TextView tv_buy_oil2;
    private TextView tv_buy_oil;
    /**
     * Opens the use dialog, which acts on the prop selected in the mine grid
     * (mineAdapter_gridview_position).
     */
    private Button btn_use;

    //外置控件
    private TextView tv_hot;
    private TextView tv_rank;
    private TextView tv_new;
    private TextView tv_mine;
    private TextView tv_community;
    private TextView tv_space;
    private TextView tv_all;


    private GridView gv_mine;
    private GridView gv_community;

    private ListView lv_show;
    private LinearLayout ll_middle1;
    private LinearLayout ll_middle2;


    private HotAdapter hotAdapter;
    private RankAdapter rankAdapter;
    private MineAdapter mineAdapter;
    private CommunityAdapter communityAdapter;

    /**
     * The handler is created on the main thread with the activity, so worker threads hand it their
     * raw reply string in msg.obj and all parsing and view updates run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case USE_CARD:
                    if (msg.obj != null) {
                        String result = (String) msg.obj;
                        Log.i(TAG, "使用卡的返回：" + result);
                        try {
                            // The whole reply is lowercased before parsing, so keys such as
                            // "propnum" and "ret" are read in lowercase, and the msg text is shown
                            // lowercased too.
                            JSONObject map1 = new JSONObject(result.toLowerCase(Locale.getDefault()));
                            // A ret of "0" is treated as success; any other ret is ignored without
                            // a message.
                            if (map1.get("ret").toString().equals("0")) {
                                Toast.makeText(InventoryActivity.this, map1.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                JSONObject map11 = new JSONObject(map1.get("data").toString());
                                // The next lines find the grid cell whose tag equals the selected
                                // position (autoboxed to Integer), then show the remaining count
                                // from data.propnum in red.
                                Log.i(TAG, "剩余道具数量：" + map11.get("propnum").toString());
                                ((TextView) gv_mine.findViewWithTag(mineAdapter_gridview_position)).setText("剩余数量:" + map11.get("propnum").toString());
                                ((TextView) gv_mine.findViewWithTag(mineAdapter_gridview_position)).setTextColor(Color.RED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null reply is the only case reported to the user as server busy.
                        Toast.makeText(InventoryActivity.this, "服务器忙....", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case USER_DETAIL:
                    if (msg.obj != null) {
                        String result = (String) msg.obj;
                        Log.i(TAG, "用户详情的返回：" + result);
                        try {
                            JSONObject map1 = new JSONObject(result.toLowerCase(Locale.getDefault()));
                            // On success, data.oil and data.deposit fill the balance fields of the
                            // open exchange dialog.
                            if (map1.get("ret").toString().equals("0")) {
                                JSONObject map11 = new JSONObject(map1.get("data").toString());
                                tv_oil_num.setText(map11.get("oil").toString());
                                tv_deposit_num.setText(map11.get("deposit").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case EXCHANGE_CARD:
                    if (msg.obj != null) {
                        String result = (String) msg.obj;
                        Log.i(TAG, "兑换道具的返回：" + result);
                        try {
                            JSONObject map1 = new JSONObject(result.toLowerCase(Locale.getDefault()));
                            // The server's msg is shown whatever ret says, so both success and
                            // refusal reach the user.
                            Toast.makeText(InventoryActivity.this, map1.get("msg").toString(), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(InventoryActivity.this, "服务器忙....", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PACKAGE_LIST:
                    if (msg.obj != null) {
                        String result = (String) msg.obj;
                        Log.i(TAG, "获取礼包的返回：" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result.toLowerCase(Locale.getDefault()));
                            if (jsonObject.get("ret").toString().equals("0")) {
                                // fastjson replaces the whole package list with the "data" array;
                                // the ids, oil and deposit values are then looked up by
                                // getRequireNum.
                                giftPackages = JSON.parseArray(jsonObject.get("data").toString(), GiftPackage.class);
                                if (!giftPackages.isEmpty()) {
                                    Log.i(TAG, "1大礼包的名字：" + giftPackages.get(0).getName());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(InventoryActivity.this, "服务器忙....", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters here: init finds the views, setListener attaches to them, and newAdapter
        // must create the adapters before onClick(tv_mine) reads mineAdapter.getListener().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);
        init();
        setListener();
        newAdapter();
        onClick(tv_mine);//发送网络请求
    }


    private void init() {
        lv_show = (ListView) findViewById(R.id.lv_show);
        // A cache color hint of 0 (transparent) avoids the dark background while scrolling, and
        // the transparent selector removes the press highlight.
        lv_show.setCacheColorHint(0);//去掉滚动时背景黑色
        lv_show.setSelector(android.R.color.transparent);//去掉点击时的背景图/
        tv_hot = (TextView) findViewById(R.id.tv_hot);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_new = (TextView) findViewById(R.id.tv_new);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
        tv_community = (TextView) findViewById(R.id.tv_community);
        tv_space = (TextView) findViewById(R.id.tv_space);
        tv_all = (TextView) findViewById(R.id.tv_all);
        ll_middle1 = (LinearLayout) findViewById(R.id.ll_middle1);
        ll_middle2 = (LinearLayout) findViewById(R.id.ll_middle2);

        gv_mine = (GridView) findViewById(R.id.gv_mine);
        gv_community = (GridView) findViewById(R.id.gv_community);
        btn_use = (Button) findViewById(R.id.btn_use);
        btn_exchange = (Button) findViewById(R.id.btn_exchange);
        tv_buy_oil = (TextView) findViewById(R.id.tv_buy_oil);
        tv_buy_oil2 = (TextView) findViewById(R.id.tv_buy_oil2);
        et_exchange_num = (EditText) findViewById(R.id.et_exchange_num);
        rg_package_list = (RadioGroup) findViewById(R.id.rg_package_list);
        rb_package_value = (RadioButton) findViewById(R.id.rb_package_value);
        rb_package_new = (RadioButton) findViewById(R.id.rb_package_new);


    }


    private void setListener() {
        tv_hot.setOnClickListener(this);
        tv_rank.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        tv_mine.setOnClickListener(this);
        tv_community.setOnClickListener(this);
        tv_space.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        btn_use.setOnClickListener(this);
        btn_exchange.setOnClickListener(this);
        tv_buy_oil.setOnClickListener(this);
        tv_buy_oil2.setOnClickListener(this);

        // Single choice in the mine grid. Clicking the checked cell unchecks it and sets the
        // position to -1 (nothing selected); clicking another cell clears every flag and checks
        // only that one. For example, clicking 2 and then 2 again leaves the position at -1.
        gv_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mineAdapter.getDataList().get(position).isRadioButtonChecked()) {
                    mineAdapter.getDataList().get(position).setRadioButtonChecked(false);
                    mineAdapter_gridview_position = -1;
                } else {
                    for (Data data : mineAdapter.getDataList()) {
                        data.setRadioButtonChecked(false);
                    }
                    mineAdapter.getDataList().get(position).setRadioButtonChecked(true);
                    mineAdapter_gridview_position = position;
                }
                mineAdapter.notifyDataSetChanged();
            }
        });

        // Same toggle as the mine grid, but the chosen position is not recorded anywhere, so the
        // community selection affects only the check marks.
        gv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (communityAdapter.getDataList().get(position).isRadioButtonChecked()) {
                    communityAdapter.getDataList().get(position).setRadioButtonChecked(false);
                } else {
                    for (Data data : communityAdapter.getDataList()) {
                        data.setRadioButtonChecked(false);
                    }
                    communityAdapter.getDataList().get(position).setRadioButtonChecked(true);
                }
                communityAdapter.notifyDataSetChanged();
            }
        });

    }


    private void newAdapter() {
        // Each adapter is built with its own result listener, which the tab click later passes to
        // NetWorkTask through getListener().
        hotAdapter = new HotAdapter(this, new OnResultListener() {
            @Override
            public void onGetResult(Object result, int iError) {
                // A nonzero iError or a null result means the request failed, and only a busy
                // toast is shown.
                if (iError == 0 && result != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(result.toString());
                    String json = builder.toString();
                    Log.i(TAG, "得到的json串-hot：" + json);
                    try {
                        // The JSON is lowercased before parsing, so Data's fields must match
                        // lowercase keys; the parsed list replaces the adapter's data wholesale.
                        JSONObject jsonObject = new JSONObject(json.toLowerCase(Locale.getDefault()));
                        List<Data> dataList = JSON.parseArray(jsonObject.getString("data"), Data.class);
                        Log.i(TAG, dataList.size() + "");
                        if (!dataList.isEmpty()) {
                            Log.i(TAG, dataList.get(0).toString());
                        }
                        hotAdapter.setDataList(dataList);
                        hotAdapter.notifyDataSetChanged();
                        // The adapter is set again on every reply because the hot and rank tabs
                        // share lv_show and the other tab's adapter may be attached.
                        lv_show.setAdapter(hotAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(InventoryActivity.this, "服务器忙....", Toast.LENGTH_SHORT).show();
                }
            }
        });


        rankAdapter = new RankAdapter(this, new OnResultListener() {
            @Override
            public void onGetResult(Object result, int iError) {
                if (iError == 0 && result != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(result.toString());
                    String json = builder.toString();
                    Log.i(TAG, "得到的json串：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json.toLowerCase(Locale.getDefault()));
                        List<Data> dataList = JSON.parseArray(jsonObject.getString("data"), Data.class);
                        Log.i(TAG, dataList.size() + "");
                        if (!dataList.isEmpty()) {
                            Log.i(TAG, dataList.get(0).toString());
                        }
                        rankAdapter.setDataList(dataList);
                        rankAdapter.notifyDataSetChanged();
                        // Rank results reuse lv_show, displacing whatever hot results were there.
                        lv_show.setAdapter(rankAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(InventoryActivity.this, "服务器忙....", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mineAdapter = new MineAdapter(this, new OnResultListener() {
            @Override
            public void onGetResult(Object result, int iError) {
                if (iError == 0 && result != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(result.toString());
                    String json = builder.toString();
                    Log.i(TAG, "得到的json串：" + json);
                    // The raw reply is compared as a whole, before lowercasing, to a fixed ret -1
                    // body; only an exact character match leads to the re-login toast.
                    if ("{\"ret\":-1,\"msg\":\"\\u60a8\\u8fd8\\u6ca1\\u6709\\u767b\\u5f55\\uff0c\\u8bf7\\u767b\\u5f55\\u4e4b\\u540e\\u518d\\u4f7f\\u7528\\uff01\"}".equals(json)) {
                        Toast.makeText(InventoryActivity.this, "请重新登录...", Toast.LENGTH_SHORT).show();
                    } else if ("{\"ret\":0,\"data\":[]}".equals(json)) {
                        Toast.makeText(InventoryActivity.this, "用户没有购买任何道具", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(json.toLowerCase(Locale.getDefault()));
                            // On this path the list is logged by index 0 with no emptiness check,
                            // unlike the other three listeners.
                            List<Data> dataList = JSON.parseArray(jsonObject.getString("data"), Data.class);
                            Log.i(TAG, dataList.size() + "");
                            Log.i(TAG, dataList.get(0).toString());
                            mineAdapter.setDataList(dataList);
                            mineAdapter.notifyDataSetChanged();
                            gv_mine.setAdapter(mineAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(InventoryActivity.this, "服务器忙....", Toast.LENGTH_SHORT).show();
                }
            }
        });

        communityAdapter = new CommunityAdapter(this, new OnResultListener() {
            @Override
            public void onGetResult(Object result, int iError) {
                if (iError == 0 && result != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(result.toString());
                    String json = builder.toString();
                    Log.i(TAG, "得到的json串：" + json);
                    try {
                        // Community results go to gv_community, which lives in the layout revealed
                        // by showLL_Middle1.
                        JSONObject jsonObject = new JSONObject(json.toLowerCase(Locale.getDefault()));
                        List<Data> dataList = JSON.parseArray(jsonObject.getString("data"), Data.class);
                        Log.i(TAG, dataList.size() + "");
                        if (!dataList.isEmpty()) {
                            Log.i(TAG, dataList.get(0).toString());
                        }
                        communityAdapter.setDataList(dataList);
                        communityAdapter.notifyDataSetChanged();
                        gv_community.setAdapter(communityAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(InventoryActivity.this, "服务器忙....", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // All tabs below send to the same proplist endpoint; only the "type" parameter (hot, rank,
        // my, qwen) and the receiving adapter differ.
        switch (view.getId()) {

            case R.id.tv_hot:
                // The hot and rank tabs show the list view before the request, so the old content
                // stays visible until the reply swaps the adapter.
                showListview();

                Params params = new Params();
                params.url = "http://test.shop-app.example/m_a/v17/news.php?c=proplist";
                params.listener = hotAdapter.getListener();
                params.context = InventoryActivity.this;

                HashMap<String, String> paramsInfo = new HashMap<String, String>();
                paramsInfo.put("type", "hot");
                params.params = paramsInfo;
                params.isShowProgress = true;
                // isShowProgress asks NetWorkTask to show progress, and the reply is delivered to
                // hotAdapter's listener set above.
                new NetWorkTask().executeProxy(params);

                break;
            case R.id.tv_rank:
                showListview();

                Params params2 = new Params();
                params2.url = "http://test.shop-app.example/m_a/v17/news.php?c=proplist";
                params2.listener = rankAdapter.getListener();
                params2.context = InventoryActivity.this;

                HashMap<String, String> paramsInfo2 = new HashMap<String, String>();
                paramsInfo2.put("type", "rank");
                params2.params = paramsInfo2;
                params2.isShowProgress = true;
                new NetWorkTask().executeProxy(params2);

                break;
            case R.id.tv_new:
                // This tab only shows a toast and hides every content area.
                Toast.makeText(InventoryActivity.this, "tv_new", Toast.LENGTH_SHORT).show();
                closeAllView();
                break;
            case R.id.tv_mine:
                // The mine tab reveals ll_middle2, then reloads the user's props; onCreate calls
                // this branch to fill the first screen.
                showLL_Middle2();

                Params params3 = new Params();
                params3.url = "http://test.shop-app.example/m_a/v17/news.php?c=proplist";
                params3.listener = mineAdapter.getListener();
                params3.context = InventoryActivity.this;

                HashMap<String, String> paramsInfo3 = new HashMap<String, String>();
                paramsInfo3.put("type", "my");
                params3.params = paramsInfo3;
                params3.isShowProgress = true;
                new NetWorkTask().executeProxy(params3);

                break;
            case R.id.tv_community:
                showLL_Middle1();

                Params params4 = new Params();
                params4.url = "http://test.shop-app.example/m_a/v17/news.php?c=proplist";
                params4.listener = communityAdapter.getListener();
                params4.context = InventoryActivity.this;

                HashMap<String, String> paramsInfo4 = new HashMap<String, String>();
                // The community tab asks for type "qwen".
                paramsInfo4.put("type", "qwen");
                params4.params = paramsInfo4;
                params4.isShowProgress = true;
                new NetWorkTask().executeProxy(params4);
                break;
            // These two tabs only show a toast and leave the visible content unchanged.
            case R.id.tv_space:
                Toast.makeText(InventoryActivity.this, "tv_space", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_all:
                Toast.makeText(InventoryActivity.this, "tv_all", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_exchange:
                // The count is checked only for blank text before the dialog opens;
                // showExchangeDialog parses it as an integer.
                if (StringUtils.isBlank(et_exchange_num.getText().toString().trim())) {
                    Toast.makeText(InventoryActivity.this, "兑换数量不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog also reads which package radio in rg_package_list is checked.
                    showExchangeDialog();
                }
                break;
            case R.id.btn_use:
                // The use dialog is opened without checking for a grid selection; its OK handler
                // checks for one.
                showEnterDialog();
                break;
            case R.id.tv_buy_oil:
            case R.id.tv_buy_oil2:
                // Both buy-oil links start PayDemoActivity with no extras.
                Intent intent = new Intent(InventoryActivity.this, PayDemoActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * 兑换道具 dialog
     */
    private void showExchangeDialog() {
        // The requested count is stored before the dialog opens, because the cost shown by the
        // radio listener multiplies by it.
        giftPackageNum = Integer.valueOf(et_exchange_num.getText().toString().trim());
        //兑换道具前必须获取 用户的 道具数量  和  礼包列表
        //获取用户详情
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two threads are started before the dialog's views are looked up. Their
                // replies are processed on the main thread only after this method returns, so
                // tv_oil_num and tv_deposit_num are already set when USER_DETAIL is handled.
                HttpClientUtil clientUtil = new HttpClientUtil(InventoryActivity.this);
                Message message = Message.obtain();
                message.what = USER_DETAIL;
                // No post parameters are sent; the result, or null on failure, goes to the handler
                // as USER_DETAIL.
                message.obj = clientUtil.sendPost("http://test.shop-app.example/m_a/v17/news.php?c=userdetail", null);
                handler.sendMessage(message);
            }
        }).start();

        //获取礼包列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClientUtil clientUtil = new HttpClientUtil(InventoryActivity.this);
                Message message = Message.obtain();
                message.what = PACKAGE_LIST;
                // The reply fills giftPackages; until it arrives, any cost shown in the dialog is
                // computed from 0.
                message.obj = clientUtil.sendPost("http://test.shop-app.example/m_a/v17/news.php?c=proppackagelist", null);
                handler.sendMessage(message);
            }
        }).start();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflating a new layout on every call gives each dialog fresh views, and the fields below
        // are repointed to them.
        View view = View.inflate(this, R.layout.dialog_exchange_daoju, null);


        tv_deposit_num = (TextView) view.findViewById(R.id.tv_deposit_num);
        tv_oil_num = (TextView) view.findViewById(R.id.tv_oil_num);
        rg_exchange_type = (RadioGroup) view.findViewById(R.id.rg_exchange_type);
        tv_require_num = (TextView) view.findViewById(R.id.tv_require_num);
        tv_package_name = (TextView) view.findViewById(R.id.tv_package_name);
        bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

        //判断是那个礼包
        switch (rg_package_list.getCheckedRadioButtonId()) {
            // Package ids are fixed here: new package maps to 1 and value package to 3. If neither
            // radio is checked, giftid keeps its previous value, which is 0 at first and after
            // cancel.
            case R.id.rb_package_new:
                tv_package_name.setText("兑换:新手大礼包");
                giftid = 1;
                break;
            case R.id.rb_package_value:
                tv_package_name.setText("兑换:超值礼包");
                giftid = 3;
                break;

        }
        // Picking oil or deposit sets exchange_type (1 or 2) and shows count times unit cost. For
        // example, with giftid 3, 2 packages and an oil cost of 20 for id 3, the text reads
        // 需要40桶油.
        rg_exchange_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                tv_require_num.setVisibility(View.VISIBLE);
                switch (i) {
                    case R.id.rb_oil:
                        exchange_type = 1;
                        tv_require_num.setText("需要" + String.valueOf(giftPackageNum * getRequireNum(giftid, TYPE_OIL)) + "桶油");
                        break;
                    case R.id.rb_deposit:
                        exchange_type = 2;
                        getRequireNum(giftid, TYPE_DEPOSIT);
                        tv_require_num.setText("需要" + String.valueOf(giftPackageNum * getRequireNum(giftid, TYPE_DEPOSIT)) + "存款");
                        break;

                }

            }
        });

        // The request runs only when an exchange type, a package and a positive count are all set,
        // with a negative count being rejected by the same check; otherwise a toast asks for a
        // method. The dialog closes in both cases.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断两种兑换方式
                if (exchange_type > 0 && giftid > 0 && giftPackageNum > 0) {
                    //联网兑换道具
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpClientUtil clientUtil = new HttpClientUtil(InventoryActivity.this);
                            HashMap<String, String> stringHashMap = new HashMap<String, String>();
                            // The server receives the exchange type as "type", the package id as
                            // "giftid" and the package count as "propnum"; EXCHANGE_CARD then
                            // shows its msg.
                            stringHashMap.put("type", String.valueOf(exchange_type));
                            stringHashMap.put("giftid", String.valueOf(giftid));
                            stringHashMap.put("propnum", String.valueOf(giftPackageNum));
                            Log.i(TAG, "type:" + exchange_type + "----giftid:" + giftid + "----propnum:" + giftPackageNum);
                            Message message = Message.obtain();
                            message.what = EXCHANGE_CARD;
                            message.obj = clientUtil.sendPost("http://test.shop-app.example/m_a/v17/news.php?c=propconvert", stringHashMap);
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {
                    Toast.makeText(InventoryActivity.this, "请选择兑换方式", Toast.LENGTH_SHORT).show();
                }

                // OK does not reset giftid, exchange_type or giftPackageNum, so they carry into
                // the next exchange dialog; only cancel clears them.
                dialog.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel zeroes all three exchange fields, so the next OK needs fresh choices.
                giftid = 0;
                exchange_type =0;
                giftPackageNum =0;
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // The dialog cannot be closed with back or by tapping outside, so only bt_ok or bt_cancel
        // dismiss it through the shared dialog field.
        dialog.setCancelable(false);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * @param type     兑换类型
     * @param giftid   礼包id
     *                 获得兑换礼包所需的 油或存款
     */
    private int getRequireNum(int giftid, int type) {
        // The first package whose id equals giftid gives both costs; if none matches, or the list
        // is not loaded, both stay 0.
        int result_oil = 0;
        int result_deposit = 0;
        if (giftPackages == null) {
            return 0;
        }
        for (GiftPackage gift : giftPackages) {
            // Ids, oil and deposit from GiftPackage are converted with Integer.valueOf before
            // comparing or returning.
            if (giftid == Integer.valueOf(gift.getId())) {
                result_oil = Integer.valueOf(gift.getOil());
                result_deposit = Integer.valueOf(gift.getDeposit());
                break;
            }
        }

        // TYPE_OIL selects the oil cost; any other type returns the deposit cost.
        if (type == TYPE_OIL) {
            return result_oil;
        }
        return result_deposit;


    }

    /**
     * 使用道具  该功能仅用于我的道具列表中
     */
    private void showEnterDialog() {
        // Extras on the launching intent preset the use type and target id; without extras the
        // values from the last dialog remain.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            idvalue = bundle.getInt("idvalue", 0);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_use_daoju, null);


        rg_use_type = (RadioGroup) view.findViewById(R.id.rg_type);
        rb_ww = (RadioButton) view.findViewById(R.id.rb_ww);
        rb_fx = (RadioButton) view.findViewById(R.id.rb_fx);
        rb_bk = (RadioButton) view.findViewById(R.id.rb_bk);

        et_setup_idvalue = (EditText) view.findViewById(R.id.et_setup_idvalue);
        bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

        // Only types 1 to 3 preselect a radio: 1 is ww, 2 is fx and 3 is bk.
        if (type > 0 && type <= 3) {
            switch (type) {
                case 3:
                    rb_bk.setChecked(true);

                    break;
                case 1:
                    rb_ww.setChecked(true);


                    break;
                case 2:
                    rb_fx.setChecked(true);


                    break;
            }
        }
        // A positive id is prefilled; writing it also fires the text watcher below, which parses
        // it back into idvalue.
        if (idvalue > 0) {
            et_setup_idvalue.setText(String.valueOf(idvalue));
        }

        // The reverse mapping keeps type in step with the radios, so the value sent matches the
        // last checked button.
        rg_use_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_ww:
                        type = 1;
                        break;
                    case R.id.rb_bk:
                        type = 3;
                        break;
                    case R.id.rb_fx:
                        type = 2;
                        break;
                    default:
                        break;
                }
            }
        });

        et_setup_idvalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank text resets idvalue to 0, which makes the OK check fail; other text is
                // parsed as an integer on every change.
                if (StringUtils.isNotBlank(charSequence)) {
                    idvalue = Integer.valueOf(charSequence.toString());
                } else {
                    idvalue = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log prints the current Unix time in seconds next to the values about to be
                // checked.
                Log.i(TAG, "type:" + type + "-----idvalue:" + idvalue + "-----mineAdapter_gridview_position:" + mineAdapter_gridview_position + "-----timestamp:" + System.currentTimeMillis() / 1000);
                //type大于等于1，并且idvalue大于0  ,并且mineAdapter_gridview_position大于等于0
                if (type >= 1 && idvalue > 0 && mineAdapter_gridview_position >= 0) {
                    // Sending requires a use type of at least 1, a positive target id and a
                    // selected prop in the mine grid. Any missing value produces a parameter error
                    // toast instead, and the dialog closes either way.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpClientUtil clientUtil = new HttpClientUtil(InventoryActivity.this);
                            HashMap<String, String> stringHashMap = new HashMap<String, String>();
                            stringHashMap.put("type", String.valueOf(type));
                            stringHashMap.put("idvalue", String.valueOf(idvalue));
                            // propid comes from the Data item at the selected grid position, and
                            // the USE_CARD reply later relabels that same cell.
                            stringHashMap.put("propid", mineAdapter.getDataList().get(mineAdapter_gridview_position).getPropid());
                            // The time parameter is the current Unix time in whole seconds.
                            stringHashMap.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
                            Message message = Message.obtain();
                            message.what = USE_CARD;
                            message.obj = clientUtil.sendPost("http://test.shop-app.example/m_a/v17/news.php?c=propuse", stringHashMap);
                            handler.sendMessage(message);
                        }
                    }).start();

                } else {
                    Toast.makeText(InventoryActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes at once, before the worker thread's reply arrives.
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }


    /**
     * 显示ll_Middle1
     */
    private void showLL_Middle1() {
        // Used by the community tab: only ll_middle1 is shown.
        lv_show.setVisibility(View.GONE);
        ll_middle1.setVisibility(View.VISIBLE);
        ll_middle2.setVisibility(View.GONE);
    }

    /**
     * 显示ll_Middle2
     */
    private void showLL_Middle2() {
        // Used by the mine tab: only ll_middle2 is shown.
        lv_show.setVisibility(View.GONE);
        ll_middle1.setVisibility(View.GONE);
        ll_middle2.setVisibility(View.VISIBLE);
    }

    /**
     * 显示listview
     */
    private void showListview() {
        // Used by the hot and rank tabs, which share lv_show.
        lv_show.setVisibility(View.VISIBLE);
        ll_middle1.setVisibility(View.GONE);
        ll_middle2.setVisibility(View.GONE);
    }

    /**
     * 关闭所有View
     */
    private void closeAllView() {
        // Used by the tv_new tab to leave no content area visible.
        lv_show.setVisibility(View.GONE);
        ll_middle1.setVisibility(View.GONE);
        ll_middle2.setVisibility(View.GONE);
    }
}
