/*
 * Tests ClientsFragment inside the home activity's clients tab: the tour filter, search, distance
 * labels and sort, and the add and delete dialogs. Setup seeds five clients for day 1, marks C3
 * visited and gives C4 a bon, so the default list keeps only Epicerie Nour and Boulangerie Nour;
 * the all box lifts that filter. The names helper reads the list's current adapter on each call,
 * so it reflects the latest filtering or adapter swap. Row views are read through the base class's
 * rowText.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ClientsTest extends AppTestBase {
    /**
     * Both fields are set afresh by tour before each test.
     */
    home activity;
    ClientsFragment fragment;

    @Before
    public void tour() throws Exception {
        seedDay(1);
        seedClient("C1", "Epicerie Nour", "0100000", 1200, "Tarif [1]", 1);
        seedClient("C2", "Superette El Amel", "1000000", 0, "Tarif [2]", 0);
        seedClient("C3", "Alimentation Yacine", "0100000", 350.5f, "Tarif [3]", 0);
        seedClient("C4", "Café des Amis", "0100000", 10, "Tarif [1]", 0);
        seedClient("C5", "Boulangerie Nour", "0100000", -10.5f, "Tarif [1]", 0);
        // The visit flag on C3 and the bon for C4 each drop that client from the default list, and
        // C2 is outside the day-1 tour.
        prefs.edit().putBoolean("C3" + TODAY, true).commit();
        db.insertBon(new Operation(1, 100, "C4", 0, "", "Café des Amis", ""), 0, 0);
        // One vanne is stored; the spinner shows it after one leading entry.
        db.insertVanne(new Vanne("V-NORD", "Vanne nord"));
        activity = openHome();
        fragment = (ClientsFragment) openTab(activity, R.id.clients);
    }

    private ListView list() {
        return fragment.getView().findViewById(R.id.list_clients);
    }

    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        // Items are cast to Client, so whatever adapter the list holds must hand back Client
        // objects.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Client) adapter.getItem(i)).getName());
        return names;
    }

    private String rowText(int position, int id) {
        return rowText(list(), position, id);
    }

    @Test
    public void listShowsTheTourLessVisitedAndSoldClients() {
        ArrayList<String> names = names();
        assertEquals(2, names.size());
        assertTrue(names.contains("Epicerie Nour") && names.contains("Boulangerie Nour"));
        int nour = names.indexOf("Epicerie Nour");
        // The code view holds the distance label. Before the test supplies any location, it reads
        // "Non disponible".
        assertEquals("Non disponible", rowText(nour, R.id.code));
        assertEquals("1200.00 DA", rowText(nour, R.id.solde));
        assertEquals("-10.50 DA", rowText(names.indexOf("Boulangerie Nour"), R.id.solde));
        Spinner vannes = fragment.getView().findViewById(R.id.vanne);
        assertEquals(2, vannes.getCount());
        assertEquals("V-NORD", vannes.getItemAtPosition(1));

        // Tapping a row passes that client's code as the "client_id" extra.
        list().performItemClick(null, nour, 0);
        Intent next = nextScreen(activity);
        assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C1", next.getStringExtra("client_id"));
    }

    @Test
    public void allBoxAndSearchByName() {
        CheckBox all = fragment.getView().findViewById(R.id.all);
        EditText search = fragment.getView().findViewById(R.id.search);
        // Under the default filter, "Nour" matches both visible clients.
        search.setText("Nour");
        assertEquals(2, names().size());

        // With all checked, each of the five clients shows. Lower-case "amel" still finds "El
        // Amel", so the match ignores case.
        all.setChecked(true);
        assertEquals(5, names().size());
        search.setText("amel");
        assertEquals("[Superette El Amel]", names().toString());

        // Unchecking reloads the default two-client list without reapplying the "amel" text. A new
        // search then finds Alimentation Yacine, whom the default list hides.
        all.setChecked(false);
        assertEquals(2, names().size());
        search.setText("Yacine");
        assertEquals("[Alimentation Yacine]", names().toString());
    }

    @Test
    public void distanceToEachClientAndSortByIt() {
        // Positions are stored as latitude, "A", longitude.
        db.updateClientPosition("C1", "36.75A3.05");
        db.updateClientPosition("C5", "36.75A3.0599");
        Location here = new Location("gps");
        here.setLatitude(36.75);
        here.setLongitude(3.06);
        ArrayList<Client> clients = db.getClientsbyTournee(1);
        // The adapter gets a fixed location and is installed on both the list and the fragment's
        // clientAdapter field, so the tri button sorts the same clients list this test inspects.
        ClientAdapter adapter = new ClientAdapter(clients, activity, here);
        list().setAdapter(adapter);
        fragment.clientAdapter = adapter;
        int nour = names().indexOf("Epicerie Nour");
        int boulangerie = names().indexOf("Boulangerie Nour");

        // A longitude step of 0.01 degree at latitude 36.75 gives about 891, so distFrom returns
        // metres. The row shows 0.89 km, while the 8.90 m case switches to metres. String.format
        // uses the same default locale as the row.
        assertEquals(891, ClientAdapter.distFrom(36.75f, 3.05f, 36.75f, 3.06f), 1);
        assertEquals(String.format("%.2f", 0.89f) + " km", rowText(nour, R.id.code));
        assertEquals(String.format("%.2f", 8.90f) + " m", rowText(boulangerie, R.id.code));
        // tri sorts the passed list in place, nearest first, so Boulangerie at 8.90 m comes before
        // Nour at 891 m.
        fragment.getView().findViewById(R.id.tri).performClick();
        assertEquals("Boulangerie Nour", clients.get(0).getName());

        // The string "null" counts as no position. The labels also follow the "tourne" preference:
        // a value of 0 gives the not-in-tour text, and a missing key gives "Tournée fermée".
        db.updateClientPosition("C1", "null");
        assertEquals("La position est non initialiser", rowText(names().indexOf("Epicerie Nour"), R.id.code));
        prefs.edit().putInt("tourne", 0).commit();
        assertEquals("Ce client est n'est pas dans votre tournée", rowText(0, R.id.code));
        prefs.edit().remove("tourne").commit();
        assertEquals("Tournée fermée", rowText(0, R.id.code));
    }

    /**
     * Opens the add dialog from the fragment and fills the name and tour fields, leaving every
     * other field at its default.
     */
    private Dialog addClientDialog(String name, String tournee) {
        fragment.getView().findViewById(R.id.add_client).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.tourne)).setText(tournee);
        return dialog;
    }

    @Test
    public void addClientSavesItWithANewCodeAndOpensIt() {
        Dialog dialog = addClientDialog("Kiosque Rachid", "2");
        ((EditText) dialog.findViewById(R.id.phone)).setText("0550 11 22 33");
        ((CheckBox) dialog.findViewById(R.id.day0)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.day3)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        ((CheckBox) dialog.findViewById(R.id.use_tva)).setChecked(true);
        // Checking days 0 and 3 gives the day string "1001000", one character per day box. Spinner
        // position 1 picks "Tarif [2]", and the tour text "2" is stored as tourne 2.
        dialog.findViewById(R.id.save).performClick();

        Intent next = nextScreen(activity);
        String code = next.getStringExtra("client_id");
        assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(code.startsWith("new"));
        Client client = db.getClient(code);
        assertEquals("Kiosque Rachid", client.getName());
        assertEquals("1001000", client.vanne);
        assertEquals("Tarif [2]", client.type_client);
        assertEquals(1, client.use_tva);
        assertEquals(2, client.tourne);
        // The opened code is "new" plus the inserted row id.
        assertEquals(code, "new" + client.id);
    }

    @Test
    public void addClientRefusesEmptyFieldsAndQuotes() {
        Dialog dialog = addClientDialog("", "1");
        dialog.findViewById(R.id.save).performClick();
        // An empty name, and separately an empty tour field, each gets code_error on its own
        // field.
        assertEquals(activity.getString(R.string.code_error), ((EditText) dialog.findViewById(R.id.name)).getError().toString());

        ((EditText) dialog.findViewById(R.id.name)).setText("Kiosque");
        ((EditText) dialog.findViewById(R.id.tourne)).setText("");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.code_error), ((EditText) dialog.findViewById(R.id.tourne)).getError().toString());

        ((EditText) dialog.findViewById(R.id.name)).setText("Kiosque d'en face");
        ((EditText) dialog.findViewById(R.id.tourne)).setText("1");
        // A quote in the name is refused with a toast rather than a field error. The count stays
        // at five clients and no screen opens.
        dialog.findViewById(R.id.save).performClick();
        assertEquals("insérer des champs valides", ShadowToast.getTextOfLatestToast());
        assertEquals(5, db.getAllClients().size());
        assertNull(nextScreen(activity));
    }

    @Test
    public void longPressDeletesOnlyNewClientsWithoutOperations() {
        // Both device-created clients contain "Nour", but only Nour Market has an operation.
        long fresh = db.insertClient(new Client(0, "Nour Express", "", "", "", "", 0, null, "Tarif [1]"), "0100000", true, 0, 1);
        db.updateClientID("" + fresh, "new" + fresh);
        long busy = db.insertClient(new Client(0, "Nour Market", "", "", "", "", 0, null, "Tarif [1]"), "0100000", true, 0, 1);
        db.updateClientID("" + busy, "new" + busy);
        db.insertVersement(new Operation(0, 10, "new" + busy, 0, "", "Nour Market"));
        ((CheckBox) fragment.getView().findViewById(R.id.all)).setChecked(true);

        list().getOnItemLongClickListener().onItemLongClick(list(), null, names().indexOf("Nour Market"), 0);
        // A client with an operation gets the client_not_deleted snackbar and stays in the
        // database.
        assertEquals(activity.getString(R.string.client_not_deleted), snackbarText(activity));
        assertNotNull(db.getClient("new" + busy));

        list().getOnItemLongClickListener().onItemLongClick(list(), null, names().indexOf("Nour Express"), 0);
        // A new client without operations is deleted after confirm. The ListView count must equal
        // the adapter's, so the row is gone from the view as well.
        confirm();
        assertNull(db.getClient("new" + fresh));
        assertEquals(activity.getString(R.string.client_deleted), snackbarText(activity));
        assertTrue(!names().contains("Nour Express"));
        assertEquals(names().size(), list().getCount());

        int before = db.getAllClients().size();
        list().getOnItemLongClickListener().onItemLongClick(list(), null, names().indexOf("Epicerie Nour"), 0);
        // Epicerie Nour was seeded rather than created here, so a long press on it deletes nothing
        // even after queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, db.getAllClients().size());
    }

    @Test
    public void clientsNotCreatedHereAreClearedTogether() {
        long fresh = db.insertClient(new Client(0, "Nour Express", "", "", "", "", 0, null, "Tarif [1]"), "0100000", true, 0, 1);
        db.updateClientID("" + fresh, "new" + fresh);
        // Of six clients, only the one whose code was rewritten to "new" plus its id survives.
        db.deleteAllClientsNotNew();
        assertEquals(1, db.getAllClients().size());
        assertNotNull(db.getClient("new" + fresh));
    }
}
