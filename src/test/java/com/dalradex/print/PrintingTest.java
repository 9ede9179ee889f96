/*
 * Drives Bluetooth printing end to end under Robolectric: a bonded shadow device whose RFCOMM
 * socket writes into a recording Printer, the print queue owned by the MultiJabberServer built in
 * setup, and the screens that choose, connect and use the printer. The queue works on its own
 * thread, so tests do not join it; they poll with LoggedIn.waitFor on its visible effects: the
 * flush count, the link state and the reconnect broadcast. newPrinter has to run before every
 * connect after the first, because a socket the queue has closed cannot carry a second print.
 * savePrinter writes the same preferences the chooser screen saves, so later tests can skip that
 * screen.
 */
package com.dalradex.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.pos.PosBillDetailForm;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.PdianBillItem;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.ReceviableBillItem;
import com.dalradex.structs.SaleBillItem;
import com.dalradex.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The printer is Robolectric's bonded shadow device; its socket's output stream records what a print writes. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /**
     * The bonded device, the saved preference and every socket lookup use this one address, so all
     * of them resolve to the same shadow device.
     */
    static final String ADDR = "00:11:22:33:44:55";
    /**
     * reconnectAsked looks for this action among the broadcasts the app has sent.
     */
    static final String RECONNECT = "com.dalradex.broadcast.msg.tryconnectprinter";

    /** The printer end of the socket: counts flushes and keeps the bytes written. */
    static class Printer extends PipedOutputStream {
        /**
         * Both write overloads land here rather than in the pipe, so the stream needs no connected
         * reader.
         */
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        /**
         * Tests read flushes > 0 as proof that a block of bytes reached the socket, even while got
         * is still empty.
         */
        volatile int flushes;  // written by the queue thread only
        @Override public void write(int b) { got.write(b); }
        @Override public void write(byte[] b, int off, int len) { got.write(b, off, len); }
        /**
         * super.flush is not called; counting is the only effect.
         */
        @Override public void flush() { flushes++; }
    }

    Application app;
    BluetoothAdapter adapter;
    Printer printer;
    /**
     * The screens under test print through this queue. The builder test creates its own queues
     * instead.
     */
    LocalPrintQunueBt queue;

    @Before
    public void bondedPrinter() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the code under test sees them as already held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDR);
        shadowOf(device).setName("XP-58");
        // The named device is the adapter's only bonded device, so it is row 0 in the chooser
        // list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Most tests need Bluetooth on; the reconnect test switches it off again.
        shadowOf(adapter).setEnabled(true);
        // The socket stream is attached before the queue exists, so the first connect in any test
        // reaches this Printer.
        printer = newPrinter();
        // as LogoActivity does after the data download
        GlobalVar.jabberserver = new MultiJabberServer(app.getApplicationContext());
        queue = GlobalVar.jabberserver.getLocalQunueBT();
    }

    /** A fresh RFCOMM socket for the next connect (a closed one stays closed). */
    Printer newPrinter() throws Exception {
        // Resetting the shadow state first lets the next createRfcommSocketToServiceRecord hand
        // out a new socket. The stream is tied to GlobalVar.SPP_UUID_XY, so only a connect that
        // uses that UUID reaches it.
        ShadowBluetoothDevice.reset();
        Printer p = new Printer();
        shadowOf(adapter.getRemoteDevice(ADDR).createRfcommSocketToServiceRecord(GlobalVar.SPP_UUID_XY)).setOutputStream(p);
        return p;
    }

    void savePrinter() {
        // Stores the name and address that the first test shows the chooser saving, so the queue
        // can connect without that screen.
        PreferenceUtils pu = new PreferenceUtils(app);
        pu.saveBlutToothName("XP-58");
        pu.saveBlutToothAddress(ADDR);
    }

    boolean reconnectAsked() {
        // Sent broadcasts pile up over a test. A test that expects a second request clears them
        // first.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (RECONNECT.equals(i.getAction())) return true;
        }
        return false;
    }

    /** A print that fails at the builder's getBytes("") drops the link and asks the main screen to reconnect. */
    void endsAtFirstWrite(LocalPrintQunueBt q, Printer p, boolean commandsFirst) {
        // Both conditions must hold before flushes and got are read, so the queue thread has
        // finished its attempt at the job.
        LoggedIn.waitFor(() -> !q.isLinkedPerinter() && reconnectAsked());
        // commandsFirst is false for builders whose first output is text. For them, nothing is
        // flushed before the print stops.
        assertEquals(commandsFirst, p.flushes > 0);  // the builder's command bytes were written and flushed
        assertEquals(0, p.got.size());  // they are blank, and then the charset "" ends the print
    }

    @Test
    public void choosePrinterOpenCashDrawerAndTestPrint() throws Exception {
        // Each test logs in under a number of its own.
        LoggedIn.as("13900120001", "pw");
        BluePrinterActivity a = Robolectric.buildActivity(BluePrinterActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.bt_addprinter).performClick();
        // The add button starts the device list for a result. Robolectric does not launch it, so
        // the test builds it from the captured intent.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothDeviceList.class.getName(), pick.getComponent().getClassName());
        BluetoothDeviceList list = Robolectric.buildActivity(BluetoothDeviceList.class, pick).setup().get();
        ListView lv = list.findViewById(R.id.lvPairedDevices);
        assertEquals(View.VISIBLE, lv.getVisibility());
        // Clicking row 0, the only bonded device, makes the list finish with that device in its
        // result.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Passing the list's result back makes the printer screen save the name and address that
        // the two asserts read.
        shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        PreferenceUtils pu = new PreferenceUtils(a);
        assertEquals("XP-58", pu.readBlutToothName());
        assertEquals(ADDR, pu.readBlutToothAddress());

        TextView status = a.findViewById(R.id.tv_printerstatus);
        a.findViewById(R.id.bt_connectprinter).performClick();
        // The connect does not finish inside the click. The status text changes only once the
        // socket to Printer is open.
        LoggedIn.waitFor(() -> "打印机连接成功!".contentEquals(status.getText()));

        a.findViewById(R.id.bt_opencashbox).performClick();
        assertEquals("已打开钱箱", ShadowToast.getTextOfLatestToast());
        // The cash drawer command goes through the queue, so its flush shows that the link carries
        // data.
        LoggedIn.waitFor(() -> printer.flushes > 0);
        assertTrue(queue.isLinkedPerinter());

        // Cleared so that any flush the test print makes can be judged on its own.
        printer.flushes = 0;
        a.findViewById(R.id.bt_printcheck).performClick();
        assertEquals("测试打印已经提交", ShadowToast.getTextOfLatestToast());
        endsAtFirstWrite(queue, printer, false);  // the test page starts with its text
    }

    @Test
    public void noPrinterChosenIsRefused() throws Exception {
        LoggedIn.as("13900120002", "pw");
        BluePrinterActivity a = Robolectric.buildActivity(BluePrinterActivity.class, new Intent()).setup().get();
        // With nothing saved, connect stops at the first toast and the test print at the second,
        // and the queue stays unlinked.
        a.findViewById(R.id.bt_connectprinter).performClick();
        assertEquals("请先选择蓝牙打印机", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.bt_printcheck).performClick();
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());
        assertFalse(queue.isLinkedPerinter());
    }

    @Test
    public void waitingJobAsksToReconnectAndLocalPrinterConnectRetries() throws Exception {
        LoggedIn.as("13900120003", "pw");
        savePrinter();
        // With Bluetooth off the queue cannot link, so the queued cash drawer job leads to the
        // reconnect broadcast instead.
        shadowOf(adapter).setEnabled(false);
        queue.addToQunue(new PrintFuncOpenCb());
        LoggedIn.waitFor(this::reconnectAsked);

        // what the main screen opens on that broadcast
        ActivityController<LocalPrinterConnect> c = Robolectric.buildActivity(LocalPrinterConnect.class, new Intent()).setup();
        Button refresh = c.get().findViewById(R.id.bt_kpstate_refresh);
        LoggedIn.waitFor(refresh::isEnabled);   // Bluetooth was off: turned on, not connected yet
        assertFalse(queue.isLinkedPerinter());
        // Refresh connects. On success the screen finishes itself, and the linked queue then sends
        // the job that was waiting.
        refresh.performClick();
        LoggedIn.waitFor(() -> c.get().isFinishing());
        assertTrue(queue.isLinkedPerinter());
        LoggedIn.waitFor(() -> printer.flushes > 0);  // the waiting job went to the printer
        c.destroy();
    }

    @Test
    public void queuedPosBillEndsAtTheBuilderWriteAndIsRetried() throws Exception {
        LoggedIn.as("13900120004", "pw");
        savePrinter();
        // Connects with the saved printer. True means the link was open before the bill was
        // queued.
        assertTrue(queue.checkOpenBluetoothDevice());
        PosBillItem bill = new PosBillItem();
        bill.billnumber = "P0001";
        PosBillDetailForm f = Robolectric.buildActivity(PosBillDetailForm.class, new Intent().putExtra("billitem", bill)).setup().get();
        // The bill's print menu item adds a POS receipt to the shared queue.
        shadowOf(f).clickMenuItem(R.id.printbill_item);
        endsAtFirstWrite(queue, printer, true);

        // the failed bill stays first in the queue and is printed again on the next connect
        shadowOf(app).clearBroadcastIntents();
        // The failed print closed the first socket, so a new one must be in place before the
        // reconnect prints the same bill again.
        Printer again = newPrinter();
        assertTrue(queue.checkOpenBluetoothDevice());
        endsAtFirstWrite(queue, again, true);
    }

    @Test
    public void everyReceiptBuilderIsWrittenUpToItsBlankCharset() throws Exception {
        LoggedIn.as("13900120005", "pw");
        savePrinter();
        // One of each receipt builder, each over an empty or tiny input, so every run only goes as
        // far as the builder's first text.
        PrintFunction[] builders = {
                new PrintFuncSaleBill(new SaleBillItem(), true), new PrintFuncBuyBill(new BuyBillItem(), true),
                new PrintFuncPandianBill(new PdianBillItem()), new PrintFuncPayReceBill(new PaymentBillItem()),
                new PrintFuncPayReceBill(new ReceviableBillItem()), new PrintFuncTable("", "", new ArrayList<Object[]>(), true),
                new PrintFuncSilence("text"),
                new PrintFuncBarcode(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 40, 30, 10, 1)};
        for (PrintFunction b : builders) {
            shadowOf(app).clearBroadcastIntents();
            Printer p = newPrinter();
            LocalPrintQunueBt q = new LocalPrintQunueBt(app);  // a fresh queue: a failed job stays first
            // Started before the connect and the job, so a running queue is there to take the job.
            q.start();
            assertTrue(q.checkOpenBluetoothDevice());
            q.addToQunue(b);
            // The barcode and silent text builders start with content, not commands, so nothing is
            // flushed before they stop.
            endsAtFirstWrite(q, p, !(b instanceof PrintFuncBarcode || b instanceof PrintFuncSilence));
        }
    }
}
