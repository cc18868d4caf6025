/*
 * Exercises JournalFragment on the home screen for day 0, with payments of 200 and 50.5 and one
 * bon for C1 made by seedBon. The fragment shows one list at a time, payments first. The vent and
 * versement buttons reload it from the database and recompute the matching total. Long presses
 * delete operations, and the tests check that balance and stock are put back.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JournalTest extends AppTestBase {
    home activity;
    JournalFragment journal;
    int bon;

    @Before
    public void day() throws Exception {
        seedDay(0);
        seedClient("C1", "Epicerie Nour", "1111111", 1000, "Tarif [1]", 0);
        seedClient("C2", "Superette El Amel", "1111111", 500, "Tarif [2]", 0);
        seedCatalogue();
        db.insertVersement(new Operation(0, 200, "C1", 0, "", "Epicerie Nour"));
        db.insertVersement(new Operation(0, 50.5f, "C2", 0, "", "Superette El Amel"));
        // The returned id is compared later with the "bon_id" extra.
        bon = seedBon();
        activity = openHome();
        journal = (JournalFragment) openTab(activity, R.id.journal);
    }

    private String text(int id) {
        return ((TextView) journal.getView().findViewById(id)).getText().toString();
    }

    private ListView list() {
        return journal.getView().findViewById(R.id.list);
    }

    @Test
    public void journalShowsTheDaysOperationsWithTotalsAndOpensABon() {
        // 200 + 50.5 = 250.50, and the sales total of 542.64 comes from the bon made by seedBon.
        assertEquals("250.50 DA", text(R.id.t_versement));
        assertEquals("542.64 DA", text(R.id.t_vent));
        assertEquals(2, list().getAdapter().getCount());
        // Payment rows open nothing, while bon rows open ViewActivity with the bon id and the
        // client code.
        list().performItemClick(null, 0, 0);
        assertEquals(null, nextScreen(activity));

        journal.getView().findViewById(R.id.vent).performClick();
        assertEquals(1, list().getAdapter().getCount());
        list().performItemClick(null, 0, 0);
        Intent view = nextScreen(activity);
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(bon, view.getIntExtra("bon_id", -1));
        assertEquals("C1", view.getStringExtra("client_id"));

        journal.getView().findViewById(R.id.versement).performClick();
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void switchingTabsRecomputesTheTotalOfTheReloadedList() {
        // This bon is inserted after the fragment loaded and appears only once vent reloads the
        // list: 542.64 + 100 = 642.64. The later payment gives 250.5 + 49.5 = 300.00.
        db.insertBon(new Operation(1, 100, "C2", 0, "", "Superette El Amel", ""), 0, 0);
        journal.getView().findViewById(R.id.vent).performClick();
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("642.64 DA", text(R.id.t_vent));

        db.insertVersement(new Operation(0, 49.5f, "C2", 0, "", "Superette El Amel"));
        journal.getView().findViewById(R.id.versement).performClick();
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("300.00 DA", text(R.id.t_versement));
    }

    @Test
    public void longPressDeletesAVersementOrABonAndPutsBalanceAndStockBack() {
        // Row 0 is C1's payment of 200: 1000 + 200 = 1200, and 50.50 remains. A payment needs only
        // confirm, while a bon goes through the dialog's delete button first.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        confirm();
        assertEquals(1200, db.getClient("C1").getSolde(), 0.001);
        assertEquals("50.50 DA", text(R.id.t_versement));

        journal.getView().findViewById(R.id.vent).performClick();
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        confirm();
        // Deleting the bon lowers C1 by 542.64 and returns stock to 240.
        assertEquals(1200 - 542.64, db.getClient("C1").getSolde(), 0.01);
        assertEquals(240, db.getArticle("A1").getStock());
        assertEquals("0.00 DA", text(R.id.t_vent));
        assertTrue(db.getAllBonsDay(TODAY).isEmpty());
    }
}
