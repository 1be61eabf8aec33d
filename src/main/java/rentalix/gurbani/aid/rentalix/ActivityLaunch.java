/*
 * Shows a splash screen while the table of contents loads in the background. On each resume a
 * loader thread asks DBManager for a DBHelper and stores its TOC, and a timer ticking every 50 ms
 * advances a progress bar. Each time the bar reaches 100, the tick waits briefly for the loader.
 * If the TOC is present, it posts a switch to ActivityRentaLix on the main thread; after more than
 * three full cycles without it, it posts failure toasts and finishes instead. onPause cancels the
 * timer.
 */
package rentalix.gurbani.aid.rentalix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import rentalix.gurbani.aid.rentalix.util.DBHelper;
import rentalix.gurbani.aid.rentalix.util.DBManager;
import rentalix.gurbani.aid.rentalix.util.SharedSettings;

public class ActivityLaunch extends AppCompatActivity
{

    /**
     * Written by the loader thread and read by the timer thread; a null value means loading has
     * not finished or has failed.
     */
    private DBHelper.TOCData m_toc;
    private Thread m_tTOC;
    private Timer m_timerPB;

    /**
     * Created while the activity is constructed, so posted runnables execute on the main thread,
     * where starting activities and showing toasts belong.
     */
    private Handler m_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        TextView tvGuru = (TextView) findViewById(R.id.tvGuruNanak);
        tvGuru.setTypeface(SharedSettings.getInstance().getTypeFace(this, true));

        TextView tvMaryada = (TextView) findViewById(R.id.tvMaryada);
        tvMaryada.setTypeface(SharedSettings.getInstance().getTypeFace(this, false));

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A new loader thread and a new timer are started on every resume; onPause cancels the
        // timer.
        m_tTOC = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // With no helper the TOC stays null, and the timer reports the failure.
                DBHelper dbHelper = DBManager.getInstance(ActivityLaunch.this).getDBHelper();
                if (dbHelper != null)
                    m_toc = dbHelper.getTOC();
            }

        });

        m_tTOC.start();

        scheduleTimer();

    }

    private void scheduleTimer()
    {
        m_timerPB = new Timer();
        // First tick fires immediately, then every 50 ms.
        m_timerPB.scheduleAtFixedRate(new TimerTask()
        {

            // Counts up to 100 within one cycle and is then reset; m_progressCounting records how
            // many full cycles have completed.
            public int m_progress = 0;
            public int m_progressCounting;

            @Override
            public void run()
            {
                // The step is read on every tick. A step of 1 takes 100 ticks, about 5 s per
                // cycle; a step of 5 takes 20 ticks, about 1 s.
                int progressStep = SharedSettings.getInstance()
                        .isLaunchScreenTimeOutOptionSlow(ActivityLaunch.this) ? 1 : 5;
                try
                {
                    m_progress += progressStep;

                    final ProgressBar pb = (ProgressBar) findViewById(R.id.pbLaunch);
                    pb.setProgress(m_progress);

                    if (m_progress < 100)
                        return;

                    m_progressCounting++;
                    m_progress = 0;

                    // Waits at most 100 ms for the loader; if it is still running, m_toc stays
                    // null and another full cycle follows.
                    m_tTOC.join(100);
                    if (m_toc != null)
                    {
                        // Cancelling stops further ticks, so the navigation is posted only once.
                        cancel();
                        m_handler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                Intent intent = new Intent(
                                        ActivityLaunch.this,
                                        ActivityRentaLix.class);
                                startActivity(intent);
                                finish();
                            }

                        });
                    }
                    else if (m_progressCounting > 3)
                    {
                        // probably something wrong in the data
                        cancel();
                        m_handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(ActivityLaunch.this, "Application Failed to initialize Data", Toast.LENGTH_LONG).show();
                                Toast.makeText(ActivityLaunch.this, "Application Will Exit Now", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait only ends this tick; the timer keeps running.
                    e.printStackTrace();
                }

            }
        }, 0, 50);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Prevents ticks from navigating or finishing while the activity is paused; onResume
        // starts a fresh thread and timer.
        m_timerPB.cancel();
    }
}
