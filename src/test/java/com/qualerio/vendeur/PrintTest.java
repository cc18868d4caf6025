/*
 * Robolectric tests for printing receipts over Bluetooth. The setup grants the Bluetooth
 * permissions, enables the default adapter, bonds two named devices, seeds a day, a client, the
 * catalogue and a bon, and stores the seller and company names. The "printer" preference holds the
 * chosen device's name: the settings list writes it, and the bon and versement screens look it up
 * among the bonded devices before opening a socket. receipt reads back the bytes the app wrote to
 * that socket, and released then waits until the connection and the print's reader thread have
 * ended.
 */
package com.qualerio.vendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The printer is a device: Robolectric's Bluetooth shadows stand in for a paired printer. */
public class PrintTest extends AppTestBase {
    /**
     * Id of the bon seeded before each test, passed to ViewActivity as "bon_id" and deleted in the
     * versement test.
     */
    int bon;

    @Before
    public void pairedPrinters() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A LinkedHashSet keeps insertion order, so row 1 of the settings list is the second
        // device, "MTP-II".
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        String[] names = {"RPP02N", "MTP-II"};
        for (int i = 0; i < names.length; i++) {
            // The two addresses differ only in their last digit: 00:11:22:33:44:50 and
            // 00:11:22:33:44:51.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(names[i]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);

        seedDay(0);
        seedClient("C1", "Epicerie Nour", "1111111", 1542.64f, "Tarif [1]", 1);
        seedCatalogue();
        bon = seedBon();
        // commit writes synchronously, so the activities built afterwards read these names.
        prefs.edit().putString("name", "Karim Benali").putString("ent_name", "Qualerio Distribution").commit();
    }

    /** Reads what the app wrote to the printer's socket, up to the receipt's last line. */
    private static String receipt(BluetoothSocket socket, String last) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Deadline of 20 seconds; on timeout, the error carries what was read so far, to show
        // where printing stopped.
        long end = System.currentTimeMillis() + 20000;
        // The whole buffer is decoded again on each pass, so a multi-byte UTF-8 character such as
        // "é" only matches once all its bytes have arrived.
        while (!read.toString(StandardCharsets.UTF_8).contains(last)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("receipt so far: " + read);
            // available() is checked first, so the loop never blocks in read while the app has not
            // written yet; otherwise it sleeps 10 ms.
            if (sink.available() > 0) read.write(sink.read());
            else Thread.sleep(10);
        }
        return read.toString(StandardCharsets.UTF_8);
    }

    private ViewActivity viewBon() {
        // The extras match the seeded bon: its id, the client C1 and name, the net value "542.64"
        // and today's date.
        return Robolectric.buildActivity(ViewActivity.class, new Intent(app, ViewActivity.class).putExtra("name", "Epicerie Nour")
                .putExtra("bon_id", bon).putExtra("value", "542.64").putExtra("client_id", "C1").putExtra("date", TODAY)).setup().get();
    }

    @Test
    public void choosingAPrinterSavesItsName() throws Exception {
        SettingsFragment settings = (SettingsFragment) openTab(openHome(), R.id.setting);
        ListView printers = settings.getView().findViewById(R.id.printers);
        // One row for each of the two bonded devices.
        assertEquals(2, printers.getAdapter().getCount());
        tap(printers, 1);
        assertEquals("MTP-II", prefs.getString("printer", ""));
        // Settings is opened again, so the list is rebuilt from the saved name; checked position 1
        // shows that "MTP-II" is matched back to its row.
        ListView again = ((SettingsFragment) openTab(openHome(), R.id.setting)).getView().findViewById(R.id.printers);
        assertEquals(1, again.getCheckedItemPosition());
    }

    /** Waits until the printer's connection and the reader thread of a print have ended. */
    private static void released(BluetoothSocket socket, Thread reader) throws Exception {
        // The connection must close first; then the reader gets up to 5 seconds to finish, and it
        // must no longer be alive.
        waitUntil(() -> !socket.isConnected());
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void bonIsPrintedOnTheChosenPrinter() throws Exception {
        prefs.edit().putString("printer", "MTP-II").commit();
        ViewActivity view = viewBon();
        // A slow printer holds its connection until it answers; the tap must not wait for it.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // blockConnect makes connect wait until unblockConnect is called.
        shadowOf(socket).blockConnect();
        CountDownLatch tapped = new CountDownLatch(1);
        boolean[] answered = new boolean[1];
        // The helper waits up to 5 seconds for the tap to return before it releases the
        // connection. If performClick blocked on connect, the latch would never count down in
        // time, await would return false, and the assertion below would fail.
        Thread printer = new Thread(() -> {
            try {
                answered[0] = tapped.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            shadowOf(socket).unblockConnect();
        });
        printer.start();
        view.findViewById(R.id.print).performClick();
        tapped.countDown();
        printer.join();
        assertTrue("the tap waited for the printer", answered[0]);
        assertEquals("MTP-II", view.bluetoothDevice.getName());
        // Reads until the receipt's closing line, so every line asserted below has been written.
        String printed = receipt(view.bluetoothSocket, "company.example");
        released(view.bluetoothSocket, view.thread);
        assertTrue(printed.contains("Qualerio Distribution"));
        assertTrue(printed.contains("Vendeur : Karim Benali"));
        assertTrue(printed.contains("Client : Epicerie Nour"));
        assertTrue(printed.contains("Bon : #" + bon));
        // The line shows 12 units at 40.00, which makes 480.00.
        assertTrue(printed.contains("Eau minérale 1.5L    | 12  | 40.00   | 480.00"));
        // 480.00 with 19 % TVA gives 571.20; less the 5 % remise, that is 571.20 × 0.95 = 542.64.
        assertTrue(printed.contains("TOTAL BON : 571.20 DA"));
        assertTrue(printed.contains("REMISE : 5 %"));
        assertTrue(printed.contains("Net a payer : 542.64 DA"));
        assertTrue(printed.contains("Solde actuel : 1542.64 DA"));
    }

    @Test
    public void bonIsNotPrintedDuringASyncOrWithoutAPrinter() {
        // While "sync" is true, the tap only shows a toast and opens no socket.
        prefs.edit().putString("printer", "MTP-II").putBoolean("sync", true).commit();
        ViewActivity syncing = viewBon();
        syncing.findViewById(R.id.print).performClick();
        assertEquals("Synchronization en cours, Veuillez patienter SVP! ", ShadowToast.getTextOfLatestToast());
        assertNull(syncing.bluetoothSocket);

        // An empty printer name stops the print with config_error.
        prefs.edit().putString("printer", "").putBoolean("sync", false).commit();
        ViewActivity unset = viewBon();
        unset.findViewById(R.id.print).performClick();
        assertEquals(unset.getString(R.string.config_error), snackbarText(unset));
        assertNull(unset.bluetoothSocket);

        // A saved name that matches no bonded device is refused the same way as an empty one.
        prefs.edit().putString("printer", "Old printer").commit();
        ViewActivity gone = viewBon();
        gone.findViewById(R.id.print).performClick();
        assertEquals(gone.getString(R.string.config_error), snackbarText(gone));
        assertNull(gone.bluetoothSocket);
    }

    @Test
    public void versementReceiptIsPrinted() throws Exception {
        prefs.edit().putString("printer", "RPP02N").commit();
        // With the bon deleted, the versement is row 0 of the client's list, which the long click
        // below opens.
        db.deleteBon(bon);
        db.insertVersement(new Operation(0, 200, "C1", 0, "", "Epicerie Nour"));
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class,
                new Intent(app, ClientActivity.class).putExtra("client_id", "C1")).setup().get();
        ListView list = client.findViewById(R.id.list);
        // A long click on row 0 opens the operation's dialog, which holds the print button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
        String printed = receipt(client.bluetoothSocket, "vendor-api.example");
        released(client.bluetoothSocket, client.thread);
        assertEquals("RPP02N", client.bluetoothDevice.getName());
        assertTrue(printed.contains("RECU DE VERSEMENT"));
        assertTrue(printed.contains("Livreur : Karim Benali"));
        assertTrue(printed.contains("Client : Epicerie Nour"));
        assertTrue(printed.contains("Montant : 200.00 DA"));
        assertTrue(printed.contains("Solde actuel : 1542.64 DA"));
    }
}
