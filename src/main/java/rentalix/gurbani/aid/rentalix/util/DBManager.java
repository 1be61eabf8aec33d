/*
 * Copies the bundled database asset into the app cache and opens it through a DBHelper held by a
 * lazily created singleton. The copy is made once per process when the instance is built, and it
 * overwrites any earlier copy at the same path. If the asset can't be opened or copied,
 * getDBHelper returns null.
 */
package rentalix.gurbani.aid.rentalix.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBManager {

    private static DBManager ourInstance = null;
    private DBHelper m_dbHelper;
    private String m_dbFilePathNew;

    private DBManager(Context context) {

        m_dbHelper = null;
        m_dbFilePathNew = null;
        try {
            //fetch bundled db file as stream and copy it into the cache directory
            String dbFileNameOld = "nanaksar_bani.db";
            String dbFileNameNew = "nanaksar_bani_copy6.db";

            InputStream is = context.getAssets().open(dbFileNameOld);

            File f = createFileFromInputStream(context, is, dbFileNameNew);
            // A failed copy returns null and leaves the helper null, as an IOException does.
            if (f == null)
                return;
            m_dbFilePathNew = f.getAbsolutePath();
            // Version 1 with empty onCreate and onUpgrade means the schema comes entirely from the
            // copied file.
            m_dbHelper = new DBHelper(context, m_dbFilePathNew, null, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static DBManager getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (ourInstance == null)
            ourInstance = new DBManager(context);
        return ourInstance;
    }

    public DBHelper getDBHelper()
    {
        return m_dbHelper;
    }


    private File createFileFromInputStream(Context context, InputStream inputStream, String dbFileNameNew) {

        try{
            String dbFilePathNew = context.getCacheDir()+ "/databases/" + dbFileNameNew;

            try
            {
                File cacheDBDir = new File(context.getCacheDir()+ "/databases/");
                // mkdir returns false if the folder already exists. Any real failure surfaces when
                // the output stream below can't open the file, and the method then returns null.
                cacheDBDir.mkdir();
            }
            catch (Exception mkdirExp)
            {
                mkdirExp.printStackTrace();
            }

            File f = new File(dbFilePathNew);
            OutputStream outputStream = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read stops returning data: a 2500-byte asset goes
            // as 1024, 1024 and 452 bytes.
            while((length=inputStream.read(buffer))>0){
                outputStream.write(buffer,0,length);
            }

            outputStream.close();
            inputStream.close();

            return f;
        }catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
