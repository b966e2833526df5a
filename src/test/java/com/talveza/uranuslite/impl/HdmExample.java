/*
 * Runs the library end to end the way an app would. The test plays the host by posting a battery
 * broadcast and queueing a swipe on the terminal's magnetic reader. It then gets the HDM from the
 * engine, prints the terminal info, searches all readers for a card, and prints a two-line
 * receipt. The first page the printer device records is saved as a PNG, so the receipt can be
 * viewed after the run.
 */
package com.talveza.uranuslite.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import com.cloudpos.POSTerminal;
import com.cloudpos.msr.MSRDevice;
import com.cloudpos.printer.PrinterDevice;
import com.talveza.hdm.IHDM;
import com.talveza.hdm.IPrinter;
import com.talveza.hdm.entity.EReaderType;
import com.talveza.hdm.entity.SearchCardRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The library as a POS app uses it: mvn -B -q test -Dtest=HdmExample
 */
@RunWith(RobolectricTestRunner.class)
public class HdmExample {

    @Test
    public void run() throws Exception {
        // The host's part: the app's context, the battery, and the person at the terminal.
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so a receiver registered later still gets this level of 90 out
        // of 100 straight away.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The swipe is queued before the search starts, so searchCard returns it with this track
        // 2.
        POSTerminal terminal = POSTerminal.getInstance(context);
        ((MSRDevice) terminal.getDevice("cloudpos.device.msr"))
                .swipe(null, ";6222020000000001=25121010000?1".getBytes(), null);

        IHDM hdm = UranusLiteEngine.getInstance().getHDM(context);
        System.out.println("Terminal: " + hdm.getSys().getTermInfo());

        SearchCardRet card = hdm.getCardReaderHelper().searchCard(EReaderType.MAG_ICC_PICC, 5000, true);
        System.out.println("Card: " + card.getOperationType() + " " + card.getReaderType()
                + " track 2 " + card.getTrack2());

        IPrinter printer = hdm.getPrinter();
        printer.init();
        printer.printStr("UranusLite receipt");
        printer.printStr("TOTAL  12.00", 2, null, false);
        printer.start(new IPrinter.IPrinterListener() {
            @Override
            public void onSucc() {
                System.out.println("Printer: printed");
            }

            @Override
            public void onError(int errcode) {
                System.out.println("Printer: error " + errcode);
            }
        });
        // Takes the first page the printer device recorded after start and writes it into the
        // build output folder.
        Bitmap page = ((PrinterDevice) terminal.getDevice("cloudpos.device.printer")).pages.get(0).bitmap;
        File png = new File("target/receipt.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Page: " + png);
    }
}
