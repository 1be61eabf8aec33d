/*
 * Reads the bundled database through the helper that DBManager opens, and changes it with raw SQL
 * to probe edge cases. The table of contents follows the contents table's bani order and takes
 * titles and source info from the titles table, while each bani's pages come from its own table.
 * Both results are cached, but a failed read returns null and is tried again on the next call.
 */
package rentalix.gurbani.aid.rentalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rentalix.gurbani.aid.rentalix.util.DBHelper;
import rentalix.gurbani.aid.rentalix.util.DBManager;

/**
 * DBHelper's reading of the bundled database, as DBManager opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest
{
    private DBHelper m_helper;
    private SQLiteDatabase m_db;

    @Before
    public void setUp() throws Exception
    {
        AppTestSupport.resetSingletons();
        m_helper = DBManager.getInstance(RuntimeEnvironment.getApplication()).getDBHelper();
        m_db = m_helper.getWritableDatabase();
    }

    /**
     * Takes a name that is already quoted for SQL; the columns match the five values the tests
     * insert: page index, text and three line flags.
     */
    private void createBaniTable(String quotedName)
    {
        m_db.execSQL("CREATE TABLE " + quotedName
                + " (pg_index INTEGER, content TEXT, englit INTEGER, engtrans INTEGER, hindi INTEGER)");
    }

    @Test
    public void tocFollowsBaniIndexAndTheLastTitleRowWins()
    {
        // Adds two more title rows for tb_jaap: one inserted first with 9 in the first column,
        // then one with -1.
        m_db.execSQL("INSERT INTO tb_bani_titles VALUES (?, ?, ?, ?)",
                new Object[] { 9, "Jaap (later)", "tb_jaap", "later" });
        m_db.execSQL("INSERT INTO tb_bani_titles VALUES (?, ?, ?, ?)",
                new Object[] { -1, "Jaap (earlier)", "tb_jaap", "earlier" });

        DBHelper.TOCData toc = m_helper.getTOC();
        assertArrayEquals(new String[] { "tb_japji", "tb_jaap", "tb_rehras" }, toc.tocTBNames);
        // The row with 9 wins even though it was inserted first, so the first column decides and
        // not the order of insertion; its fourth column gives the source info.
        assertArrayEquals(new String[] { "Japji Sahib", "Jaap (later)", "Rehras Sahib" }, toc.tocTitles);
        assertEquals("later", toc.tocSourceInfo[1]);
        // A second call returns the same object, so the table of contents is cached.
        assertSame(toc, m_helper.getTOC());
    }

    @Test
    public void aFailedContentsQueryIsTriedAgain()
    {
        m_db.execSQL("ALTER TABLE tb_sundar_gutka RENAME TO tb_hidden");
        // With the contents table gone the read gives null, and that null is not cached: once the
        // table is renamed back, the next call reads all three banis.
        assertNull(m_helper.getTOC());
        m_db.execSQL("ALTER TABLE tb_hidden RENAME TO tb_sundar_gutka");
        assertEquals(3, m_helper.getTOC().tocTitles.length);
    }

    @Test
    public void baniContentsComeInPageOrderAndAreCached()
    {
        ArrayList<DBHelper.BaniContent> pages = m_helper.getBaniContents("tb_rehras");
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).Content.startsWith("ਸੋ ਦਰੁ ਰਾਗੁ ਆਸਾ"));
        // The flags come straight from the columns: Rehras has transliteration and translation but
        // no Hindi.
        assertEquals(1, pages.get(0).EngTransliteration);
        assertEquals(0, pages.get(0).Hindi);
        assertEquals(1, pages.get(0).EngTranslation);
        assertSame(pages, m_helper.getBaniContents("tb_rehras"));

        createBaniTable("tb_empty");
        // An existing empty table gives an empty list, not null.
        assertEquals(0, m_helper.getBaniContents("tb_empty").size());
    }

    @Test
    public void tableNamesAreQuotedAndAMissingTableIsTriedAgain()
    {
        // The table name contains a double quote, doubled inside the SQL quotes; getBaniContents
        // gets the raw name and must quote it the same way.
        createBaniTable("\"tb_\"\"quoted\"");
        m_db.execSQL("INSERT INTO \"tb_\"\"quoted\" VALUES (?, ?, ?, ?, ?)",
                new Object[] { 1, "a\nb", 1, 0, 0 });
        assertEquals("a\nb", m_helper.getBaniContents("tb_\"quoted").get(0).Content);

        // A missing table gives null, and the table is read once it has been created.
        assertNull(m_helper.getBaniContents("tb_later"));
        createBaniTable("tb_later");
        assertEquals(0, m_helper.getBaniContents("tb_later").size());
    }
}
