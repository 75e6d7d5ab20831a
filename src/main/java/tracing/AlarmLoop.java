/*
 * Scanning is tied to the single scanner field. start does nothing while a scan runs or when
 * Bluetooth is missing or off. stop clears the field so that a later start can scan again. Each
 * scan result is written under the static lock, so results from any AlarmLoop instance are stored
 * one at a time.
 */
package tracing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;

import java.text.SimpleDateFormat;
import java.util.Date;

import logging.Logger2;

/**
 * Bluetooth LE scan for nearby devices while started. Each device seen is stored as a "contact"
 * self-protection row (param6 = RSSI, averaged by PushHistoryDB) and as a Bluetooth contact that
 * the contact tracing report sends.
 */
public class AlarmLoop {
    public static final Object lock = new Object();

    public BluetoothLeScanner scanner;

    public ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            synchronized (lock) {
                try {
                    SelfProtectionData contact = new SelfProtectionData();
                    contact.setId(address);
                    contact.setParam5("contact");
                    // The RSSI is stored as text, so -67 becomes "-67".
                    contact.setParam6("" + result.getRssi());
                    PushHistoryDB.getInstance().insertOrUpdateSelfProtectionItem(contact);

                    BTContactData btContact = new BTContactData();
                    // The time of the sighting, formatted to the second in the device's default
                    // time zone.
                    btContact.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    btContact.setData1(address);
                    PushHistoryDB.getInstance().insertBTContact(btContact, 1);
                } catch (Exception e) {
                    Logger2.error("AlarmLoop", "Exception!!!", e);
                }
            }
        }
    };

    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanner != null || adapter == null || !adapter.isEnabled()) return;
        scanner = adapter.getBluetoothLeScanner();
        // getBluetoothLeScanner can return null. Then scanner stays null, and a later start call
        // tries again.
        if (scanner != null) scanner.startScan(callback);
    }

    public void stop() {
        if (scanner == null) return;
        try {
            scanner.stopScan(callback);
        } catch (Exception e) {
            Logger2.error("AlarmLoop", "Exception!!!", e);
        }
        // The field is cleared even when stopScan threw, so a later start begins a fresh scan.
        scanner = null;
    }
}
