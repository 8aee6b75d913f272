/*
 * Drives the patient home through its drawer to the contact, FAQ and share entries, and checks
 * what each shows or starts. Each test opens the home with the shared openHome helper, picks a
 * drawer item, then polls with waitFor until the expected fragment is on top before it reads any
 * views. The FAQ test walks the fragment's view tree with cards to gather its CardViews. Both
 * share checks go through assertTextShare, which unwraps the chooser intent to inspect the send
 * intent inside it.
 */
package com.torvarel.patient;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvarel.AppTestBase;
import com.torvarel.R;
import com.torvarel.activity.patient.PatientHomeActivity;
import com.torvarel.fragments.patient.PatientContactUSFragment;
import com.torvarel.fragments.patient.PatientFaqFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.torvarel.patient.ConsultationTest.drawer;
import static com.torvarel.patient.ConsultationTest.openHome;
import static com.torvarel.patient.ConsultationTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P17 contact us, P18 FAQ, P19 share the app. */
public class InfoScreensTest extends AppTestBase {

    @Test
    public void contactUsShowsTheSupportAddressChecked() throws Exception {
        PatientHomeActivity home = openHome();
        drawer(home, R.id.item_customer_support);
        waitFor(() -> top(home) instanceof PatientContactUSFragment);
        ListView list = top(home).getView().findViewById(R.id.listview_contactus_address);
        // The address list is filled and checked asynchronously, so the test waits until row 1 is
        // checked before it builds that row's view through the adapter.
        waitFor(() -> list.getCheckedItemPosition() == 1);
        // Passing null as convertView makes the adapter inflate a fresh row, whatever the ListView
        // itself has laid out.
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("100 Example Street,", ((TextView) item.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Phone : (555) 555-0100", ((TextView) item.findViewById(R.id.txt_phone)).getText().toString());
        assertEquals("Email : support@clinic.example", ((TextView) item.findViewById(R.id.txt_email)).getText().toString());
        // Confirms the selection still sits on row 1 after the row has been built through the
        // adapter.
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void everyFaqCardOpensAndClosesItsAnswer() throws Exception {
        PatientHomeActivity home = openHome();
        drawer(home, R.id.item_faq);
        waitFor(() -> top(home) instanceof PatientFaqFragment);
        List<CardView> cards = new ArrayList<>();
        cards(top(home).getView(), cards);
        // 42 is the number of FAQ cards the layout holds; adding or removing a card there must
        // change this count.
        assertEquals(42, cards.size());
        for (CardView card : cards) {
            // Relies on each card's first child being a ViewGroup whose second child is the answer
            // TextView; if the layout reorders these, the cast fails.
            TextView answer = (TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(1);
            // The card's resource entry name labels each assertion, so a failure names the card
            // that broke.
            String name = home.getResources().getResourceEntryName(card.getId());
            assertEquals(name, View.GONE, answer.getVisibility());
            // Each click toggles the answer: hidden, then shown with non-empty text, then hidden
            // again.
            card.performClick();
            assertEquals(name, View.VISIBLE, answer.getVisibility());
            assertTrue(name, answer.getText().length() > 0);
            card.performClick();
            assertEquals(name, View.GONE, answer.getVisibility());
        }
    }

    /**
     * Depth-first collection: a CardView is added and not searched further, so a card nested
     * inside another card is not collected; any other ViewGroup is recursed into child by child.
     */
    private static void cards(View v, List<CardView> out) {
        if (v instanceof CardView) {
            out.add((CardView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cards(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void assertTextShare(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT parcelable.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only a prefix of the link is matched, so whatever follows it in the text goes unchecked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.torvarel&"));
    }

    @Test
    public void shareFallsBackToTextWhenTheImageCannotBeHadOrStoring() throws Exception {
        PatientHomeActivity home = openHome();
        ShadowActivity shadow = shadowOf(home);
        drawer(home, R.id.item_app_share);
        Intent[] next = new Intent[1];
        // The share starts asynchronously; the one-element array lets the lambda keep the started
        // intent while it polls until one appears.
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertTextShare(next[0]);
        assertEquals("Please wait... \n It's running.", ShadowToast.getTextOfLatestToast());

        // storage permission refused after an image was had: text only, with the reason
        home.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A second chooser is started after the denial, and it too carries only text.
        assertTextShare(shadow.getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("Permission Denied, You cannot share app with image."));
    }
}
