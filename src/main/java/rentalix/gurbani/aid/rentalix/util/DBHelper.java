/*
 * Reads a bundled SQLite database whose tables already exist, since onCreate and onUpgrade do
 * nothing. getTOC first loads table names from tb_sundar_gutka in bani_index order through
 * getTOCTBNames. It then joins those names with titles and sources from tb_bani_titles and keeps
 * the result in one shared TOCData. getBaniContents loads the rows of one named table in pg_index
 * order and caches them per name. getRentaLixTitle reads the title map that getTOC fills, so
 * getTOC must run first.
 */
package rentalix.gurbani.aid.rentalix.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Per-table cache of loaded rows. Entries are added and never removed here, and callers get
     * the cached list itself, so changes they make to it show up on later calls.
     */
    HashMap<String,ArrayList<BaniContent>> m_mapCache = new HashMap<String, ArrayList<BaniContent>>();
    /**
     * Maps table name to title, built by getTOC from tb_bani_titles; it stays null until getTOC
     * reaches that step.
     */
    private HashMap<String,String> m_mapNameVSTitle;
    private TOCData m_tocData = new TOCData();


    public DBHelper(
            Context context,
            String name,
            SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Fills tocTBNames once, and later calls return the cached arrays without a query. On any
     * exception it prints the trace and returns null, leaving tocTBNames null so the next call
     * retries.
     */
    private TOCData getTOCTBNames()
    {
        if (m_tocData.tocTBNames != null)
            return m_tocData;
        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM tb_sundar_gutka ORDER BY bani_index ASC", null);
            int colIndex = cursor.getColumnIndex("bani_tb_name");
            cursor.moveToFirst();

            // Sized by the row count, so an empty table yields an empty array and the loop reads
            // nothing.
            String[] toc = new String[cursor.getCount()];
            for (int counter = 0; counter < toc.length; counter++)
            {
                toc[counter] = cursor.getString(colIndex);
                cursor.moveToNext();
            }
            cursor.close();
            m_tocData.tocTBNames = toc;
            return m_tocData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public TOCData getTOC()
    {
        // Both arrays are set together below, so either both are cached or the query runs again.
        if (m_tocData.tocTitles != null && m_tocData.tocSourceInfo != null)
            return m_tocData;

        try {
            // The return value is ignored; success is judged by whether the field got set.
            getTOCTBNames();
            if (m_tocData.tocTBNames != null) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM tb_bani_titles ORDER BY title_index ASC", null);
                int colTitle = cursor.getColumnIndex("bani_title");
                int colTBName = cursor.getColumnIndex("bani_tb_name");
                int colSource = cursor.getColumnIndex("bani_source");
                cursor.moveToFirst();
                m_mapNameVSTitle = new HashMap<String, String>();
                HashMap<String,String> mapNameVSSource = new HashMap<String, String>();

                int maxCount = cursor.getCount();
                for (int counter = 0; counter < maxCount; counter++) {
                    m_mapNameVSTitle.put(cursor.getString(colTBName), cursor.getString(colTitle));
                    mapNameVSSource.put(cursor.getString(colTBName), cursor.getString(colSource));
                    cursor.moveToNext();
                }
                cursor.close();

                // Titles and sources follow tocTBNames order, not title_index order. A name with
                // no row in tb_bani_titles gets null: names [A, B] with only A listed give titles
                // [titleA, null].
                String[] tocTitles = new String[m_tocData.tocTBNames.length];
                String[] sources = new String[m_tocData.tocTBNames.length];
                for (int counter = 0; counter < tocTitles.length; counter++) {
                    tocTitles[counter] = m_mapNameVSTitle.get(m_tocData.tocTBNames[counter]);
                    sources[counter] = mapNameVSSource.get(m_tocData.tocTBNames[counter]);
                }
                m_tocData.tocTitles = tocTitles;
                m_tocData.tocSourceInfo = sources;
                return m_tocData;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public String getRentaLixTitle()
    {
        // Falls back to "Sundar Gutka" when the title table has no row for tb_sundar_gutka.
        return m_mapNameVSTitle.containsKey("tb_sundar_gutka")?m_mapNameVSTitle.get("tb_sundar_gutka"):"Sundar Gutka";
    }

    public ArrayList<BaniContent> getBaniContents(String tbName)
    {
        if (m_mapCache.containsKey(tbName) )
            return m_mapCache.get(tbName);
        try {
            if (!m_mapCache.containsKey(tbName) )
            {
                SQLiteDatabase db = getReadableDatabase();

                ArrayList<BaniContent> baniContent = new ArrayList<BaniContent>();

                // table name is quoted as an identifier since it cannot be bound as a parameter
                Cursor cursor =
                        db.rawQuery("SELECT * FROM \"" + tbName.replace("\"", "\"\"") + "\" ORDER BY pg_index ASC", null);


                cursor.moveToFirst();

                int maxCount = cursor.getCount();
                for (int counter = 0; counter < maxCount; counter++) {
                    BaniContent contentLine = new BaniContent();
                    // Columns are looked up by name on every row, and englit, engtrans and hindi
                    // are read as integers, not text.
                    contentLine.Content = cursor.getString(cursor.getColumnIndex("content"));
                    contentLine.EngTransliteration = cursor.getInt(cursor.getColumnIndex("englit"));
                    contentLine.EngTranslation = cursor.getInt(cursor.getColumnIndex("engtrans"));
                    contentLine.Hindi = cursor.getInt(cursor.getColumnIndex("hindi"));
                    baniContent.add(contentLine);
                    cursor.moveToNext();
                }
                cursor.close();
                m_mapCache.put(tbName, baniContent);
                return baniContent;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Three parallel arrays indexed by position in bani_index order, so index i of each describes
     * the same table.
     */
    public class TOCData
    {
        public TOCData()
        {
            tocTBNames = null;
            tocTitles = null;
            tocSourceInfo = null;
        }
        public String[] tocTBNames;
        public String[] tocTitles;
        public String[] tocSourceInfo;
    }

    /**
     * One row of a bani table: its text plus three integer columns read from englit, engtrans and
     * hindi.
     */
    public class BaniContent
    {
        public String Content;
        public int Hindi;
        public int EngTransliteration;
        public int EngTranslation;
    }

}
