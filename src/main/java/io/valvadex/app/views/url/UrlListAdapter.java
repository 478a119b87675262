/*
 * Adapts a list of UrlData to list rows that show a status color, the name, the URL and the last
 * response time. getView takes a recycled row's ViewHolder from its tag, or inflates a new row and
 * binds a holder to it. getFilter keeps the items whose name contains the query, ignoring case,
 * and installs the result as the adapter's list.
 */
package io.valvadex.app.views.url;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.valvadex.app.R;
import io.valvadex.app.models.UrlData;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the URL list. The filter replaces urlDataList with the filtered list, so each later filter
 * runs on the previous result, not on the full set. Call updateUrlDataList or setUrlDataList to
 * restore the full set.
 */
public class UrlListAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    /**
     * Replaced, not copied, by the constructor, updateUrlDataList, setUrlDataList and each
     * published filter result; the adapter always reads the list it was last given.
     */
    private List<UrlData> urlDataList = new ArrayList<>();

    // constructor
    public UrlListAdapter(Activity activity, List<UrlData> urlDataList) {
        this.activity = activity;
        this.urlDataList = urlDataList;
    }


    public void updateUrlDataList(List<UrlData> urlDataList) {
        this.urlDataList = urlDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urlDataList.size();
    }

    @Override
    public UrlData getItem(int position) {
        return urlDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is filtered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        UrlListAdapter.ViewHolder holder;

        // A recycled row already carries its holder in its tag, so the ButterKnife lookup happens
        // only for newly inflated rows.
        if (view != null) {
            holder = (UrlListAdapter.ViewHolder) view.getTag();
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.layout_url_list_item, parent, false);
            holder = new UrlListAdapter.ViewHolder(view);
            view.setTag(holder);
        }

        UrlData item = getItem(position);
        // "uptime" maps to the normal color, "downtime" to critical, and any other value to
        // paused.
        String url_status = item.getUrl_status();
        if (url_status.equals("uptime")) {
            holder.imageIcon.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.server_status_normal));
        } else if (url_status.equals("downtime")) {
            holder.imageIcon.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.server_status_critical));
        } else {
            holder.imageIcon.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.server_status_paused));
        }
        holder.textViewUrlName.setText(item.getName());
        holder.textViewUrl.setText("URL/IP : " + item.getUrl());
        String resp = activity.getString(R.string.url_responsetime);
        // Shows the localized label followed by the value; for example, a last response of 120
        // gives the label plus " : 120ms".
        holder.textViewRespTime.setText(resp + " : " + item.getLastResponseTime() + "ms");

        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            @SuppressLint("DefaultLocale")
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null list yields null results, which publishResults ignores, so the list stays
                // unchanged.
                FilterResults results = null;
                if (urlDataList == null) {
                    return results;
                } else {
                    results = new FilterResults();
                }
                List<UrlData> FilteredArrData = new ArrayList<UrlData>();
                // Both the query and each name are lower-cased with the default locale; an empty
                // query matches every name, since any string contains "".
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < urlDataList.size(); i++) {
                    UrlData tmpDatum = urlDataList.get(i);
                    String tmpName = tmpDatum.getName();
                    if (tmpName.toLowerCase().contains(constraint.toString())) {
                        FilteredArrData.add(tmpDatum);
                    }

                }
                results.count = FilteredArrData.size();
                results.values = FilteredArrData;


                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results == null) {
                    return;
                } else {
                    // The filtered list becomes the backing list; notifyDataSetChanged then makes
                    // getCount and getView use it.
                    urlDataList = (List<UrlData>) results.values;
                    UrlListAdapter.this.notifyDataSetChanged();
                }
            }

        };
        return filter;
    }

    /**
     * Its fields are filled by the generated binding when ButterKnife.bind runs in the
     * constructor.
     */
    static class ViewHolder {
        @BindView(R.id.imageIcon)
        ImageView imageIcon;
        @BindView(R.id.textViewUrlName)
        TextView textViewUrlName;
        @BindView(R.id.textViewURL)
        TextView textViewUrl;
        @BindView(R.id.textViewRespTime)
        TextView textViewRespTime;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Unlike updateUrlDataList, this does not call notifyDataSetChanged, so the rows show the new
     * list only after the caller triggers a refresh.
     */
    public void setUrlDataList(List<UrlData> urlDataList) {
        this.urlDataList = urlDataList;
    }
}
