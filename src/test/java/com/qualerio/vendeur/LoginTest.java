/*
 * Tests MainActivity's login form against the server begun by startStandIn, along with the two
 * problem screens. typeAndConnect builds a fresh activity, fills both fields and taps connect.
 * Answers arrive asynchronously, so tests wait with waitForScreen or waitUntil before asserting. A
 * good pair saves the profile and token in preferences and, for this account, lands on
 * EntrepriseProblem.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class LoginTest extends AppTestBase {

    private MainActivity typeAndConnect(String username, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.user_password)).setText(password);
        activity.findViewById(R.id.connect).performClick();
        return activity;
    }

    @Test
    public void goodPairSavesTheProfileAndMeetsTheExpiryCheck() throws Exception {
        startStandIn();
        // The good pair leads to EntrepriseProblem with entreprise_expired true and signed false,
        // and the login screen finishes.
        MainActivity activity = typeAndConnect("karim", "tournee2026");
        Intent next = waitForScreen(activity);
        assertEquals(EntrepriseProblem.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("Karim Benali", prefs.getString("name", ""));
        assertEquals("V1", prefs.getString("_id", ""));
        assertEquals("E1", prefs.getString("entreprise", ""));
        // The saved token must be one of the sessions the server holds.
        assertNotNull(standIn.sessions.get(prefs.getString("token", "")));
        assertTrue(prefs.getBoolean("entreprise_expired", false));
        assertFalse(prefs.getBoolean("signed", true));
    }

    @Test
    public void problemScreensShowTheirMessage() {
        ArrayList<View> found = new ArrayList<>();
        // Matching views from both screens go into one list, so the assertion needs a total of
        // two.
        Robolectric.buildActivity(EntrepriseProblem.class).setup().get().getWindow().getDecorView()
                .findViewsWithText(found, "entreprise est inactive ou son abonnement a expiré", View.FIND_VIEWS_WITH_TEXT);
        Robolectric.buildActivity(UserProblem.class).setup().get().getWindow().getDecorView()
                .findViewsWithText(found, "compte vendeur est inactif", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
    }

    @Test
    public void emptyFieldsAreRefusedPasswordFirst() {
        MainActivity activity = typeAndConnect("", "");
        EditText username = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.user_password);
        // The password is checked first: with both fields empty, only the password gets pwd_error.
        // Once it is filled, the username gets pwd_error.
        assertEquals(activity.getString(R.string.pwd_error), password.getError().toString());
        assertNull(username.getError());

        password.setText("secret");
        activity.findViewById(R.id.connect).performClick();
        assertEquals(activity.getString(R.string.pwd_error), username.getError().toString());
        assertNull(nextScreen(activity));
    }

    @Test
    public void wrongPairShowsPwdInvalid() throws Exception {
        startStandIn();
        MainActivity activity = typeAndConnect("karim", "wrong");
        // A wrong pair shows pwd_invalid, opens no screen and saves no token.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.pwd_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));
        assertEquals("", prefs.getString("token", ""));
    }

    @Test
    public void unreachableServerShowsAFailureToast() throws Exception {
        // The server is stopped at once, so connecting fails; the test waits for two toasts and
        // expects no next screen.
        startStandIn().stop();
        MainActivity activity = typeAndConnect("karim", "tournee2026");
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertNull(nextScreen(activity));
    }
}
