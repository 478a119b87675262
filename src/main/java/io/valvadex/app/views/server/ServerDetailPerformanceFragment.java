/*
 * Shows a server's performance as four tabbed line charts (CPU, memory, disk, network) along with
 * its latest alert, contacts and alert thresholds, inside a ServerDetailActivity that supplies all
 * the data. onActivityCreated builds one drawing helper per chart, adds the four tabs in a fixed
 * order and wires the buttons. After that the host pushes data in through updateInformation,
 * setLatestAlertInfo, updateContacts and setAlertSettingsInfo. The tab index and scaleIndex are
 * the shared state: chartVisible and the click listeners read both to decide which chart to reload
 * and at what scale. setWidgetVisibility swaps between the portrait controls (tab strip and scroll
 * panel) and the landscape button bars.
 */
package io.valvadex.app.views.server;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import io.valvadex.app.R;
import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AlertData;
import io.valvadex.app.models.AlertSettings;
import io.valvadex.app.models.ContactData;
import io.valvadex.app.models.ServerData;
import io.valvadex.app.utils.AccountManager;
import io.valvadex.app.utils.CommonUtils;
import io.valvadex.app.views.alert.AlertDetailActivity;
import io.valvadex.app.views.alert.AlertListActivity;

/**
 * Must be attached to a ServerDetailActivity, and its view must exist before any of the public
 * update methods are called, because they dereference views found in onActivityCreated.
 */
public class ServerDetailPerformanceFragment extends Fragment {
	private View viewSelf;
	private ServerDetailActivity activity;
	private ServerData serverData;

    /**
     * Each helper is built over the fragment's root view and the server guid, and loads data into
     * the chart its setting method returned.
     */
    private CpuChartDraw cpuChartDraw;
	private MemoryChartDraw memoryChartDraw;
    private DiskChartDraw diskChartDraw;
	private TrafficChartDraw trafficChartDraw;

    private LineChart lineChartCPU;
	private LineChart lineChartMemory;
    private LineChart lineChartDisk;
	private LineChart lineChartTraffic;
	
	/**
	 * Set to true once chartVisible has loaded the matching chart.
	 */
	private boolean isCpuChartLoaded;
	private boolean isMemoryChartLoaded;
	private boolean isDiskChartLoaded;
	private boolean isNetworkChartLoaded;

	/**
	 * Tabs are added as CPU, memory, disk, network, so indices 0 to 3 mean those charts throughout
	 * the class.
	 */
	private TabHost tabHost;
	/**
	 * Portrait and landscape scale buttons come in matching sets; updateScaleButtons keeps both
	 * sets showing the same selection.
	 */
	private Button buttonScale0_Portrait;
	private Button buttonScale1_Portrait;
	private Button buttonScale2_Portrait;
	private Button buttonScale0_Landscape;
	private Button buttonScale1_Landscape;
	private Button buttonScale2_Landscape;
	/**
	 * tabClickListener parses the String tag of each of these buttons as the tab index to show.
	 */
	private Button buttonCPU_Landscape;
	private Button buttonMemory_Landscape;
	private Button buttonDisk_Landscape;
	private Button buttonNetwork_Landscape;

	private View layoutTabCPU;
	private View layoutTabMemory;
	private View layoutTabDisk;
	private View layoutTabNetwork;

	private View layoutTabHostBackground;
	private View scrollViewExtend;
	private TextView textViewLatestAlertTime;
	private TextView textViewLatestAlert;
	private ViewGroup layoutContacts;
	private TextView textViewAlertSettingsCPU;
	private TextView textViewAlertSettingsMemory;
	private TextView textViewAlertSettingsDisk;
	private View viewVerticalCenter;
	private ViewGroup layoutScaleButtons_Portrait;
	private ViewGroup layoutScaleButtons_Landscape;
	private ViewGroup layoutTabButtons_Landscape;

	/**
	 * Selected time scale, 0 to 2, passed to every chart load; scaleClickListener sets it from the
	 * tapped button's tag.
	 */
	private int scaleIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		viewSelf = inflater.inflate(R.layout.fragment_server_detail_performance, container, false);
		
		return viewSelf;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The cast throws ClassCastException if the fragment is hosted by any other activity type.
		activity = (ServerDetailActivity)getActivity();
		serverData = activity.getServerData();

        // Each chart is configured first and then loaded at scale 0, so all four hold data before
        // any tab is shown.
        cpuChartDraw = new CpuChartDraw(viewSelf, activity, serverData.getGuid());
        lineChartCPU = cpuChartDraw.settingCpuChart();
        cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU);

		memoryChartDraw = new MemoryChartDraw(viewSelf, activity, serverData.getGuid());
		lineChartMemory = memoryChartDraw.settingMemoryChart();
		memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory);

        diskChartDraw = new DiskChartDraw(viewSelf, activity, serverData.getGuid());
        lineChartDisk = diskChartDraw.settingDiskChart();
        diskChartDraw.loadDiskData(scaleIndex, lineChartDisk);

		trafficChartDraw = new TrafficChartDraw(viewSelf, activity, serverData.getGuid());
		lineChartTraffic = trafficChartDraw.settingTrafficChart();
		trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic);

		Bundle args = savedInstanceState;
		if (args == null) {
			args = new Bundle();
		}
		
		tabHost = (TabHost) viewSelf.findViewById(android.R.id.tabhost);
		 
        // setup() is required before addTab when the TabHost is found by id instead of coming from
        // a TabActivity.
        tabHost.setup();

        layoutTabCPU = createTabLayout(getResources().getString(R.string.server_detail_cpu), true, false);
		// Each tab's content is the chart view with the given id, and its indicator is the custom
		// header, which updateInformation later fills with the live value.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
        spec.setContent(R.id.lineChartCPU);
        spec.setIndicator(layoutTabCPU);
        tabHost.addTab(spec);
        
        layoutTabMemory = createTabLayout(getResources().getString(R.string.server_detail_memory), false, false);
        spec = tabHost.newTabSpec("tab2");
        spec.setContent(R.id.lineChartMemory);
        spec.setIndicator(layoutTabMemory);
        tabHost.addTab(spec);
        
        layoutTabDisk = createTabLayout(getResources().getString(R.string.server_detail_disk), false, false);
        spec = tabHost.newTabSpec("tab3");
        spec.setContent(R.id.lineChartDisk);
        spec.setIndicator(layoutTabDisk);
        tabHost.addTab(spec);
        
        layoutTabNetwork = createTabLayout(getResources().getString(R.string.server_detail_network), false, true);
        spec = tabHost.newTabSpec("tab4");
        spec.setContent(R.id.lineChartTraffic);
        spec.setIndicator(layoutTabNetwork);
        tabHost.addTab(spec);
        
        tabHost.setCurrentTab(0);
		// The listener is registered after setCurrentTab(0), so that initial call does not fire
		// it; the explicit chartVisible(0) at the end of this method covers the first tab.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				chartVisible(tabHost.getCurrentTab());
			}
		});

        layoutTabHostBackground = viewSelf.findViewById(R.id.layoutTabHostBackground);
        scrollViewExtend = viewSelf.findViewById(R.id.scrollViewExtend);
        textViewLatestAlertTime = (TextView)scrollViewExtend.findViewById(R.id.textViewLatestAlertTime);
        // Alert and threshold text starts empty until setLatestAlertInfo and setAlertSettingsInfo
        // supply it.
        textViewLatestAlertTime.setText("");
        textViewLatestAlert = (TextView)scrollViewExtend.findViewById(R.id.textViewLatestAlert);
        textViewLatestAlert.setText("");
        layoutContacts = (ViewGroup)scrollViewExtend.findViewById(R.id.layoutContacts);
        textViewAlertSettingsCPU = (TextView)scrollViewExtend.findViewById(R.id.textViewAlertSettingsCPU);
        textViewAlertSettingsCPU.setText("");
        textViewAlertSettingsMemory = (TextView)scrollViewExtend.findViewById(R.id.textViewAlertSettingsMemory);
        textViewAlertSettingsMemory.setText("");
        textViewAlertSettingsDisk = (TextView)scrollViewExtend.findViewById(R.id.textViewAlertSettingsDisk);
        textViewAlertSettingsDisk.setText("");

        viewVerticalCenter = viewSelf.findViewById(R.id.viewVerticalCenter);

		layoutScaleButtons_Portrait = (ViewGroup) viewSelf.findViewById(R.id.layoutScaleButtons_Portrait);
		buttonScale0_Portrait = (Button) viewSelf.findViewById(R.id.imageButtonScale0_Portrait);
		buttonScale1_Portrait = (Button) viewSelf.findViewById(R.id.imageButtonScale1_Portrait);
		buttonScale2_Portrait = (Button) viewSelf.findViewById(R.id.imageButtonScale2_Portrait);
		// All three buttons share one listener, which tells them apart only by their tag.
		buttonScale0_Portrait.setOnClickListener(scaleClickListener);
		buttonScale1_Portrait.setOnClickListener(scaleClickListener);
		buttonScale2_Portrait.setOnClickListener(scaleClickListener);

		layoutScaleButtons_Landscape = (ViewGroup) viewSelf.findViewById(R.id.layoutScaleButtons_Landscape);
		buttonScale0_Landscape = (Button) viewSelf.findViewById(R.id.imageButtonScale0_Landscape);
		buttonScale1_Landscape = (Button) viewSelf.findViewById(R.id.imageButtonScale1_Landscape);
		buttonScale2_Landscape = (Button) viewSelf.findViewById(R.id.imageButtonScale2_Landscape);
		buttonScale0_Landscape.setOnClickListener(scaleClickListener);
		buttonScale1_Landscape.setOnClickListener(scaleClickListener);
		buttonScale2_Landscape.setOnClickListener(scaleClickListener);

		layoutTabButtons_Landscape = (ViewGroup) viewSelf.findViewById(R.id.layoutTabButtons_Landscape);
		buttonCPU_Landscape = (Button) viewSelf.findViewById(R.id.imageButtonCPU);
		buttonMemory_Landscape = (Button) viewSelf.findViewById(R.id.imageButtonMemory);
		buttonDisk_Landscape = (Button) viewSelf.findViewById(R.id.imageButtonDisk);
		buttonNetwork_Landscape = (Button) viewSelf.findViewById(R.id.imageButtonNetwork);
		buttonCPU_Landscape.setOnClickListener(tabClickListener);
		buttonMemory_Landscape.setOnClickListener(tabClickListener);
		buttonDisk_Landscape.setOnClickListener(tabClickListener);
		buttonNetwork_Landscape.setOnClickListener(tabClickListener);

		// The latest-alert text itself works as the button that opens the alert detail.
		View buttonDetail = viewSelf.findViewById(R.id.textViewLatestAlert);
		buttonDetail.setOnClickListener(detailClickListener);

		View buttonAlertList = viewSelf.findViewById(R.id.buttonAlertList);
		buttonAlertList.setOnClickListener(alertListClickListener);

        View buttonExport = viewSelf.findViewById(R.id.buttonExport);
        buttonExport.setOnClickListener(exportClickListener);
		// Export starts disabled. The loop copies that state to the children so a compound button
		// also looks disabled; setLatestAlertInfo enables it again once an alert description
		// arrives.
		buttonExport.setEnabled(false);
		if (buttonExport instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) buttonExport;
			for (int i = 0; i < viewGroup.getChildCount(); ++i) {
				View child = viewGroup.getChildAt(i);
				child.setEnabled(viewGroup.isEnabled());
			}
		}

		// Resets the scale and marks tab 0 as current: its bottom bar shows, the landscape CPU
		// button is selected and the CPU chart is reloaded.
		scaleIndex = 0;
		chartVisible(0);
	}

	/**
	 * Builds the shared alert text used by export, SMS and email. It returns an empty string when
	 * the activity has no alert. Otherwise it fills the format resource with severity,
	 * description, display name and the creation time, rendered in the selected account's UTC
	 * offset.
	 */
	private String makeEventMessage() {
		String eventMessage;
		AlertData alertData = activity.getAlertData();
		if (alertData == null) {
			eventMessage = "";
		} else {
			MainApp application = (MainApp)activity.getApplication();
			AccountManager accountManager = application.getAccountManager();
			// Assumes an account is selected; a null selected account throws here.
			String utcOffset = accountManager.getSelectedAccountData().getUtcOffset();
			String timeStr = CommonUtils.getDateString(alertData.getCreateTime(), utcOffset);

			eventMessage = String.format(getText(R.string.server_detail_message_format).toString(),
					alertData.getSeverity(), alertData.getDescription(), alertData.getDisplayName(), timeStr);
		}
		return eventMessage;
	}

	/**
	 * Inflates one tab header and sets only its title; the value and tail views inside it are
	 * filled later by updateInformation, which looks them up on the returned view. There is no
	 * parent at inflate time because TabHost attaches the header itself, hence the lint
	 * suppression.
	 */
	@SuppressLint("InflateParams") private View createTabLayout(String title, boolean isSelected, boolean isLast) {
		View result = null;
		
		result = this.activity.getLayoutInflater().inflate(R.layout.layout_server_detail_tab_header, null, false);
		
		RelativeLayout layout = (RelativeLayout)result.findViewById(R.id.tap_header);
		TextView textViewTitle = (TextView)result.findViewById(R.id.textViewTitle);
        TextView  textViewValue = (TextView)result.findViewById(R.id.textViewValue);
        TextView  textViewTail = (TextView)result.findViewById(R.id.textViewTail);

		textViewTitle.setText(title);

		return result;
	}
	
	/**
	 * Portrait shows the tab strip, the extended scroll panel and the portrait scale buttons.
	 * Landscape hides those and shows the landscape scale and tab button bars instead. Any other
	 * orientation value changes nothing.
	 */
	public void setWidgetVisibility(final int orientation)
	{
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT :
		{
		    // The cast requires the TabHost's parent to be a RelativeLayout; both branches reset
		    // its margins to zero.
		    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabHost.getLayoutParams();
		    params.setMargins(0, 0, 0, 0);
		    tabHost.setLayoutParams(params);

			tabHost.getTabWidget().setVisibility(View.VISIBLE);
			scrollViewExtend.setVisibility(View.VISIBLE);
			viewVerticalCenter.setVisibility(View.INVISIBLE);
			layoutScaleButtons_Portrait.setVisibility(View.VISIBLE);
			layoutScaleButtons_Landscape.setVisibility(View.GONE);
			layoutTabButtons_Landscape.setVisibility(View.GONE);
			layoutTabHostBackground.setBackgroundResource(R.drawable.rounded_corner_white);

			break;
		}
		case Configuration.ORIENTATION_LANDSCAPE :
		{
		    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabHost.getLayoutParams();
		    params.setMargins(0, 0, 0, 0);
		    tabHost.setLayoutParams(params);

			tabHost.getTabWidget().setVisibility(View.GONE);
			scrollViewExtend.setVisibility(View.GONE);
			viewVerticalCenter.setVisibility(View.GONE);
			layoutScaleButtons_Portrait.setVisibility(View.GONE);
			layoutScaleButtons_Landscape.setVisibility(View.VISIBLE);
			layoutTabButtons_Landscape.setVisibility(View.VISIBLE);
			// Landscape uses a flat background colour instead of the rounded white drawable used
			// in portrait.
			layoutTabHostBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_white));

			break;
		}
		default: 
			break;
		}
	}
	
	/**
	 * Syncs the chrome and the data with the given tab index. It shows the white bottom bar only
	 * under the current tab header, selects the matching landscape button and reloads that chart
	 * at the current scale. An index outside 0 to 3 updates the bars and buttons but loads no
	 * chart.
	 */
	private void chartVisible(final int currentTab)
	{
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); ++i) {
			View v = tabHost.getTabWidget().getChildAt(i);
			// Every tab header view must contain bottomBarWhite, or this throws a
			// NullPointerException; headers are compared by reference with the current tab view.
			LinearLayout bottomBar = (LinearLayout) v.findViewById(R.id.bottomBarWhite);
			bottomBar.setVisibility(v == tabHost.getCurrentTabView() ? View.VISIBLE : View.INVISIBLE);
		}

		buttonCPU_Landscape.setSelected(currentTab == 0);
		buttonMemory_Landscape.setSelected(currentTab == 1);
		buttonDisk_Landscape.setSelected(currentTab == 2);
		buttonNetwork_Landscape.setSelected(currentTab == 3);

		if (currentTab == 0) {
		    cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU);
		    isCpuChartLoaded = true;
		} else if (currentTab == 1) {
		    memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory);
		    isMemoryChartLoaded = true;
		} else if (currentTab == 2) {
		    diskChartDraw.loadDiskData(scaleIndex, lineChartDisk);
		    isDiskChartLoaded = true;
		} else if (currentTab == 3) {
		    trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic);
		    isNetworkChartLoaded = true;
		}
	}
	
	/**
	 * Refreshes the live values shown in the tab headers from the activity's current server data.
	 */
	public void updateInformation()
	{
		serverData = activity.getServerData();
		
		TextView textViewValue = (TextView)layoutTabCPU.findViewById(R.id.textViewValue);
		// "%2.2f" gives two decimals with a minimum width of 2; for example 7.5 becomes "7.50". It
		// uses the default locale, so the decimal separator can be a comma.
		textViewValue.setText(String.format("%2.2f", serverData.getInformations().getCpu()));

		TextView textViewValue1 = (TextView)layoutTabMemory.findViewById(R.id.textViewValue);
		textViewValue1.setText(String.format("%2.2f", serverData.getInformations().getMemory()));
		
		TextView textViewValue2 = (TextView)layoutTabNetwork.findViewById(R.id.textViewValue);
		// Inbound and outbound rates are summed and the cast truncates the fraction; for example
		// 1500.7 + 499.6 gives 2000. The number and its unit then go to separate views.
		long networkTotal = (long) ((serverData.getInformations().getNetwork_in_bps() + serverData.getInformations().getNetwork_out_bps()));
		String networkTotalString = CommonUtils.readableNetworkSize(networkTotal);
		textViewValue2.setText(networkTotalString);

		TextView textViewTail = (TextView)layoutTabNetwork.findViewById(R.id.textViewTail);
		textViewTail.setText(CommonUtils.readableNetworkUnit(networkTotal));
		
		TextView textViewValue3 = (TextView)layoutTabDisk.findViewById(R.id.textViewValue);
		textViewValue3.setText(String.format("%2.2f", serverData.getInformations().getFullest_disk()));
	}

	/**
	 * Both sets mirror the same index, so the selection stays correct after the orientation
	 * changes.
	 */
	public void updateScaleButtons()
	{
		buttonScale0_Portrait.setSelected(scaleIndex == 0);
		buttonScale1_Portrait.setSelected(scaleIndex == 1);
		buttonScale2_Portrait.setSelected(scaleIndex == 2);

		buttonScale0_Landscape.setSelected(scaleIndex == 0);
		buttonScale1_Landscape.setSelected(scaleIndex == 1);
		buttonScale2_Landscape.setSelected(scaleIndex == 2);
	}

	/**
	 * The tag must be a String holding an integer. A null tag does nothing, and a non-numeric tag
	 * throws NumberFormatException, which is swallowed before scaleIndex changes. Only the visible
	 * chart reloads here; other charts pick up the new scale when chartVisible reloads them on a
	 * tab switch.
	 */
	private OnClickListener scaleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Object tag = v.getTag();
			try {
				if (tag != null) {
					scaleIndex = Integer.parseInt((String) tag);
					switch (tabHost.getCurrentTab()) {
						case 0:
							cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU);
							break;
						case 1:
							memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory);
							break;
						case 2:
							diskChartDraw.loadDiskData(scaleIndex, lineChartDisk);
							break;
						case 3:
							trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic);
							break;
					}

					updateScaleButtons();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Opens the alert detail screen with the activity's current alert under the "alert_data"
	 * extra, sliding in from the right.
	 */
	private OnClickListener detailClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(activity, AlertDetailActivity.class);
			intent.putExtra("alert_data", activity.getAlertData());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	/**
	 * Opens the alert list for this server, identified by its guid under "host_guid".
	 */
	private OnClickListener alertListClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(activity, AlertListActivity.class);
			i.putExtra("host_guid", activity.getServerData().getGuid());
			startActivity(i);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	/**
	 * Shares the event message as plain text through any app that accepts ACTION_SEND.
	 */
	private OnClickListener exportClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String exportData = makeEventMessage();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, exportData);
			startActivity(intent);
		}
	};

	/**
	 * setCurrentTab fires onTabChanged, and through it chartVisible, only when the index actually
	 * changes. The switch therefore reloads the chart even when the tapped tab is already current.
	 * Tag parsing follows the same rules as scaleClickListener.
	 */
	private OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Object tag = v.getTag();
			try {
				if (tag != null) {
					int value = Integer.parseInt((String) tag);
					tabHost.setCurrentTab(value);
					switch (value) {
                        case 0:
							cpuChartDraw.loadCpuData(scaleIndex, lineChartCPU);
							break;
						case 1:
							memoryChartDraw.loadMemoryData(scaleIndex, lineChartMemory);
							break;
						case 2:
							diskChartDraw.loadDiskData(scaleIndex, lineChartDisk);
							break;
						case 3:
							trafficChartDraw.loadTrafficData(scaleIndex, lineChartTraffic);
							break;
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * The tag is the Integer contact index set by updateContacts. The contact list must not shrink
	 * between that call and a tap, or get throws IndexOutOfBoundsException.
	 */
	private OnClickListener callClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer index = (Integer)v.getTag();
			ContactData data = activity.getContactDataList().get(index);
			if (!CommonUtils.isNullOrEmptyString(data.getSms())) {
				String str = "tel:" + data.getSms();
				// The contact's SMS number is used for the call too. ACTION_DIAL only opens the
				// dialer with the number filled in and places no call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(str));
				startActivity(intent);
			}
		}
	};

	/**
	 * Opens an SMS app addressed to the contact, with the event message prefilled through the
	 * "sms_body" extra.
	 */
	private OnClickListener smsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer index = (Integer)v.getTag();
			ContactData data = activity.getContactDataList().get(index);
			if (!CommonUtils.isNullOrEmptyString(data.getSms())) {
				String str = "smsto:" + data.getSms();
				String smsBody = makeEventMessage();

				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(str));
				intent.putExtra("sms_body", smsBody);
				startActivity(intent);
			}
		}
	};

	/**
	 * Composes an email whose subject carries the alert description, or nothing after the prefix
	 * when there is no alert. The body is the event message, and the user picks the mail app from
	 * a chooser.
	 */
	private OnClickListener emailClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer index = (Integer)v.getTag();
			ContactData data = activity.getContactDataList().get(index);
			if (!CommonUtils.isNullOrEmptyString(data.getEmail())) {
				String title = String.format("[ValvaDex] Alert : %s", activity.getAlertData() != null ? activity.getAlertData().getDescription() : "");
				String msg = makeEventMessage();

				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", data.getEmail(), null));
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(intent, "Send email..."));
			}
		}
	};

	/**
	 * Shows the latest alert. Only a non-empty description enables the detail, list and export
	 * buttons. A null or empty one leaves their enabled state as it was and never disables them
	 * again.
	 */
	public void setLatestAlertInfo(String timeString, String description)
	{
		textViewLatestAlertTime.setText(timeString);
		textViewLatestAlert.setText(description);

		if (description != null && description.length() > 0) {
			View buttonDetail = viewSelf.findViewById(R.id.textViewLatestAlert);
			buttonDetail.setEnabled(true);

			View buttonAlertList = viewSelf.findViewById(R.id.buttonAlertList);
			buttonAlertList.setEnabled(true);

			View buttonExport = viewSelf.findViewById(R.id.buttonExport);
			buttonExport.setEnabled(true);
			if (buttonExport instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) buttonExport;
				for (int i = 0; i < viewGroup.getChildCount(); ++i) {
					View child = viewGroup.getChildAt(i);
					child.setEnabled(viewGroup.isEnabled());
				}
			}
		}
	}

	/**
	 * One row a contact of the activity's list; its buttons carry the contact's index as tag.
	 */
	public void updateContacts()
	{
		// Clearing first keeps repeated calls from stacking duplicate rows.
		layoutContacts.removeAllViews();
		for (int i = 0; i < activity.getContactDataList().size(); ++i) {
			ContactData data = activity.getContactDataList().get(i);
			// Inflating with the parent but without attaching gives the row the container's layout
			// params, and addView attaches it at the end of each pass.
			View row = activity.getLayoutInflater().inflate(R.layout.layout_contact_item, layoutContacts, false);
			((TextView)row.findViewById(R.id.textViewContact)).setText(data.getEmail() + "\n" + data.getSms());
			View buttonCall = row.findViewById(R.id.buttonCall);
			// The int is boxed to an Integer, which the contact listeners cast back from the tag.
			buttonCall.setTag(i);
			buttonCall.setOnClickListener(callClickListener);
			View buttonSms = row.findViewById(R.id.buttonSms);
			buttonSms.setTag(i);
			buttonSms.setOnClickListener(smsClickListener);
			View buttonEmail = row.findViewById(R.id.buttonEmail);
			buttonEmail.setTag(i);
			buttonEmail.setOnClickListener(emailClickListener);
			layoutContacts.addView(row);
		}
	}

	/**
	 * Always enables the edit button, even for null settings. Null settings leave the threshold
	 * text unchanged, which is empty when nothing has set it before.
	 */
	public void setAlertSettingsInfo(AlertSettings alertSettings)
	{
		View buttonAlertSettingEdit = viewSelf.findViewById(R.id.buttonAlertSettingsEdit);
		buttonAlertSettingEdit.setEnabled(true);

		if (alertSettings != null) {
			int value;

			// CPU is configured as an idle threshold, so it is turned into a busy percentage; for
			// example an idle threshold of 20 shows as "80%".
			value = 100 - alertSettings.getCpu_idle().getHigh().getThreshold();
			textViewAlertSettingsCPU.setText(Integer.toString(value) + "%");

			// Memory and disk thresholds are already usage percentages and are shown as stored.
			value = alertSettings.getMemory_pused().getHigh().getThreshold();
			textViewAlertSettingsMemory.setText(Integer.toString(value) + "%");

			value = alertSettings.getDisk_pused().getHigh().getThreshold();
			textViewAlertSettingsDisk.setText(Integer.toString(value) + "%");
		}
	}
}
