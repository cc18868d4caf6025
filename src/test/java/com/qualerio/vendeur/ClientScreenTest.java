/*
 * Drives ClientActivity under Robolectric, using a seeded day and client C1 with a balance of
 * 1000, and checks what the client screen shows and what its actions write back. Each test seeds
 * the database or preferences first and only then builds the activity through open, because the
 * screen reads its flags and operations during setup; a later change is seen only by a fresh open.
 * Location reaches the screen through fix, which pushes a GPS fix into the shadowed
 * LocationManager and then drains the main looper. Dialog actions are followed through
 * ShadowDialog's latest dialog and the base class's confirm.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ClientScreenTest extends AppTestBase {

    /**
     * Seeds day 1 and client C1 before each test, and stores V1 under "_id", which later appears
     * in the change page URL as /changement/V1/C1.
     */
    @Before
    public void tour() {
        seedDay(1);
        seedClient("C1", "Epicerie Nour", "0100000", 1000, "Tarif [1]", 0);
        prefs.edit().putString("_id", "V1").commit();
    }

    /**
     * Every call builds and sets up a new ClientActivity with the code in the "client_id" extra,
     * so each state change between calls is seen in its own screen instance.
     */
    private ClientActivity open(String code) {
        return Robolectric.buildActivity(ClientActivity.class,
                new Intent(app, ClientActivity.class).putExtra("client_id", code)).setup().get();
    }

    private static int visibility(ClientActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(ClientActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper lets a listener registered by the activity handle the fix before
        // the test reads preferences or the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheClientItsBalanceAndOperations() {
        // Inserting a payment of 200 and a bon of 480 leaves the balance at the seeded 1000, so
        // these inserts do not move the solde; only the screen's own actions do.
        db.insertVersement(new Operation(0, 200, "C1", 0, "", "Epicerie Nour"));
        db.insertBon(new Operation(1, 480, "C1", 0, "", "Epicerie Nour", ""), 0, 0);
        ClientActivity activity = open("C1");
        assertEquals("Epicerie Nour", text(activity, R.id.name));
        assertEquals("#C1", text(activity, R.id.code));
        assertEquals("1000.00 DA", text(activity, R.id.solde));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(View.GONE, visibility(activity, R.id.no_tranasction));
        assertEquals(View.VISIBLE, visibility(activity, R.id.op));
        assertEquals(View.VISIBLE, visibility(activity, R.id.visite));

        ListView list = activity.findViewById(R.id.list);
        // Row 0 is the bon even though it was inserted last. Tapping it opens ViewActivity with
        // the total as a Float string ("480.0") in the "value" extra, while row 1, the payment,
        // opens nothing.
        list.performItemClick(null, 0, 0);
        Intent bon = nextScreen(activity);
        assertEquals(ViewActivity.class.getName(), bon.getComponent().getClassName());
        assertEquals(480f + "", bon.getStringExtra("value"));
        list.performItemClick(null, 1, 0);
        assertEquals(null, nextScreen(activity));
    }

    @Test
    public void actionsFollowSuspensionTourVisitAndOperationFlags() {
        // Flags are preference booleans keyed by client code plus TODAY. With the "OP" suffix only
        // the visit button is hidden.
        prefs.edit().putBoolean("C1" + TODAY + "OP", true).commit();
        ClientActivity operated = open("C1");
        assertEquals(View.GONE, visibility(operated, R.id.visite));
        assertEquals(View.VISIBLE, visibility(operated, R.id.op));

        // The bare key hides the whole operation block and shows the already-visited message
        // instead.
        prefs.edit().putBoolean("C1" + TODAY, true).commit();
        ClientActivity visited = open("C1");
        assertEquals(View.GONE, visibility(visited, R.id.op));
        assertTrue(text(visited, R.id.no_op).startsWith("La visite de client a été déja affecter"));

        // The suspension key is "suspondu" plus the code; with it, the sale and payment buttons
        // are hidden and the message is replaced, even though the visit flag is still set.
        prefs.edit().putBoolean("suspondu" + "C1", true).commit();
        ClientActivity suspended = open("C1");
        assertEquals(View.GONE, visibility(suspended, R.id.vent));
        assertEquals(View.GONE, visibility(suspended, R.id.versement));
        assertEquals(View.VISIBLE, visibility(suspended, R.id.no_op));
        assertTrue(text(suspended, R.id.no_op).startsWith("Ce client est suspendu"));

        // With seedDay(1), C2's day string "1000000" is treated as outside today's tour, while
        // C1's "0100000" is inside it.
        seedClient("C2", "Superette El Amel", "1000000", 0, "Tarif [2]", 0);
        ClientActivity outOfTour = open("C2");
        assertEquals(View.GONE, visibility(outOfTour, R.id.op));
        assertTrue(text(outOfTour, R.id.no_op).startsWith("Vous pouver pas éffectuer des opérations"));

        seedClient("C3", "Alimentation Yacine", "0100000", 0, "Tarif [3]", 0);
        db.insertBon(new Operation(1, 50, "C3", 0, "", "Alimentation Yacine", ""), 0, 0);
        // C3 has one bon and a zero balance, and in that case the vcard view is expected to be
        // gone.
        assertEquals(View.GONE, visibility(open("C3"), R.id.vcard));

        long id = db.insertClient(new Client(0, "Kiosque", "", "", "", "", 0, null, "Tarif [1]"), "0100000", true, 0, 1);
        // A client created on the device has its code rewritten to "new" plus its row id, and such
        // a client gets no visit button.
        db.updateClientID("" + id, "new" + id);
        assertEquals(View.GONE, visibility(open("new" + id), R.id.visite));
    }

    @Test
    public void negativeBalanceKeepsItsCents() {
        // The balance starts at -120.75. Deleting the 100 payment adds it back, giving -20.75, so
        // the label must keep both the sign and two decimals.
        seedClient("C5", "Kiosque", "0100000", -120.75f, "Tarif [1]", 0);
        db.insertVersement(new Operation(0, 100, "C5", 0, "", "Kiosque"));
        ClientActivity activity = open("C5");
        assertEquals("-120.75 DA", text(activity, R.id.solde));

        ListView list = activity.findViewById(R.id.list);
        // The listener is called directly with a null view because only the position matters. The
        // dialog's delete button then asks for a confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        confirm();
        assertEquals("-20.75 DA", text(activity, R.id.solde));
    }

    @Test
    public void recreatedScreenKeepsItsClient() {
        ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class,
                new Intent(app, ClientActivity.class).putExtra("client_id", "C1")).setup();
        // recreate destroys and rebuilds the activity, so the code and balance must come back from
        // the same intent extra.
        controller.recreate();
        assertEquals("#C1", text(controller.get(), R.id.code));
        assertEquals("1000.00 DA", text(controller.get(), R.id.solde));
    }

    @Test
    public void paymentLowersTheBalanceAndKeepsItsPosition() {
        // Granting the permission before open lets the payment path wait for a position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClientActivity activity = open("C1");
        activity.findViewById(R.id.versement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.valeur);
        // An empty amount gets the code_error error and writes nothing.
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(activity.getString(R.string.code_error), amount.getError().toString());
        assertEquals(1000, db.getClient("C1").getSolde(), 0.001);
        amount.setError(null); // as typing does
        // A lone dot cannot be parsed as a number. It is refused the same way and leaves no
        // operation stored.
        amount.setText(".");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(activity.getString(R.string.code_error), amount.getError().toString());
        assertTrue(db.getClientOperations("C1").isEmpty());

        // 1000 - 250.5 = 749.5, which is shown as "749.50 DA" with one new row in the list.
        amount.setText("250.5");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(749.5, db.getClient("C1").getSolde(), 0.001);
        assertEquals("749.50 DA", text(activity, R.id.solde));
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        Operation versement = db.getClientOperations("C1").get(0);
        assertEquals(250.5, versement.getTotal(), 0.001);

        // The fix arrives after the payment. It is stored in preferences as latitude, "A",
        // longitude under "versement_" plus the operation id.
        fix(36.7, 3.05);
        assertEquals("36.7A3.05", prefs.getString("versement_" + versement.getId(), ""));
    }

    @Test
    public void withoutLocationPermissionPaymentIsKeptWithoutPosition() {
        ClientActivity activity = open("C1");
        activity.findViewById(R.id.versement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.valeur)).setText("100");
        // Without the permission, the dialog still closes and leaves no other dialog open, and the
        // payment lowers 1000 to 900.
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(900, db.getClient("C1").getSolde(), 0.001);
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        // A confirmed long press on map must not leave any dialog showing when location permission
        // is missing.
        activity.findViewById(R.id.map).performLongClick();
        confirm();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletingAVersementOrABonPutsTheBalanceAndStockBack() {
        Article water = new Article(40, 0, "A1", "Eau minérale 1.5L", 6, 100, "EAU15", "", 38, 35);
        db.insertArticle(water);
        // qav is set after insertArticle, so the bon line carries 12 units. The stock read back
        // after the bon is deleted, 112, includes those 12 units put back.
        water.qav = 12;
        long bon = db.insertBon(new Operation(1, 480, "C1", 0, "", "Epicerie Nour", ""), 0, 0);
        db.insertArticleBon(water, bon, "Tarif [1]", 0);
        db.insertVersement(new Operation(0, 200, "C1", 0, "", "Epicerie Nour"));
        ClientActivity activity = open("C1");
        ListView list = activity.findViewById(R.id.list);

        // Position 1 is the payment of 200: deleting it raises the balance from 1000 to 1200, so
        // deleting a payment adds its amount back.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(1200, db.getClient("C1").getSolde(), 0.001);
        assertEquals(1, list.getAdapter().getCount());

        // Position 0 is the bon of 480: 1200 - 480 = 720. Its article lines are removed and its
        // units return to stock.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(720, db.getClient("C1").getSolde(), 0.001);
        assertEquals(112, db.getArticle("A1").getStock());
        assertTrue(db.getBonArticles((int) bon).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void positionIsStoredByLongPressAndOpenedByTap() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClientActivity activity = open("C1");
        View map = activity.findViewById(R.id.map);
        // With no stored position, a tap only shows the no_position snackbar.
        map.performClick();
        assertEquals(activity.getString(R.string.no_position), snackbarText(activity));

        // A confirmed long press waits for the next fix and stores it on the client as latitude
        // "A" longitude. A tap then sends a geo: VIEW intent that uses the same pair as both
        // centre and query.
        map.performLongClick();
        confirm();
        fix(36.75, 3.04);
        assertEquals("36.75A3.04", db.getClient("C1").position);
        map.performClick();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:36.75,3.04?q=36.75,3.04", geo.getDataString());
    }

    @Test
    public void statusAndChangePagesLoadForTheClient() {
        ClientActivity activity = open("C1");
        activity.findViewById(R.id.status).performClick();
        assertEquals(ClientStatus.class.getName(), nextScreen(activity).getComponent().getClassName());
        // The status and change screens are built without the intent they were sent, so the client
        // code and vendor id in their URLs come from state the screens read for themselves.
        WebView status = Robolectric.buildActivity(ClientStatus.class).setup().get().findViewById(R.id.webView2);
        assertTrue(shadowOf(status).getLastLoadedUrl().endsWith("/client_status/C1"));

        activity.findViewById(R.id.change).performClick();
        assertEquals(Changer.class.getName(), nextScreen(activity).getComponent().getClassName());
        WebView change = Robolectric.buildActivity(Changer.class).setup().get().findViewById(R.id.webView);
        assertTrue(shadowOf(change).getLastLoadedUrl().endsWith("/changement/V1/C1"));
    }
}
