/*
 * Exercises the reader activity: the drawer choice of bani, the ViewPager of pages and the rows
 * each page lists, the page toolbar, sharing, and back. Its static helpers are shared with the
 * contact and settings tests. startReader builds the reader and waits for the pager's adapter,
 * startedByMenuItem returns the intent a menu item starts, and optionsMenu, currentPage and
 * shareIntent reach into the action bar, the page on screen and the share provider. The expected
 * counts and texts rely on the bundled data: three banis, Japji with three pages and Rehras with
 * two.
 */
package rentalix.gurbani.aid.rentalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.ShareActionProvider;
import android.util.TypedValue;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rentalix.gurbani.aid.rentalix.util.SharedSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityRentaLixTest
{
    @Before
    public void setUp() throws Exception
    {
        AppTestSupport.resetSingletons();
    }

    /** Starts the reader from its intent and waits for the first bani's pages. */
    static ActivityRentaLix startReader() throws Exception
    {
        // setup() runs the full start-up, and the pages load after it, which is why the wait
        // follows.
        ActivityRentaLix reader = Robolectric.buildActivity(ActivityRentaLix.class).setup().get();
        waitForPages(reader);
        return reader;
    }

    /** The intent that the reader's menu item starts. */
    static Intent startedByMenuItem(int itemId) throws Exception
    {
        ActivityRentaLix reader = startReader();
        // The click goes through the shadow to onOptionsItemSelected; only the intent it starts is
        // kept.
        shadowOf(reader).clickMenuItem(itemId);
        return shadowOf(reader).getNextStartedActivity();
    }

    static void waitForPages(final ActivityRentaLix reader) throws Exception
    {
        // Runs main-thread work posted in the first 500 ms of looper time, then polls in real time
        // for the loader's result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Done once the pager exists and has an adapter, which appears only after a bani's pages
        // have been read.
        assertTrue(AppTestSupport.idleUntil(
                () -> pager(reader) != null && pager(reader).getAdapter() != null));
    }

    static ViewPager pager(ActivityRentaLix reader)
    {
        return (ViewPager) reader.findViewById(R.id.pager);
    }

    /** The rows that the pager's current page lists. */
    static ListView currentPage(ActivityRentaLix reader)
    {
        ViewPager pager = pager(reader);
        // instantiateItem returns the fragment already made for that position, so this is the page
        // on screen and not a fresh one.
        ListFragment page = (ListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getListView();
    }

    /** The options menu that the action bar shows. */
    static Menu optionsMenu(ActivityRentaLix reader)
    {
        // The first ActionMenuView under the decor view holds the action bar's menu.
        return find(reader.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /**
     * Searches depth-first, checking the view itself first and then its children in index order,
     * and returns the first match, or null if none is found.
     */
    static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Lets the drawer's slide run to its end, as the frames of a screen would. */
    private static void settle(DrawerLayout drawer)
    {
        // 60 frames of 16 ms make about one second of looper time; computeScroll advances the
        // drawer's slide each frame, as drawing would.
        for (int frame = 0; frame < 60; frame++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Installs a mail app that takes text to send; before the share item first lists targets. */
    static void installMailApp()
    {
        // ShareActionProvider lists only activities that resolve ACTION_SEND with text/plain, so
        // without this entry it would have no target.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail.app";
        target.activityInfo.name = "mail.app.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
    }

    /** The intent that the share item hands to the mail app. */
    static Intent shareIntent(ActivityRentaLix reader)
    {
        Menu menu = optionsMenu(reader);
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat
                .getActionProvider(menu.findItem(R.id.menu_item_share));
        // The provider fills whatever submenu it is given with its targets, so a throwaway one is
        // added for that.
        SubMenu targets = menu.addSubMenu("share");
        provider.onPrepareSubMenu(targets);
        // Choosing the first and only target makes the provider start the share intent, which the
        // shadow records.
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        return shadowOf(reader).getNextStartedActivity();
    }

    @Test
    public void drawerChoiceShowsTheBaniAndIsRemembered() throws Exception
    {
        ActivityRentaLix reader = startReader();
        // The title follows the chosen bani; Japji comes first, so a fresh start with nothing
        // stored shows it.
        assertEquals("Japji Sahib", reader.getSupportActionBar().getTitle());
        assertEquals(3, pager(reader).getAdapter().getCount());

        DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawer_layout);
        ListView list = (ListView) reader.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(3, list.getCount());
        assertEquals("Japji Sahib", list.getItemAtPosition(0));
        assertEquals("Jaap Sahib", list.getItemAtPosition(1));
        assertEquals("Rehras Sahib", list.getItemAtPosition(2));

        // The home button goes through the drawer toggle and opens the drawer.
        shadowOf(reader).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(list));
        // Row 2 is Rehras; clicking it closes the drawer and loads Rehras's two pages.
        shadowOf(list).performItemClick(2);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(list));
        waitForPages(reader);
        assertEquals("Rehras Sahib", reader.getSupportActionBar().getTitle());
        assertEquals(2, pager(reader).getAdapter().getCount());

        // A new reader reopens the last chosen bani, because the drawer stored its index.
        ActivityRentaLix again = startReader();
        assertEquals("Rehras Sahib", again.getSupportActionBar().getTitle());
        assertEquals(2, pager(again).getAdapter().getCount());
    }

    /**
     * Expects the line to be visible with the given text, at a size given in sp, converted to
     * pixels with the row's display metrics, within 0.01.
     */
    private static void assertLine(String text, float sizeSp, View row, int id)
    {
        TextView line = (TextView) row.findViewById(id);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(text, line.getText().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                row.getResources().getDisplayMetrics()), line.getTextSize(), 0.01f);
    }

    private static View row(ListView page, int position)
    {
        // Builds the row fresh, with no convert view, so it reflects the current settings.
        return page.getAdapter().getView(position, null, page);
    }

    @Test
    public void pagesListARowPerRecordAndTheReachedPageIsRestored() throws Exception
    {
        ActivityRentaLix reader = startReader();
        ViewPager pager = pager(reader);
        // Titles are the one-based page number over the page count: index 0 gives "1/3" and index
        // 2 gives "3/3".
        assertEquals("1/3", pager.getAdapter().getPageTitle(0));
        assertEquals("3/3", pager.getAdapter().getPageTitle(2));

        // Japji's records have all four lines, in the saved sizes 20, 20, 18, 17.
        ListView page = currentPage(reader);
        assertEquals(2, page.getCount());
        View row = row(page, 1);
        assertLine("ਅਕਾਲ ਮੂਰਤਿ ਅਜੂਨੀ ਸੈਭੰ ਗੁਰ ਪ੍ਰਸਾਦਿ ॥", 20, row, R.id.tv_line_gurmukhi);
        assertLine("Akaal Moorat Ajoonee Saibhan Gur Prasaad", 20, row,
                R.id.tv_line_english_transliteration);
        assertLine("अकाल मूरति अजूनी सैभं गुर प्रसादि ॥", 18, row, R.id.tv_line_hindi);
        assertLine("Timeless form, beyond birth, self-existent. By the Guru's grace.", 17, row,
                R.id.tv_line_english_translation);

        pager.setCurrentItem(1);
        // Moving the pager saves the page index under the bani's table name, here 1 for tb_japji.
        assertEquals(1, SharedSettings.getInstance().getBaniProgress(reader, "tb_japji"));

        // Rehras has no Hindi line: three lines a record, each in its own view.
        reader.onNavigationDrawerItemSelected(2);
        waitForPages(reader);
        row = row(currentPage(reader), 1);
        assertLine("ਸੋ ਦਰੁ ਤੇਰਾ ਕੇਹਾ ਸੋ ਘਰੁ ਕੇਹਾ ॥", 20, row, R.id.tv_line_gurmukhi);
        assertLine("So Dar Teraa Kehaa So Ghar Kehaa", 20, row, R.id.tv_line_english_transliteration);
        // A line that a record lacks is hidden with GONE and is not shown empty; here the Hindi
        // line.
        assertEquals(View.GONE, row.findViewById(R.id.tv_line_hindi).getVisibility());
        assertLine("Where is that Door of Yours, where is that Home?", 17, row,
                R.id.tv_line_english_translation);

        reader.onNavigationDrawerItemSelected(0);
        waitForPages(reader);
        // Coming back to Japji reopens page 1, which was saved earlier, rather than page 0.
        assertEquals(1, pager(reader).getCurrentItem());
        assertEquals("॥ ਜਪੁ ॥", ((TextView) row(currentPage(reader), 0)
                .findViewById(R.id.tv_line_gurmukhi)).getText().toString());
    }

    @Test
    public void pageToolbarShowsHidesAndJumps() throws Exception
    {
        ActivityRentaLix reader = startReader();
        View toolbar = reader.findViewById(R.id.toolbar);
        // The toolbar starts hidden, and the action_toolbar item toggles it.
        assertEquals(View.GONE, toolbar.getVisibility());
        shadowOf(reader).clickMenuItem(R.id.action_toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        SeekBar seekBar = (SeekBar) toolbar.findViewById(R.id.sb_ang);
        TextView label = (TextView) toolbar.findViewById(R.id.tv_ang);
        toolbar.findViewById(R.id.btnGotoLast).performClick();
        // "Last" goes to index 2 of Japji's three pages; the seek bar holds that index and the
        // label holds the one-based number.
        assertEquals(2, pager(reader).getCurrentItem());
        assertEquals(2, seekBar.getProgress());
        assertEquals("3", label.getText().toString());

        toolbar.findViewById(R.id.btnGotoFirst).performClick();
        assertEquals(0, pager(reader).getCurrentItem());
        assertEquals(0, seekBar.getProgress());
        assertEquals("1", label.getText().toString());

        // Moving the seek bar updates only the label; the pager jumps when tracking stops.
        seekBar.setProgress(1);
        assertEquals("2", label.getText().toString());
        assertEquals(0, pager(reader).getCurrentItem());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1, pager(reader).getCurrentItem());

        shadowOf(reader).clickMenuItem(R.id.action_toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void shareSendsTheShownPageLessSwitchedOffLines() throws Exception
    {
        installMailApp();
        ActivityRentaLix reader = startReader();
        Intent sent = shareIntent(reader);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Lists every line of every record on the page in the order Gurmukhi, transliteration,
        // Hindi, translation, each ending in a newline, so two records give eight lines.
        assertEquals("ੴ ਸਤਿ ਨਾਮੁ ਕਰਤਾ ਪੁਰਖੁ ਨਿਰਭਉ ਨਿਰਵੈਰੁ\n"
                + "Ik Oankaar Sat Naam Kartaa Purakh Nirbhau Nirvair\n"
                + "इक ओअंकार सति नामु करता पुरखु निरभउ निरवैरु\n"
                + "One Creator. Truth is the Name. Creative Being, without fear, without hatred.\n"
                + "ਅਕਾਲ ਮੂਰਤਿ ਅਜੂਨੀ ਸੈਭੰ ਗੁਰ ਪ੍ਰਸਾਦਿ ॥\n"
                + "Akaal Moorat Ajoonee Saibhan Gur Prasaad\n"
                + "अकाल मूरति अजूनी सैभं गुर प्रसादि ॥\n"
                + "Timeless form, beyond birth, self-existent. By the Guru's grace.\n",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // Transliteration off, on a bani whose records have no Hindi line.
        SharedSettings.getInstance().setBaniSelectorSetting(reader, false, true, true);
        // The switch takes effect when a bani is loaded, so choosing Rehras applies it, and only
        // the Gurmukhi and translation lines remain.
        reader.onNavigationDrawerItemSelected(2);
        waitForPages(reader);
        assertEquals("ਸੋ ਦਰੁ ਰਾਗੁ ਆਸਾ ਮਹਲਾ ੧\n"
                + "That Door, Raag Aasaa, First Mehl\n"
                + "ਸੋ ਦਰੁ ਤੇਰਾ ਕੇਹਾ ਸੋ ਘਰੁ ਕੇਹਾ ॥\n"
                + "Where is that Door of Yours, where is that Home?\n",
                shareIntent(reader).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheReader() throws Exception
    {
        ActivityRentaLix reader = startReader();
        // With the drawer closed, back finishes the reader.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }
}
