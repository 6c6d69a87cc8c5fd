import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The high-score table: five rows, highest first, kept in a record store as records 1 to 5 (a
 * name and a score each). A new table has five empty rows with score 0.
 */
class Settings {
    private static final String STORE_NAME = "highscores";
    private static final int ROWS = 5;

    static int getCount() {
        return ROWS;
    }

    static String getName(int row) throws RecordStoreException, IOException {
        RecordStore store = open();
        try {
            return readRow(store, row).readUTF();
        } finally {
            store.closeRecordStore();
        }
    }

    static int getScore(int row) throws RecordStoreException, IOException {
        RecordStore store = open();
        try {
            return readScore(store, row);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * The lowest score on the table, the one that a finished game must beat to be entered.
     */
    static int getHighScore() throws RecordStoreException, IOException {
        return getScore(ROWS);
    }

    /**
     * Each row with a lower score moves down one, so the last row drops off. A score no higher
     * than the last row's is not entered.
     */
    static void insertScore(int score, String name) throws RecordStoreException, IOException {
        RecordStore store = open();
        try {
            int row = ROWS + 1;
            while (row > 1 && score > readScore(store, row - 1)) {
                if (row <= ROWS) {
                    byte[] above = store.getRecord(row - 1);
                    store.setRecord(row, above, 0, above.length);
                }
                row--;
            }
            if (row <= ROWS) {
                byte[] data = encode(name, score);
                store.setRecord(row, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    private static RecordStore open() throws RecordStoreException, IOException {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        if (store.getNumRecords() == 0) {
            byte[] empty = encode("", 0);
            for (int i = 0; i < ROWS; i++) {
                store.addRecord(empty, 0, empty.length);
            }
        }
        return store;
    }

    private static DataInputStream readRow(RecordStore store, int row) throws RecordStoreException {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(row)));
    }

    private static int readScore(RecordStore store, int row) throws RecordStoreException, IOException {
        DataInputStream in = readRow(store, row);
        in.readUTF();
        return in.readInt();
    }

    private static byte[] encode(String name, int score) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeInt(score);
        return bytes.toByteArray();
    }
}
