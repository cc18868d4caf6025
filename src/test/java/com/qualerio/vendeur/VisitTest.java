/*
 * Drives ClientActivity's visit dialog under Robolectric against the local server each test
 * starts, checking that saving needs a chosen cause and how the screen, the stored preference and
 * the server's recorded visits look afterwards. Each test starts the server, seeds the day and one
 * client "C1", opens the activity for that client, clicks the visit button and then works in the
 * latest dialog shown.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class VisitTest extends AppTestBase {

    @Test
    public void visitNeedsACauseThenMarksTheClientVisited() throws Exception {
        startStandIn();
        login();
        seedDay(0);
        seedClient("C1", "Epicerie Nour", "1111111", 1200, "Tarif [1]", 1);

        ClientActivity activity = Robolectric.buildActivity(ClientActivity.class,
                new Intent(app, ClientActivity.class).putExtra("client_id", "C1")).setup().get();
        activity.findViewById(R.id.visite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner causes = dialog.findViewById(R.id.causes);

        // The spinner is still on its first entry here, so saving is rejected with a toast and
        // nothing reaches the server's visit list.
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Selectionnner une cause pour continue", ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.visits.isEmpty());

        // Position 2 should give the cause "Gérant absent", which the recorded visit is checked
        // against below.
        causes.setSelection(2);
        dialog.findViewById(R.id.save).performClick();
        // The save finishes later, so the test polls until the preference keyed by the client code
        // followed by TODAY turns true before asserting the visit and the swap from op to no_op.
        waitUntil(() -> prefs.getBoolean("C1" + TODAY, false));
        assertEquals("Gérant absent", standIn.visits.get(0).cause);
        assertEquals("C1", standIn.visits.get(0).client);
        assertEquals(View.GONE, activity.findViewById(R.id.op).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_op).getVisibility());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedVisitClosesTheWaitAndLeavesTheClientUnvisited() throws Exception {
        startStandIn(); // no login: the stand-in refuses the visit's token with 401
        seedDay(0);
        seedClient("C1", "Epicerie Nour", "1111111", 1200, "Tarif [1]", 1);

        ClientActivity activity = Robolectric.buildActivity(ClientActivity.class,
                new Intent(app, ClientActivity.class).putExtra("client_id", "C1")).setup().get();
        activity.findViewById(R.id.visite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.causes)).setSelection(2);
        dialog.findViewById(R.id.save).performClick();
        // Saving opens a further wait dialog that becomes the latest one, and its closing marks
        // the end of the refused request.
        Dialog waiting = ShadowDialog.getLatestDialog();
        waitUntil(() -> !waiting.isShowing());
        assertEquals("Vérifier votre connexion SVP", ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.visits.isEmpty());
        assertFalse(prefs.getBoolean("C1" + TODAY, false));
        // The cause dialog stays open after the failure, unlike the accepted case above.
        assertTrue(dialog.isShowing());
    }
}
