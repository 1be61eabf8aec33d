/*
 * Drives the contact form through Robolectric, reaching it as a user does: the reader starts, its
 * contact menu item is clicked, and the intent that click starts builds the form. The tests check
 * the labels and their typeface, the English/Punjabi toggle, the toast on an empty field, and the
 * mail chooser that a full form opens before it finishes. The helpers read the five labels in a
 * fixed order, and fill the three fields and press submit.
 */
package rentalix.gurbani.aid.rentalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rentalix.gurbani.aid.rentalix.util.SharedSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityContactTest
{
    /**
     * Label views in the order that texts() reads them and that the expected arrays list: the
     * language button, the submit button, then the name, subject and details captions.
     */
    private static final int[] TEXTS = { R.id.language, R.id.submit, R.id.name, R.id.subject, R.id.details };

    private ActivityContact m_contact;

    /** Opens the form from the reader's menu item. */
    @Before
    public void setUp() throws Exception
    {
        // Singletons survive between Robolectric tests, so without this, stored settings such as
        // language or font sizes would carry over from an earlier test.
        AppTestSupport.resetSingletons();
        // setup() runs create, start and resume, so the form is laid out and its menu built before
        // any test touches it.
        m_contact = Robolectric.buildActivity(ActivityContact.class,
                ActivityRentaLixTest.startedByMenuItem(R.id.action_contact_us)).setup().get();
    }

    private String[] texts()
    {
        // Has one entry per id in TEXTS at the same index, so a test can compare the whole array
        // or pick index 0 for the language button.
        String[] texts = new String[TEXTS.length];
        for (int i = 0; i < TEXTS.length; i++)
            texts[i] = ((TextView) m_contact.findViewById(TEXTS[i])).getText().toString();
        return texts;
    }

    /**
     * Any argument may be empty, and submit is always clicked, so each call leads either to the
     * empty-field toast or to the mail chooser.
     */
    private void fill(String name, String subject, String details)
    {
        ((EditText) m_contact.findViewById(R.id.editName)).setText(name);
        ((EditText) m_contact.findViewById(R.id.editSubject)).setText(subject);
        ((EditText) m_contact.findViewById(R.id.editDetails)).setText(details);
        m_contact.findViewById(R.id.submit).performClick();
    }

    @Test
    public void opensInEnglishInTheBoldTypeface()
    {
        assertArrayEquals(new String[] { "English", "Submit", "Name", "Subject", "Details" }, texts());
        // The very Typeface instance that SharedSettings hands out for the bold face is expected,
        // not merely an equal one.
        Typeface bold = SharedSettings.getInstance().getTypeFace(m_contact, true);
        for (int id : TEXTS)
            assertSame(bold, ((TextView) m_contact.findViewById(id)).getTypeface());
    }

    @Test
    public void languageButtonTogglesEnglishAndPunjabi()
    {
        m_contact.findViewById(R.id.language).performClick();
        // One click switches all five labels to Punjabi, and a second click brings back the
        // English language label, so the button toggles between two languages.
        assertArrayEquals(new String[] { "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40",
                "\u0a38\u0a2c\u0a4d\u0a2e\u0a3f\u0a1f", "\u0a28\u0a3e\u0a2e", "\u0a35\u0a3f\u0a36\u0a3e",
                "\u0a35\u0a3f\u0a38\u0a25\u0a3e\u0a30" }, texts());
        m_contact.findViewById(R.id.language).performClick();
        assertEquals("English", texts()[0]);
    }

    @Test
    public void anEmptyFieldShowsAToastAndKeepsTheForm()
    {
        // The subject is empty first and the name second, so the check covers more than one field,
        // and each toast is in the language chosen at that moment.
        fill("Name", "", "Details");
        assertEquals("One or more fields empty", ShadowToast.getTextOfLatestToast());
        m_contact.findViewById(R.id.language).performClick();
        fill("", "Subject", "Details");
        assertEquals("ਖਾਲੀ ਨਾ ਛੱਡੋ ਜੀ", ShadowToast.getTextOfLatestToast());
        // Neither toast closes the form or starts another activity.
        assertFalse(m_contact.isFinishing());
        assertNull(shadowOf(m_contact).getNextStartedActivity());
    }

    @Test
    public void submitOpensAMailChooserAndCloses()
    {
        fill("Guest", "Hello", "A question.");
        Intent chooser = shadowOf(m_contact).getNextStartedActivity();
        // The mail intent is wrapped in a chooser titled "Send Email", so the user picks the mail
        // app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send Email", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the name, a blank line, then the details: "Guest" and "A question." give
        // "Guest\n\nA question.".
        assertEquals("Guest\n\nA question.", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The form finishes right after it starts the chooser.
        assertTrue(m_contact.isFinishing());
    }

    @Test
    public void menuHandlesItsSettingsItem()
    {
        // Looks the item up in the action bar's menu view, so it must be shown there and not only
        // defined; clicking it must then report the item as handled.
        assertNotNull(ActivityRentaLixTest.find(m_contact.getWindow().getDecorView(),
                android.support.v7.widget.ActionMenuView.class).getMenu().findItem(R.id.action_settings));
        assertTrue(shadowOf(m_contact).clickMenuItem(R.id.action_settings));
    }
}
