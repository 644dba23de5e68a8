package com.elbenor.kabDevice;

import static com.elbenor.WiOn.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.KabNetManager.KabNetDefine.PacketBody;
import com.elbenor.KabNetManager.NetManager;
import com.elbenor.KabNetManager.StandInPlug;
import com.elbenor.WiOn.MainActivity;
import com.elbenor.WiOn.MainActivityTest;
import com.elbenor.WiOn.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class kabTimeActivityTest {
    /**
     * Counter for plug ids, incremented by each open.
     */
    private static int nextId = 0x3000;

    StandInPlug plug;
    MainActivity main;
    kabTimeActivity timers;
    IntentForResult started;

    @After
    public void tearDown() {
        // Null when a test failed before open made a plug.
        if (plug != null) {
            plug.close();
        }
    }

    static PacketBody task(int id, int type) {
        PacketBody p = new PacketBody();
        p.taskId = id;
        p.type = type;
        p.length = 3;
        return p;
    }

    static PacketBody random(long start, long end) {
        // Random items use task id 100.
        PacketBody p = task(100, 4);
        p.randomStart = start;
        p.randomEnd = end;
        return p;
    }

    /**
     * Start and end seconds of the one range that marks a random item as vacation; any other range
     * is security.
     */
    static final long VACATION_START = 946684800L, VACATION_END = 4070908800L;

    // Starts the app with a plug that holds items, opens its timers from the main screen and
    // waits until the plug's list (108) has come back through MainActivity
    void open(PacketBody... items) throws Exception {
        plug = new StandInPlug(nextId++, "Lamp");
        for (PacketBody p : items) {
            plug.items.add(p);
        }
        main = MainActivityTest.startWithPlug("Lamp");
        MainActivityTest.click(main, "Lamp", R.id.buttonTimer);
        // Built from the intent main started, so it shows the plug chosen there.
        timers = Robolectric.buildActivity(kabTimeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The progress dialog stays up until the plug's list has arrived.
        await(() -> !timers.progressDialog.isShowing());
        // Empties the queue of screens started for a result while opening, so the next one taken
        // is an editor.
        while (shadowOf(timers).getNextStartedActivityForResult() != null) {
            // the screens started so far; the editors come next
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    // The add button, then the kind in the Set Rules list
    void add(int kind) {
        // Add opens the Set Rules chooser. Its items are, in order: weekly, one-time, astronomic,
        // vacation random and security random, as the editor classes in these tests show.
        timers.findViewById(R.id.imageButtonTimerSetAdd).performClick();
        idle();
        assertEquals(timers.getString(R.string.Set_Rules), shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(kind);
        idle();
    }

    // The editor kabTimeActivity started, built with the intent it was started with
    <T extends Activity> T editor(Class<T> screen) {
        started = shadowOf(timers).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // started is kept so that done and the tests can read its request code and return the
        // result under the same intent.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    // Presses the editor's Done, hands its result back and waits for the plug's new list
    void done(Activity editor, int doneId) throws Exception {
        editor.findViewById(doneId).performClick();
        idle();
        assertTrue(editor.isFinishing());
        // Robolectric does not deliver the editor's result by itself, so receiveResult passes its
        // code and intent to kabTimeActivity as if the editor had returned.
        shadowOf(timers).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // A showing progress dialog shows the change was sent to the plug.
        assertTrue(timers.progressDialog.isShowing());
        await(() -> !timers.progressDialog.isShowing());
    }

    View row(int position) {
        // Renders the row afresh from the adapter, so its texts reflect the list the plug last
        // sent.
        return timers.taskAdapter.getView(position, null, timers.timerListView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean hidden(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor() == Color.TRANSPARENT;
    }

    // Edit or Delete from a row's context menu
    void menu(int itemId, final int position) {
        // The item id is the menu's string id, R.string.Edit or R.string.Delete. The overridden
        // menu info carries the row position the way a long press on that row would.
        timers.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        idle();
    }

    @Test
    public void openingAPlugsTimersListsThemWithTheRandomOneFirst() throws Exception {
        PacketBody weekly = task(1, 1);
        weekly.weekDays = 0x41;
        weekly.startTime = 66600;
        // The plug holds the weekly item first, yet the random one is listed at row 0.
        open(weekly, random(86400, 2 * 86400));
        assertEquals("Lamp", ((TextView) timers.findViewById(R.id.textViewTimerSetName)).getText().toString());
        assertEquals(2, timers.timerListView.getAdapter().getCount());
        assertEquals("START: 01/02/1970 12:00 AM", text(row(0), R.id.PowerPower));
        assertEquals("06:30 PM", text(row(1), R.id.wOnTimer));
        assertTrue(hidden(row(1), R.id.wMON));
        // The random range is not the vacation one, so randomState is 2, security; adding a
        // vacation later makes it 1.
        assertEquals(2, timers.randomState);
    }

    @Test
    public void eachKindIsAddedToThePlug() throws Exception {
        open();
        add(0);
        kabTimeActivityProgrammableTimer weekly = editor(kabTimeActivityProgrammableTimer.class);
        // Request code 0 marks an add; an edit or a random replacement uses 1.
        assertEquals(0, started.requestCode);
        weekly.findViewById(R.id.timer_set_add_pr_MON).performClick();
        done(weekly, R.id.imageButtonTimerAddPRDone);
        assertEquals(1, plug.items.size());
        // Task ids follow the order of adding: 1, then 2, then 3.
        assertEquals(1, plug.items.get(0).taskId);
        // A new weekly item starts with all days set, so clicking Monday clears bit 5: 0x7f
        // without 0x20 is 0x5f.
        assertEquals(0x5f, plug.items.get(0).weekDays);

        add(1);
        kabTimeActivityCountdownTimer once = editor(kabTimeActivityCountdownTimer.class);
        // Done is pressed at once, so the plug gets back exactly the start time the editor was
        // handed.
        long start = started.intent.getLongExtra("StartTime", 0);
        done(once, R.id.imageButtonTimerAddCDDone);
        assertEquals(2, plug.items.get(1).taskId);
        assertEquals(2, plug.items.get(1).type);
        assertEquals(start, plug.items.get(1).startDateTime);

        add(2);
        kabTimeActivityAstronomicTimer astro = editor(kabTimeActivityAstronomicTimer.class);
        astro.findViewById(R.id.TimerAddASTOnAfter).performClick();
        idle();
        // Reference choices are, in order, Sunrise Before, Sunrise After, Sunset Before and Sunset
        // After, so item 3 gives reference 3.
        shadowOf(dialog()).clickOnItem(3);
        idle();
        assertEquals("Sunset After", text(astro.getWindow().getDecorView(), R.id.TimerAddASTOnAfter));
        astro.findViewById(R.id.timer_set_add_pr_SUN).performClick();
        done(astro, R.id.imageButtonTimerAddASTDone);
        PacketBody p = plug.items.get(2);
        assertEquals(3, p.type);
        assertEquals(3, p.taskId);
        assertEquals(3, p.startReference);
        // All days start set, and clicking Sunday clears bit 6, leaving 0x3f; the row hides
        // Sunday. The off reference stays 0, Sunrise Before.
        assertEquals(0x3f, p.sunWeekDays);
        assertEquals(0, p.endReference);
        assertEquals("Sunset After 00:00", text(row(2), R.id.wOnTimer));
        assertEquals("Sunrise Before 00:00", text(row(2), R.id.wOffTimer));
        assertTrue(hidden(row(2), R.id.wSUN));

        add(3);
        kabTimeActivityHolidayRandom vacation = editor(kabTimeActivityHolidayRandom.class);
        vacation.findViewById(R.id.TimerAddHOLGroupAllDay).performClick();
        done(vacation, R.id.imageButtonTimerAddHOLDone);
        assertEquals(4, plug.items.size());
        // The vacation item is stored under task id 100 with random mode 2, the same mode a
        // security item gets, so randomState 1 follows from the range and not from the mode.
        assertEquals(100, plug.items.get(3).taskId);
        assertEquals(2, plug.items.get(3).randomMode);
        assertEquals(VACATION_START, plug.items.get(3).randomStart);
        // The random item is listed at row 0 although it was added last.
        assertEquals("Vacation Random", text(row(0), R.id.PowerPower));
        assertEquals("All day", text(row(0), R.id.TimerAddSECStartDate));
        assertEquals(1, timers.randomState);
    }

    @Test
    public void securityRandomIsAddedAndTheRandomKindsReplaceEachOtherOnlyAfterYes() throws Exception {
        open(task(1, 2));
        add(4);
        kabTimeActivitySecurityRandom security = editor(kabTimeActivitySecurityRandom.class);
        assertEquals(0, started.requestCode);
        done(security, R.id.imageButtonTimerAddSECDone);
        assertEquals(2, plug.items.size());
        assertEquals(2, plug.items.get(1).randomMode);
        assertEquals(2, timers.randomState);

        // With a security item present, choosing vacation first asks whether to cover it.
        add(3);
        assertEquals(timers.getString(R.string.cover_security_random), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        // No keeps the security item and starts no editor.
        assertNull(shadowOf(timers).getNextStartedActivityForResult());
        add(3);
        press(DialogInterface.BUTTON_POSITIVE);
        kabTimeActivityHolidayRandom vacation = editor(kabTimeActivityHolidayRandom.class);
        // Yes starts the vacation editor with request code 1. The vacation replaces the security
        // item rather than being added, so the plug still holds two items.
        assertEquals(1, started.requestCode);
        done(vacation, R.id.imageButtonTimerAddHOLDone);
        assertEquals(2, plug.items.size());
        assertEquals(VACATION_END, plug.items.get(1).randomEnd);
        assertEquals(1, timers.randomState);

        add(4);
        // The reverse replacement also asks first, with its own message.
        assertEquals(timers.getString(R.string.cover_holiday_random), message());
        press(DialogInterface.BUTTON_POSITIVE);
        security = editor(kabTimeActivitySecurityRandom.class);
        done(security, R.id.imageButtonTimerAddSECDone);
        assertEquals(2, plug.items.size());
        assertEquals(2, timers.randomState);
    }

    @Test
    public void editingAnAstronomicTimerOpensItsValuesAndChangesItOnThePlug() throws Exception {
        PacketBody p = task(7, 3);
        p.startReference = 2;
        p.sunWeekDays = 0x41;
        p.endReference = 1;
        p.startOffset = 5400;
        p.endOffset = 600;
        // The astronomic item is at row 1, behind the one-time item.
        open(task(1, 2), p);
        menu(R.string.Edit, 1);
        kabTimeActivityAstronomicTimer astro = editor(kabTimeActivityAstronomicTimer.class);
        assertEquals(1, started.requestCode);
        View screen = astro.getWindow().getDecorView();
        assertEquals("Sunset Before", text(screen, R.id.TimerAddASTOnAfter));
        // Its 5400 s start offset opens as 01:30.
        assertEquals("01:30", text(screen, R.id.TimerAddASTOnTimer));
        assertEquals("Sunrise After", text(screen, R.id.TimerAddASTOffAfter));
        assertEquals("00:10", text(screen, R.id.TimerAddASTOffTimer));
        astro.findViewById(R.id.TimerAddASTOffAfter).performClick();
        idle();
        // Only the off reference changes, to 3 (Sunset After). Task id, days, start reference and
        // offsets go back unchanged, and the plug still holds two items.
        shadowOf(dialog()).clickOnItem(3);
        done(astro, R.id.imageButtonTimerAddASTDone);
        assertEquals(2, plug.items.size());
        p = plug.items.get(1);
        assertEquals(7, p.taskId);
        assertEquals(2, p.startReference);
        assertEquals(0x41, p.sunWeekDays);
        assertEquals(3, p.endReference);
        assertEquals(5400, p.startOffset);
        assertEquals("Sunset After 00:10", text(row(1), R.id.wOffTimer));
    }

    @Test
    public void backInAnEditorSendsNothing() throws Exception {
        open();
        add(2);
        kabTimeActivityAstronomicTimer astro = editor(kabTimeActivityAstronomicTimer.class);
        astro.findViewById(R.id.imageButtonTimerAddASTBack).performClick();
        assertTrue(astro.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(astro).getResultCode());
        // A cancelled result with no intent sends nothing, so no progress dialog appears.
        shadowOf(timers).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(timers.progressDialog.isShowing());
    }

    @Test
    public void deletingARowRemovesItFromThePlug() throws Exception {
        open(task(1, 2), task(2, 2));
        // Deleting row 0 removes task 1 and leaves task 2, both on the plug and in the list.
        menu(R.string.Delete, 0);
        assertTrue(timers.progressDialog.isShowing());
        await(() -> !timers.progressDialog.isShowing());
        assertEquals(1, plug.items.size());
        assertEquals(2, plug.items.get(0).taskId);
        assertEquals(1, timers.timerListView.getAdapter().getCount());
    }

    @Test
    public void aPlugWith36TimersTakesNoMore() throws Exception {
        PacketBody[] items = new PacketBody[36];
        for (int i = 0; i < 36; i++) {
            items[i] = task(i + 1, 2);
        }
        open(items);
        assertEquals(36, timers.timerListView.getAdapter().getCount());
        // At 36 items, Add shows the limit alert instead of the Set Rules chooser.
        timers.findViewById(R.id.imageButtonTimerSetAdd).performClick();
        idle();
        assertEquals(timers.getString(R.string.maximum_Timer_36), message());
    }

    @Test
    public void weeklyEditorWantsAtLeastOneDay() throws Exception {
        open();
        add(0);
        kabTimeActivityProgrammableTimer weekly = editor(kabTimeActivityProgrammableTimer.class);
        // Every day starts set, so clicking all seven clears them all.
        for (int id : new int[] {R.id.timer_set_add_pr_SUN, R.id.timer_set_add_pr_MON, R.id.timer_set_add_pr_TUE,
                R.id.timer_set_add_pr_WED, R.id.timer_set_add_pr_THU, R.id.timer_set_add_pr_FRI, R.id.timer_set_add_pr_SAT}) {
            weekly.findViewById(id).performClick();
        }
        weekly.findViewById(R.id.imageButtonTimerAddPRDone).performClick();
        idle();
        // Done is refused while no day is set, and the editor stays open behind an alert.
        assertFalse(weekly.isFinishing());
        assertEquals("At least one day selected", message());
        press(DialogInterface.BUTTON_POSITIVE);
        weekly.findViewById(R.id.timer_set_add_pr_SAT).performClick();
        done(weekly, R.id.imageButtonTimerAddPRDone);
        // Saturday alone is bit 0.
        assertEquals(0x01, plug.items.get(0).weekDays);
    }

    // The plug goes silent; NetManager's timeout report (CmdReturnStatus 3) is relayed to the screen
    @Test
    public void aPlugThatDoesNotAnswerGivesTryAgain() throws Exception {
        open();
        // Closing the plug before the add means the command gets no answer.
        plug.close();
        add(1);
        kabTimeActivityCountdownTimer once = editor(kabTimeActivityCountdownTimer.class);
        once.findViewById(R.id.imageButtonTimerAddCDDone).performClick();
        // Same as done but without waiting for the progress dialog, since no reply will come.
        shadowOf(timers).receiveResult(started.intent, shadowOf(once).getResultCode(), shadowOf(once).getResultIntent());
        idle();
        // netManager is private in MainActivity, so it is read by reflection.
        Field f = MainActivity.class.getDeclaredField("netManager");
        f.setAccessible(true);
        NetManager netManager = (NetManager) f.get(main);
        // Waits until the command has been queued as pending.
        await(() -> !netManager.pendingCommands.isEmpty());
        // the 109 command is aged to its 48th second, so that NetManager's 1 s timer gives up on it soon
        Field age = KabNetDefine.ParamBundle.class.getDeclaredField("age");
        age.setAccessible(true);
        // Holds the list's monitor while changing ages, so code that also synchronizes on the list
        // does not see it half-updated.
        synchronized (netManager.pendingCommands) {
            for (KabNetDefine.ParamBundle pending : netManager.pendingCommands) {
                age.setInt(pending, 48);
            }
        }
        // Once the timeout is reported, the list screen hides its progress dialog and shows the
        // try-again alert, and the plug gains no item.
        await(() -> dialog() != null && !timers.progressDialog.isShowing());
        assertFalse(timers.progressDialog.isShowing());
        assertEquals(timers.getString(R.string.NetNotTryAgain), message());
        assertTrue(plug.items.isEmpty());
    }
}
