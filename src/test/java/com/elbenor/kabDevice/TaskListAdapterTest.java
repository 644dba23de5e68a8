/*
 * Renders single rows of TaskListAdapter from hand-built TaskTable records and checks their texts,
 * day markers and mode icon. Times are seconds after midnight, shown on a 12-hour clock. Dates are
 * separate year, month and day fields, shown as MM/dd/yyyy. A day counts as hidden when its text
 * colour is transparent.
 */
package com.elbenor.kabDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.WiOn.R;
import com.elbenor.WiOn.TaskListAdapter;
import com.elrevex.net.FtSmartDefine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskListAdapterTest {
    Context ctx = RuntimeEnvironment.getApplication();

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean hidden(View row, int id) {
        // True when the day's text colour is fully transparent, which is how these rows mark an
        // unset day.
        return ((TextView) row.findViewById(id)).getCurrentTextColor() == Color.TRANSPARENT;
    }

    View row(FtSmartDefine.TaskTable t) {
        // A one-item list and no view to recycle, so getView builds a new row for position 0.
        return new TaskListAdapter(ctx, Arrays.asList(t)).getView(0, null, null);
    }

    static FtSmartDefine.TaskTable task(int type, int mode) {
        FtSmartDefine.TaskTable t = new FtSmartDefine.TaskTable();
        t.nTaskType = (byte) type;
        t.nTaskMode = (byte) mode;
        t.iStartYear = 2024;
        t.iStartMonths = 3;
        t.iStartDay = 9;
        // 49500 s is 13:45, shown as 01:45 PM; the end time of 1800 s is 00:30, shown as 12:30 AM.
        t.iStartTimes = 49500;
        t.iEndYear = 2024;
        t.iEndMonths = 3;
        t.iEndDay = 10;
        t.iEndTimes = 1800;
        return t;
    }

    @Test
    public void timerRowIsWeeklyWithAModeAndOneTimeWithout() {
        FtSmartDefine.TaskTable t = task(1, 1);
        t.nDate = 0x3e; // Monday to Friday
        View row = row(t);
        assertEquals("01:45 PM", text(row, R.id.wOnTimer));
        assertEquals("12:30 AM", text(row, R.id.wOffTimer));
        assertEquals(true, hidden(row, R.id.wSUN));
        assertEquals(false, hidden(row, R.id.wFRI));
        assertEquals(true, hidden(row, R.id.wSAT));

        // Mode 0 makes the same timer one-time, so the start and end dates are shown with the
        // times.
        row = row(task(1, 0));
        assertEquals("03/09/2024 01:45 PM", text(row, R.id.OneOnTimer));
        assertEquals("03/10/2024 12:30 AM", text(row, R.id.OneOffTimer));
    }

    @Test
    public void astronomicRowShowsReferenceAndMinutesSeconds() {
        FtSmartDefine.TaskTable t = task(2, 0);
        // Bit 0 alone shows Saturday and hides Monday in this adapter.
        t.nDate = 0x01;
        t.iStartAfter = 3;
        // Start reference 3 reads Sunset After, and 1830 s shows as minutes and seconds, 30:30.
        // End reference 0 with 60 s reads Sunrise Before 01:00.
        t.iStartAfterSecond = 1830;
        t.iEndAfter = 0;
        t.iEndAfterSecond = 60;
        View row = row(t);
        assertEquals("Sunset After 30:30", text(row, R.id.wOnTimer));
        assertEquals("Sunrise Before 01:00", text(row, R.id.wOffTimer));
        assertEquals(false, hidden(row, R.id.wSAT));
        assertEquals(true, hidden(row, R.id.wMON));
    }

    @Test
    public void randomRowIsVacationOnlyForTheFixedRange() {
        FtSmartDefine.TaskTable t = task(3, 2);
        t.iStartYear = 2000;
        t.iStartMonths = 1;
        t.iStartDay = 1;
        t.iEndYear = 2099;
        t.iEndMonths = 1;
        t.iEndDay = 1;
        // Only the range from 1 January 2000 to 1 January 2099 counts as vacation, shown as All
        // day with the holiday icon.
        View row = row(t);
        assertEquals("Vacation Random", text(row, R.id.PowerPower));
        assertEquals("All day", text(row, R.id.TimerAddSECStartDate));
        ImageView img = (ImageView) row.findViewById(R.id.imageViewRmdMode);
        assertEquals(R.drawable.timer_set_holiday_hd, shadowOf(img.getDrawable()).getCreatedFromResId());

        // Moving the end one year earlier makes it a security random row, with both dates and the
        // security icon.
        t.iEndYear = 2098;
        row = row(t);
        assertEquals("START: 01/01/2000 01:45 PM", text(row, R.id.PowerPower));
        assertEquals("END: 01/01/2098 12:30 AM", text(row, R.id.TimerAddSECStartDate));
        img = (ImageView) row.findViewById(R.id.imageViewRmdMode);
        assertEquals(R.drawable.timer_set_security_hd, shadowOf(img.getDrawable()).getCreatedFromResId());
    }
}
