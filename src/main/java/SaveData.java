import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Keeps the climb (level, then lives) in a record store between runs. */
public class SaveData {
	private RecordStore store;

	// opens the record store of that name, creating it if needed
	public void open(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// adds one record
	public void write(String text) {
		try {
			byte[] data = text.getBytes();
			store.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// the text of every record, in the order written
	public Vector read() {
		Vector records = new Vector();
		try {
			for (int id = 1; id < store.getNextRecordID(); id++) {
				records.addElement(new String(store.getRecord(id)));
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return records;
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
