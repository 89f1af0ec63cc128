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

// Persists and restores the state of every player and physics body using
// RMS (RecordStore). Each save clears the store first, so it holds at most
// one record.
public final class SaveGameStore {
	
	/**
	 * Shared by every method. openStore overwrites it and closeStore closes whatever handle was
	 * opened last.
	 */
	private RecordStore store; // Handle to the RMS record store being used

	// --- Store lifecycle ---

	/**
	 * Opens (or creates) the named record store and returns the handle.
	 * The 'true' flag means create the store if it does not exist yet.
	 */
	private RecordStore openStore(String storeName) {
		try {
			// On failure the previous value of store, possibly null, is returned unchanged.
			store = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return store;
	}

	/**
	 * Closes the store. Always call this after finishing a read or write
	 * to release the resource back to the system.
	 */
	private void closeStore() {
		try {
			store.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all records in the named store. Called before writing so we
	 * never accumulate multiple saves — only the latest position survives.
	 */
	private void resetStore(String storeName) {
		try {
			store = openStore(storeName);

			if (!isStoreEmpty(store)) {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				while (re.hasNextElement()) {
					// The enumeration is not kept updated, so deleting records while iterating
					// does not disturb it.
					store.deleteRecord(re.nextRecordId());
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True if the store has no records at all.
	 * Treats a null or unopened store as empty to avoid null checks at call sites.
	 */
	private static boolean isStoreEmpty(RecordStore s) {
		try {
			if (s != null) {
				RecordEnumeration re = s.enumerateRecords(null, null, false);
				return !re.hasNextElement();
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
		// Reached for a null store and for one that is not open, both reported as empty.
		return true;
	}

	// --- Saving ---

	/**
	 * Serialises all player data and board physics state into a byte array,
	 * then writes it as a single record in the "savedGame" store.
	 */
	public final void saveGame() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

		try {
			writeState(dataOutputStream);
			dataOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		writeRecord(byteArrayOutputStream.toByteArray());
	}

	// Writes one entry per player, then the per-sprite physics state.
	// The write order must match the reads in loadGame().
	private static void writeState(DataOutputStream dos) {
		try {
			// Write every player's stats in seat order
			TurnManager turnManager = TurnManager.getInstance();
			// Each player takes 2 + name bytes for writeUTF plus 6 ints of 4 bytes each, e.g.
			// "Ann" gives 5 + 24 = 29 bytes.
			for (int i = 0; i < TurnManager.countSeats(); i++) {
				Player2 p = turnManager.getPlayers()[i];
				dos.writeUTF(p.name);
				dos.writeInt(p.colorId);
				dos.writeInt(p.points);
				dos.writeInt(p.strikes);
				dos.writeInt(p.pocketedCount);
				dos.writeInt(p.hitCount);
				dos.writeInt(p.foulCount);
			}

			// Write whose turn it is and whether the board is currently striking
			dos.writeInt(GameConfig.midlet.playCanvas.currentTurn);
			dos.writeBoolean(GameConfig.midlet.playCanvas.firstHit);

			// Write each pocketed flag and position so the board can be restored exactly
			for (int i = 0; i < GameConfig.midlet.playCanvas.cachedPositions.length; i++) {
				dos.writeBoolean(GameConfig.midlet.playCanvas.cachedPocketed[i]);
				dos.writeInt((int) GameConfig.midlet.playCanvas.cachedPositions[i].x);
				dos.writeInt((int) GameConfig.midlet.playCanvas.cachedPositions[i].y);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Replace any existing save with the new data so there is always exactly one record.
	private void writeRecord(byte[] data) {
		RecordStore recordStore = null;
		try {
			// resetStore closes the store it opened, so it is reopened here before adding the sole
			// record.
			resetStore("savedGame");
			recordStore = openStore("savedGame");
			recordStore.addRecord(data, 0, data.length);
			closeStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --- Loading ---

	/**
	 * Reads the saved record and restores all player stats and physics state,
	 * then clears the store. Returns true on success, false if no save exists or
	 * something went wrong during deserialisation.
	 */
	public final boolean loadGame() {
		boolean success = false;
		RecordStore recordStore = null;

		try {
			// Only the first record is read; saving keeps at most one.
			recordStore = openStore("savedGame");
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);

			if (re.hasNextElement()) {
				byte[] record = re.nextRecord();

				if (record != null) {
					try {
						ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
						DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
						TurnManager turnManager = TurnManager.getInstance();
						// Reads must mirror writeState field for field. countSeats and the balls
						// length must match the values used when the save was written.
						for (int i = 0; i < TurnManager.countSeats(); i++) {
							turnManager.getPlayers()[i].name = dataInputStream.readUTF();
							turnManager.getPlayers()[i].colorId = dataInputStream.readInt();
							turnManager.getPlayers()[i].points = dataInputStream.readInt();
							turnManager.getPlayers()[i].strikes = dataInputStream.readInt();
							turnManager.getPlayers()[i].pocketedCount = dataInputStream.readInt();
							turnManager.getPlayers()[i].hitCount = dataInputStream.readInt();
							turnManager.getPlayers()[i].foulCount = dataInputStream.readInt();
						}
						GameConfig.midlet.playCanvas.currentTurn = dataInputStream.readInt();
						GameConfig.midlet.playCanvas.firstHit = dataInputStream.readBoolean();
						PhysicsSprite[] sprites = GameConfig.midlet.playCanvas.balls;
						for (int i = 0; i < sprites.length; i++) {
							// The position is read even for pocketed sprites, so the stream stays
							// aligned with writeState.
							if (dataInputStream.readBoolean()) {
								GameConfig.midlet.playCanvas.layers.remove(sprites[i]);
								sprites[i].hide();
							}
							sprites[i].setRefPixelPosition(dataInputStream.readInt(), dataInputStream.readInt());
							// The physics position is synced from the restored pixel position so
							// both agree.
							sprites[i].position.set(sprites[i].getRefPixelX(), sprites[i].getRefPixelY());
						}

						success = true;
						// A successful load consumes the save. resetStore opens and closes once
						// itself, leaving the open from above for closeStore to release.
						resetStore("savedGame");
					} catch (IOException e) {
						e.printStackTrace();
					}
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
		return success;
	}

	// Checks if at least one save record exists without reading its content.
	public final boolean hasSavedGame() {
		boolean result = false;
		RecordStore recordStore = null;

		try {
			recordStore = openStore("savedGame");
			// Only the count is used here.
			RecordEnumeration en = recordStore.enumerateRecords(null, null, true);
			result = en.numRecords() > 0;
			closeStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return result;
	}
}
