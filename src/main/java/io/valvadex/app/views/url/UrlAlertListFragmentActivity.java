/*
 * Shows a paged, pull-to-refresh list of alerts for one URL item passed in as JSON. initComponent
 * decodes the intent's urldata extra, ties the adapter to alertList and starts the first refresh.
 * A pull clears the list and fetches from offset 0; scrolling to the last row fetches the next
 * page from the current list size. getAlertList requests 20 alerts at a time from /alerts/host/
 * and appends them, and the inner adapter draws rows straight from alertList. isRefreshingMore
 * stops scrolling from starting a second page request while one is still running.
 */
package io.valvadex.app.views.url;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbebex.lantern.RYLA;
import com.elbebex.lantern.dump.ActivityRenderData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.UrlAlert;
import io.valvadex.app.models.UrlData;
import io.valvadex.app.network.RestApiV2Client;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.views.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlAlertListFragmentActivity extends BaseFragmentActivity {
    private UrlAlertListAdapter adapter;
    private ArrayList<UrlAlert> alertList;
    /**
     * Formats with the device's default zone.
     */
    private SimpleDateFormat format;
    private PullToRefreshListView listView;
    /**
     * Set by the scroll listener and cleared by both the success and failure handlers.
     */
    private boolean isRefreshingMore;

    /**
     * Its guid selects which alerts the server returns.
     */
    private UrlData urlData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        RYLA.getInstance().setActivityContext(this).startRender("onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_alert    );
        initComponent();

        RYLA.getInstance().setActivityContext(this).endRender("onCreate");
    }

    private void initComponent() {
        String urlDataOnGson = getIntent().getStringExtra("urldata");
        Gson gson = CommonUtils.getDefaultGson();
        urlData = gson.fromJson(urlDataOnGson, UrlData.class);

        alertList = new ArrayList<>();
        format = new SimpleDateFormat("yyyy. MM. dd. HH:mm:ss");

        listView = (PullToRefreshListView) findViewById(R.id.alertListView);
        adapter = new UrlAlertListAdapter();
        listView.setAdapter(adapter);
        // Clearing and notifying first removes the old rows at once, before page 0 arrives.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                alertList.clear();
                adapter.notifyDataSetChanged();
                getAlertList(0);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only while the last row is visible and no pull refresh is running. The
                // visibleItemCount check keeps a list shorter than the screen from paging. For
                // example, with totalItemCount 22, first visible row 14 and 8 rows visible, 14 + 8
                // ≥ 22, so the next page is requested at start = alertList.size().
                if (listView != null && visibleItemCount <= alertList.size() && firstVisibleItem + visibleItemCount >= totalItemCount && !listView.isRefreshing()) {
                    if (!isRefreshingMore) {
                        isRefreshingMore = true;
                        getAlertList(alertList.size());
                    }
                }
            }
        });
        // Puts the list into refreshing state, so the first page loads through the refresh
        // listener above.
        listView.setRefreshing();
    }

    /**
     * start is the offset into the server's alert list; each call asks for at most 20 Url-type
     * alerts for this guid.
     */
    private void getAlertList(final int start) {
        AccountManager mAccountManager = ((MainApp) getApplication()).getAccountManager();
        AccountData mAccountData = mAccountManager.getSelectedAccountData();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "APIToken " + mAccountData.getApiKey());

        RequestParams rp = new RequestParams();
        rp.put("start", start);
        rp.put("length", 20);
        rp.put("guid", urlData.getGuid());
        rp.put("type", "Url");

        RestApiV2Client.get("/alerts/host/", headers, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Called on every success, whether a pull or a scroll started the request.
                listView.onRefreshComplete();

                JSONArray itemArray = response.optJSONArray("data");
                // Alert dates arrive as local date-times without a zone and are parsed with this
                // pattern.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                // A page asked for before a pull-to-refresh cleared the list belongs to the old list.
                if (start == alertList.size()) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject itemObject = itemArray.optJSONObject(i);
                        UrlAlert alert = gson.fromJson(itemObject.toString(), UrlAlert.class);
                        alertList.add(alert);
                    }
                }
                adapter.notifyDataSetChanged();
                // Cleared even when the page was dropped, so scrolling can ask again.
                isRefreshingMore = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listView.onRefreshComplete();
                isRefreshingMore = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // String-bodied failures go to the JSON overload, so both paths end the refresh
                // and clear the flag.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Leaves with the same slide transition that onBackPressed uses.
     */
    public void onLeftButtonClick(View v) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        RYLA.getInstance().setActivityContext(this).startRender(ActivityRenderData.RESUMED);

        super.onResume();

        RYLA.getInstance().setActivityContext(this).endRender(ActivityRenderData.RESUMED);
    }

    @Override
    protected void onStart() {
        RYLA.getInstance().setActivityContext(this).startRender(ActivityRenderData.STARTED);
        super.onStart();

        RYLA.getInstance().setActivityContext(this).endRender(ActivityRenderData.STARTED);
    }
    /**
     * Reads alertList directly, so every change to the list must be followed by
     * notifyDataSetChanged. The row position doubles as the item id.
     */
    private class UrlAlertListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alertList.size();
        }

        @Override
        public UrlAlert getItem(int position) {
            return alertList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated and their views looked up only once; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_alert_list_item_new, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewServerName);
                viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewEventTime);
                viewHolder.textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
                viewHolder.viewAcknowledged = (ImageView) convertView.findViewById(R.id.viewAcknowledged);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UrlAlert item = getItem(position);

            // Adds the zone's offset at that time, daylight saving included, before formatting with
            // the device default zone, so the zone is applied on top of the parsed time.
            long time = item.getUpdate_time().getTime();
            // The offset is in milliseconds: a UTC−5 zone subtracts 18,000,000 from the time.
            int defTimezoneValue = TimeZone.getDefault().getOffset(time);
            time += defTimezoneValue;

            viewHolder.textViewTime.setText(format.format(new Date(time)));
            viewHolder.textViewName.setText(item.getDevice_id());
            viewHolder.textViewStatus.setText(item.getValue());

            // Every row uses the same drawable; only the tint differs. A null status gives yellow,
            // and any other status gives red.
            viewHolder.viewAcknowledged.setImageResource(R.drawable.alert_circle_red_f);
            // 좌측 아이콘 색깔
            // red : #f44336
            // yellow : #ffc400
            if(item.getStatus() == null) {
                viewHolder.viewAcknowledged.setColorFilter(Color.parseColor("#ffc400"));
            } else {
                viewHolder.viewAcknowledged.setColorFilter(Color.parseColor("#f44336"));
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView textViewName;
            public TextView textViewTime;
            public TextView textViewStatus;
            public ImageView viewAcknowledged;
        }
    }
}
