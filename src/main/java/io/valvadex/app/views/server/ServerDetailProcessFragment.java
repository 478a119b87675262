/*
 * Shows a server's processes as a sortable list next to three tabbed line charts for CPU, memory
 * and count, all following one selected process. The hosting activity supplies the server, and
 * setProcessDataList feeds in each new list, which is sorted in place, reselected and redrawn. A
 * row click changes the selection and reloads all three charts. A scale button or tab switch
 * reloads only the visible chart, which is kept current through chartVisible. The shared fields
 * scaleIndex, selectedData, sortType and sortDirection carry state between list updates, clicks
 * and chart loads, and everything needs onActivityCreated to have run first.
 */
package io.valvadex.app.views.server;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import io.valvadex.app.R;
import io.valvadex.app.models.ProcessData;
import io.valvadex.app.models.ServerData;
import io.valvadex.app.utils.CommonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServerDetailProcessFragment extends Fragment {
    /**
     * Default matches no branch in the comparator, so every pair compares equal and the stable
     * Collections.sort keeps the list in the order it arrived.
     */
    private enum SortType {
        ProcessName,
        CPU,
        Memory,
        Count,
        Default,
    }

    private enum SortDirection {
        Ascending,
        Descending,
    }

    /**
     * Root view inflated in onCreateView; every later findViewById in this class searches under
     * it.
     */
    private View viewSelf;
    private ListView listViewProcess;
    private ProcessListAdapter adapter;
    private TabHost tabHost;
    private Button buttonScale0_Portrait;
    private Button buttonScale1_Portrait;
    private Button buttonScale2_Portrait;
    /**
     * Time scale shared by all three charts, set from a scale button's tag and passed to every
     * loadProcessData call.
     */
    private int scaleIndex;

    private View layoutTabCPU;
    private ProcessChartDraw processChartDrawCpu;
    private boolean isCpuChartLoaded;
    private LineChart lineChartCPU;

    private View layoutTabMemory;
    private ProcessChartDraw processChartDrawMemory;
    private LineChart lineChartMemory;
    private boolean isMemoryChartLoaded;

    private View layoutTabCount;
    private ProcessChartDraw processChartDrawCount;
    private LineChart lineChartCount;
    private boolean isCountChartLoaded;

    private ServerData serverData;
    private List<ProcessData> processDataList;
    /**
     * The process whose rows are highlighted, whose values fill the tab headers and whose data the
     * charts load; matched across lists by equals, not identity.
     */
    private ProcessData selectedData;

    private ServerDetailActivity activity;

    /**
     * Last sort applied; setProcessDataList reuses it so a new list keeps the user's chosen column
     * and direction.
     */
    private SortType sortType;
    private SortDirection sortDirection;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewSelf = inflater.inflate(R.layout.fragment_server_detail_process, container, false);
        return viewSelf;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the host is a ServerDetailActivity; any other host throws ClassCastException
        // here.
        activity = (ServerDetailActivity) getActivity();
        serverData = activity.getServerData();

        this.listViewProcess = (ListView) viewSelf.findViewById(R.id.listViewProcess);

        // setup list
        adapter = new ProcessListAdapter();
        this.listViewProcess.setAdapter(adapter);

        // setup tab
        this.tabHost = (TabHost) viewSelf.findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById must be set up before addTab, or adding tabs fails.
        this.tabHost.setup();

        TabHost.TabSpec tabSpec;

        // Tab for CPU
        layoutTabCPU = createTabLayout(getResources().getString(R.string.server_detail_cpu), true, false, "%");
        tabSpec = this.tabHost.newTabSpec("tab1");
        tabSpec.setContent(R.id.lineChartCPU);
        tabSpec.setIndicator(layoutTabCPU);
        this.tabHost.addTab(tabSpec);

        // Tab for Memory
        layoutTabMemory = createTabLayout(getResources().getString(R.string.server_detail_memory), false, false, "B");
        tabSpec = this.tabHost.newTabSpec("tab2");
        tabSpec.setContent(R.id.lineChartMemory);
        tabSpec.setIndicator(layoutTabMemory);
        this.tabHost.addTab(tabSpec);

        // Tab for Count
        layoutTabCount = createTabLayout(getResources().getString(R.string.server_detail_count), false, true, "");
        tabSpec = this.tabHost.newTabSpec("tab3");
        tabSpec.setContent(R.id.lineChartCount);
        tabSpec.setIndicator(layoutTabCount);
        this.tabHost.addTab(tabSpec);

        this.tabHost.setCurrentTab(0);
        // Tab switches only restyle headers and reload the newly shown chart; charts for hidden
        // tabs are not refreshed until shown.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabID) {
                chartVisible(ServerDetailProcessFragment.this.tabHost.getCurrentTab());
            }
        });

        this.listViewProcess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // ListView positions count header views, so they are subtracted to index into
                // processDataList.
                final int position = i - ServerDetailProcessFragment.this.listViewProcess.getHeaderViewsCount();
                ProcessData newSelectedData = processDataList.get(position);
                // When the clicked process equals the current one, the existing instance is kept;
                // the charts below reload either way.
                if( selectedData == null || !selectedData.equals(newSelectedData) ){
                    selectedData = newSelectedData;
                }
                // All three charts reload here, unlike scale clicks, so every tab shows the new
                // process without waiting for a tab switch.
                processChartDrawCpu.loadProcessData(scaleIndex, lineChartCPU, selectedData);
                processChartDrawMemory.loadProcessData(scaleIndex, lineChartMemory, selectedData);
                processChartDrawCount.loadProcessData(scaleIndex, lineChartCount, selectedData);
                updateChart();
                adapter.notifyDataSetChanged();
            }
        });

        buttonScale0_Portrait = (Button) viewSelf.findViewById(R.id.imageButtonScale0_Portrait);
        buttonScale1_Portrait = (Button) viewSelf.findViewById(R.id.imageButtonScale1_Portrait);
        buttonScale2_Portrait = (Button) viewSelf.findViewById(R.id.imageButtonScale2_Portrait);
        // One listener serves all three buttons; each button's tag string gives the scale index it
        // sets.
        buttonScale0_Portrait.setOnClickListener(scaleClickListener);
        buttonScale1_Portrait.setOnClickListener(scaleClickListener);
        buttonScale2_Portrait.setOnClickListener(scaleClickListener);

        View layoutProcessName = viewSelf.findViewById(R.id.layoutProcessName);
        View layoutCPU = viewSelf.findViewById(R.id.layoutCPU);
        View layoutMemory = viewSelf.findViewById(R.id.layoutMemory);
        View layoutCount = viewSelf.findViewById(R.id.layoutCount);
        // Each column header's tag selects the sort column, 0 to 3 from name to count.
        layoutProcessName.setOnClickListener(columnClickListener);
        layoutCPU.setOnClickListener(columnClickListener);
        layoutMemory.setOnClickListener(columnClickListener);
        layoutCount.setOnClickListener(columnClickListener);

        // The third argument is the server's guid and the fourth tells each drawer which chart it
        // is, 0 for CPU, 1 for memory, 2 for count; selectedData is still null here because
        // setProcessDataList cannot run before the adapter exists.
        processChartDrawCpu = new ProcessChartDraw(viewSelf, activity, serverData.getGuid(), 0, R.id.lineChartCPU, selectedData);
        processChartDrawMemory = new ProcessChartDraw(viewSelf, activity, serverData.getGuid(), 1, R.id.lineChartMemory, selectedData);
        processChartDrawCount = new ProcessChartDraw(viewSelf, activity, serverData.getGuid(), 2, R.id.lineChartCount, selectedData);

        lineChartCPU = processChartDrawCpu.settingProcessChart();
        // scaleIndex has not been assigned yet, so this load uses the int default 0, the same
        // value set below.
        processChartDrawCpu.loadProcessData(this.scaleIndex, lineChartCPU, this.selectedData);

        lineChartMemory = processChartDrawMemory.settingProcessChart();
        processChartDrawMemory.loadProcessData(this.scaleIndex, lineChartMemory, this.selectedData);

        lineChartCount = processChartDrawCount.settingProcessChart();
        processChartDrawCount.loadProcessData(this.scaleIndex, lineChartCount, this.selectedData);

        // Matches the value the loads above already used; the scale buttons are not marked until
        // updateScaleButtons runs.
        this.scaleIndex = 0;

        // Starts with no column chosen, so the first list keeps its incoming order; the first
        // column click picks that column's default direction because it differs from Default.
        this.sortType = SortType.Default;
        this.sortDirection = SortDirection.Descending;
    }


    @SuppressLint("InflateParams")
    private View createTabLayout(String title, boolean visibleBottomBar, boolean blankTabPaddingRight, String unit) {
        // Inflated without a parent because the TabHost attaches it as the tab indicator; the lint
        // warning is suppressed for that reason.
        View result = activity.getLayoutInflater().inflate(R.layout.layout_server_detail_tab_header, null, false);

        RelativeLayout layout = (RelativeLayout) result.findViewById(R.id.tap_header);
        TextView textViewTitle = (TextView) result.findViewById(R.id.textViewTitle);
        TextView view = (TextView) result.findViewById(R.id.textViewValue);
        TextView textViewTail = (TextView) result.findViewById(R.id.textViewTail);

        textViewTitle.setText(title);
        result.findViewById(R.id.bottomBarWhite).setVisibility(visibleBottomBar ? View.VISIBLE : View.INVISIBLE);
        // A null unit keeps whatever tail text the layout defines; updateChart later overwrites
        // the memory tail with the unit from readableByteSize.
        if (unit != null)
            textViewTail.setText(unit);

        return result;
    }

    private int getColor(int colorId) {
        // Resolves a color resource for this fragment's context, with ContextCompat handling API
        // differences.
        return ContextCompat.getColor(this.getContext(), colorId);
    }

    private View.OnClickListener scaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be a String holding an integer; anything else throws inside the try and
            // is dropped, leaving scaleIndex unchanged.
            Object tag = v.getTag();
            try {
                if (tag != null) {
                    ServerDetailProcessFragment.this.scaleIndex = Integer.parseInt((String) tag);

                    // Only the visible chart reloads at the new scale; the others pick it up when
                    // their tab is shown, since chartVisible loads with the current scaleIndex.
                    switch (tabHost.getCurrentTab()) {
                        case 0:
                            processChartDrawCpu.loadProcessData(ServerDetailProcessFragment.this.scaleIndex, lineChartCPU, ServerDetailProcessFragment.this.selectedData);
                            break;
                        case 1:
                            processChartDrawMemory.loadProcessData(ServerDetailProcessFragment.this.scaleIndex, lineChartMemory, ServerDetailProcessFragment.this.selectedData);
                            break;
                        case 2:
                            processChartDrawCount.loadProcessData(ServerDetailProcessFragment.this.scaleIndex, lineChartCount, ServerDetailProcessFragment.this.selectedData);
                            break;
                    }
                    updateScaleButtons();
                }
            } catch (Exception e) {

            }
        }
    };

    private View.OnClickListener columnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing tag, a non-numeric tag or a value outside 0 to 3 leaves the sort
            // untouched.
            Object tag = v.getTag();
            if (tag != null) {
                try {
                    int value = Integer.parseInt((String) tag);
                    SortType newSortType;
                    SortDirection newSortDirection;

                    switch (value) {
                        case 0:
                            newSortType = SortType.ProcessName;
                            break;

                        case 1:
                            newSortType = SortType.CPU;
                            break;

                        case 2:
                            newSortType = SortType.Memory;
                            break;

                        case 3:
                            newSortType = SortType.Count;
                            break;

                        default:
                            return;
                    }

                    // A new column starts in its default direction; clicking the same column again
                    // flips it, so two clicks on CPU give descending then ascending.
                    if (newSortType != sortType) {
                        if (newSortType == SortType.ProcessName) {
                            // 프로세스 이름은 기본으로 오름차순
                            newSortDirection = SortDirection.Ascending;
                        } else {
                            // 기타 항목은 기본으로 내림차순
                            newSortDirection = SortDirection.Descending;
                        }
                    } else {
                        if (sortDirection == SortDirection.Ascending) {
                            newSortDirection = SortDirection.Descending;
                        } else {
                            newSortDirection = SortDirection.Ascending;
                        }
                    }

                    // Sorts the list in place and moves the arrow icons; the selection is not
                    // changed, only the highlighted row's position.
                    sortProcessDataList(newSortType, newSortDirection);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Restyles every tab header for the current tab and reloads only that tab's chart with the
     * shared scale and selection.
     */
    private void chartVisible(int currentTab) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View v = tabHost.getTabWidget().getChildAt(i);

            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.tap_header);
            TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            TextView textViewValue = (TextView) v.findViewById(R.id.textViewValue);
            TextView textViewTail = (TextView) v.findViewById(R.id.textViewTail);

            // Identity comparison against the current tab's indicator view decides which header
            // counts as selected.
            boolean isSelected = (v == tabHost.getCurrentTabView()) ? true : false;
            textViewTitle.setTextColor(isSelected ? Color.parseColor("#ffffff") : Color.parseColor("#ffffff"));
            textViewValue.setTextColor(isSelected ? Color.parseColor("#ffffff") : Color.parseColor("#ffffff"));
            textViewTail.setTextColor(isSelected ? Color.parseColor("#ffffff") : Color.parseColor("#ffffff"));
            LinearLayout bottomBar = (LinearLayout) v.findViewById(R.id.bottomBarWhite);
            bottomBar.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        // Leaves exactly the current tab's bottom bar visible.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View v = tabHost.getTabWidget().getChildAt(i);
            LinearLayout bottomBar = (LinearLayout) v.findViewById(R.id.bottomBarWhite);
            boolean isSelected = (v == tabHost.getCurrentTabView()) ? true : false;
            bottomBar.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        // Indices follow the order tabs were added: 0 CPU, 1 memory, 2 count; any other value
        // reloads nothing.
        if (currentTab == 0) {
            processChartDrawCpu.loadProcessData(ServerDetailProcessFragment.this.scaleIndex, lineChartCPU, ServerDetailProcessFragment.this.selectedData);
        }else if (currentTab == 1) {
            processChartDrawMemory.loadProcessData(ServerDetailProcessFragment.this.scaleIndex, lineChartMemory, ServerDetailProcessFragment.this.selectedData);
        }else if (currentTab == 2) {
            processChartDrawCount.loadProcessData(ServerDetailProcessFragment.this.scaleIndex, lineChartCount, ServerDetailProcessFragment.this.selectedData);
        }
    }

    /**
     * Keeps the given list itself, and sortProcessDataList reorders it in place, so the caller's
     * list ends up in display order.
     */
    public void setProcessDataList(List<ProcessData> processDataList) {
        this.processDataList = processDataList;
        sortProcessDataList(this.sortType, this.sortDirection);

        int newSelectedIndex = 0;
        if (this.processDataList != null && this.selectedData != null) {
            // indexOf uses equals, so a process equal to the old selection is found in the new
            // list even as a different object; after the sort its index may have moved, and the
            // new list's instance is taken.
            int index = processDataList.indexOf(this.selectedData);
            if (index > -1) {
                newSelectedIndex = index;
            }
        }

        // With no match the first row becomes the selection, e.g. if the old process vanished; a
        // null or empty list clears it.
        if (this.processDataList != null && this.processDataList.size() > 0) {
            selectedData = processDataList.get(newSelectedIndex);
        } else {
            selectedData = null;
        }

        // With no selection the charts and header values are left as they were; only the list
        // redraws as empty.
        if (selectedData != null) {
            updateChart();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The chosen sort is stored even when the list is null, so it applies to the next list passed
     * in.
     */
    private void sortProcessDataList(SortType sortType, SortDirection sortDirection) {
        this.sortType = sortType;
        this.sortDirection = sortDirection;

        if (this.processDataList != null) {
            Collections.sort(this.processDataList, getProcessDataComparator(sortType, sortDirection));
        }

        View imageViewUp1 = viewSelf.findViewById(R.id.imageViewUp1);
        View imageViewUp2 = viewSelf.findViewById(R.id.imageViewUp2);
        View imageViewUp3 = viewSelf.findViewById(R.id.imageViewUp3);
        View imageViewUp4 = viewSelf.findViewById(R.id.imageViewUp4);
        View imageViewDown1 = viewSelf.findViewById(R.id.imageViewDown1);
        View imageViewDown2 = viewSelf.findViewById(R.id.imageViewDown2);
        View imageViewDown3 = viewSelf.findViewById(R.id.imageViewDown3);
        View imageViewDown4 = viewSelf.findViewById(R.id.imageViewDown4);

        // Shows every arrow, then hides one arrow in the sorted column so only its direction
        // remains; with Default no case matches and all eight stay visible.
        imageViewUp1.setVisibility(View.VISIBLE);
        imageViewUp2.setVisibility(View.VISIBLE);
        imageViewUp3.setVisibility(View.VISIBLE);
        imageViewUp4.setVisibility(View.VISIBLE);
        imageViewDown1.setVisibility(View.VISIBLE);
        imageViewDown2.setVisibility(View.VISIBLE);
        imageViewDown3.setVisibility(View.VISIBLE);
        imageViewDown4.setVisibility(View.VISIBLE);

        switch (this.sortType) {
            case ProcessName:
                imageViewUp1.setVisibility((this.sortDirection == SortDirection.Ascending ? View.VISIBLE : View.INVISIBLE));
                imageViewDown1.setVisibility((this.sortDirection == SortDirection.Descending ? View.VISIBLE : View.INVISIBLE));
                break;

            case CPU:
                imageViewUp2.setVisibility((this.sortDirection == SortDirection.Ascending ? View.VISIBLE : View.INVISIBLE));
                imageViewDown2.setVisibility((this.sortDirection == SortDirection.Descending ? View.VISIBLE : View.INVISIBLE));
                break;

            case Memory:
                imageViewUp3.setVisibility((this.sortDirection == SortDirection.Ascending ? View.VISIBLE : View.INVISIBLE));
                imageViewDown3.setVisibility((this.sortDirection == SortDirection.Descending ? View.VISIBLE : View.INVISIBLE));
                break;

            case Count:
                imageViewUp4.setVisibility((this.sortDirection == SortDirection.Ascending ? View.VISIBLE : View.INVISIBLE));
                imageViewDown4.setVisibility((this.sortDirection == SortDirection.Descending ? View.VISIBLE : View.INVISIBLE));
                break;
        }
    }

    /**
     * Reloads the current tab's chart through chartVisible, then writes the selection's values
     * into all three tab headers.
     */
    public void updateChart() {
        isCpuChartLoaded = false;
        isMemoryChartLoaded = false;
        isCountChartLoaded = false;

        chartVisible(this.tabHost.getCurrentTab());

        if(selectedData != null) {
            TextView textViewValue = (TextView) layoutTabCPU.findViewById(R.id.textViewValue);
            // Two decimals, e.g. 12.345 shows as 12.35, with the % tail set in createTabLayout.
            textViewValue.setText(String.format("%2.2f", selectedData.getCPUUsage()));


            TextView textViewValue1 = (TextView) layoutTabMemory.findViewById(R.id.textViewValue);
            TextView textViewTail = (TextView) layoutTabMemory.findViewById(R.id.textViewTail);
            // The byte count is split into a scaled value and unit, and the unit replaces the B
            // tail the memory header started with.
            CommonUtils.ReadableByte rb = CommonUtils.readableByteSize(selectedData.getMemoryUsage());
            textViewValue1.setText(rb.value);
            textViewTail.setText(rb.unit);

            TextView textViewValue2 = (TextView) layoutTabCount.findViewById(R.id.textViewValue);
            // Width 2 pads single digits, so a count of 5 shows as " 5".
            textViewValue2.setText(String.format("%2d", selectedData.getCount()));
        }
    }

    /**
     * Marks exactly one button for scale indices 0 to 2; any other index leaves all three
     * unselected.
     */
    public void updateScaleButtons() {
        buttonScale0_Portrait.setSelected(scaleIndex == 0);
        buttonScale1_Portrait.setSelected(scaleIndex == 1);
        buttonScale2_Portrait.setSelected(scaleIndex == 2);
    }

    /**
     * Builds an ascending comparison for the column, negates it for descending, then clamps it to
     * -1, 0 or 1.
     */
    private Comparator<ProcessData> getProcessDataComparator(final SortType sortType, final SortDirection sortDirection) {
        Comparator<ProcessData> comparator =  new Comparator<ProcessData>() {
            @Override
            public int compare(ProcessData object1, ProcessData object2) {
                int res = 0;
                if (sortType == SortType.ProcessName) {
                    // Ignores case, so names differing only in case compare equal and keep their
                    // previous relative order.
                    res = String.CASE_INSENSITIVE_ORDER.compare(object1.getName(), object2.getName());
                } else if (sortType == SortType.CPU) {
                    // CPU and memory compare with < and > rather than subtraction, so small
                    // fractional differences still give a nonzero result.
                    if (object1.getCPUUsage() > object2.getCPUUsage()) {
                        res = 1;
                    } else if (object1.getCPUUsage() < object2.getCPUUsage()) {
                        res = -1;
                    } else {
                        res = 0;
                    }
                } else if (sortType == SortType.Memory) {
                    if (object1.getMemoryUsage() > object2.getMemoryUsage()) {
                        res = 1;
                    } else if (object1.getMemoryUsage() < object2.getMemoryUsage()) {
                        res = -1;
                    } else {
                        res = 0;
                    }
                } else if (sortType == SortType.Count) {
                    // Count uses the difference directly; counts 7 and 3 give 4, descending makes
                    // it -4, clamped to -1, so 7 sorts ahead of 3.
                    res = object1.getCount() - object2.getCount();
                }
                // Zero is skipped because negating it changes nothing; equal items keep their
                // order in the stable sort either way.
                if (sortDirection == SortDirection.Descending && res != 0) {
                    res = res * (-1);
                }
                if (res > 0) {
                    res = 1;
                } else if (res < 0) {
                    res = -1;
                } else {
                    res = 0;
                }
                return res;
            }
        };
        return comparator;
    }

    /**
     * Reads processDataList and selectedData straight from the fragment, so each
     * notifyDataSetChanged redraws rows from the current list and highlight.
     */
    private class ProcessListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as an empty list instead of failing.
            if (processDataList == null) {
                return 0;
            } else {
                return processDataList.size();
            }
        }

        @Override
        public Object getItem(int i) {
            if (processDataList == null) {
                return null;
            } else {
                return processDataList.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            // Every row gets id 0; rows are identified by position and by equals on the data.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Positions past the list's end return a null view rather than throwing.
            if (position >= processDataList.size()) {
                view = null;
            } else {
                // Recycled rows are reused, so every field, including the background below, is set
                // on each call to replace the previous row's content.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_process_item, parent, false);
                }
                TextView textViewProcessName = (TextView) convertView.findViewById(R.id.textViewProcessName);
                TextView textViewCPU = (TextView) convertView.findViewById(R.id.textViewCPU);
                TextView textViewMemory = (TextView) convertView.findViewById(R.id.textViewMemory);
                TextView textViewCount = (TextView) convertView.findViewById(R.id.textViewCount);

                ProcessData data = processDataList.get(position);

                textViewProcessName.setText(data.getName());
                // Two decimals plus a literal percent sign, e.g. 3.5 shows as 3.50%.
                textViewCPU.setText(String.format("%2.2f%%", data.getCPUUsage()));

                CommonUtils.ReadableByte rb = CommonUtils.readableByteSize(data.getMemoryUsage());
                // Value and unit are joined with no space between them.
                textViewMemory.setText(String.format("%s%s", rb.value, rb.unit));

                textViewCount.setText(String.format("%d", data.getCount()));

                int bgColor;
                // Highlight follows equals, so the selected process stays marked after a new list
                // or a re-sort moves it.
                if (selectedData != null && selectedData.equals(data)) {
                    bgColor = ContextCompat.getColor(ServerDetailProcessFragment.this.getContext(), R.color.list_background);
                } else {
                    // Transparent clears any highlight left on a recycled row.
                    bgColor = Color.TRANSPARENT;
                }
                convertView.setBackgroundColor(bgColor);

                view = convertView;
            }
            return view;
        }
    }
}
