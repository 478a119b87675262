/*
 * Shows the selected account's servers in a pull-to-refresh list and lets the user reorder them by
 * status, name or order value. Each refresh runs a RequestTask that fetches the list through
 * HostList. On success the task stores the list, sorts it with the current settings, counts
 * servers per status and fills an animated summary header. The sort menu and the summary tiles
 * both call sortServerList, which sorts serverDataList_origin in place and points
 * serverDataList_view, the list the adapter reads, at that same list. onActivityCreated must run
 * before any button handler, because it creates the views and the adapter those handlers use.
 */
package io.valvadex.app.views.server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.ServerData;
import io.valvadex.app.network.HostList;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.utils.MyAsyncTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServerListFragment extends Fragment
{
	/**
	 * Pull-to-refresh wrapper; its refresh listener is the only place a RequestTask is started.
	 */
	private PullToRefreshListView listView;
	private ServerListAdapter adapter;

	/**
	 * The sort fields are read by the comparator while it sorts, so they must hold the new values
	 * before Collections.sort runs.
	 */
	private SortType sortType;
	private SortDirection sortDirection;

	/**
	 * Stays null until the sort menu is first opened and the stub is inflated.
	 */
	private View layoutSort;

	/**
	 * Status summary strip inside the list header; it is hidden while a request runs and shown
	 * after a successful one.
	 */
	private View layoutSummary;
	private TextView textViewLastUpdate;
	private EventSortType eventSortType;
	/**
	 * Per-status counts from the last successful fetch; the summary tiles ignore taps on a status
	 * whose count is zero.
	 */
	private int normal;
	private int warning;
	private int critical;
	private int paused;

	private enum SortDirection
	{
		Ascending, Descending
	}

	public enum SortType
	{
		Event, Name, Order
	}

	public enum EventSortType
	{
		None, Critical, Warning, Normal, Paused
	}

	/**
	 * Last fetched list, sorted in place by sortServerList.
	 */
	private List<ServerData> serverDataList_origin;
	/**
	 * List the adapter reads: either the same object as serverDataList_origin after a sort, or a
	 * new name-filtered list from the filter.
	 */
	private List<ServerData> serverDataList_view;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate the layout for this fragment
		return inflater.inflate( R.layout.fragment_server_list, container, false );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		listView = (PullToRefreshListView) getActivity().findViewById( R.id.listViewServerList );
		// The header is added to the inner ListView, so clicked positions include header rows and
		// must be shifted before indexing the data list.
		View header = getActivity().getLayoutInflater().inflate( R.layout.layout_server_list_header, listView.getRefreshableView(), false );
		listView.getRefreshableView().addHeaderView( header );

		listView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh( PullToRefreshBase<ListView> refreshView )
			{
				RequestTask task = new RequestTask();
				task.asyncExecute( 0 );
				layoutSummary.setVisibility( View.GONE );
			}
		} );

		adapter = new ServerListAdapter();
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> arg0, View arg1, int position, long id )
			{
				// Positions 0 and 1 are treated as header rows; beyond that the index subtracts
				// the header count, so with two headers position 3 maps to list index 1.
				if( position > 1 )
				{
					ServerData serverData = serverDataList_view.get( position - listView.getRefreshableView().getHeaderViewsCount() );
					goServerDetailActivity( serverData );
				}
			}
		} );

		layoutSummary = header.findViewById( R.id.layoutSummary );
		layoutSummary.setVisibility( View.GONE );

		textViewLastUpdate = (TextView) getActivity().findViewById( R.id.textViewLastUpdate );

		// Defaults are status order, ascending, with no status pulled to the front; a later
		// refresh re-sorts with whatever the user last chose.
		sortType = SortType.Event;
		sortDirection = SortDirection.Ascending;
		eventSortType = EventSortType.None;

		// Putting the list into its refreshing state calls the refresh listener, which is how the
		// first request is made.
		listView.setRefreshing();
	}

	@Override
	public void onDestroyView()
	{
		// Ends a refresh still running so the library's refreshing state does not outlive the
		// view.
		if( listView.isRefreshing() )
		{
			listView.onRefreshComplete();
		}

		super.onDestroyView();
	}

	/**
	 * Toggles the sort menu. A menu left INVISIBLE by the hide animation counts as closed, so the
	 * next click opens it again.
	 */
	public void onRightButtonClick( View v )
	{
		if( layoutSort == null ){
			Log.e( "layoutSort status is ", "null" );
		}
		if( layoutSort != null && layoutSort.getVisibility() == View.VISIBLE )
		{
			showSortMenu( false );
			Log.e( "showSortMenu  ", "false" );
		}
		else
		{
			showSortMenu( true );
			Log.e( "showSortMenu  ", "true" );
		}
	}

	public void onRefreshButtonClick( View v )
	{
		listView.setRefreshing( true );
	}

	/**
	 * Does nothing while a request is already running; otherwise it redraws the current data,
	 * resets the refresh state, then starts a new request.
	 */
	public void refreshData()
	{
		if( listView.isRefreshing() == false )
		{
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			listView.setRefreshing( true );
		}
	}

	private void sortServerList( SortType sortType, SortDirection sortDirection, EventSortType eventSortType )
	{
		this.sortType = sortType;
		this.sortDirection = sortDirection;
		this.eventSortType = eventSortType;

		// Before the first fetch there is nothing to sort; the stored settings are applied when
		// the data arrives. Sorting replaces any filtered view with the full list.
		if( serverDataList_origin != null )
		{
			Collections.sort( serverDataList_origin, getServerDataComparator() );
			serverDataList_view = serverDataList_origin;
		}
	}

	private void goServerDetailActivity( ServerData serverData )
	{
		Intent i = new Intent( getActivity(), ServerDetailActivity.class );
		i.putExtra( "server_data", serverData );
		startActivity( i );
		getActivity().overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}

	private void showSortMenu( boolean isVisible )
	{
		if( isVisible )
		{
			// Returns early so a second open request does not reattach listeners or replay the
			// slide-in.
			if( layoutSort != null && layoutSort.getVisibility() == View.VISIBLE )
				// already shown
				return;

			boolean isFirst = false;
			// The ViewStub can be inflated only once. Later calls, and later fragments, reuse the
			// inflated layout.
			if( layoutSort == null )
			{
				ViewStub viewStub = (ViewStub) getActivity().findViewById( R.id.viewStubSort );
				layoutSort = viewStub != null ? viewStub.inflate() : getActivity().findViewById( R.id.layoutSort );
				isFirst = true;
			}
			layoutSort.setVisibility( View.VISIBLE );

			View viewInfoBackground = layoutSort.findViewById( R.id.viewInfoBackground );
			viewInfoBackground.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					showSortMenu( false );
				}
			} );

			View.OnClickListener sortClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Object tag = v.getTag();
					if( tag != null )
					{
						try
						{
							// Button tags are strings: 0 sorts by status, 1 by name, 2 by order. A
							// non-string or non-numeric tag throws, and the empty catch ignores
							// the click.
							int tagValue = Integer.parseInt( (String) tag );
							SortType newSortType;
							SortDirection newSortDirection;
							switch( tagValue )
							{
							case 0:
								newSortType = SortType.Event;
								break;
							case 1:
								newSortType = SortType.Name;
								break;
							case 2:
								newSortType = SortType.Order;
								break;
							default:
								return;
							}

							// A new sort type starts in its default direction: descending for
							// order, ascending otherwise. Tapping the current type flips the
							// direction, so Name ascending tapped again becomes Name descending.
							if( newSortType != sortType )
							{
								if( newSortType == SortType.Order )
									newSortDirection = SortDirection.Descending;
								else
									newSortDirection = SortDirection.Ascending;
							}
							else
							{
								if( sortDirection == SortDirection.Ascending )
									newSortDirection = SortDirection.Descending;
								else
									newSortDirection = SortDirection.Ascending;
							}

							// Any status pulled to the front from the summary is dropped when a
							// menu sort is chosen.
							sortServerList( newSortType, newSortDirection, EventSortType.None );
							adapter.notifyDataSetChanged();
							showSortMenu( false );
						}
						catch( Exception e )
						{
						}
					}
				}
			};

			Button imageButtonSortState = (Button) layoutSort.findViewById( R.id.imageButtonSortState );
			imageButtonSortState.setOnClickListener( sortClickListener );
			Button imageButtonSortName = (Button) layoutSort.findViewById( R.id.imageButtonSortName );
			imageButtonSortName.setOnClickListener( sortClickListener );
			Button imageButtonSortTime = (Button) layoutSort.findViewById( R.id.imageButtonSortTime );
			imageButtonSortTime.setOnClickListener( sortClickListener );

			// A freshly inflated layout has not been measured, so its height would be 0 and the
			// slide would not move. The first open waits for layout before animating.
			if( isFirst )
			{
				ViewTreeObserver vto = layoutSort.getViewTreeObserver();
				vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@SuppressLint( "NewApi" )
					@Override
					public void onGlobalLayout()
					{
						// The listener is removed at its first callback so the slide-in runs once.
						// The removal method was renamed in API 16, hence the version check.
						if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
						{
							layoutSort.getViewTreeObserver().removeOnGlobalLayoutListener( this );
						}
						else
						{
							layoutSort.getViewTreeObserver().removeGlobalOnLayoutListener( this );
						}
						aniLayoutSort( true );
					}
				} );
			}
			else
			{
				aniLayoutSort( true );
			}
		}
		else
		{
			if( layoutSort != null )
			{
				aniLayoutSort( false );
			}
		}
	}

	private void aniLayoutSort( boolean isVisible )
	{
		// The panel slides by its own measured height, so it enters from just above its resting
		// place and leaves the same way.
		View LayoutInfoMain = layoutSort.findViewById( R.id.layoutInfoMain );
		View viewInfoBackground = layoutSort.findViewById( R.id.viewInfoBackground );

		if( isVisible )
		{
			TranslateAnimation trans = new TranslateAnimation( 0, 0, -LayoutInfoMain.getMeasuredHeight(), 0 );
			trans.setInterpolator( new DecelerateInterpolator() );
			trans.setDuration( 200 );
			// Fill-after keeps the panel at its end position once the slide-in stops.
			trans.setFillAfter( true );
			LayoutInfoMain.startAnimation( trans );

			AlphaAnimation alpha = new AlphaAnimation( 0F, 1F );
			alpha.setInterpolator( new DecelerateInterpolator() );
			alpha.setDuration( 200 );
			alpha.setFillAfter( true );
			viewInfoBackground.startAnimation( alpha );
		}
		else
		{
			TranslateAnimation trans = new TranslateAnimation( 0, 0, 0, -LayoutInfoMain.getMeasuredHeight() );
			trans.setInterpolator( new AccelerateInterpolator() );
			trans.setDuration( 200 );
			// Fill-after is off on hide because the layout is made INVISIBLE when the fade ends,
			// which ends the hidden state instead.
			trans.setFillAfter( false );
			LayoutInfoMain.startAnimation( trans );

			AlphaAnimation alpha = new AlphaAnimation( 1F, 0F );
			alpha.setInterpolator( new AccelerateInterpolator() );
			alpha.setDuration( 200 );
			alpha.setFillAfter( false );
			alpha.setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart( Animation animation )
				{
				}

				@Override
				public void onAnimationRepeat( Animation animation )
				{
				}

				@Override
				public void onAnimationEnd( Animation animation )
				{
					// INVISIBLE rather than GONE keeps the inflated layout, so later opens reuse
					// it. onRightButtonClick also reads this state to decide whether to open.
					layoutSort.setVisibility( View.INVISIBLE );
				}
			} );
			viewInfoBackground.startAnimation( alpha );
		}
	}

	/**
	 * Reads serverDataList_view on every call, so any code that changes that list must call
	 * notifyDataSetChanged.
	 */
	private class ServerListAdapter extends BaseAdapter implements Filterable
	{
		@Override
		public int getCount()
		{
			// Returning 0 before the first fetch keeps getView from being called on a null list.
			return ( serverDataList_view == null ) ? 0 : serverDataList_view.size();
		}

		@Override
		public Object getItem( int position )
		{
			return ( serverDataList_view == null ) ? null : serverDataList_view.get( position );
		}

		@Override
		public long getItemId( int position )
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View view;

			if( position >= serverDataList_view.size() )
			{
				view = null;
			}
			else
			{
				// Inflates a new row view for every position.
				view = getActivity().getLayoutInflater().inflate( R.layout.layout_server_list_item, parent, false );

				View viewStatusColor = view.findViewById( R.id.viewStatusColor );
				TextView textViewServerName = (TextView) view.findViewById( R.id.textViewServerName );
				TextView textViewStatus = (TextView) view.findViewById( R.id.textViewStatus );

				ServerData data = serverDataList_view.get( position );

				viewStatusColor.setBackgroundColor( CommonUtils.getColorFromStatus( data.getStatus() ) );
				textViewServerName.setText( data.getName() );
				// Each value is shown with two decimals, so a CPU of 5.5 reads "Cpu : 5.50%".
				String status = String.format( Locale.getDefault(), "Cpu : %2.2f%%    Memory : %2.2f%%    Disk : %2.2f%%", data.getInformations().getCpu(), data.getInformations().getMemory(), data.getInformations().getFullest_disk() );
				textViewStatus.setText( status );
			}

			return view;
		}

		@Override
		public Filter getFilter()
		{
			Filter filter = new Filter()
			{
				@SuppressLint( "DefaultLocale" )
				@Override
				protected FilterResults performFiltering( CharSequence constraint )
				{
					FilterResults results;
					if( serverDataList_origin == null )
					{
						results = null;
					}
					else
					{
						results = new FilterResults();
						ArrayList<ServerData> filteredList = new ArrayList<ServerData>();

						// Matching is a case-insensitive substring test on the name, so the query
						// "Web" keeps a server named "prod-web-01".
						CharSequence filterSeq = constraint.toString().toLowerCase();
						for( int j = 0; j < serverDataList_origin.size(); j++ )
						{
							ServerData data = serverDataList_origin.get( j );
							String name = data.getName();
							if( name.toLowerCase().contains( filterSeq.toString() ) )
							{
								filteredList.add( data );
							}
						}
						results.count = filteredList.size();
						results.values = filteredList;
					}

					return results;
				}

				@SuppressWarnings( "unchecked" )
				@Override
				protected void publishResults( CharSequence constraint, FilterResults results )
				{
					// A null result, returned when no data has been fetched yet, leaves the
					// current view unchanged.
					if( results != null )
					{
						serverDataList_view = (List<ServerData>) results.values;
						notifyDataSetChanged();
					}
				}
			};

			return filter;
		}
	}

	private class RequestTask extends MyAsyncTask<Integer, Void, Boolean>
	{
		/**
		 * Filled in the background step and read in onPostExecute only when the request succeeded.
		 */
		private List<ServerData> receivedDataList;

		public RequestTask()
		{
			Log.d( "task", "start task" );
		}

		@Override
		protected void onPreExecute()
		{
			// A task can start without a pull gesture, so the spinner is turned on here if it is
			// not already showing.
			if( listView.isRefreshing() == false )
				listView.setRefreshing();
		}

		@Override
		protected Boolean doInBackground( Integer... params )
		{
			boolean res = false;

			// Catching Throwable turns any failure, such as a null selected account or a network
			// error, into false, which leads to the failure dialog.
			try
			{
				MainApp app = (MainApp) getActivity().getApplication();
				AccountManager manager = app.getAccountManager();
				AccountData data = manager.getSelectedAccountData();
				HostList serverList = new HostList( data.getApiKey(), data.getSelectedOrgInstanceNumber() );

				//서버 이름 리스트 response
				res = serverList.send();
				receivedDataList = serverList.getResult();
			}
			catch( Throwable ex )
			{
				ex.printStackTrace();
				res = false;
			}

			return res;
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			// The activity may have finished while the request ran. Touching views or resources
			// then is skipped.
			if( getActivity() == null || getActivity().isFinishing() )
				// ignore
				return;

			// The spinner is stopped on both success and failure.
			listView.onRefreshComplete();

			if( result )
			{
				DateFormat df = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM );
				String lastUpdate = String.format( Locale.getDefault(), "%s : %s", getResources().getString( R.string.server_list_last_update ), df.format( new Date() ) );
				textViewLastUpdate.setText( lastUpdate );

				serverDataList_origin = receivedDataList;
				// Re-sorts with the user's current settings, so a chosen order survives refreshes.
				sortServerList( sortType, sortDirection, eventSortType );

				// Statuses other than the four known ones are not counted in any tile.
				normal = warning = critical = paused = 0;
				for( ServerData data : serverDataList_origin )
				{
					if( data.getStatus().equalsIgnoreCase( "paused" ) )
						paused++;
					else if( data.getStatus().equalsIgnoreCase( "critical" ) )
						critical++;
					else if( data.getStatus().equalsIgnoreCase( "warning" ) )
						warning++;
					else if( data.getStatus().equalsIgnoreCase( "normal" ) )
						normal++;
				}
				adapter.notifyDataSetChanged();

				View.OnClickListener layoutClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						Object tag = v.getTag();
						if( tag != null )
						{
							try
							{
								// Tile tags 0 to 3 select critical, warning, normal and paused.
								// The chosen status sorts first, in ascending status order.
								int tagValue = Integer.parseInt( (String) tag );

								SortType newSortType = SortType.Event;
								SortDirection newSortDirection = SortDirection.Ascending;
								EventSortType newEventSortType;

								switch( tagValue )
								{
								case 0:
									// A tile whose count is zero is ignored, so the order stays
									// unchanged when that status has no servers.
									if( critical != 0 )
										newEventSortType = EventSortType.Critical;
									else
										// ignore
										return;
									break;
								case 1:
									if( warning != 0 )
										newEventSortType = EventSortType.Warning;
									else
										// ignore
										return;
									break;
								case 2:
									if( normal != 0 )
										newEventSortType = EventSortType.Normal;
									else
										// ignore
										return;
									break;
								case 3:
									if( paused != 0 )
										newEventSortType = EventSortType.Paused;
									else
										// ignore
										return;
									break;
								default:
									return;
								}

								sortServerList( newSortType, newSortDirection, newEventSortType );
								adapter.notifyDataSetChanged();
							}
							catch( Exception e )
							{
							}
						}
					}
				};

				// Listeners are set again after each successful fetch; the counts they test are
				// fields, so they always see the latest totals.
				layoutSummary.findViewById( R.id.layoutCritical ).setOnClickListener( layoutClickListener );
				layoutSummary.findViewById( R.id.layoutWarning ).setOnClickListener( layoutClickListener );
				layoutSummary.findViewById( R.id.layoutNormal ).setOnClickListener( layoutClickListener );
				layoutSummary.findViewById( R.id.layoutPaused ).setOnClickListener( layoutClickListener );

				TextView textViewSummaryCritical = (TextView) layoutSummary.findViewById( R.id.textViewSummaryCritical );
				TextView textViewSummaryWarning = (TextView) layoutSummary.findViewById( R.id.textViewSummaryWarning );
				TextView textViewSummaryNormal = (TextView) layoutSummary.findViewById( R.id.textViewSummaryNormal );
				TextView textViewSummaryPaused = (TextView) layoutSummary.findViewById( R.id.textViewSummaryPaused );

				textViewSummaryCritical.setText( Integer.toString( critical ) );
				textViewSummaryWarning.setText( Integer.toString( warning ) );
				textViewSummaryNormal.setText( Integer.toString( normal ) );
				textViewSummaryPaused.setText( Integer.toString( paused ) );

				layoutSummary.setVisibility( View.VISIBLE );

				// The summary drops in from 100 pixels above with an overshoot, 100 ms after it
				// becomes visible.
				TranslateAnimation trans = new TranslateAnimation( 0, 0, -100, 0 );
				trans.setInterpolator( new OvershootInterpolator() );
				trans.setDuration( 400 );
				trans.setStartOffset( 100 );
				trans.setFillAfter( true );
				layoutSummary.startAnimation( trans );
			}
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder( getActivity() );
				alert.setMessage( getResources().getString( R.string.server_list_request_fail ) );
				alert.setPositiveButton( getResources().getString( R.string.ok ), new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int id )
					{
						// The user clicked OK
					}
				} );

				alert.show();
			}
		}

		@Override
		protected void onCancelled()
		{
			// Stops the spinner so the list does not stay in the refreshing state after a cancel.
			listView.onRefreshComplete();
			Toast.makeText( getActivity(), getResources().getString( R.string.cancel ), Toast.LENGTH_LONG ).show();
		}
	}

	private Comparator<ServerData> getServerDataComparator()
	{
		Comparator<ServerData> comparator = new Comparator<ServerData>()
		{
			@Override
			public int compare( ServerData object1, ServerData object2 )
			{
				// The result is clamped to -1, 0 or 1 before the direction flip. Negating a
				// clamped value always reverses the order, while negating Integer.MIN_VALUE would
				// not.
				int res = compareInternal( object1, object2 );

				if( res > 0 )
					res = 1;
				else if( res < 0 )
					res = -1;

				if( sortDirection == SortDirection.Descending )
					res *= -1;

				return res;
			}

			private int compareInternal( ServerData object1, ServerData object2 )
			{
				int res = 0;

				// Uses the field value at compare time, which is why sortServerList assigns the
				// fields before sorting.
				switch( sortType )
				{
				case Event:
					res = compareEvent( object1, object2 );
					break;

				case Name:
					res = compareName( object1, object2 );
					break;

				case Order:
					res = compareOrder( object1, object2 );
					break;
				}

				return res;
			}

			private int getStatusPriority( String status )
			{
				return getStatusPriority( status, EventSortType.None );
			}

			// Lower values sort first when ascending. With None the order is critical 0, warning
			// 1, normal 2, paused 3. A chosen status gets 0 and the rest follow in the same cycle,
			// so Warning gives warning, normal, paused, critical.
			private int getStatusPriority( String status, EventSortType eventSortType )
			{
				int priority;

				if( status.equalsIgnoreCase( "critical" ) )
				{
					switch( eventSortType )
					{
					case Warning:
						priority = 3;
						break;
					case Normal:
						priority = 2;
						break;
					case Paused:
						priority = 1;
						break;
					default:
						priority = 0;
					}
				}
				else if( status.equalsIgnoreCase( "warning" ) )
				{
					switch( eventSortType )
					{
					case Critical:
						priority = 1;
						break;
					case Warning:
						priority = 0;
						break;
					case Normal:
						priority = 3;
						break;
					case Paused:
						priority = 2;
						break;
					default:
						priority = 1;
					}
				}
				else if( status.equalsIgnoreCase( "normal" ) )
				{
					switch( eventSortType )
					{
					case Critical:
						priority = 2;
						break;
					case Warning:
						priority = 1;
						break;
					case Normal:
						priority = 0;
						break;
					case Paused:
						priority = 3;
						break;
					default:
						priority = 2;
					}
				}
				else if( status.equalsIgnoreCase( "paused" ) )
				{
					switch( eventSortType )
					{
					case Critical:
						priority = 3;
						break;
					case Warning:
						priority = 2;
						break;
					case Normal:
						priority = 1;
						break;
					case Paused:
						priority = 0;
						break;
					default:
						priority = 3;
					}
				}
				else
				{
					// Unknown statuses get the largest value, so they sort after every known
					// status when ascending.
					priority = Integer.MAX_VALUE;
				}

				return priority;
			}

			private int compareEvent( ServerData object1, ServerData object2 )
			{
				int priority1 = getStatusPriority( object1.getStatus(), eventSortType );
				int priority2 = getStatusPriority( object2.getStatus(), eventSortType );

				// Priorities are at most 3 apart or involve Integer.MAX_VALUE minus a small value,
				// so this subtraction stays in range.
				int res = priority1 - priority2;
				if( res == 0 )
				{
					// Equal statuses fall back to case-insensitive name, then order: two critical
					// servers "beta" and "Alpha" place Alpha first.
					res = String.CASE_INSENSITIVE_ORDER.compare( object1.getName(), object2.getName() );
					res = ( res != 0 ) ? res : ( object1.getOrder() - object2.getOrder() );
				}

				return res;
			}

			// Ties on name are broken by the default status priority, then by order.
			private int compareName( ServerData object1, ServerData object2 )
			{
				int res = String.CASE_INSENSITIVE_ORDER.compare( object1.getName(), object2.getName() );
				if( res == 0 )
				{
					int priority1 = getStatusPriority( object1.getStatus() );
					int priority2 = getStatusPriority( object2.getStatus() );

					res = priority1 - priority2;
					res = ( res != 0 ) ? res : ( object1.getOrder() - object2.getOrder() );
				}

				return res;
			}

			// Ties on order are broken by the default status priority, then by case-insensitive
			// name.
			private int compareOrder( ServerData object1, ServerData object2 )
			{
				int res = object1.getOrder() - object2.getOrder();
				if( res == 0 )
				{
					int priority1 = getStatusPriority( object1.getStatus() );
					int priority2 = getStatusPriority( object2.getStatus() );

					res = priority1 - priority2;
					res = ( res != 0 ) ? res : String.CASE_INSENSITIVE_ORDER.compare( object1.getName(), object2.getName() );
				}

				return res;
			}
		};

		return comparator;
	}
}
