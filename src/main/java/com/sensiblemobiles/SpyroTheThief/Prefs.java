package com.sensiblemobiles.SpyroTheThief;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Settings kept on the phone: one "key=value" record a key, in one record store
public class Prefs {
	private static final String STORE_NAME = "SpyroTheThief";

	// The value stored under key, "" when unset
	public static synchronized String get(String key) {
		String value = "";
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			int id = find(store, key);
			if (id != 0) {
				value = new String(store.getRecord(id)).substring(key.length() + 1);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static synchronized void put(String key, String value) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			byte[] data = (key + "=" + value).getBytes();
			int id = find(store, key);
			if (id != 0) {
				store.setRecord(id, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// Id of the record that holds key, 0 when there is none
	private static int find(RecordStore store, String key) throws RecordStoreException {
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		while (records.hasNextElement()) {
			int id = records.nextRecordId();
			if (new String(store.getRecord(id)).startsWith(key + "=")) {
				return id;
			}
		}
		return 0;
	}
}
