import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The settings: Sound and Autofire, both on at first, kept as one record of two bytes in a record
 * store so that they survive a restart. Vibration has no menu item and is always on.
 */
class GameState {
    private static final String STORE_NAME = "gamestate";
    private static final int SOUND = 0;
    private static final int AUTOFIRE = 1;

    static boolean getSoundEnabled() {
        return read(SOUND);
    }

    static void setSoundEnabled(boolean enabled) {
        write(SOUND, enabled);
    }

    static boolean getAutofire() {
        return read(AUTOFIRE);
    }

    static void setAutofire(boolean enabled) {
        write(AUTOFIRE, enabled);
    }

    static boolean getVibrationEnabled() {
        return true;
    }

    // A store with no record yet holds the first settings, both on.
    private static byte[] load(RecordStore store) throws RecordStoreException {
        if (store.getNumRecords() == 0) {
            return new byte[] {1, 1};
        }
        return store.getRecord(1);
    }

    private static boolean read(int setting) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                return load(store)[setting] != 0;
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // a store that can't be read gives the first settings
            return true;
        }
    }

    // A setting that can't be stored keeps its old value.
    private static void write(int setting, boolean enabled) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                byte[] data = load(store);
                data[setting] = (byte) (enabled ? 1 : 0);
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }
}
