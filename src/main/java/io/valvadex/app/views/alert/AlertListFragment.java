/*
 * Shows a pull-to-refresh list of alerts, either for one host (when a "host_guid" argument is
 * given) or for the selected account's organisation, loaded page by page in the background.
 * RequestTask fetches a page and merges it into alertDataList_origin; alertDataList_view is what
 * the adapter draws, either the same list or a filtered copy. Page 0 comes from pulling or from
 * refreshData, and later pages come from tapping or scrolling to the trailing "more" row.
 * pageIndex, isRefreshingMore and the list's refreshing state are shared by the listeners and the
 * task, so only one load runs at a time.
 */
package io.valvadex.app.views.alert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.network.Event;
import io.valvadex.app.network.EventList;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.utils.Const;
import io.valvadex.app.utils.MyAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlertListFragment extends Fragment {
	private final static String TAG = "AlertListFragment";
	private static final int ACTIVITY_CODE_FOR_RESULT = 0;
	
	/**
	 * Index of the last page asked for. It is raised before a further-page request and lowered
	 * again if that request fails.
	 */
	private int pageIndex;
	private PullToRefreshListView listView;
	/**
	 * The single trailing "more" row, built on its first draw and reused. The scroll listener
	 * loads more only once it exists.
	 */
	private View moreView;
	/**
	 * True while a further page (index above 0) is loading. It blocks further page requests from
	 * both the click and scroll listeners.
	 */
	private boolean isRefreshingMore;
	private AlertListAdapter adapter;
	/**
	 * Rows the adapter draws. After a load it is the same object as alertDataList_origin, and
	 * after filtering it is a separate filtered list.
	 */
	private List<AlertData> alertDataList_view;
	/**
	 * Every alert received so far, merged by event id and sorted newest first. The filter always
	 * searches this list.
	 */
	private List<AlertData> alertDataList_origin;
	/**
	 * Stays null when no arguments are given, so requests then go to the organisation-wide list.
	 */
	private String hostGuid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_alert_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With arguments the screen is showing one host, so the activity's left button gets a
		// back-arrow icon.
		Bundle bundle = getArguments();
		if (bundle != null) {
			hostGuid = bundle.getString("host_guid");
			ImageButton imageButtonLeft = (ImageButton) getActivity().findViewById(R.id.imageButtonLeft);
			imageButtonLeft.setImageResource(R.drawable.arrow_back_black);
		}
		
		pageIndex = 0;
		listView = (PullToRefreshListView) getActivity().findViewById(R.id.listViewAlertList);
		// The list then has this header above the rows, so adapter positions differ from click
		// positions by getRefreshableView().getHeaderViewsCount().
		View header = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_list_header, listView.getRefreshableView(), false);
		listView.getRefreshableView().addHeaderView(header);
		// A pull always restarts at page 0, and the task merges that page into what is already
		// held.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				RequestTask task = new RequestTask(hostGuid, 0, Const.EVENT_LIST_PAGE_SIZE);
				task.asyncExecute(0);
			}
		});

		adapter = new AlertListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// Turns the clicked position into an adapter index. With one header, a click at
				// position 3 maps to row 2.
				int realPosition = position - listView.getRefreshableView().getHeaderViewsCount();
				// A tap on a header row opens nothing and loads nothing.
				if (realPosition < 0) return;
				if (alertDataList_view != null && realPosition < alertDataList_view.size()) {
					AlertData data = alertDataList_view.get(realPosition);
					// Only alerts whose host status is "open" (in any letter case) open the detail
					// screen; other rows ignore the tap.
					if (data.getHostStatus().equalsIgnoreCase("open")) {
						Intent intent = new Intent(getActivity(), AlertDetailActivity.class);
						intent.putExtra("alert_data", data);
						startActivityForResult(intent, ACTIVITY_CODE_FOR_RESULT);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				} else if (!listView.isRefreshing() && !isRefreshingMore) {
					// An index equal to the list size is the "more" row. Tapping it loads the next
					// page unless a load is already running.
					RequestTask task = new RequestTask(hostGuid, ++pageIndex, Const.EVENT_LIST_PAGE_SIZE);
					task.asyncExecute(0);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last item is on screen and the "more" row has been
				// built. The running-load check below stops repeated scroll events from starting
				// duplicate requests.
				if (alertDataList_view != null && (visibleItemCount - listView.getRefreshableView().getHeaderViewsCount()) <= alertDataList_view.size() && moreView != null && firstVisibleItem + visibleItemCount >= totalItemCount) {
					Log.d(TAG, "getting more alert data...");
					if (!listView.isRefreshing() && !isRefreshingMore) {
						RequestTask task = new RequestTask(hostGuid, ++pageIndex, Const.EVENT_LIST_PAGE_SIZE);
						task.asyncExecute(0);
					}
				}
			}
		});
		
		// Shows the refresh indicator, which through the refresh listener starts the first page-0
		// load.
		listView.setRefreshing();
	}
	
	@Override
	public void onDestroyView() {
		// Ends a pull that is still showing, so the indicator does not stay in the refreshing
		// state when the view is torn down.
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // the detail screen reports the id of the alert it changed as the result code
	    if (requestCode == ACTIVITY_CODE_FOR_RESULT && resultCode != 0) {
	    	boolean isModified = false;
	        // Finds the displayed alert whose id equals the result code and updates only its
	        // acknowledged flag. If the extra is missing, the current flag is kept.
	        for (int i = 0; i < alertDataList_view.size(); i++) {
	        	AlertData alertData = alertDataList_view.get(i);
	        	if (alertData.getId() == resultCode) {
	        		boolean isAck = data.getBooleanExtra("acknowledged", alertData.isAcknowledged());
	        		alertData.setAcknowledged(isAck);
	        		isModified = true;
	        		break;
	        	}
	        }
	        if (isModified) {
	        	adapter.notifyDataSetChanged();
	        }
	    }
	}
	
	/**
	 * Empties both lists and redraws before pulling again, so the page-0 merge starts from
	 * nothing. It does nothing while a refresh is already running.
	 */
	public void refreshData() {
		if (!listView.isRefreshing()) {
			if (alertDataList_origin != null) {
				alertDataList_origin.clear();
			}
			if (alertDataList_view != null) {
				alertDataList_view.clear();
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// Starts a new page-0 load through the refresh listener.
			listView.setRefreshing(true);
		}
	}

	/**
	 * Draws one row per displayed alert plus one trailing "more" row.
	 */
	private class AlertListAdapter extends BaseAdapter implements Filterable {
		String parentDate = null;
		@Override
		public int getCount() {
			// Starts at 1 for the "more" row, so an empty or null list still shows it.
			int res = 1;
			if (alertDataList_view != null) {
				res += alertDataList_view.size();
			}
			return res;
		}
		@Override
		public Object getItem(int position) {
			return (alertDataList_view != null && position < alertDataList_view.size()) ? alertDataList_view.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			// Any position past the data, which is always the last one, gets the shared "more"
			// view.
			if (alertDataList_view != null && position < alertDataList_view.size()) {
				AlertData data = alertDataList_view.get(position);
				Date date = data.getCreateTime();
				// A fresh row view is inflated each time; convertView is not reused.
				view = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_list_item_new, parent, false);
				
				TextView textViewEventTime = (TextView) view.findViewById(R.id.textViewEventTime);  
				TextView textViewServerName = (TextView) view.findViewById(R.id.textViewServerName);
				TextView textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);
				ImageView viewAcknowledged = (ImageView) view.findViewById(R.id.viewAcknowledged);
				
				// The time is formatted with the selected account's UTC offset. If there is no
				// create time, the field is left as the layout set it.
				if (date != null) {
					MainApp app = (MainApp) getActivity().getApplication();
					AccountManager accountManager = app.getAccountManager();
					String utcOffset = accountManager.getSelectedAccountData().getUtcOffset();
					textViewEventTime.setText(CommonUtils.getDateString(date, utcOffset));
				}
				textViewServerName.setText(data.getDisplayName());
				textViewStatus.setText(data.getDescription());
				viewAcknowledged.setImageResource(data.isAcknowledged() ? R.drawable.alert_circle_red_f : R.drawable.alert_circle_red);
				// An alert with a null status gets one colour on its icon and text, and every
				// other alert gets a second colour.
				if(data.getStatus() == null){
					viewAcknowledged.setColorFilter(Color.parseColor("#ffc400"));
					textViewStatus.setTextColor(Color.parseColor("#ffc400"));
				} else {
					viewAcknowledged.setColorFilter(Color.parseColor("#f44336"));
					textViewStatus.setTextColor(Color.parseColor("#f44336"));
				}
			} else {
				// The "more" row's text and spinner follow isRefreshingMore on every draw.
				if (moreView == null) {
					moreView = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_list_item_more, parent, false);
				}
				
				TextView textViewMore = (TextView) moreView.findViewById(R.id.textViewMore);
				ProgressBar progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar);
				
				if (isRefreshingMore) {
					textViewMore.setText(getResources().getString(R.string.alert_list_getting));
					progressBar.setVisibility(View.VISIBLE);
				} else {
					textViewMore.setText(getResources().getString(R.string.alert_list_get_more));
					progressBar.setVisibility(View.INVISIBLE);
				}
				view = moreView;
			}
			
			return view;
		}
		@SuppressLint("DefaultLocale") 
		@Override
		public Filter getFilter() {
			// Matches alerts whose display name or description contains the text, ignoring case.
			// For example, "db" keeps "DB-01" and a row described "disk db full".
			Filter filter = new Filter() {
				@SuppressLint("DefaultLocale") @Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results;
					if (alertDataList_origin == null) {
						results = null; 
					} else {
						results = new FilterResults();
						ArrayList<AlertData> filteredList = new ArrayList<AlertData>();
						// Lower-cases the constraint once so each comparison below is
						// case-insensitive.
						constraint = constraint.toString().toLowerCase();

						for (int i = 0; i < alertDataList_origin.size(); i++) {
							AlertData data	= alertDataList_origin.get(i);
							String name		= data.getDisplayName();
							String description	= data.getDescription();

							if (name.toLowerCase().contains(constraint.toString())	|| description.toLowerCase().contains(constraint.toString()))
								filteredList.add(data);
						}
						results.count = filteredList.size();
						results.values = filteredList;
					}

					return results;
				}
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A null result, which happens when nothing has loaded yet, leaves the shown
					// list as it was.
					if (results != null) {
						alertDataList_view = (List<AlertData>) results.values;
						notifyDataSetChanged();
					}
				}
			};
			
			return filter;
		}
		
		private String getParentMonthString(Date rawDate) {
			int month = rawDate.getMonth();
			String res = "";
			switch (month) {
			case 1:
				res = "JAN";
				break;
			case 2:
				res = "FED";
				break;
			case 3:
				res = "MAR";
				break;
			case 4:
				res = "APR";
				break;
			case 5:
				res = "MAY";
				break;
			case 6:
				res = "JUN";
				break;
			case 7:
				res = "JUL";
				break;
			case 8:
				res = "AUG";
				break;
			case 9:
				res = "SEP";
				break;
			case 10:
				res = "OCT";
				break;
			case 11:
				res = "NOV";
				break;
			case 12:
				res = "DEC";
				break;
			default:
				break;
			}
			return res;
		}
	}

	/**
	 * Fetches one page of alerts off the main thread and merges it into the shown list on
	 * completion.
	 */
	private class RequestTask extends MyAsyncTask<Integer, Void, Boolean> {
		private String guid;
		/**
		 * Page index fixed at creation. It can differ from the fragment's pageIndex, which the
		 * failure branch writes to explicitly.
		 */
		private int pageIndex;
		private int pageSize;
		private List<AlertData> receivedDataList;
		
		public RequestTask(String _guid, int _pageIndex, int _pageSize) {
			guid = _guid;
			pageIndex = _pageIndex;
			pageSize = _pageSize;
		}

		@Override
		protected void onPreExecute() {
			// Page 0 uses the pull indicator. Further pages set isRefreshingMore and switch the
			// "more" row to its loading text and spinner.
			if (pageIndex == 0) {
				if (!listView.isRefreshing()) {
					listView.setRefreshing();
				}
			} else {
				isRefreshingMore = true;
				if (moreView != null) {
					TextView textViewMore = (TextView) moreView.findViewById(R.id.textViewMore);
					ProgressBar progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar);
					textViewMore.setText(getResources().getString(R.string.alert_list_getting));
					progressBar.setVisibility(View.VISIBLE);
				}
			}			
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean res;
			try {
				MainApp app = (MainApp) getActivity().getApplication();
				AccountManager accountManager = app.getAccountManager();
				AccountData data = accountManager.getSelectedAccountData();
				// A non-empty guid asks for one host's events. Otherwise it asks for the selected
				// organisation instance's event list.
				if (guid != null && !guid.isEmpty()) {
					Event event = new Event(data.getApiKey(), guid, pageIndex, pageSize);
					event.send();
					receivedDataList = event.getResult();
				} else {
					EventList alertList = new EventList(data.getApiKey(), data.getSelectedOrgInstanceNumber(), pageIndex, pageSize);
					alertList.send();
					receivedDataList = alertList.getResult();
				}
				// A failed request leaves no result.
				res = receivedDataList != null;
			} catch (Throwable ex) {
				ex.printStackTrace();
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work if the fragment has been detached or its activity is closing.
			if (getActivity() == null || getActivity().isFinishing()) return;
			
			// Clears whichever loading indicator onPreExecute turned on, whether or not the
			// request succeeded.
			if (pageIndex == 0) {
				listView.onRefreshComplete();
			} else {
				TextView textViewMore = (TextView) moreView.findViewById(R.id.textViewMore);
				ProgressBar progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar);
				textViewMore.setText(getResources().getString(R.string.alert_list_get_more));
				progressBar.setVisibility(View.INVISIBLE);
				isRefreshingMore = false;
			}
			
			if (result) {
				if (receivedDataList != null) {
					// The new list starts as a copy of the held alerts, or of the received page
					// when nothing is held yet.
					List<AlertData> tmpList = alertDataList_origin == null ? new ArrayList<AlertData>(receivedDataList) : new ArrayList<AlertData>(alertDataList_origin);

					// Each held alert that matches a received one by event id takes the new values
					// in place. The match is then removed from the received page, so only unseen
					// alerts are appended.
					if (alertDataList_origin != null) {	
						for (AlertData data : alertDataList_origin) {
							int index = -1;
							for (int i = 0; i < receivedDataList.size(); i++) {
								AlertData innerData = receivedDataList.get(i);
								if (innerData.getEventId() == data.getEventId()) {
									index = i;
									break;
								}
							}
							if (index != -1) {
								AlertData newData = receivedDataList.get(index);
								data.assign(newData);
								receivedDataList.remove(index);
							}
						}
						// For example, held {A,B} and received {B',C} give A, B updated from B',
						// then C.
						tmpList.addAll(receivedDataList);
					}
					
					if (tmpList.size() > 0) {
						// Sorts newest first by create time, and a missing time counts as 0 so it
						// sorts last. Times 5, null, 9 end up ordered 9, 5, null.
						Comparator<AlertData> comparator = new Comparator<AlertData>() {
							@Override
							public int compare(AlertData object1, AlertData object2) {
								Date date1 = object1.getCreateTime();
								Date date2 = object2.getCreateTime();
								long time1 = date1 != null ? date1.getTime() : 0;
								long time2 = date2 != null ? date2.getTime() : 0;
								return time1 < time2 ? 1 : (time1 > time2 ? -1 : 0);
							}
						};
						
						Collections.sort(tmpList, comparator);
					}
					
					alertDataList_origin = tmpList;
					// An empty merged list leaves alertDataList_view unchanged and does not
					// redraw.
					if (alertDataList_origin.size() > 0) {
						alertDataList_view = alertDataList_origin;
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// A failed further page is asked for again by the next request for more.
				if (pageIndex > 0) AlertListFragment.this.pageIndex = pageIndex - 1;
				// Any failure, including a null result or an exception in the background, shows a
				// dialog with just an OK button.
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setMessage(getResources().getString(R.string.alert_list_request_fail));
				alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				alert.show();
			}
		}

		@Override
		protected void onCancelled() {
			// Stops the pull indicator and shows a cancel toast; isRefreshingMore is not changed
			// here.
			listView.onRefreshComplete();
			Toast.makeText(getActivity(), getResources().getString(R.string.cancel), Toast.LENGTH_LONG).show();
		}
	}
}
