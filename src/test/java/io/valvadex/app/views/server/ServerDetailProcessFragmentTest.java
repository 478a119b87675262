/*
 * Robolectric tests for the process page of the server detail screen. Each test logs in as admin,
 * opens the detail for host "c0a80001-web01" the way a push does, and switches to the process tab.
 * names() and selected() read the list by building every row through its adapter. assertAround
 * waits for a chart's data and bounds every sample. The first test walks through the list order,
 * the column sorts, a row tap loading three charts and a reload that keeps the selection. The
 * second test swaps the default time zone for a summer one and restores it in finally, so later
 * tests see the normal zone.
 */
package io.valvadex.app.views.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.valvadex.app.R;
import io.valvadex.app.TestSupport;
import io.valvadex.app.network.ProcessList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's processes, their column sorts, a tapped process's charts and its selection across a reload. */
@RunWith(RobolectricTestRunner.class)
public class ServerDetailProcessFragmentTest {

    /**
     * Builds each row fresh through getView with no convert view, so it reads what the adapter
     * would render now for every position, not only the rows on screen.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewProcessName)).getText().toString());
        }
        return names;
    }

    /** The name on the highlighted row. */
    private static String selected(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Drawable background = row.getBackground();
            // A row counts as highlighted only when its background is a ColorDrawable of exactly
            // the list_background colour; when no row matches, the method returns null.
            if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == list.getContext().getColor(R.color.list_background)) {
                return ((TextView) row.findViewById(R.id.textViewProcessName)).getText().toString();
            }
        }
        return null;
    }

    /** Waits for the chart and checks that every sample lies within the base value's swing of a quarter. */
    private static void assertAround(LineChart chart, double base) {
        TestSupport.waitFor(() -> chart.getData() != null);
        ILineDataSet set = chart.getData().getDataSets().get(0);
        // More than four entries are required so that an empty or near-empty data set cannot pass
        // the loop below without checking anything.
        assertTrue(set.getEntryCount() > 4);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            // For a base of 2.5 the allowed deviation is 2.5 × 0.26 = 0.65, so each y must lie in
            // [1.85, 3.15].
            assertTrue(e.getY() + " around " + base, Math.abs(e.getY() - base) <= base * 0.26);
        }
    }

    @Test
    public void listsSortsAndChartsProcesses() {
        TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
        ServerDetailActivity detail = ServerDetailActivityTest.fromPush("c0a80001-web01", "101");
        detail.findViewById(R.id.radioButtonProcess).performClick();
        ServerDetailProcessFragment fragment = (ServerDetailProcessFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragmentProcess);
        View page = fragment.getView();
        ListView list = page.findViewById(R.id.listViewProcess);
        // The list fills asynchronously, so the test waits until the adapter holds all four
        // processes before reading it.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("java", "nginx", "sshd", "cron"), names(list));
        // Before any tap, the first row of the default order is already highlighted.
        assertEquals("java", selected(list));

        page.findViewById(R.id.layoutProcessName).performClick();
        // The name header sorts alphabetically, which puts cron first.
        assertEquals(Arrays.asList("cron", "java", "nginx", "sshd"), names(list));
        page.findViewById(R.id.layoutMemory).performClick();
        // The first tap on the memory header puts java first; the second tap reverses that order.
        assertEquals(Arrays.asList("java", "nginx", "sshd", "cron"), names(list));
        page.findViewById(R.id.layoutMemory).performClick();
        assertEquals(Arrays.asList("cron", "sshd", "nginx", "java"), names(list));

        // Tapping nginx loads its three charts.
        LineChart cpu = page.findViewById(R.id.lineChartCPU);
        LineChart memory = page.findViewById(R.id.lineChartMemory);
        LineChart count = page.findViewById(R.id.lineChartCount);
        // The charts are cleared so that each assertAround below can only pass once the data for
        // the tapped process has arrived, not on leftover data.
        cpu.setData(null);
        memory.setData(null);
        count.setData(null);
        // Position 2 of the memory order cron, sshd, nginx, java is nginx.
        list.performItemClick(null, 2, 0);
        assertEquals("nginx", selected(list));
        assertAround(cpu, 2.5);
        assertAround(memory, 52428800);
        assertAround(count, 4);

        // A reload brings new objects: the selection stays on nginx, and so does the shown chart.
        ProcessList reload = new ProcessList(TestSupport.accountManager().getSelectedAccountData().getApiKey(), "c0a80001-web01");
        // send() runs the request to completion and returns whether it succeeded, so getResult()
        // is ready on the next line.
        assertTrue(reload.send());
        cpu.setData(null);
        // The fresh list holds new objects, yet the highlight must still land on nginx.
        fragment.setProcessDataList(reload.getResult());
        assertEquals("nginx", selected(list));
        assertAround(cpu, 2.5);
    }

    @Test
    public void processMarkerShowsLocalTimeInDaylightSaving() throws Exception {
        // The current default zone is saved so that the finally block can restore it even if an
        // assertion fails.
        TimeZone saved = TimeZone.getDefault();
        TimeZone zone = ServerDetailActivityTest.summerZone();
        TimeZone.setDefault(zone);
        try {
            TestSupport.login(TestSupport.ADMIN, TestSupport.ADMIN_PASSWORD);
            ServerDetailActivity detail = ServerDetailActivityTest.fromPush("c0a80001-web01", "101");
            detail.findViewById(R.id.radioButtonProcess).performClick();
            View page = detail.getSupportFragmentManager().findFragmentById(R.id.fragmentProcess).getView();
            ServerDetailActivityTest.assertMarkerShowsLocalTime(page.findViewById(R.id.lineChartCPU), zone);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
