/*
 * Persists six GameConfig settings as one record in the RMS store "settings": five booleans
 * followed by an int. Saving serializes the values, deletes every existing record, then adds the
 * new one. Loading reads the first record back into GameConfig. The shared store field is set by
 * each open, and each operation opens and closes the store itself. Errors are printed and
 * swallowed, so a failed call leaves earlier values in place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SettingsStore
{
  private RecordStore store;

  /**
   * Creates the store if it is missing; if opening fails, the previous store field is returned
   * unchanged.
   */
  private RecordStore openStore(String name)
  {
    try {
      this.store = RecordStore.openRecordStore(name, true);
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }return this.store;
  }

  private void closeStore() {
    try {
      this.store.closeRecordStore();
    } catch (RecordStoreNotOpenException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  public final void saveSettings() {
    // Serialization errors are only printed; whatever bytes were written are still stored.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      writeSettings(out);
      out.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }

    byte[] data = bytes.toByteArray();
    writeRecord(data);
  }

  /**
   * The field order here must match parseSettings exactly, or values load into the wrong settings.
   */
  private static void writeSettings(DataOutputStream out) {
		try {
			out.writeBoolean(GameConfig.soundEnabled);
			out.writeBoolean(GameConfig.vibrationEnabled);
			out.writeBoolean(GameConfig.musicEnabled);
			out.writeBoolean(GameConfig.helpEnabled);
			out.writeBoolean(GameConfig.initialized);
			out.writeInt(GameConfig.retryCount);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

  private void writeRecord(byte[] data)
  {
    RecordStore recordStore = null;
    try {
      // Clearing first leaves only the new record, so loadSettings reads it as the first record.
      clearStore("settings");
      recordStore = openStore("settings");
      recordStore.addRecord(data, 0, data.length);
      closeStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void clearStore(String name) {
		try {
			this.store = openStore(name);

			if (!isStoreEmpty(this.store)) {
				RecordEnumeration records = this.store.enumerateRecords(null, null, false);

				while (records.hasNextElement()) {
					this.store.deleteRecord(records.nextRecordId());
				}
			}

			this.store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  /**
   * A null store counts as empty, and so does one whose enumeration fails because the store is not
   * open.
   */
  private static boolean isStoreEmpty(RecordStore recordStore) {
		if (recordStore != null) {
			try {
				RecordEnumeration records = recordStore.enumerateRecords(null, null, false);

				return !records.hasNextElement();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

  public final void loadSettings() {
		RecordStore recordStore = null;

		try {
			recordStore = openStore("settings");

			RecordEnumeration records = recordStore.enumerateRecords(null, null, false);

			if (records.hasNextElement()) {
				byte[] data = records.nextRecord();

				if (data != null) {
					parseSettings(data);
				}
			}
			closeStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

  /**
   * Reads in writeSettings' order. A short record sets only the fields read before the
   * EOFException; the rest keep their current values.
   */
  private void parseSettings(byte[] data) {
		DataInputStream in = null;

		try {
			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
			in = new DataInputStream(bytes);
			GameConfig.soundEnabled = in.readBoolean();
			GameConfig.vibrationEnabled = in.readBoolean();
			GameConfig.musicEnabled = in.readBoolean();
			GameConfig.helpEnabled = in.readBoolean();
			GameConfig.initialized = in.readBoolean();

			GameConfig.retryCount = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

  public final boolean hasSettings()
  {
    RecordStore recordStore = null;
    boolean found = false;
    try {
      recordStore = openStore("settings");
      // True when at least one record exists; any RMS failure reports false.
      RecordEnumeration records = recordStore.enumerateRecords(null, null, true);
      found = records.numRecords() > 0;
      closeStore();
    } catch (RecordStoreNotOpenException e) {
      found = false;
      e.printStackTrace();
    } catch (RecordStoreException e) {
      found = false;
      e.printStackTrace();
    }
    return found;
  }
}
