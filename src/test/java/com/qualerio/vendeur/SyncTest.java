package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class SyncTest extends AppTestBase {
    @Before
    public void loggedIn() throws Exception {
        startStandIn();
        login();
    }

    private home syncFromHome() throws Exception {
        ActivityController<home> controller = Robolectric.buildActivity(home.class).setup();
        home activity = controller.get();
        // The "sync" preference is read with a default of true, so an unset flag cannot end the
        // wait before the sync has run.
        waitUntil(() -> !activity.still && !prefs.getBoolean("sync", true));
        return activity;
    }

    private long newClientWithOperations() {
        // The local client is recoded as "new" + its row id, and its versement of 150 and bon of
        // 480 (12 × 40) are keyed by that code.
        long id = db.insertClient(new Client(0, "Kiosque Rachid", "", "Rue 5", "0550", "Alger", 330, null, "Tarif [1]"), "1111111", true, 0, 1);
        db.updateClientID("" + id, "new" + id);
        db.insertVersement(new Operation(0, 150, "new" + id, 0, "", "Kiosque Rachid"));
        Article water = new Article(40, 0, "A1", "Eau minérale 1.5L", 6, 240, "EAU15", "6130000000011", 38, 35);
        db.insertArticle(water);
        water.qav = 12;
        long bon = db.insertBon(new Operation(1, 480, "new" + id, 0, "", "Kiosque Rachid", ""), 0, 0);
        db.insertArticleBon(water, bon, "Tarif [1]", 0);
        return id;
    }

    @Test
    public void syncUploadsTheDayAndRefreshesTheCatalogue() throws Exception {
        long id = newClientWithOperations();
        syncFromHome();

        // the new client is uploaded with its local balance, recoded with the server's id, and its operations are valide
        assertNull(db.getClient("new" + id));
        assertEquals("Kiosque Rachid", db.getClient("CL1").getName());
        assertEquals(2, db.getClientOperations("CL1").size());
        assertTrue(db.getClientOperationsNotValidated("CL1").isEmpty());
        assertEquals(150, standIn.versements.get(0).total, 0.001);
        // The local balance of 330 is sent as is, which is 480 − 150.
        assertEquals(480 - 150, standIn.clients.get("CL1").solde, 0.001);
        assertEquals(480 - 150, db.getClient("CL1").getSolde(), 0.001);
        assertEquals(12, standIn.bons.get(0).articles.get(0).qav);

        // the day, then articles (stock after the bon, suspensions), clients and packs are refreshed
        assertEquals(TODAY, prefs.getString("date", ""));
        // Tour index for today: Monday is 0 and Sunday is 6.
        assertEquals(LocalDate.now().getDayOfWeek().getValue() - 1, prefs.getInt("tourne", -1));
        assertEquals(228, db.getArticle("A1").getStock());
        assertEquals(5, db.getAllArticles().size());
        assertTrue(prefs.getBoolean("suspondu" + "A5", false));
        assertEquals(1200, db.getClient("C1").getSolde(), 0.001);
        assertEquals("1010100", db.getClient("C2").vanne);
        assertTrue(prefs.getBoolean("suspondu" + "C4", false));
        assertEquals(2, db.getRemises("Tarif [1]").size());
        assertTrue(db.checkifverified("A1", "" + db.getRemises("Tarif [1]").get(0).id, 3));
        assertTrue(standIn.sellerPositions.containsKey("V1"));
    }

    @Test
    public void syncRefreshesVisitFlagsAndBalancesOfKnownClients() throws Exception {
        syncFromHome();
        db.insertVersement(new Operation(0, 200, "C1", 0, "", "Epicerie Nour"));
        standIn.clients.get("C3").solde = 999;
        CompanyServerStandIn.Visit visit = new CompanyServerStandIn.Visit();
        visit.client = "C2";
        visit.date = TODAY + " 09:00:00";
        standIn.visits.add(visit);

        syncFromHome();
        // C1's balance stays at 1000 after the versement, and the key made of the client, the date
        // and "OP" is set.
        assertEquals(1000, db.getClient("C1").getSolde(), 0.001);
        assertTrue(prefs.getBoolean("C1" + TODAY + "OP", false));
        assertEquals(999, db.getClient("C3").getSolde(), 0.001);
        // The visit sets the key made of the client code and the date for C2. C3 had no visit, and
        // the default of true in the check proves that the key was written as false.
        assertTrue(prefs.getBoolean("C2" + TODAY, false));
        assertFalse(prefs.getBoolean("C3" + TODAY, true));
        // Two syncs still leave 4 clients, so refreshing adds no duplicates.
        assertEquals(4, db.getAllClients().size());
    }

    @Test
    public void unauthorisedSyncSignsTheSellerOut() throws Exception {
        prefs.edit().putString("token", "expired").putBoolean("signed", true).commit();
        seedClient("C1", "Epicerie Nour", "0100000", 1200, "Tarif [1]", 0);
        db.insertVersement(new Operation(0, 200, "C1", 0, "", "Epicerie Nour"));
        home activity = syncFromHome();
        assertFalse(prefs.getBoolean("signed", true));
        assertTrue(activity.isFinishing());
        Intent next = nextScreen(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Confirmer qu'il s'agit bien de vous", ShadowToast.getTextOfLatestToast());

        // the sync ends at the first 401: nothing more is sent, and the seller is signed out once
        assertTrue(standIn.versements.isEmpty());
        // There is no second screen and only one toast, so the sign-out happens once.
        assertNull(nextScreen(activity));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void clientUnknownToTheServerIsDeletedLocally() throws Exception {
        // C9 is unknown to the server. After the sync, the client and its operations are gone, and
        // its versement was never uploaded.
        db.insertClient(new Client(0, "Ancien client", "C9", "", "", "Alger", 50, null, "Tarif [1]"), "1111111", false, 0, 1);
        db.insertVersement(new Operation(0, 50, "C9", 0, "", "Ancien client"));
        syncFromHome();
        assertNull(db.getClient("C9"));
        assertTrue(db.getClientOperations("C9").isEmpty());
        assertTrue(standIn.versements.isEmpty());
    }
}
