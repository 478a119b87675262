/*
 * Shows the selected organization's monitored URLs in a pull-to-refresh list whose header
 * summarises how many are up, down or paused. Each refresh runs onRefresh, which hides the summary
 * and calls getUrlList. Its success stores the parsed list in urlDataList and chains
 * getUrlHistory. That call fetches the last 24 hours of uptime and response time, attaches the
 * series to each UrlData by guid, counts statuses, fills the header and hands the list to the
 * adapter. A failure in either request clears the list and ends the refresh. The header, summary
 * holder and adapter are all built in onActivityCreated before the first refresh starts.
 */
package io.valvadex.app.views.url;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.UrlData;
import io.valvadex.app.network.RestApiV2Client;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.views.BaseListFragment;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlListFragment extends BaseListFragment{
    private String TAG = "UrlListFragment";

    @BindView(R.id.listViewUrlList)
    PullToRefreshListView listView;
    @BindView(R.id.textViewLastUpdate)
    TextView textViewLastUpdate;

    private UrlListAdapter adapter;
    /**
     * Replaced by a new list on each successful fetch; item clicks index into it directly.
     */
    private List<UrlData> urlDataList = new ArrayList<UrlData>();
    private List<UrlData> sortedDataList = new ArrayList<UrlData>();

    private View header;
    private View summaryView;
    private SummaryViewHolder summaryViewHolder;

    /**
     * Reset and recounted on every successful history response.
     */
    private int upTimeCount;
    private int downTimeCount;
    private int pausedCount;

    /**
     * Holds the three count views inside the header's summary layout.
     */
    static class SummaryViewHolder {
        @BindView(R.id.textViewUpTime)
        TextView textViewUpTime;
        @BindView(R.id.textViewDownTime)
        TextView textViewDownTime;
        @BindView(R.id.textViewPaused)
        TextView textViewPaused;

        public SummaryViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_url_list, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is passed only for layout parameters (attach is false); the header is attached
        // in initListView.
        header = getActivity().getLayoutInflater().inflate(R.layout.layout_url_list_header, listView.getRefreshableView(), false);
        summaryView = header.findViewById(R.id.layoutSummary);
        summaryViewHolder = new SummaryViewHolder(summaryView);

        // Stays hidden until a history response fills the counts and animates it in.
        summaryView.setVisibility(View.GONE);

        // Must run before setRefreshing below, since the refresh listener and the adapter it
        // relies on are set up there.
        initListView();

        // These sort fields come from BaseListFragment; sortList below only delegates to it.
        sortType = SortType.Event;
        sortDirection = SortDirection.Ascending;
        eventSortType = EventSortType.None;

        // Entering the refresh state invokes the listener set in initListView, which starts the
        // first load.
        listView.setRefreshing();
    }

    @Override
    public void onDestroyView() {
        // Ends a running refresh so the indicator is not left active on a view being destroyed.
        if(listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        super.onDestroyView();
    }

    /**
     * Ignored while a load is running, so repeated calls never start a second request; otherwise
     * it resets the refresh state and then starts a new one, which triggers onRefresh.
     */
    public void refreshData() {
        if(!listView.isRefreshing()) {
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.setRefreshing(true);
        }
    }

    @Override
    protected void sortList(SortType type, SortDirection direction, EventSortType eventSortType) {
        super.sortList(type, direction, eventSortType);
    }

    /**
     * @brief Url List
     */
    private void getUrlList() {
        AccountManager accountManager = ((MainApp) getActivity().getApplication()).getAccountManager();
        AccountData accountData = accountManager.getSelectedAccountData();

        // Both requests send the key as "APIToken <key>" in the Authorization header and the
        // selected organization as a parameter.
        String apiToken = "APIToken " + accountData.getApiKey();
        String organization = accountData.getSelectedOrgInstanceNumber();

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", apiToken);

        RequestParams params = new RequestParams("organization", organization);

        RestApiV2Client.get("/urls/", header, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optJSONArray gives null when "data" is absent; toString then throws inside the
                // try, so the refresh ends and the previous list stays.
                JSONArray urls = response.optJSONArray("data");
                Type itemsType = new TypeToken<List<UrlData>>(){}.getType();
                Gson gson = CommonUtils.getDefaultGson();

                try {
                    urlDataList = gson.fromJson(urls.toString(), itemsType);

                    // The refresh indicator is left running here; getUrlHistory's callbacks end
                    // it.
                    getUrlHistory();
                } catch (Exception e) {
                    listView.onRefreshComplete();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request empties the list and pushes the empty list to the adapter.
                urlDataList.clear();
                adapter.setUrlDataList(urlDataList);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * urlup_time, response_time for 1days
     * @brief Url Status
     */
    private void getUrlHistory() {
        AccountManager accountManager = ((MainApp) getActivity().getApplication()).getAccountManager();
        AccountData accountData = accountManager.getSelectedAccountData();
        String apiToken = "APIToken " + accountData.getApiKey();
        String organization = accountData.getSelectedOrgInstanceNumber();

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", apiToken);

        RequestParams params = new RequestParams();
        params.put("organization", organization);
        params.put("item_textkeys", "url_uptime,response_time");
        // Times are in seconds: with toDate 1,000,000, fromDate is 1,000,000 − 86,400 = 913,600,
        // the last 24 hours.
        long toDate = System.currentTimeMillis() / 1000;
        long fromDate = toDate - (24 * 60 * 60);
        params.put("from_date", fromDate);
        params.put("to_date", toDate);

        RestApiV2Client.get("/url_histories/", header, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Ended before the isAdded check, so the indicator stops even when the rest of the
                // handler is skipped.
                listView.onRefreshComplete();
                // The user may have left the list while the request ran.
                if (!isAdded()) {
                    return;
                }

                // Maps each URL's guid to its history object.
                JSONObject data = response.optJSONObject("HostHistory");

                upTimeCount = 0;
                downTimeCount = 0;
                pausedCount = 0;

                // Each URL is counted before the history check: "uptime" and "downtime" statuses
                // go to their own counts, any other status counts as paused.
                for(UrlData urlData : urlDataList) {
                    String guid = urlData.getGuid();
                    JSONObject timeInfo = data.optJSONObject(guid);
                    if(urlData.getUrl_status().equals("uptime")) {
                        upTimeCount++;
                    } else if(urlData.getUrl_status().equals("downtime")) {
                        downTimeCount++;
                    } else {
                        pausedCount++;
                    }
                    // A URL with no history entry gets all three series nulled and contributes
                    // only to the counts.
                    if(timeInfo == null) {
                        urlData.setResponseTime(null);
                        urlData.setUrlupTime(null);
                        urlData.setLoadingTime(null);
                        continue;
                    }
                    // The zone's current offset is in milliseconds, daylight saving included, e.g.
                    // UTC+9 gives 32,400,000. Adding it makes GMT formatting show local wall-clock time.
                    int timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());


                    // "default" holds [timestamp, value] pairs. The TreeMap orders them by shifted
                    // timestamp, and a repeated timestamp keeps its last value. For
                    // [[1000,120],[2000,340]] the max is 340. Max starts at 0, so all non-positive
                    // values give 0.
                    if(timeInfo.optJSONObject("response_time") != null) {
                        JSONArray responseTimes = timeInfo.optJSONObject("response_time").optJSONArray("default");

                        if(responseTimes != null && responseTimes.length() > 0) {
                            TreeMap<Long, Integer> entrySet = new TreeMap<Long, Integer>();
                            int max = 0;
                            for(int i=0;i<responseTimes.length();i++) {
                                JSONArray responsetime = responseTimes.optJSONArray(i);
                                int time = responsetime.optInt(1);
                                if(time > max) {
                                    max = time;
                                }
                                entrySet.put(responsetime.optLong(0) + timezoneOffset, time);
                            }

                            urlData.setResponseTime(entrySet);
                            urlData.setMaxResponseTime(max);
                        }
                    }

                    // Only the first point's timestamp is read. Each point's time is rebuilt as
                    // first + i × step, with step being interval minutes in milliseconds. With
                    // interval 5 the step is 300,000, so the third point (i = 2) falls at first +
                    // 600,000 + offset. Each entry is [time, value].
                    if(timeInfo.optJSONObject("url_uptime") != null && timeInfo.optJSONObject("url_uptime").length() > 0) {
                        JSONArray uptimeArray = timeInfo.optJSONObject("url_uptime").optJSONArray("default");

                        Log.e("** : ", String.valueOf(timeInfo.optJSONObject("url_uptime")));
                        if(uptimeArray != null && uptimeArray.length() > 0) {
                            JSONArray firstTime = uptimeArray.optJSONArray(0);
                            long firstTimestamp = firstTime.optLong(0);

                            int interval = urlData.getInterval();
                            long step = interval * 60 * 1000;

                            ArrayList<ArrayList<Long>> entryList = new ArrayList<ArrayList<Long>>();
                            for(int i=0;i<uptimeArray.length();i++) {
                                JSONArray uptime = uptimeArray.optJSONArray(i);
                                ArrayList<Long> entry = new ArrayList<Long>();
                                entry.add(firstTimestamp + step * i + timezoneOffset);
                                entry.add(uptime.optLong(1));
                                entryList.add(entry);
                            }

                            urlData.setUrlupTime(entryList);
                        }
                    }
                }

                // The label uses the device locale's medium date and time format.
                DateFormat dateFormat= DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                String lastUpdate = String.format(Locale.getDefault(), "%s : %s",
                        getResources().getString(R.string.server_list_last_update), dateFormat.format(new Date()));

                textViewLastUpdate.setText(lastUpdate);

                summaryView.setVisibility(View.VISIBLE);
                summaryViewHolder.textViewUpTime.setText(String.valueOf(upTimeCount));
                summaryViewHolder.textViewDownTime.setText(String.valueOf(downTimeCount));
                summaryViewHolder.textViewPaused.setText(String.valueOf(pausedCount));

                // Slides the summary down from 100 px above its place with an overshoot, over 400
                // ms after a 100 ms delay; fillAfter keeps it at the end position.
                TranslateAnimation trans = new TranslateAnimation(0, 0, -100, 0);
                trans.setInterpolator(new OvershootInterpolator());
                trans.setDuration(400);
                trans.setStartOffset(100);
                trans.setFillAfter(true);
                summaryView.startAnimation(trans);

                // The adapter receives the list with the series and counts filled in above.
                adapter.updateUrlDataList(urlDataList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same handling as a failed URL-list request: empty list, refresh ended.
                urlDataList.clear();
                adapter.setUrlDataList(urlDataList);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
    }

    private void initListView() {
        // Added before setAdapter at the end of this method, the order ListView requires on older
        // Android versions.
        listView.getRefreshableView().addHeaderView(header);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Hidden for the duration of each refresh; only a successful history response
                // shows it again.
                summaryView.setVisibility(View.GONE);
                getUrlList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("***** ; ", String.valueOf(position));
                // Position 2 maps to urlDataList index 0. The chosen item is sent to
                // UrlDetailActivity as JSON under the "urldata" extra.
                if(position > 1) {
                    // the first two rows are header views
                    UrlData urlData = urlDataList.get(position - 2);
                    Gson gson = CommonUtils.getDefaultGson();
                    String urlDatastring = gson.toJson(urlData);
                    Intent intent = new Intent(getActivity(), UrlDetailActivity.class);
                    intent.putExtra("urldata", urlDatastring);

                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // Created once with the list held at this point; later loads pass new lists through
        // setUrlDataList or updateUrlDataList.
        adapter = new UrlListAdapter(getActivity(), urlDataList);
        listView.setAdapter(adapter);
    }
}
