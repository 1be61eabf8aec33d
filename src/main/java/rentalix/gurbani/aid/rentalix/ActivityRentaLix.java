/*
 * Main reading screen, combining a navigation drawer, a hidden toolbar for moving between pages,
 * and a share action. Selecting a drawer item records the section and, after 500 ms, replaces the
 * content with a FragmentActivityRentaLix for that position. The toolbar's first and last buttons
 * and its seek bar drive the active fragment's current item, while a text label shows the
 * one-based page number. onBaniPopulated sets the seek bar's range and position from
 * SharedSettings, keyed by the section's table name, and stores the text for sharing. The TOC
 * loaded in onCreate provides titles and table names, both indexed by m_activeSection.
 */
package rentalix.gurbani.aid.rentalix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import rentalix.gurbani.aid.rentalix.util.DBHelper;
import rentalix.gurbani.aid.rentalix.util.DBManager;
import rentalix.gurbani.aid.rentalix.util.SharedSettings;

public class ActivityRentaLix
    extends AppCompatActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks
{

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Drawer position of the current section; it indexes both tocTitles and tocTBNames.
     */
    private int m_activeSection;
    private FragmentActivityRentaLix m_activeBaniFragment;
    /**
     * Text of the current section; it stays null until onBaniPopulated runs, and until then no
     * share intent is set.
     */
    private String m_baniContent;

    private Toolbar m_toolbar;

    private ShareActionProvider mShareActionProvider;

    private DBHelper.TOCData m_toc;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The TOC is read before anything else, because drawer setup can trigger a selection that
        // later indexes into it.
        m_toc = DBManager.getInstance(this).getDBHelper().getTOC();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sundar_gutka);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        m_toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar starts hidden; the action_toolbar menu item toggles it.
        m_toolbar.setVisibility(View.GONE);

        Button btnGotoFirst = (Button) m_toolbar.findViewById(R.id.btnGotoFirst);
        btnGotoFirst.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Page 0 is the first page; the label is one-based, so it shows 1.
                m_activeBaniFragment.setCurrentItem(0);
                ((SeekBar) m_toolbar.findViewById(R.id.sb_ang)).setProgress(0);
                ((TextView) m_toolbar.findViewById(R.id.tv_ang))
                        .setText(Integer.toString(1));

            }
        });

        Button btnGotoLast = (Button) m_toolbar.findViewById(R.id.btnGotoLast);
        btnGotoLast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The seek bar moves to its maximum, and the label shows max + 1; for example, a
                // max of 9 shows 10.
                m_activeBaniFragment.setCurrentItem(-1);
                ((SeekBar) m_toolbar.findViewById(R.id.sb_ang))
                        .setProgress(((SeekBar) m_toolbar.findViewById(R.id.sb_ang)).getMax());

                ((TextView) m_toolbar.findViewById(R.id.tv_ang))
                        .setText(Integer.toString(((SeekBar) m_toolbar.findViewById(R.id.sb_ang)).getMax() + 1));

            }
        });

        ((SeekBar) m_toolbar.findViewById(R.id.sb_ang))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        // The fragment's page changes only when the touch ends, so dragging
                        // updates just the label.
                        m_activeBaniFragment.setCurrentItem(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser)
                    {
                        ((TextView) m_toolbar.findViewById(R.id.tv_ang))
                                .setText(Integer.toString(progress + 1));

                    }
                });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position)
    {
        // Stored at once, so the title and onBaniPopulated use the new section even before the
        // delayed fragment swap.
        m_activeSection = position;

        // update the main content by replacing fragments, after a short delay
        class RunnableLocal implements Runnable
        {
            /**
             * The position is copied into each runnable, so every delayed run uses the value it
             * was posted with.
             */
            private int m_position;

            RunnableLocal(int position)
            {
                m_position = position;
            }

            @Override
            public void run()
            {
                m_activeBaniFragment = FragmentActivityRentaLix
                        .newInstance(m_position);

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container,
                                m_activeBaniFragment).commit();
            }
        }

        // Each selection posts its own runnable, so quick successive selections each replace the
        // fragment in turn after 500 ms.
        new Handler().postDelayed(new RunnableLocal(position), 500);

    }

    public void restoreActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        // The title comes from the TOC entry at the current drawer position.
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle(m_toc.tocTitles[m_activeSection]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items and the section title are applied only while the drawer is closed.
        if (!mNavigationDrawerFragment.isDrawerOpen())
        {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.activity_sundar_gutka, menu);
            restoreActionBar();

        }

        MenuItem actionItem = menu.findItem(R.id.menu_item_share);
        // Kept so that setShareIntent can update the provider later, when content arrives.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat
                .getActionProvider(actionItem);
        // Applies content that arrived before the menu was created.
        setShareIntent();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_contact_us)
        {

            Intent intent = new Intent(this, ActivityContact.class);
            startActivity(intent);

        }
        else if (id == R.id.action_toolbar)
        {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            // Each press flips the toolbar between GONE and VISIBLE.
            if (toolbar.getVisibility() == View.GONE)
                toolbar.setVisibility(View.VISIBLE);
            else
                toolbar.setVisibility(View.GONE);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

        // Items handled above are reported as consumed.
        return true;
    }

    private void setShareIntent()
    {

        if (m_baniContent != null)
        {
            // Create an Intent with the bani content
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, m_baniContent);
            shareIntent.setType("text/plain");

            // Make sure the provider is initialized
            if (mShareActionProvider != null)
            {
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }

    }

    @Override
    public void onBackPressed()
    {
        // Back closes the activity outright instead of using the default handling.
        finish();
    }

    /**
     * Sets the seek bar maximum and position from the saved values for the current section's table
     * name, shows that position one-based, then stores the text and refreshes the share intent.
     */
    public void onBaniPopulated(String baniContent)
    {

        ((SeekBar) m_toolbar.findViewById(R.id.sb_ang))
                .setMax(SharedSettings.getInstance().getBaniProgressMAX(this, m_toc.tocTBNames[m_activeSection]));

        ((SeekBar) m_toolbar.findViewById(R.id.sb_ang))
                .setProgress(SharedSettings.getInstance().getBaniProgress(this, m_toc.tocTBNames[m_activeSection]));

        ((TextView) m_toolbar.findViewById(R.id.tv_ang))
                .setText(Integer.toString(SharedSettings.getInstance()
                                .getBaniProgress(this, m_toc.tocTBNames[m_activeSection]) + 1)
                );

        // Kept so that a menu created later can still build the share intent.
        m_baniContent = baniContent;
        setShareIntent();
    }

}
