// Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the emulated phone has
// no vibra motor, so both calls do nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }
}
