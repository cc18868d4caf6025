/*
 * Checks the articles tab of home against the seeded catalogue, with tiers 1 and 2 visible and
 * tier 3 hidden. It covers the list order, the row prices, search by designation or reference, and
 * a scanned code filling the search. Each check reads the list through its adapter, so it sees
 * only the rows the current filter keeps.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

public class CatalogueTest extends AppTestBase {
    ArticlesFragment catalogue;

    @Before
    public void articlesTab() throws Exception {
        seedDay(0);
        seedCatalogue();
        prefs.edit().putBoolean("view_tarif1", true).putBoolean("view_tarif2", true).putBoolean("view_tarif3", false).commit();
        // openHome points the sync at a closed port, so the seeded articles are what the tab
        // shows.
        catalogue = (ArticlesFragment) openTab(openHome(), R.id.articles);
    }

    private ListView list() {
        return catalogue.getView().findViewById(R.id.list_clients);
    }

    private ArrayList<String> codes() {
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) codes.add(((Article) list().getAdapter().getItem(i)).getCode());
        return codes;
    }

    @Test
    public void catalogueShowsTheTierPricesTheSellerMaySee() {
        assertEquals("[A1, A2, A3, A4]", codes().toString());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("40.00 DA", ((TextView) row.findViewById(R.id.price1)).getText().toString());
        assertEquals("38.00 DA", ((TextView) row.findViewById(R.id.price2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.price2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.price3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.price).getVisibility());
        // The colisage column shows packs in stock: A1 has 240 units at 6 per pack, so 40.
        assertEquals(" 40 ", ((TextView) row.findViewById(R.id.colisage)).getText().toString());
    }

    @Test
    public void searchByDesignationOrReference() {
        EditText search = catalogue.getView().findViewById(R.id.search);
        search.setText("jus");
        assertEquals("[A2]", codes().toString());
        // LAIT1 appears only in A4's reference, so this match proves that references are searched
        // too.
        search.setText("LAIT1");
        assertEquals("[A4]", codes().toString());
        search.setText("");
        assertEquals(4, codes().size());
    }

    @Test
    public void scannedCodeGoesIntoTheSearch() throws Exception {
        catalogue.getView().findViewById(R.id.scan).performClick();
        Dialog scanner = ShadowDialog.getLatestDialog();
        SurfaceView surface = scanner.findViewById(R.id.surface);
        // The detection goes through the dialog's own barcode processor, which closes the scanner
        // once it has a code.
        detect(surface, "COLA33");
        assertFalse(scanner.isShowing());
        // Iterating over a copy lets a callback change the holder's set without breaking the loop.
        // Ending the surface this way releases the camera, as closing the dialog on a device does.
        for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks())) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        // The scanned code lands in the search field and filters the list as typing would.
        assertEquals("COLA33", ((EditText) catalogue.getView().findViewById(R.id.search)).getText().toString());
        assertEquals("[A3]", codes().toString());
    }
}
