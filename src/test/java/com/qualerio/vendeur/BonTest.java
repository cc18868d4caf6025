/*
 * Seeds a day with client C1 (balance 1542.64), the catalogue and a saved bon of 12 A1 at 40. The
 * tests then drive ViewActivity, EditActivity and VentActivity through Robolectric with the bon's
 * extras. Worked out, 12 × 40 = 480, and with 19 % TVA that gives 571.20. Taking 5 % (28.56) off
 * leaves 542.64, so the balance is 1000 plus that net. Stock of A1 starts at 240 and falls to 228
 * once the bon is saved.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Viewing and editing a saved bon: 12 bottles of water, 2 packs, at 5 % off with 19 % TVA. */
public class BonTest extends AppTestBase {
    int bon;
    /**
     * Shared extras for every screen. Each opening copies them, and only the test that edits them
     * changes them before opening.
     */
    Intent extras;

    @Before
    public void savedBon() {
        seedDay(0);
        seedClient("C1", "Epicerie Nour", "1111111", 1542.64f, "Tarif [1]", 1);
        seedCatalogue();
        bon = seedBon();
        extras = new Intent().putExtra("name", "Epicerie Nour").putExtra("bon_id", bon)
                .putExtra("value", "542.64").putExtra("client_id", "C1").putExtra("date", TODAY);
    }

    private <T extends android.app.Activity> T open(Class<T> screen) {
        // Copying the intent keeps setClass from changing the shared extras.
        return Robolectric.buildActivity(screen, new Intent(extras).setClass(app, screen)).setup().get();
    }

    /** Opens a screen, then has the system recreate it from its saved state, as a rotation does. */
    private <T extends android.app.Activity> T recreated(Class<T> screen, Intent intent) {
        // recreate() destroys the activity and builds it again from its saved instance state.
        return Robolectric.buildActivity(screen, new Intent(intent).setClass(app, screen)).setup().recreate().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void viewShowsTheLinesTotalRemiseAndNet() {
        ViewActivity view = open(ViewActivity.class);
        assertEquals("Epicerie Nour", text(view, R.id.name_v));
        assertEquals(1, ((ListView) view.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("571.20 DA", text(view, R.id.total_bon));
        assertEquals("542.64 DA", text(view, R.id.rm));
        // Checks the prefix only, since the exact remise is 571.20 × 0.05 = 28.56.
        assertTrue(text(view, R.id.rm_value).startsWith("  5 % - 28.5"));
    }

    @Test
    public void editOpensOnlyWhileTheBonIsNotValide() {
        ViewActivity view = open(ViewActivity.class);
        view.findViewById(R.id.edit).performClick();
        Intent edit = nextScreen(view);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(bon, edit.getIntExtra("bon_id", -1));
        assertEquals("542.64", edit.getStringExtra("value"));
        assertTrue(view.isFinishing());

        // Once the bon is marked valide, the edit button must show a toast and open nothing.
        db.setValideBon(bon);
        ViewActivity validated = open(ViewActivity.class);
        validated.findViewById(R.id.edit).performClick();
        assertEquals("Vous pouver pas modifier ce bon est déja valider", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(validated));
    }

    @Test
    public void editReplacesTheBonAndStockAndBalanceFollow() {
        EditActivity edit = open(EditActivity.class);
        assertEquals("571.20 ", text(edit, R.id.total_bon));
        ListView lines = edit.findViewById(R.id.list);
        tap(lines, 0);
        Dialog quantity = ShadowDialog.getLatestDialog();
        // One press adds one pack; A1 has 6 per pack, so the line goes from 12 to 18.
        press(quantity.findViewById(R.id.plus_colisage));
        quantity.findViewById(R.id.ok).performClick();
        edit.findViewById(R.id.save_).performClick();

        Intent view = nextScreen(edit);
        int replaced = view.getIntExtra("bon_id", -1);
        // Saving writes a new bon under a new id and drops the old one.
        assertNull(db.getBon("" + bon));
        assertEquals(18, db.getBonArticles(replaced).get(0).qav);
        // The stock rises by 12 from the old bon and falls by 18 for the new one: 228 + 12 − 18 =
        // 222.
        assertEquals(240 - 18, db.getArticle("A1").getStock());
        float net = 18 * 40 * 1.19f * 0.95f;
        assertEquals(net, db.getBon("" + replaced).getTotal(), 0.01);
        // The balance loses the old net of 542.64 and gains the new net: 18 × 40 × 1.19 × 0.95 ≈
        // 813.96.
        assertEquals(1000 + net, db.getClient("C1").getSolde(), 0.01);
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deletingALineKeepsTheClientsTariffOnTheOthers() {
        // C2 uses Tarif [2] and 0 as its TVA flag, so its lines are priced at price2 without TVA.
        seedClient("C2", "Superette El Amel", "1111111", 0, "Tarif [2]", 0);
        Article water = db.getArticle("A1");
        water.qav = 12;
        Article juice = db.getArticle("A2");
        juice.qav = 1;
        int other = (int) db.insertBon(new Operation(1, 571, "C2", 0, "", "Superette El Amel", ""), 0, 0);
        db.insertArticleBon(water, other, "Tarif [2]", 0);
        db.insertArticleBon(juice, other, "Tarif [2]", 0);
        extras.putExtra("bon_id", other).putExtra("client_id", "C2").putExtra("value", "571");
        EditActivity edit = open(EditActivity.class);
        ListView lines = edit.findViewById(R.id.list);
        // A long click on position 1 asks to delete the juice line; confirm() answers yes.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 1, 0);
        confirm();
        assertEquals(1, lines.getAdapter().getCount());
        // The remaining water line is priced at Tarif [2]: 12 × 38 = 456.
        assertEquals("456.00 DA", rowText(lines, 0, R.id.price));
    }

    @Test
    public void saleViewAndEditScreensComeBackAfterARotation() {
        ViewActivity view = recreated(ViewActivity.class, extras);
        assertEquals("Epicerie Nour", text(view, R.id.name_v));
        assertEquals("542.64 DA", text(view, R.id.rm));
        EditActivity edit = recreated(EditActivity.class, extras);
        assertEquals("571.20 ", text(edit, R.id.total_bon));
        // VentActivity reads the client code from the "id" extra, not from "client_id".
        VentActivity sale = recreated(VentActivity.class, new Intent().putExtra("id", "C1").putExtra("name", "Epicerie Nour"));
        assertEquals("C1", sale.id);
    }

    @Test
    public void aLineDeletedThenAddedAgainTakesItsStockOnce() {
        EditActivity edit = open(EditActivity.class);
        ListView lines = edit.findViewById(R.id.list);
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        confirm();
        edit.findViewById(R.id.add).performClick();
        // With the water line deleted, A1 is offered again as the first article in the picker.
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("A1", ((Article) picker.getAdapter().getItem(0)).getCode());
        tap(picker, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        tap(lines, 0);
        Dialog quantity = ShadowDialog.getLatestDialog();
        // The re-added line starts empty, so one pack press gives it 6.
        press(quantity.findViewById(R.id.plus_colisage));
        quantity.findViewById(R.id.ok).performClick();
        edit.findViewById(R.id.save_).performClick();
        // 228 in store and 12 back from the old bon, less the 6 of the new one
        assertEquals(234, db.getArticle("A1").getStock());
    }

    @Test
    public void unitButtonsWorkForAnArticleWithoutPacks() {
        // A9 has 0 units per pack and a stock of 7, so only the unit buttons change its quantity.
        seedArticle("A9", "Sirop de menthe", "SIR", "", 0, 7, 10, 10, 10, "", 0);
        Article syrup = db.getArticle("A9");
        syrup.qav = 2;
        db.insertArticleBon(syrup, bon, "Tarif [1]", 0);
        EditActivity edit = open(EditActivity.class);
        ListView lines = edit.findViewById(R.id.list);
        // Row order between the two lines is not fixed, so the row is found by its code.
        tap(lines, ((Article) lines.getAdapter().getItem(0)).getCode().equals("A9") ? 0 : 1);
        Dialog quantity = ShadowDialog.getLatestDialog();
        press(quantity.findViewById(R.id.plus_unity));
        press(quantity.findViewById(R.id.moin_unity));
        press(quantity.findViewById(R.id.moin_unity));
        // The unit buttons take the quantity from 2 to 3, then back down to 1.
        assertEquals(" 1 ", ((TextView) quantity.findViewById(R.id.quantity_total)).getText().toString());
    }

    @Test
    public void editRefusesAnEmptyBonAndAsksBeforeLeaving() {
        EditActivity edit = open(EditActivity.class);
        // The first back press only asks for confirmation, with the exit_bon_edit question; the
        // dialog is dismissed unanswered.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(edit.getString(R.string.exit_bon_edit), question.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        ListView lines = edit.findViewById(R.id.list);
        // Deleting the only line leaves the bon empty.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        confirm();
        edit.findViewById(R.id.save_).performClick();
        assertEquals(edit.getString(R.string.no_article), snackbarText(edit));
        // The refused save leaves the stored bon and its total untouched.
        assertEquals(542.64, db.getBon("" + bon).getTotal(), 0.01);
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }
}
