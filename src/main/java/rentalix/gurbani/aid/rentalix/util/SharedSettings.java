/*
 * Reads and writes the app's user settings, and each method except the typeface getter opens the
 * preferences through the activity it is given. Theme names, colors and font sizes are stored as
 * comma-separated strings keyed by theme name and parsed on each read. Progress values are keyed
 * by bani name. Setters use commit, which writes synchronously and returns whether the write
 * succeeded.
 */
package rentalix.gurbani.aid.rentalix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;

/**
 * Process-wide holder. Every setting lives in the private preferences file "rentalix", and the
 * two typefaces are cached after first use.
 */
public class SharedSettings {
    private static SharedSettings ourInstance = null;
    private Typeface m_typeFaceBold = null;
    private Typeface m_typeFace = null;

    /**
     * Created on first call and kept for the life of the process, so the cached typefaces persist
     * too.
     */
    public static SharedSettings getInstance() {
        if (ourInstance == null)
            ourInstance = new SharedSettings();
        return ourInstance;
    }

    private SharedSettings() {
    }

    public boolean isLaunchScreenTimeOutOptionSlow(Activity activity)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        // Defaults to true when the key was never written.
        return sharedPref.getBoolean("lanuch_slow", true);
    }


    public boolean setLaunchScreenTimeOutOption(Activity activity, boolean launchSlow)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        return sharedPref.edit().putBoolean("lanuch_slow", launchSlow).commit();
    }

    public int getBaniProgress(Activity activity, String bani)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        // The key is "progress_" plus the bani name, so bani "x" reads "progress_x"; unset values
        // read as 0.
        return sharedPref.getInt("progress_"+bani, 0);
    }

    public int getBaniProgressMAX(Activity activity, String bani)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        // Stored under "progress_max_" plus the bani name, separate from the progress value; unset
        // values read as 0.
        return sharedPref.getInt("progress_max_"+bani, 0);
    }


    public boolean setBaniProgress(Activity activity, String bani, int progress)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        return sharedPref.edit().putInt("progress_"+bani, progress).commit();
    }

    public boolean setBaniProgressMAX(Activity activity, String bani, int progressMAX)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        return sharedPref.edit().putInt("progress_max_"+bani, progressMAX).commit();
    }

    public String[] getThemeNames(Activity activity)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);
        // The default lists four themes, so with nothing stored this returns {"a","b","c","d"}.
        String themes = sharedPref.getString("themes", "a,b,c,d");
        return themes.split(",");
    }

    public Typeface getTypeFace(Activity activity, boolean fetchBold)
    {
        if (fetchBold)
        {
            // Each typeface is loaded from assets once, and the activity passed on later calls is
            // not used.
            if (m_typeFaceBold == null)
                m_typeFaceBold = Typeface.createFromAsset(activity.getAssets(), "AnmolUni-Bold.ttf");
            return m_typeFaceBold;
        }

        if (m_typeFace == null)
            m_typeFace = Typeface.createFromAsset(activity.getAssets(),"AnmolUni.ttf");
        return m_typeFace;
    }

    public String getActiveTheme(Activity activity)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);
        return sharedPref.getString("theme_active", "a");
    }

    public int getActiveThemePosition(Activity activity)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);
        return sharedPref.getInt("theme_position", 0);
    }

    public boolean[] getBaniSelectorSetting(Activity activity)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        // The first flag is fixed at true. The other three come from stored display settings, each
        // defaulting to true.
        return new boolean[] {true, sharedPref.getBoolean("display_settings_1",true), sharedPref.getBoolean("display_settings_2", true), sharedPref.getBoolean("display_settings_3",true)};
    }

    public boolean setBaniSelectorSetting(Activity activity, boolean b1, boolean b2, boolean b3)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        // Three separate commits; the return value reflects only the last one.
        sharedPref.edit().putBoolean("display_settings_1",b1).commit();
        sharedPref.edit().putBoolean("display_settings_2",b2).commit();
        return sharedPref.edit().putBoolean("display_settings_3", b3).commit();

    }


    public boolean setActiveTheme(Activity activity, String activeTheme, int activeThemePosition)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        // Position and name are committed separately, and only the name write decides the result.
        sharedPref.edit().putInt("theme_position", activeThemePosition).commit();

        return sharedPref.edit().putString("theme_active", activeTheme).commit();
    }

    public int[] getThemeColors(Activity activity, String theme)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);
        String themeColors;

        // Each theme has its own default palette, and "d" or any other name falls to the last
        // branch. A value stored under theme_<name>_colors overrides the default.
        if (theme.equals("a"))
            themeColors = sharedPref.getString(String.format("theme_%s_colors", theme), "5f202020,ff707000,ff900000,ffFF00ff,ffFF0050");
        else if (theme.equals("b"))
            themeColors = sharedPref.getString(String.format("theme_%s_colors", theme), "5f606060,ff207000,ff400000,ff5F00ff,ff3F0050");
        else if (theme.equals("c"))
            themeColors = sharedPref.getString(String.format("theme_%s_colors", theme), "5f505050,ff907000,ff967000,ff8F00ff,ff1F0050");
        else
            themeColors = sharedPref.getString(String.format("theme_%s_colors", theme), "5f404040,ffB07000,ffB00000,ff4F00ff,ff9F0050");

        String[] colors = themeColors.split(",");

        int[] colorValues = new int[colors.length];
        for (int i = 0; i < colors.length; i++)
            colorValues[i] = (int) Long.parseLong(colors[i], 16);
        return colorValues;
    }

    public int[] getThemeFontSizes(Activity activity, String theme)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);
        // With nothing stored this yields four sizes, {20, 20, 18, 17}; a non-numeric entry makes
        // parseInt throw.
        String[] sizes = sharedPref.getString(String.format("theme_%s_fontsize", theme), "20,20,18,17").split(",");

        int[] sizeValues = new int[sizes.length];
        for(int i = 0; i < sizes.length; i++)
            sizeValues[i] = Integer.parseInt(sizes[i]);
        return sizeValues;
    }

    public boolean setThemeFontSizes(Activity activity, String theme, int[] sizes)
    {
        String sizesS = new String();
        //csv strings for shared preferences
        for (int i =0; i < sizes.length; i++)
            sizesS = sizesS + Integer.toString(sizes[i]) + ",";

        //remove trailing comma
        sizesS = sizesS.substring(0, sizesS.length()-1);

        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        return sharedPref.edit().putString(String.format("theme_%s_fontsize", theme), sizesS).commit();
    }



    public int getLastActiveBaniIndex(FragmentActivity activity)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);
        // Defaults to the first bani, index 0.
        return sharedPref.getInt("bani_active", 0);
    }

    public boolean setLastActiveBaniIndex(FragmentActivity activity, int position)
    {
        SharedPreferences sharedPref = activity.
                getSharedPreferences("rentalix", Context.MODE_PRIVATE);

        return sharedPref.edit().putInt("bani_active", position).commit();
    }

}
