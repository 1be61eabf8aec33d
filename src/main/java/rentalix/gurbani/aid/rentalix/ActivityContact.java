/*
 * Shows a feedback form with name, subject and details fields, and a button that switches every
 * label between two text sets. Each press of the language button increments a counter, and the
 * counter's parity picks the set that updateGUI applies to the five views. Submit requires all
 * three fields to be non-empty, then hands an email to a chooser and closes the form.
 */
package rentalix.gurbani.aid.rentalix;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import rentalix.gurbani.aid.rentalix.util.SharedSettings;

public class ActivityContact extends AppCompatActivity
{

    /**
     * Only ever incremented, never reset, so only its parity matters: 0, 2, 4 select the English
     * labels and 1, 3 the other set; the same parity also picks the empty-field toast text.
     */
    private int m_langIndex = 0;// even for ENG, odd PUNj

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

        // Labels are applied right after inflation, so the first frame already shows the English
        // set in the shared typeface.
        updateGUI(m_langIndex);

		Button btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View view)
			{

				EditText editSubject = (EditText) findViewById(R.id.editSubject);
				final String subjectStr = editSubject.getText().toString();

				EditText editDetails = (EditText) findViewById(R.id.editDetails);
				final String detailsStr = editDetails.getText().toString();

				EditText editName = (EditText) findViewById(R.id.editName);
				final String nameStr = editName.getText().toString();

				// The strings are not trimmed, so a field holding only a space counts as filled.
				if (nameStr.isEmpty() || detailsStr.isEmpty() || subjectStr.isEmpty())
				{
					Toast.makeText(ActivityContact.this,
                            m_langIndex % 2 == 0 ? "One or more fields empty" : "ਖਾਲੀ ਨਾ ਛੱਡੋ ਜੀ",
                            Toast.LENGTH_LONG).show();
					// Returning here keeps the form open so the missing field can be filled in.
					return;
				}

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				// EXTRA_EMAIL expects an array of recipient addresses, not a single string.
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectStr);
				// Name and details are joined by a blank line; name "A" and details "B" give the
				// body "A\n\nB".
				i.putExtra(android.content.Intent.EXTRA_TEXT, nameStr + "\n\n" + detailsStr);

				startActivity(Intent.createChooser(i, "Send Email"));

				// Finishing right after the chooser starts closes the form whether or not a mail
				// is actually sent.
				ActivityContact.this.finish();
			}
		});

		Button btnLanguage = (Button) findViewById(R.id.language);
		btnLanguage.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
                m_langIndex++;
                // One press moves the counter from 0 to 1, which selects the second text set.
                updateGUI(m_langIndex);
			}
		});

	}

    /**
     * Picks a label array by the parity of m_langIndex, then walks the views in step with it,
     * setting each view's text and the shared typeface.
     */
    private void updateGUI(int langIndex)
    {
        Button btnLanguage = (Button) findViewById(R.id.language);
        Button btnSubmit = (Button) findViewById(R.id.submit);
        TextView tvName = (TextView) findViewById(R.id.name);
        TextView tvSubject = (TextView) findViewById(R.id.subject);
        TextView tvDetails = (TextView) findViewById(R.id.details);

        String[] txtENG =
                { "English", "Submit", "Name", "Subject", "Details", };

        String[] txtPUNJ =
                { "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40", "\u0a38\u0a2c\u0a4d\u0a2e\u0a3f\u0a1f",
                  "\u0a28\u0a3e\u0a2e", "\u0a35\u0a3f\u0a36\u0a3e", "\u0a35\u0a3f\u0a38\u0a25\u0a3e\u0a30", };

        // The order here must match both string arrays: index 0 is the language button, 1 is
        // submit, and 2 to 4 are the name, subject and details captions.
        View[] objs =
                { btnLanguage, btnSubmit, tvName, tvSubject, tvDetails };

        String[] txt = m_langIndex % 2 == 0 ? txtENG : txtPUNJ;

        // Both text sets use the same typeface, so switching language changes only the text.
        Typeface typeface = SharedSettings.getInstance().getTypeFace(this, true);
        int iTxt = 0;
        for (View view : objs)
        {
            if (view instanceof Button)
            {
                Button btn = (Button) view;
                btn.setText(txt[iTxt]);
                btn.setTypeface(typeface);
            }
            else
            {
                TextView tv = (TextView) view;
                tv.setText(txt[iTxt]);
                tv.setTypeface(typeface);
            }
            // The index advances once per view, so each view takes the string at its own position.
            iTxt++;
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_contact, menu);
		return true;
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
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

}
