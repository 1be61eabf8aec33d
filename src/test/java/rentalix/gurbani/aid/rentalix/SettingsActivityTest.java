/*
 * Checks the settings screen, reached from the reader's settings menu item, with its font size
 * entry and four switches stored through SharedSettings. Clicking a preference row either toggles
 * its switch or opens the font size dialog, and each test then reads the stored value back and
 * starts a fresh reader or splash to see that it follows. The font size dialog joins a spinner of
 * line types to a slider and a preview, and saves only on OK.
 */
package rentalix.gurbani.aid.rentalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v4.app.NavUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rentalix.gurbani.aid.rentalix.util.SharedSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    private SettingsActivity m_settings;
    private ListView m_prefs;

    /** Opens the settings from the reader's menu item. */
    @Before
    public void setUp() throws Exception
    {
        AppTestSupport.resetSingletons();
        m_settings = Robolectric.buildActivity(SettingsActivity.class,
                ActivityRentaLixTest.startedByMenuItem(R.id.action_settings)).setup().get();
        // The preference fragment builds its list from posted work, so the looper is drained
        // before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        m_prefs = (ListView) m_settings.getFragmentManager().findFragmentById(android.R.id.content)
                .getView().findViewById(android.R.id.list);
    }

    /**
     * Positions follow the list checked in showsTheFontSizeEntryAndTheStoredSwitches: 0 is the
     * font size entry and 1 to 4 are the switches.
     */
    private void click(int position)
    {
        shadowOf(m_prefs).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float sp(float size)
    {
        // Converts sp to pixels as TextView reports sizes, for comparison with getTextSize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                m_settings.getResources().getDisplayMetrics());
    }

    @Test
    public void showsTheFontSizeEntryAndTheStoredSwitches()
    {
        // One plain entry followed by four switches, each on by default.
        assertEquals(5, m_prefs.getCount());
        assertEquals("fontsize_screen", ((Preference) m_prefs.getItemAtPosition(0)).getKey());
        String[] keys = { "transliterate_eng", "transliterate_hindi", "translate_eng", "lanchscreen_slow_load" };
        for (int i = 0; i < keys.length; i++)
        {
            SwitchPreference item = (SwitchPreference) m_prefs.getItemAtPosition(i + 1);
            assertEquals(keys[i], item.getKey());
            assertTrue(item.isChecked());
        }
    }

    @Test
    public void displaySwitchIsStoredAndTheReaderFollows() throws Exception
    {
        ActivityRentaLixTest.installMailApp();
        // Row 2 is the Hindi switch, and the stored array puts Hindi third, so turning it off
        // gives true, true, false, true.
        click(2);
        assertArrayEquals(new boolean[] { true, true, false, true },
                SharedSettings.getInstance().getBaniSelectorSetting(m_settings));
        ActivityRentaLix reader = ActivityRentaLixTest.startReader();
        // The reader reads the switch when it starts, so its rows hide the Hindi line and the
        // share text leaves out the first record's Hindi.
        View row = ActivityRentaLixTest.currentPage(reader).getAdapter().getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.tv_line_hindi).getVisibility());
        assertFalse(ActivityRentaLixTest.shareIntent(reader).getStringExtra(Intent.EXTRA_TEXT)
                .contains("इक ओअंकार"));

        // A second click turns the switch back on, and a new reader shows the Hindi line again.
        click(2);
        assertTrue(SharedSettings.getInstance().getBaniSelectorSetting(m_settings)[2]);
        reader = ActivityRentaLixTest.startReader();
        row = ActivityRentaLixTest.currentPage(reader).getAdapter().getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_line_hindi).getVisibility());
    }

    /** Watches the splash's bar until it closes; tells whether every step was a multiple of 5. */
    private static boolean splashStepsByFive() throws Exception
    {
        // Sets no option, so the splash runs with whatever slow-launch value the test has stored.
        final ActivityLaunch splash = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
        final ProgressBar bar = (ProgressBar) splash.findViewById(R.id.pbLaunch);
        final AtomicBoolean byFive = new AtomicBoolean(true);
        assertTrue(AppTestSupport.idleUntil(() -> {
            // Samples the bar on each looper pass; one value that is not a multiple of 5 marks the
            // whole run.
            if (bar.getProgress() % 5 != 0)
                byFive.set(false);
            return splash.isFinishing();
        }));
        return byFive.get();
    }

    @Test
    public void slowLaunchSwitchSetsTheSplashStep() throws Exception
    {
        // Row 4 is the slow launch switch, on by default. When off, the bar moves in steps of 5;
        // when on, at least one value falls between them.
        click(4);
        assertFalse(SharedSettings.getInstance().isLaunchScreenTimeOutOptionSlow(m_settings));
        assertTrue(splashStepsByFive());

        click(4);
        assertTrue(SharedSettings.getInstance().isLaunchScreenTimeOutOptionSlow(m_settings));
        assertFalse(splashStepsByFive());
    }

    @Test
    public void fontSizeDialogSavesOnOkAndNotOnCancel() throws Exception
    {
        click(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        // There are four line types; entry 2 is "Hindi", drawn in the bold face.
        assertEquals(4, spinner.getCount());
        TextView entry = (TextView) spinner.getAdapter().getView(2, null, spinner);
        assertEquals("Hindi", entry.getText().toString());
        assertSame(SharedSettings.getInstance().getTypeFace(m_settings, true), entry.getTypeface());

        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView preview = (TextView) dialog.findViewById(R.id.tv_selected);
        SeekBar slider = (SeekBar) dialog.findViewById(R.id.sb_gurmukhi);
        assertEquals("Hindi", preview.getText().toString());
        assertEquals(sp(18), preview.getTextSize(), 0.01f);
        // With these numbers the slider holds the size minus 10: the stored 18 sp for Hindi shows
        // as 8, and 15 gives 25 sp.
        assertEquals(8, slider.getProgress());

        slider.setProgress(15);
        // The preview changes size when tracking stops.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(sp(25), preview.getTextSize(), 0.01f);
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and stores the Hindi entry as 25 under theme "a", while the others
        // stay at 20, 20 and 17.
        assertArrayEquals(new int[] { 20, 20, 25, 17 },
                SharedSettings.getInstance().getThemeFontSizes(m_settings, "a"));
        View row = ActivityRentaLixTest.currentPage(ActivityRentaLixTest.startReader())
                .getAdapter().getView(0, null, null);
        // A new reader draws its Hindi lines at the new size.
        assertEquals(sp(25), ((TextView) row.findViewById(R.id.tv_line_hindi)).getTextSize(), 0.01f);

        click(0);
        dialog = ShadowDialog.getLatestDialog();
        slider = (SeekBar) dialog.findViewById(R.id.sb_gurmukhi);
        slider.setProgress(30);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Cancel closes the dialog and drops the move to 30, so the stored sizes stay as they
        // were.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new int[] { 20, 20, 25, 17 },
                SharedSettings.getInstance().getThemeFontSizes(m_settings, "a"));
    }

    @Test
    public void upInTheActionBarReturnsToTheReader()
    {
        ActionBar bar = m_settings.getActionBar();
        // The action bar shows the up arrow, clicking home is handled, and the declared parent is
        // the reader.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(m_settings).clickMenuItem(android.R.id.home));
        assertEquals(ActivityRentaLix.class.getName(),
                NavUtils.getParentActivityIntent(m_settings).getComponent().getClassName());
    }
}
