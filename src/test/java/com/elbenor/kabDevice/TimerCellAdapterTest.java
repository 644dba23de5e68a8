/*
 * Renders single rows of TimerCellAdapter from PacketBody items of types 1 to 4 and checks their
 * texts, day markers and random icon. Times of day are seconds after midnight. Dates are seconds
 * since 1970. Astronomic offsets are shown as hours and minutes. Day bits run from Saturday at bit
 * 0 up to Sunday at bit 6, as the masks below show.
 */
package com.elbenor.kabDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.WiOn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerCellAdapterTest {
    Context ctx = RuntimeEnvironment.getApplication();

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean hidden(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor() == Color.TRANSPARENT;
    }

    static int image(View row) {
        // The resource id the row's mode image was created from, for comparing with a drawable
        // constant.
        return shadowOf(((ImageView) row.findViewById(R.id.imageViewRmdMode)).getDrawable()).getCreatedFromResId();
    }

    View row(KabNetDefine.PacketBody item) {
        List<KabNetDefine.PacketBody> list = new ArrayList<KabNetDefine.PacketBody>();
        list.add(item);
        // A fresh row for position 0, with no view to recycle.
        return new TimerCellAdapter(ctx, list).getView(0, null, null);
    }

    static KabNetDefine.PacketBody item(int type) {
        KabNetDefine.PacketBody p = new KabNetDefine.PacketBody();
        p.taskId = 1;
        p.type = type;
        p.length = 3;
        return p;
    }

    @Test
    public void weeklyRowShowsTimesAndOnlyTheSetDays() {
        KabNetDefine.PacketBody p = item(1);
        p.weekDays = 0x41; // Sunday and Saturday
        // 66600 s is 18:30 and 45000 s is 12:30, shown on a 12-hour clock.
        p.startTime = 66600;
        p.endTime = 45000;
        View row = row(p);
        assertEquals("06:30 PM", text(row, R.id.wOnTimer));
        assertEquals("12:30 PM", text(row, R.id.wOffTimer));
        assertEquals(false, hidden(row, R.id.wSUN));
        assertEquals(true, hidden(row, R.id.wMON));
        assertEquals(false, hidden(row, R.id.wSAT));
    }

    @Test
    public void oneTimeRowShowsDateAndTime() {
        KabNetDefine.PacketBody p = item(2);
        // One day plus 13 hours after the 1970 epoch shows as 01/02/1970 01:00 PM. Exactly two
        // days shows as midnight of 01/03/1970.
        p.startDateTime = 86400 + 13 * 3600;
        p.endDateTime = 2 * 86400;
        View row = row(p);
        assertEquals("01/02/1970 01:00 PM", text(row, R.id.OneOnTimer));
        assertEquals("01/03/1970 12:00 AM", text(row, R.id.OneOffTimer));
    }

    @Test
    public void astronomicRowShowsReferenceOffsetAndDays() {
        KabNetDefine.PacketBody p = item(3);
        p.startReference = 2; // start: sunset before
        p.sunWeekDays = 0x20; // Monday
        p.endReference = 1; // end: sunrise after
        // 5430 s shows as 01:30, hours and minutes with the remaining 30 s dropped; 600 s shows as
        // 00:10.
        p.startOffset = 5430;
        p.endOffset = 600;
        View row = row(p);
        assertEquals("Sunset Before 01:30", text(row, R.id.wOnTimer));
        assertEquals("Sunrise After 00:10", text(row, R.id.wOffTimer));
        assertEquals(false, hidden(row, R.id.wMON));
        assertEquals(true, hidden(row, R.id.wSUN));
    }

    @Test
    public void randomRowsTellVacationFromSecurity() {
        KabNetDefine.PacketBody p = item(4);
        p.randomMode = 1;
        // This exact start and end pair, the same values as VACATION_START and VACATION_END in
        // kabTimeActivityTest, marks vacation. The row then shows the Day9am11pm text and the
        // holiday icon.
        p.randomStart = 946684800L;
        p.randomEnd = 4070908800L;
        View row = row(p);
        assertEquals("Vacation Random", text(row, R.id.PowerPower));
        assertEquals(ctx.getString(R.string.Day9am11pm), text(row, R.id.TimerAddSECStartDate));
        assertEquals(R.drawable.timer_set_holiday_hd, image(row));

        // Any other range is security random, shown with its dates after START and END.
        p.randomStart = 86400;
        p.randomEnd = 2 * 86400;
        row = row(p);
        assertEquals("START: 01/02/1970 12:00 AM", text(row, R.id.PowerPower));
        assertEquals("END: 01/03/1970 12:00 AM", text(row, R.id.TimerAddSECStartDate));
        assertEquals(R.drawable.timer_set_security_hd, image(row));
    }
}
