package rentalix.gurbani.aid.rentalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentalix.gurbani.aid.rentalix.util.SharedSettings;

@RunWith(RobolectricTestRunner.class)
public class SharedSettingsTest
{
    /**
     * The Robolectric activity supplies the Context through which the settings read and write the
     * "rentalix" SharedPreferences file.
     */
    private final Activity m_activity = Robolectric.buildActivity(Activity.class).get();
    private final SharedSettings m_settings = SharedSettings.getInstance();

    @Test
    public void fontSizesAreStoredAsCommaSeparatedValuesPerTheme()
    {
        // Three sizes are written and read back as the same three, so the stored string fixes
        // neither the count nor its order.
        m_settings.setThemeFontSizes(m_activity, "a", new int[] { 12, 34, 5 });
        assertEquals("12,34,5", m_activity.getSharedPreferences("rentalix", Context.MODE_PRIVATE)
                .getString("theme_a_fontsize", null));
        assertArrayEquals(new int[] { 12, 34, 5 }, m_settings.getThemeFontSizes(m_activity, "a"));
        // Theme "b" was never written, so its defaults come back, and they have four entries even
        // though "a" was stored with three.
        assertArrayEquals(new int[] { 20, 20, 18, 17 }, m_settings.getThemeFontSizes(m_activity, "b"));
    }

    @Test
    public void selectorFlagsAreKeptApart()
    {
        m_settings.setBaniSelectorSetting(m_activity, false, true, false);
        m_settings.setLaunchScreenTimeOutOption(m_activity, false);
        // The three flags written above come back in positions 1 to 3 of a four-element array,
        // unchanged by the launch-screen write.
        assertArrayEquals(new boolean[] { true, false, true, false },
                m_settings.getBaniSelectorSetting(m_activity));
        // Rewriting the flags flips positions 1 to 3 while position 0 stays true.
        m_settings.setBaniSelectorSetting(m_activity, true, false, true);
        assertArrayEquals(new boolean[] { true, true, false, true },
                m_settings.getBaniSelectorSetting(m_activity));
    }
}
