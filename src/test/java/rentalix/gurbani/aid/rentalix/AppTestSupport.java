package rentalix.gurbani.aid.rentalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import rentalix.gurbani.aid.rentalix.util.DBManager;
import rentalix.gurbani.aid.rentalix.util.SharedSettings;

/**
 * Test helpers. Robolectric keeps static fields between tests, so the app's two singletons are
 * dropped before each test and made anew by the app itself.
 */
final class AppTestSupport
{
    private AppTestSupport()
    {
    }

    static void resetSingletons() throws Exception
    {
        setStatic(DBManager.class, "ourInstance", null);
        setStatic(SharedSettings.class, "ourInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, in real time, until the condition holds or ten seconds pass; for work
     * that a Timer or a worker thread posts.
     */
    static boolean idleUntil(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        return false;
    }
}
