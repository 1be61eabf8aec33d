/*
 * Checks the splash screen, which loads the table of contents by itself and then hands over to the
 * reader. The fast launch option is set before setup to shorten runs, and AppTestSupport.idleUntil
 * pumps the main looper in real time until the splash finishes. The tests cover the normal path, a
 * pause and resume midway, and two failures: a table dropped from the copied database and a copy
 * that cannot be written. Each failure must end in a toast and no next activity.
 */
package rentalix.gurbani.aid.rentalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rentalix.gurbani.aid.rentalix.util.DBManager;
import rentalix.gurbani.aid.rentalix.util.SharedSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityLaunchTest
{
    @Before
    public void setUp() throws Exception
    {
        AppTestSupport.resetSingletons();
    }

    private ActivityController<ActivityLaunch> startFast()
    {
        // The controller's activity exists before setup() runs, so it can serve as the Context to
        // store settings that onCreate then reads.
        ActivityController<ActivityLaunch> controller = Robolectric.buildActivity(ActivityLaunch.class);
        SharedSettings.getInstance().setLaunchScreenTimeOutOption(controller.get(), false);
        return controller.setup();
    }

    @Test
    public void splashLoadsTheContentsThenOpensTheReader() throws Exception
    {
        final ActivityLaunch splash = startFast().get();

        TextView guru = (TextView) splash.findViewById(R.id.tvGuruNanak);
        TextView maryada = (TextView) splash.findViewById(R.id.tvMaryada);
        // The Gurmukhi title uses the bold face and the maryada line the other face, each as the
        // exact instance SharedSettings gives.
        assertSame(SharedSettings.getInstance().getTypeFace(splash, true), guru.getTypeface());
        assertSame(SharedSettings.getInstance().getTypeFace(splash, false), maryada.getTypeface());

        assertTrue(AppTestSupport.idleUntil(splash::isFinishing));
        // The bar is full, at 100, once loading completes.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pbLaunch)).getProgress());
        assertArrayEquals(new String[] { "Japji Sahib", "Jaap Sahib", "Rehras Sahib" },
                DBManager.getInstance(splash).getDBHelper().getTOC().tocTitles);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityRentaLix.class.getName(), next.getComponent().getClassName());
        // Building the reader from the very intent the splash sent shows that this intent is
        // enough to start it.
        Robolectric.buildActivity(ActivityRentaLix.class, next).setup();
    }

    @Test
    public void splashLeftAndResumedOpensTheReaderOnce() throws Exception
    {
        // A pause and resume before loading ends must not schedule a second hand-over.
        final ActivityLaunch splash = startFast().pause().resume().get();

        assertTrue(AppTestSupport.idleUntil(splash::isFinishing));
        // The extra real-time wait and looper pass let any duplicate timer task or post fire
        // before counting, and exactly one started activity is expected.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashGivesUpWhenTheDataCannotBeRead() throws Exception
    {
        ActivityController<ActivityLaunch> controller = Robolectric.buildActivity(ActivityLaunch.class);
        // The copied database loses the table of contents before the splash reads it.
        DBManager.getInstance(controller.get()).getDBHelper().getWritableDatabase()
                .execSQL("DROP TABLE tb_sundar_gutka");
        SharedSettings.getInstance().setLaunchScreenTimeOutOption(controller.get(), false);
        // Setup runs only after the table is gone, so the splash's read finds it missing.
        final ActivityLaunch splash = controller.setup().get();

        // Even on failure the splash finishes and shows the toast, and it starts nothing.
        assertTrue(AppTestSupport.idleUntil(splash::isFinishing));
        assertTrue(ShadowToast.showedToast("Application Failed to initialize Data"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashGivesUpWhenTheDatabaseCannotBeCopied() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // A folder where the copy should go makes the copy fail.
        assertTrue(new File(app.getCacheDir(), "databases/nanaksar_bani_copy6.db").mkdirs());
        // With the copy blocked, DBManager has no helper at all, so the splash must cope with a
        // null helper and not just a failed query.
        assertNull(DBManager.getInstance(app).getDBHelper());

        final Throwable[] uncaught = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Captures anything thrown on a worker thread, which the test thread would not otherwise
        // see. The previous handler is put back in finally, so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        try
        {
            ActivityLaunch splash = startFast().get();
            assertTrue(AppTestSupport.idleUntil(splash::isFinishing));
            assertTrue(ShadowToast.showedToast("Application Failed to initialize Data"));
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Null means the failure became the toast and no thread died.
        assertNull(uncaught[0]);
    }
}
