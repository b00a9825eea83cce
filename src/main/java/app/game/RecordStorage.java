/*
 * Wraps one MIDP record store, opened by name in the constructor and created if missing, with
 * read, overwrite and append calls that swallow record store exceptions.
 */
package app.game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStorage {
    private String name;
    private RecordStore store;

    public RecordStorage(String recordName) {
        try {
            name = recordName;
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Returns null when the record cannot be read.
     */
    public final byte[] readRecord(int recordId) {
        byte[] data = null;
        try {
            data = store.getRecord(recordId);
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreException ignored) {
        }
        return data;
    }

    /**
     * Failures are ignored, so a caller cannot tell whether the data was stored.
     */
    public final void writeRecord(int recordId, byte[] data, int offset, int length) {
        try {
            store.setRecord(recordId, data, offset, length);
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Returns the new record id, or 0 on failure; record store ids start at 1, so no record can
     * have id 0.
     */
    public final int addRecord(byte[] data, int offset, int length) {
        int idx = 0;
        try {
            idx = store.addRecord(data, offset, length);
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreException ignored) {
        }
        return idx;
    }
}
