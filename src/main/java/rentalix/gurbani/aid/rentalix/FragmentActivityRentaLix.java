/*
 * Shows one bani as a set of swipeable pages. The fragment is built for a section number and reads
 * the table of contents when it is attached. On every resume it loads that section's records from
 * the database on a background task, with a spinner dialog shown meanwhile. When the records
 * arrive, populateBani builds a pager of FragmentBaniContent lists, restores the page saved in
 * SharedSettings and saves the page again whenever it changes. The text of each page shown,
 * filtered by the user's line selectors, goes to the host activity through onBaniPopulated.
 * onAttach must run before loadBani because it sets m_toc and mCallbacks.
 */
package rentalix.gurbani.aid.rentalix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rentalix.gurbani.aid.rentalix.util.DBHelper;
import rentalix.gurbani.aid.rentalix.util.DBManager;
import rentalix.gurbani.aid.rentalix.util.SharedSettings;

public class FragmentActivityRentaLix extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stores the section number in the arguments. Every later lookup indexes m_toc.tocTitles and
     * m_toc.tocTBNames with it, so it must be a valid index into both arrays.
     */
    public static FragmentActivityRentaLix newInstance(int sectionNumber) {
        FragmentActivityRentaLix fragment = new FragmentActivityRentaLix();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Set only by populateBani, so it stays null until the first load has finished; setCurrentItem
     * depends on it.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private OrientationEventListener mOrientationListener;
    private ActivityRentaLix mCallbacks;
    /**
     * Table of contents loaded in onAttach; its title and table-name arrays are indexed by the
     * section number.
     */
    private DBHelper.TOCData m_toc;
    /**
     * Records of the current bani, one per pager page, read by both the pager adapter and the
     * page-change listener.
     */
    private ArrayList<DBHelper.BaniContent> m_baniContents;
    /**
     * Created in onCreateView, shown while loading, and dismissed when the results arrive or in
     * onDestroy.
     */
    private ProgressDialog m_pbLoad;

    /**
     * Empty public constructor so the framework can recreate the fragment; all of its state
     * travels in the arguments.
     */
    public FragmentActivityRentaLix() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_sundar_gutka, container,
                false);

        // The dialog is created once per view and reused by every later loadBani call.
        m_pbLoad = new ProgressDialog(getActivity());
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again on every resume, so coming back to the fragment rebuilds the pager and
        // restores the saved page.
        loadBani();
    }

    private void loadBani() {
        int index = getArguments().getInt(ARG_SECTION_NUMBER);
        // The title comes from this section's TOC entry. The dialog cannot be cancelled, so it
        // stays up until onPostExecute or onDestroy dismisses it.
        m_pbLoad.setTitle(m_toc.tocTitles[index]);
        m_pbLoad.setMessage("Loading ...");
        m_pbLoad.setCancelable(false);
        m_pbLoad.setIndeterminate(true);
        m_pbLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pbLoad.show();

        new AsyncTask<Void, Void, ArrayList<DBHelper.BaniContent>>(){
            @Override
            protected ArrayList<DBHelper.BaniContent> doInBackground(Void... params) {
                // Runs off the main thread and reads the bani through the table name its TOC entry
                // gives.
                return DBManager.getInstance(getActivity()).
                        getDBHelper().
                        getBaniContents(m_toc.tocTBNames[getArguments().getInt(ARG_SECTION_NUMBER)]);
            }

            @Override
            protected void onPostExecute(ArrayList<DBHelper.BaniContent> baniContents) {
                try {
                    // Skips dismissing and populating while the host activity is finishing. Any
                    // exception thrown in this block is caught and dropped, for example when
                    // getActivity returns null after the fragment has been detached.
                    if (getActivity().isFinishing() == false) {
                        m_pbLoad.dismiss();
                        populateBani(baniContents);
                    }
                } catch(Exception e) {}
            }
        }.execute();
    }

    private void populateBani(ArrayList<DBHelper.BaniContent> baniContents) {
        m_baniContents = baniContents;
        // Records the highest valid page index, which is the size minus one; with 12 records the
        // maximum is 11.
        SharedSettings.getInstance().setBaniProgressMAX(
                getActivity(),
                m_toc.tocTBNames[getArguments().getInt(ARG_SECTION_NUMBER)],
                baniContents.size() - 1);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        int progress = SharedSettings.getInstance().getBaniProgress(
                getActivity(),
                m_toc.tocTBNames[getArguments().getInt(ARG_SECTION_NUMBER)]);
        // Restores the last page saved for this bani without animation; the saved value is used
        // directly as a page index.
        mViewPager.setCurrentItem(progress, false);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Saves the new page index under this bani's table name, then sends the selected
                // lines of that page to the host.
                SharedSettings.getInstance().setBaniProgress(
                        getActivity(),
                        m_toc.tocTBNames[getArguments().getInt(ARG_SECTION_NUMBER)],
                        i);
                mCallbacks.onBaniPopulated(getSelectedContent(m_baniContents.get(i)));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The listener is registered after the restored page is set, so it is not called for that
        // page; the host hears about it once here instead.
        mCallbacks.onBaniPopulated(getSelectedContent(
                m_baniContents.get(
                        SharedSettings.getInstance().getBaniProgress(
                                getActivity(),
                                m_toc.tocTBNames[getArguments().getInt(ARG_SECTION_NUMBER)]))));
    }

    /**
     * Returns a page's text keeping only the lines whose kind is switched on in the selector
     * array, each followed by a newline, or an empty string if no line is kept. Kind 0 is the
     * first line of each record, and kinds 1 to 3 are the transliteration, Hindi and translation
     * lines that follow it.
     */
    private String getSelectedContent(DBHelper.BaniContent baniContent) {
        String baniContentSplit[] = baniContent.Content.split("\n");
        boolean baniSelector[] =
                SharedSettings.getInstance().getBaniSelectorSetting(getActivity());
        String baniSelected = new String();

        // Each record holds the Gurmukhi line, then its transliteration, Hindi and translation
        // lines, as many of each as the page's counts say.
        int divider = 1 + baniContent.EngTransliteration + baniContent.Hindi +
                baniContent.EngTranslation;
        for (int line = 0; line < baniContentSplit.length; ++line) {
            // Example: with one line each of transliteration, Hindi and translation, the divider
            // is 4 and offsets 0 to 3 give kinds 0 to 3. With no transliteration and one line of
            // each other kind, the divider is 3 and offsets 1 and 2 give kinds 2 and 3.
            int offset = line % divider;
            int kind = offset == 0 ? 0 : offset <= baniContent.EngTransliteration ? 1 :
                    offset <= baniContent.EngTransliteration + baniContent.Hindi ? 2 : 3;
            if (baniSelector[kind]) {
                baniSelected += baniContentSplit[line] + "\n";
            }
        }

        return baniSelected;
    }

    @Override
    public void onDestroy() {
        // Dismisses a loading dialog that is still visible so it does not outlive the fragment.
        if ((m_pbLoad != null) && m_pbLoad.isShowing()) {
            m_pbLoad.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loads the TOC before any view exists, so that loadBani can index it.
        m_toc = DBManager.getInstance(activity).getDBHelper().getTOC();
        // The host must be ActivityRentaLix, or this cast throws.
        mCallbacks = (ActivityRentaLix) activity;
    }

    /**
     * Pager adapter over m_baniContents; FragmentStatePagerAdapter keeps only nearby page
     * fragments alive and saves the state of the rest.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets its record copied into its arguments, so it can rebuild
            // itself without this adapter.
            return FragmentBaniContent.newInstance(position, m_baniContents.get(position));
        }

        @Override
        public int getCount() {
            return m_baniContents.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // One-based page label: position 2 out of 10 records gives "3/10".
            return Integer.toString(position + 1) + "/" + Integer.toString(getCount());
        }
    }

    /**
     * One pager page: a list with one row per record of a single bani content.
     */
    public static class FragmentBaniContent extends ListFragment {
        private static final String ARG_ANG = "ang";
        private static final String ARG_BANI = "bani";
        private static final String ARG_ENGLIT = "englit";
        private static final String ARG_HINDI = "hindi";
        private static final String ARG_ENGTRANS = "engtrans";

        private DBHelper.BaniContent m_baniContent;
        private boolean m_baniSelector[];
        private BaniContentAdapter mAdapter = null;

        /**
         * Copies the content string and the three line counts into the arguments, since
         * onCreateView rebuilds the record from them alone.
         */
        public static FragmentBaniContent newInstance(int ang, DBHelper.BaniContent baniContent) {
            FragmentBaniContent fragment = new FragmentBaniContent();
            Bundle args = new Bundle();
            args.putInt(FragmentBaniContent.ARG_ANG, ang);
            args.putString(FragmentBaniContent.ARG_BANI, baniContent.Content);
            args.putInt(FragmentBaniContent.ARG_ENGLIT, baniContent.EngTransliteration);
            args.putInt(FragmentBaniContent.ARG_HINDI, baniContent.Hindi);
            args.putInt(FragmentBaniContent.ARG_ENGTRANS, baniContent.EngTranslation);
            fragment.setArguments(args);
            return fragment;
        }

        public FragmentBaniContent() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_bani_page, container, false);
            // Rebuilds a BaniContent from the arguments; an instance of this inner class can only
            // be created through a DBHelper.
            m_baniContent = DBManager.getInstance(getActivity()).getDBHelper().new BaniContent();
            m_baniContent.Content = getArguments().getString(ARG_BANI);
            m_baniContent.EngTransliteration = getArguments().getInt(ARG_ENGLIT);
            m_baniContent.Hindi = getArguments().getInt(ARG_HINDI);
            m_baniContent.EngTranslation = getArguments().getInt(ARG_ENGTRANS);

            // Only the first view creates the adapter. A later view keeps that adapter, which
            // still reads the lines split when it was built, and only notifies it.
            if (mAdapter == null) {
                mAdapter = new BaniContentAdapter(m_baniContent);
                this.setListAdapter(mAdapter);
            } else {
                BaniContentAdapter adapter = (BaniContentAdapter) this.getListAdapter();
                adapter.notifyDataSetChanged();
            }
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d("Bani Activity", "Resuming");
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.d("Bani Activity", "Paused");
        }


        /**
         * Content is split into records of m_divider lines. Within each record, the Gurmukhi line
         * comes first, then the transliteration, Hindi and translation lines at the offsets
         * computed in getView.
         */
        class BaniContentAdapter extends BaseAdapter {
            private String m_baniContentSplit[];
            /**
             * Four font sizes in sp, indexed as getView uses them: 0 for the Gurmukhi line, 1 for
             * transliteration, 2 for Hindi, 3 for translation.
             */
            private final int m_themeSizes[] =
                    SharedSettings.getInstance().getThemeFontSizes(getActivity(), "a");
            /**
             * Lines per record: the first line plus the counts of the three optional kinds.
             */
            private final int m_divider;

            BaniContentAdapter(
                    DBHelper.BaniContent baniContent) {
                m_baniContentSplit = baniContent.Content.split("\n");
                // Also fills the enclosing fragment's m_baniSelector, which getView reads later.
                m_baniSelector = SharedSettings.getInstance().getBaniSelectorSetting(getActivity());
                m_divider = baniContent.EngTransliteration + 1 +
                        baniContent.Hindi +
                        baniContent.EngTranslation;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            }

            @Override
            public int getCount() {
                // Integer division drops a trailing partial record; for example, 9 lines with a
                // divider of 4 give 2 rows.
                return (m_baniContentSplit.length / m_divider);
            }

            @Override
            public Object getItem(int i) {
                // Returns the first line of record i.
                return m_baniContentSplit[(m_divider * i)];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;

                if (v == null) {
                    v = getActivity().getLayoutInflater().inflate(
                            R.layout.bani_content_row,
                            parent,
                            false);
                }

                // Even and odd rows get two different half-transparent background colours.
                v.findViewById(R.id.ll_bani_content).setBackgroundColor((position % 2 == 0) ? 0x7FFFCC80 : 0x7FFFE0B2);

                TextView tvG = (TextView) v.findViewById(R.id.tv_line_gurmukhi);
                // The first line of the record gets no selector check here, unlike in
                // getSelectedContent.
                tvG.setText(m_baniContentSplit[m_divider * position]);
                tvG.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_themeSizes[0]);
                tvG.setTypeface(SharedSettings.getInstance().getTypeFace(getActivity(), true));

                TextView tvETLIT = (TextView)v.findViewById(R.id.tv_line_english_transliteration);

                // Each optional line is shown only when its count is above zero and its selector
                // is on. Row views are recycled, so every branch sets visibility to VISIBLE or
                // GONE explicitly.
                if (m_baniContent.EngTransliteration > 0) {
                    tvETLIT.setVisibility(View.VISIBLE);
                    // A line sits at the start of the record plus the sum of the counts up to and
                    // including its kind; with all counts at 1, that gives offsets 1, 2 and 3.
                    tvETLIT.setText(m_baniContentSplit[(m_divider * position) + m_baniContent.EngTransliteration]);
                    tvETLIT.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_themeSizes[1]);
                    tvETLIT.setTypeface(SharedSettings.getInstance().getTypeFace(getActivity(), false));
                    if (!m_baniSelector[1]) {
                        tvETLIT.setVisibility(View.GONE);
                    }
                } else {
                    tvETLIT.setVisibility(View.GONE);
                }

                TextView tvH = (TextView)v.findViewById(R.id.tv_line_hindi);

                if (m_baniContent.Hindi > 0) {
                    tvH.setVisibility(View.VISIBLE);
                    tvH.setText(
                            m_baniContentSplit[
                                    (m_divider * position) + (m_baniContent.EngTransliteration +
                                            m_baniContent.Hindi)]);
                    tvH.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_themeSizes[2]);
                    tvH.setTypeface(SharedSettings.getInstance().getTypeFace(getActivity(), false));
                    if (!m_baniSelector[2]) {
                        tvH.setVisibility(View.GONE);
                    }
                } else {
                    tvH.setVisibility(View.GONE);
                }

                TextView tvETLAT = (TextView)v.findViewById(R.id.tv_line_english_translation);

                if (m_baniContent.EngTranslation > 0) {
                    int translationOffset = m_baniContent.EngTransliteration +
                            m_baniContent.Hindi +
                            m_baniContent.EngTranslation;
                    tvETLAT.setVisibility(View.VISIBLE);
                    tvETLAT.setText(m_baniContentSplit[(m_divider * position) + translationOffset]);
                    tvETLAT.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_themeSizes[3]);
                    tvETLAT.setTypeface(SharedSettings.getInstance().getTypeFace(getActivity(), false));
                    if (!m_baniSelector[3]) {
                        tvETLAT.setVisibility(View.GONE);
                    }
                } else {
                    tvETLAT.setVisibility(View.GONE);
                }

                return v;
            }
        }
    }

    /**
     * A negative progress jumps to the last page; any other value is used as the page index, with
     * animation. populateBani must have run first, because it creates the adapter this method
     * reads.
     */
    public void setCurrentItem(int progress) {
        if (progress < 0) {
            mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - 1, true);
        } else {
            mViewPager.setCurrentItem(progress, true);
        }
    }
}
