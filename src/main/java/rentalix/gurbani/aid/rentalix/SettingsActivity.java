/*
 * Settings screen: the activity loads four font sizes when it is created and then places
 * SettingsFragment in its content area. The fragment shows the general preferences, seeds the
 * line-selector and launch-screen switches from SharedSettings, and writes each change back there.
 * Tapping the font-size entry opens a dialog built by createZoomDlg. In that dialog a spinner
 * picks which size to edit and a seek bar sets it; the edits stay in m_themeSizes until OK saves
 * all four.
 */
package rentalix.gurbani.aid.rentalix;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import rentalix.gurbani.aid.rentalix.util.SharedSettings;

public class SettingsActivity extends PreferenceActivity {
    private AlertDialog m_zoomDlg;
    /**
     * Seek bar progress 0 maps to this size, so size = progress + 10; for example, a size of 18 is
     * progress 8.
     */
    private static final int MIN_FONT_SIZE = 10;
    private Spinner m_spinner;
    private SeekBar m_sbG;
    private TextView m_tvSelected;
    /**
     * Four font sizes loaded in onCreate; the zoom dialog edits them in place and OK saves them.
     */
    private int m_themeSizes[];

    /**
     * Builds a new dialog on each call and rebinds the view fields to it. The button handlers
     * dismiss through m_zoomDlg, which is set just before returning. The spinner position indexes
     * m_themeSizes, so font_setting_entries may hold at most four entries.
     */
    public AlertDialog createZoomDlg() {
        final String entries[] = getResources().getStringArray(R.array.font_setting_entries);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.zoom_dialog, null);
        builder.setView(v);

        m_spinner = (Spinner)v.findViewById(R.id.spinner);
        m_spinner.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return entries.length;
            }

            @Override
            public Object getItem(int position) {
                return entries[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Creates a plain text row when none is recycled; every row gets the same
                    // large text style and typeface.
                    convertView = new TextView(getBaseContext());
                }
                ((TextView)convertView).setText(entries[position]);

                ((TextView) convertView).setTextAppearance(getBaseContext(),
                        android.R.style.TextAppearance_DeviceDefault_Large);

                ((TextView)convertView).setTypeface(SharedSettings.getInstance().
                        getTypeFace(SettingsActivity.this, true));
                return convertView;
            }
        });

        m_sbG = (SeekBar)v.findViewById(R.id.sb_gurmukhi);

        m_tvSelected = (TextView)v.findViewById(R.id.tv_selected);
        // Starts the preview with the spinner's initial entry, matching the seek bar, which is set
        // from size 0 below.
        m_tvSelected.setText((String) m_spinner.getSelectedItem());

        m_sbG.setProgress(m_themeSizes[0] - MIN_FONT_SIZE);

        Button btnOk = (Button)v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the four sizes into a new array and saves them under theme "a", the same
                // key that onCreate reads from.
                m_zoomDlg.dismiss();
                int sizes[] = new int[] {
                        m_themeSizes[0], m_themeSizes[1], m_themeSizes[2],
                        m_themeSizes[3] };
                SharedSettings.getInstance().setThemeFontSizes(
                        SettingsActivity.this,
                        "a",
                        sizes);
            }
        });

        Button btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog. Sizes already changed with the seek bar stay in
                // m_themeSizes, and a later OK in this activity would save them.
                m_zoomDlg.dismiss();
            }
        });

        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_tvSelected.setText((String) m_spinner.getSelectedItem());
                // Switching entries shows the preview at that entry's size and moves the seek bar
                // to match; a size of 22, for example, sets progress 12.
                m_tvSelected.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_themeSizes[position]);
                m_tvSelected.setTypeface(SharedSettings.getInstance().
                        getTypeFace(SettingsActivity.this, true));
                m_sbG.setProgress(m_themeSizes[position] - MIN_FONT_SIZE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        m_sbG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is taken when the drag ends, not on every change, and stored at the
                // spinner's current position; progress 12 stores 22.
                m_tvSelected.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        seekBar.getProgress() + MIN_FONT_SIZE);
                m_themeSizes[m_spinner.getSelectedItemPosition()] =
                        m_sbG.getProgress() + MIN_FONT_SIZE;
            }
        });

        m_zoomDlg = builder.create();
        return m_zoomDlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_themeSizes =
                SharedSettings.getInstance().getThemeFontSizes(this, "a");
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // Opening the zoom dialog requires this fragment to be hosted by SettingsActivity,
            // because of the cast.
            Preference fontSizePreference = findPreference("fontsize_screen");
            fontSizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((SettingsActivity) getActivity()).createZoomDlg().show();
                    return true;
                }
            });

            // The stored selectors seed the switches: index 1 is English transliteration, 2 is
            // Hindi and 3 is English translation. Index 0 has no switch here.
            boolean selectorsInitially[] =
                    SharedSettings.getInstance().getBaniSelectorSetting(getActivity());

            SwitchPreference transliterateEng = (SwitchPreference)(findPreference("transliterate_eng"));
            transliterateEng.setDefaultValue(selectorsInitially[1]);

            SwitchPreference transliterateHindi = (SwitchPreference)(findPreference("transliterate_hindi"));
            transliterateHindi.setDefaultValue(selectorsInitially[2]);

            SwitchPreference translateEng = (SwitchPreference)(findPreference("translate_eng"));
            translateEng.setDefaultValue(selectorsInitially[3]);

            ((SwitchPreference)(findPreference("transliterate_eng"))).setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Each listener rereads the stored selectors and rewrites all three,
                            // replacing only its own value, so the other switches keep their
                            // stored states. Returning true lets the switch accept the new value.
                            boolean selectors[] = SharedSettings.getInstance().getBaniSelectorSetting(getActivity());
                            SharedSettings.getInstance().setBaniSelectorSetting(
                                    getActivity(),
                                    (Boolean)newValue,
                                    selectors[2],
                                    selectors[3]);
                            return true;
                        }
                    });

            ((SwitchPreference)(findPreference("transliterate_hindi"))).setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean selectors[] = SharedSettings.getInstance().getBaniSelectorSetting(getActivity());
                            SharedSettings.getInstance().setBaniSelectorSetting(
                                    getActivity(),
                                    selectors[1],
                                    (Boolean)newValue,
                                    selectors[3]);
                            return true;
                        }
                    });

            ((SwitchPreference)(findPreference("translate_eng"))).setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean selectors[] = SharedSettings.getInstance().getBaniSelectorSetting(getActivity());
                            SharedSettings.getInstance().setBaniSelectorSetting(
                                    getActivity(),
                                    selectors[1],
                                    selectors[2],
                                    (Boolean)newValue);
                            return true;
                        }
                    });

            // The launch-screen switch follows the same pattern with a single stored flag.
            boolean slow = SharedSettings.getInstance().isLaunchScreenTimeOutOptionSlow(getActivity());

            SwitchPreference launchScreenSlowLoad = (SwitchPreference)(findPreference("lanchscreen_slow_load"));
            launchScreenSlowLoad.setDefaultValue(slow);

            ((SwitchPreference)(findPreference("lanchscreen_slow_load"))).setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            SharedSettings.getInstance().setLaunchScreenTimeOutOption(
                                    getActivity(),
                                    (Boolean) newValue);
                            return true;
                        }
                    });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button navigates up to the parent activity; any other item goes to the default
        // handling.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Puts the preferences fragment into the content area after creation; by then onCreate has
        // loaded m_themeSizes for the zoom dialog.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
