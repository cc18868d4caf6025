/*
 * Robolectric tests for the sale screen, VentActivity. It keeps its lines in the articles list,
 * and update_total_bon derives somme (the total), rm (the chosen remise percent) and rm_value from
 * them. The setup seeds a day, client C1 on "Tarif [1]" with a balance of 1000, client C2 on
 * "Tarif [2]", and the catalogue. Helpers open the article picker and tap names in it, open a
 * line's quantity dialog and read view texts. The tests cover quantities, price changes, remise
 * choice, the checks made on save, back confirmation and barcode lookup. totalOf skips the
 * dialogs: it fills the lines itself and calls update_total_bon directly.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SaleTest extends AppTestBase {

    @Before
    public void catalogue() {
        seedDay(0);
        seedClient("C1", "Epicerie Nour", "1111111", 1000, "Tarif [1]", 1);
        seedClient("C2", "Superette El Amel", "1111111", 0, "Tarif [2]", 0);
        seedCatalogue();
    }

    /**
     * The client code goes in the "id" extra; the name is only a label.
     */
    private VentActivity sell(String code) {
        return Robolectric.buildActivity(VentActivity.class,
                new Intent(app, VentActivity.class).putExtra("id", code).putExtra("name", "Client " + code)).setup().get();
    }

    private static ArrayList<String> designations(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        // Collects designations in adapter order, so indexOf gives the row to tap and toString
        // gives a stable listing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Article) list.getAdapter().getItem(i)).getDesignation());
        return names;
    }

    /** Opens the picker, taps each article named and confirms. */
    private static Dialog pick(VentActivity sale, String... names) {
        sale.findViewById(R.id.add).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.list);
        // Each name is looked up in the list as it stands, so the names work under any search
        // filter.
        for (String name : names) tap(list, designations(list).indexOf(name));
        return picker;
    }

    /** Opens the quantity dialog of a line. */
    private static Dialog line(VentActivity sale, int position) {
        ListView lines = sale.findViewById(R.id.list);
        tap(lines, position);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object screen, int id) {
        // A screen is either a dialog or the sale activity; both find views by id.
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((VentActivity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void sellFromTheClientScreenWritesTheBonAndOpensIt() {
        // Location permission lets the fix simulated after saving be stored against the new bon.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class,
                new Intent(app, ClientActivity.class).putExtra("client_id", "C1")).setup().get();
        client.findViewById(R.id.vent).performClick();
        // The intent started by the client screen's sell button opens the sale, so the client code
        // comes from that screen.
        VentActivity sale = Robolectric.buildActivity(VentActivity.class, nextScreen(client)).setup().get();

        Dialog picker = pick(sale, "Eau minérale 1.5L");
        // After the tap, the picker still lists all three articles with stock.
        assertEquals("[Eau minérale 1.5L, Jus d'orange 1L, Soda cola 33cl]", designations(picker.findViewById(R.id.list)).toString());
        picker.findViewById(R.id.save).performClick();
        Dialog quantity = line(sale, 0);
        // Each pack press adds one pack of 6 water bottles, so two presses make 12.
        press(quantity.findViewById(R.id.plus_colisage));
        press(quantity.findViewById(R.id.plus_colisage));
        assertEquals(" 12 ", text(quantity, R.id.quantity_total));
        quantity.findViewById(R.id.ok).performClick();

        // 12 x 40 with 19 % TVA, less the 5 % of the pack that 2 packs of water reach
        assertEquals("571.20 ", text(sale, R.id.total_bon));
        assertEquals("542.64 ", text(sale, R.id.rm));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rm_section).getVisibility());

        sale.findViewById(R.id.save_).performClick();
        Intent view = nextScreen(sale);
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        // Saving both opens the bon and finishes the sale screen.
        assertTrue(sale.isFinishing());
        int bon = view.getIntExtra("bon_id", -1);
        Operation saved = db.getBon("" + bon);
        assertEquals(542.64, saved.getTotal(), 0.01);
        assertEquals("C1", saved.getCode_client());
        Article sold = db.getBonArticles(bon).get(0);
        assertEquals(12, sold.qav);
        // ra is 1 on a line covered by the remise that was applied.
        assertEquals(1, sold.ra);
        // The water's stock goes down by the 12 units sold, to 228.
        assertEquals(228, db.getArticle("A1").getStock());
        // The client's balance grows by the net total: 1000 + 542.64 = 1542.64.
        assertEquals(1542.64, db.getClient("C1").getSolde(), 0.01);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.7);
        here.setLongitude(3.05);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The first fix after saving is stored under "bon_" + id, as latitude and longitude joined
        // by "A".
        assertEquals("36.7A3.05", prefs.getString("bon_" + bon, ""));
    }

    @Test
    public void pickerSearchesRefusesNoStockAndGivesBackOnSecondTap() {
        VentActivity sale = sell("C1");
        Dialog picker = pick(sale);
        ListView list = picker.findViewById(R.id.list);
        EditText search = picker.findViewById(R.id.search);
        // The search ignores case: "JUS" finds "Jus d'orange 1L".
        search.setText("JUS");
        assertEquals("[Jus d'orange 1L]", designations(list).toString());
        // "eau15" does not appear in the designation, so the search also matches another field of
        // the article.
        search.setText("eau15");
        assertEquals("[Eau minérale 1.5L]", designations(list).toString());
        // The first tap on a row adds it to the sale, and the second tap on the same row removes
        // it.
        tap(list, 0);
        assertEquals(1, sale.articles.size());
        tap(list, 0);
        assertTrue(sale.articles.isEmpty());

        search.setText("");
        // Tapping an article with no stock shows the pi message and adds nothing.
        tap(list, designations(list).indexOf("Soda cola 33cl"));
        assertEquals(sale.getString(R.string.pi), ShadowToast.getTextOfLatestToast());
        assertTrue(sale.articles.isEmpty());
    }

    @Test
    public void quantityButtonsStayWithinZeroAndTheStock() {
        // Pack of 6, with the stock reached at 7 units and a price of 10.
        seedArticle("A9", "Sirop de menthe", "SIR", "", 6, 7, 10, 10, 10, "", 0);
        VentActivity sale = sell("C1");
        pick(sale, "Sirop de menthe").findViewById(R.id.save).performClick();
        Dialog quantity = line(sale, 0);
        View plusPack = quantity.findViewById(R.id.plus_colisage);
        View minusPack = quantity.findViewById(R.id.moin_colisage);
        View plusUnit = quantity.findViewById(R.id.plus_unity);
        View minusUnit = quantity.findViewById(R.id.moin_unity);

        // At zero, the minus buttons change nothing, so the quantity never goes negative.
        press(minusUnit);
        press(minusPack);
        assertEquals(" 0 ", text(quantity, R.id.quantity_total));
        // The second pack press would make 12, over the stock, so the quantity stays at 6.
        press(plusPack);
        press(plusPack);
        assertEquals(" 6 ", text(quantity, R.id.quantity_total));
        // The second unit press would make 8, over the stock, so the quantity stays at 7, and the
        // cost is 7 × 10 = 70.00.
        press(plusUnit);
        press(plusUnit);
        assertEquals(" 7 ", text(quantity, R.id.quantity_total));
        assertEquals(" 0", text(quantity, R.id.quantity));
        assertEquals("70.00 ", text(quantity, R.id.cost));
        // The first pack press takes 7 down to 1; the second would go below zero and is ignored.
        press(minusPack);
        press(minusPack);
        assertEquals(" 1 ", text(quantity, R.id.quantity_total));
        assertEquals(" 1", text(quantity, R.id.nb_unity));
        press(minusUnit);
        assertEquals(0, sale.articles.get(0).qav);
    }

    @Test
    public void unitButtonsWorkForAnArticleWithoutPacks() {
        // With a pack size of 0, only the unit buttons move the quantity: +1 +1 −1 = 1.
        seedArticle("A9", "Sirop de menthe", "SIR", "", 0, 7, 10, 10, 10, "", 0);
        VentActivity sale = sell("C1");
        pick(sale, "Sirop de menthe").findViewById(R.id.save).performClick();
        Dialog quantity = line(sale, 0);
        press(quantity.findViewById(R.id.plus_unity));
        press(quantity.findViewById(R.id.plus_unity));
        press(quantity.findViewById(R.id.moin_unity));
        assertEquals(" 1 ", text(quantity, R.id.quantity_total));
        assertEquals(" 1", text(quantity, R.id.nb_unity));
    }

    @Test
    public void priceChangesOnlyWhenModifyIsAllowed() {
        VentActivity sale = sell("C1");
        pick(sale, "Eau minérale 1.5L").findViewById(R.id.save).performClick();
        Dialog quantity = line(sale, 0);
        press(quantity.findViewById(R.id.plus_unity));
        // Without the "modify" preference, tapping the price only shows a toast and leaves
        // price_change false.
        quantity.findViewById(R.id.price).performClick();
        assertEquals("Désolé , vous n'avez pas l'autorisation pour changer les prix ", ShadowToast.getTextOfLatestToast());
        assertFalse(sale.articles.get(0).price_change);

        prefs.edit().putBoolean("modify", true).commit();
        quantity.findViewById(R.id.price).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        assertEquals("40.00 ", text(price, R.id.old_price));
        ((EditText) price.findViewById(R.id.valeur)).setText("35");
        price.findViewById(R.id.change).performClick();
        assertEquals("35.00 ", text(quantity, R.id.cost));
        quantity.findViewById(R.id.ok).performClick();
        // The new price goes into the total with TVA: 35 × 1.19 = 41.65.
        assertEquals(35 * 1.19, sale.somme, 0.001);

        // a lone "." is no price: the tier price comes back
        quantity.findViewById(R.id.price).performClick();
        price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.valeur)).setText(".");
        price.findViewById(R.id.change).performClick();
        assertFalse(sale.articles.get(0).price_change);
        assertEquals("40.00 ", text(quantity, R.id.cost));
    }

    /**
     * Replaces the sale's lines with articles loaded by code, each with its quantity, then
     * recomputes. It returns rm, the chosen remise percent.
     */
    private static float totalOf(VentActivity sale, String... codesAndQuantities) {
        sale.articles.clear();
        DatabaseManager db = new DatabaseManager(sale);
        for (int i = 0; i < codesAndQuantities.length; i += 2) {
            Article article = db.getArticle(codesAndQuantities[i]);
            article.qav = Integer.parseInt(codesAndQuantities[i + 1]);
            sale.articles.add(article);
        }
        sale.update_total_bon();
        return sale.rm;
    }

    @Test
    public void remiseIsChosenAtItsBoundsAndTvaIsInTheTotals() {
        VentActivity sale = sell("C1");
        // 6 units reach no remise, so rm is 0 and the remise section is hidden.
        assertEquals(0, totalOf(sale, "A1", "6"), 0);
        assertEquals(6 * 40 * 1.19, sale.somme, 0.001);
        assertEquals(View.GONE, sale.findViewById(R.id.rm_section).getVisibility());
        // 12 to 65 units of water give 5 %, and 66 units move to 10 %.
        assertEquals(5, totalOf(sale, "A1", "12"), 0);
        assertEquals(5, totalOf(sale, "A1", "65"), 0);
        assertEquals(10, totalOf(sale, "A1", "66"), 0);
        // 66 × 40 × 1.19 = 3141.60; the 10 % remise leaves 2827.44 and is worth 314.16.
        assertEquals(66 * 40 * 1.19 * 0.9, sale.somme, 0.01);
        assertEquals(66 * 40 * 1.19 * 0.1, sale.rm_value, 0.01);
        // 12 packs fit the 10 % pack, but water is under its minimum of 5 there, and 12 is over the 5 % pack
        assertEquals(0, totalOf(sale, "A1", "24", "A2", "96"), 0);
        // (24 × 40 + 12 × 120) × 1.19 = 2856; at 5 % off, that is 2713.20.
        assertEquals(5, totalOf(sale, "A1", "24", "A2", "12"), 0);
        assertEquals((24 * 40 + 12 * 120) * 1.19 * 0.95, sale.somme, 0.01);

        seedClient("C5", "Kiosque", "1111111", 0, "Tarif [1]", 0);
        VentActivity withoutTva = sell("C5");
        // C5 is seeded like C1 but with a last argument of 0, and its totals carry no TVA: 12 × 40
        // = 480, and 480 × 0.95 = 456.
        assertEquals(5, totalOf(withoutTva, "A1", "12"), 0);
        assertEquals(456, withoutTva.somme, 0.001);
        assertEquals("480.00 ", text(withoutTva, R.id.total_bon));
    }

    @Test
    public void onlyTheWinningRemisesArticlesAreSavedAsDiscounted() {
        // An extra 8 % remise on "Tarif [1]", linked only to A1.
        Remise waterOnly = new Remise(8, 12, "Tarif [1]");
        waterOnly.colisage_max = 100;
        db.insertRemiseArticle((int) db.insertRemise(waterOnly), "A1", -1, -1);
        VentActivity sale = sell("C1");
        pick(sale, "Eau minérale 1.5L", "Jus d'orange 1L").findViewById(R.id.save).performClick();
        sale.articles.get(0).qav = 12;
        sale.articles.get(1).qav = 12;
        sale.update_total_bon();
        // 12 water and 12 juice win the seeded 5 %; with 72 water, the 8 % remise wins.
        assertEquals(5, sale.rm, 0);
        sale.articles.get(0).qav = 72;
        sale.update_total_bon();
        assertEquals(8, sale.rm, 0);

        sale.findViewById(R.id.save_).performClick();
        int bon = nextScreen(sale).getIntExtra("bon_id", -1);
        // Only A1 belongs to the winning 8 % remise, so only its line is saved with ra 1; the
        // line's code is the assertion's message.
        for (Article line : db.getBonArticles(bon)) assertEquals(line.code, line.code.equals("A1") ? 1 : 0, line.ra);
    }

    @Test
    public void saveRefusesAnEmptyBonAndZeroQuantities() {
        VentActivity sale = sell("C1");
        // A sale with no lines is refused with no_article.
        sale.findViewById(R.id.save_).performClick();
        assertEquals(sale.getString(R.string.no_article), snackbarText(sale));

        pick(sale, "Eau minérale 1.5L").findViewById(R.id.save).performClick();
        sale.findViewById(R.id.save_).performClick();
        assertEquals(sale.getString(R.string.article_sans_quantity), snackbarText(sale));
        // The line without a quantity gets the bg flag, nothing is saved, and the screen stays
        // open.
        assertTrue(sale.articles.get(0).bg);
        assertTrue(db.getAllBonsDay("").isEmpty());
        assertFalse(sale.isFinishing());
    }

    @Test
    public void rowsKeepTheClientsTariffAfterARefusalAndAScan() throws Exception {
        // C2 is on "Tarif [2]" with no TVA, where 12 water show as 456.00 DA, that is 38 each. The
        // row must still show that price after the refusal and after a scan add their own redraws.
        VentActivity sale = sell("C2");
        pick(sale, "Eau minérale 1.5L", "Jus d'orange 1L").findViewById(R.id.save).performClick();
        Dialog quantity = line(sale, 0);
        press(quantity.findViewById(R.id.plus_colisage));
        press(quantity.findViewById(R.id.plus_colisage));
        quantity.findViewById(R.id.ok).performClick();
        ListView lines = sale.findViewById(R.id.list);
        sale.findViewById(R.id.save_).performClick();
        assertEquals(sale.getString(R.string.article_sans_quantity), snackbarText(sale));
        assertEquals("456.00 DA", rowText(lines, 0, R.id.price));
        scan(sale, "6130000000042");
        assertEquals(sale.getString(R.string.added_succ), snackbarText(sale));
        assertEquals("456.00 DA", rowText(lines, 0, R.id.price));
    }

    @Test
    public void backWithLinesAsksFirst() {
        VentActivity empty = sell("C1");
        // With no lines, back finishes at once.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        VentActivity sale = sell("C1");
        pick(sale, "Eau minérale 1.5L").findViewById(R.id.save).performClick();
        sale.onBackPressed();
        assertFalse(sale.isFinishing());
        // With lines, back waits for the confirmation; after it, the screen finishes and no bon is
        // written.
        confirm();
        assertTrue(sale.isFinishing());
        assertTrue(db.getAllBonsDay("").isEmpty());
    }

    private void scan(VentActivity sale, String code) throws Exception {
        sale.findViewById(R.id.scan).performClick();
        // Feeds the code to the scanner dialog's surface, as if the camera had read it.
        detect(ShadowDialog.getLatestDialog().findViewById(R.id.surface), code);
    }

    @Test
    public void scannedBarcodeIsLookedUp() throws Exception {
        VentActivity sale = sell("C2");
        scan(sale, "6130000000042");
        assertEquals(sale.getString(R.string.added_succ), snackbarText(sale));
        assertEquals("Lait UHT 1L", sale.articles.get(0).getDesignation());
        assertEquals(1, ((ListView) sale.findViewById(R.id.list)).getAdapter().getCount());

        // A second scan of the same code gives article_exist; an unknown code gives no_article_f;
        // an article not sold to this type of client gives its own message. None of these adds a
        // line.
        scan(sale, "6130000000042");
        assertEquals(sale.getString(R.string.article_exist), snackbarText(sale));
        scan(sale, "999");
        assertEquals(sale.getString(R.string.no_article_f), snackbarText(sale));
        scan(sale, "6130000000028");
        assertEquals("Cet article est non disponible pour ce type de client", snackbarText(sale));
        assertEquals(1, sale.articles.size());
    }
}
