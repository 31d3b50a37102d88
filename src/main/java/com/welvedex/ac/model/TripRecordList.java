/*
 * Holds the single trip being recorded and, as list elements, the trips saved during this run of
 * the app. createNewTrip starts mCurrent. The temporary save and load methods keep mCurrent in a
 * serialized file so it can be restored, and saveCurrentTripRecord inserts a finished trip into
 * the provider. Both save and cancel clear mCurrent and delete that file.
 */
package com.welvedex.ac.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.welvedex.ac.db.WelveDexProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.LinkedList;
import java.util.UUID;

import me.valvanix.framework.util.DebugLog;

public class TripRecordList extends LinkedList<TripRecord> {
	private static final long serialVersionUID = -7667268896652659655L;
	private static TripRecordList INSTANCE = new TripRecordList();

	private TripRecord mCurrent;

	public TripRecordList() {
	}

	public static TripRecordList getInstance() {
		return INSTANCE;
	}

	public synchronized TripRecord createNewTrip() {
		mCurrent = new TripRecord();
		mCurrent.userId = Me.getInstance().userInfo.uid;
		return mCurrent;
	}

	public synchronized TripRecord getCurrentTrip() {
		return mCurrent;
	}

	public synchronized void cancelSaveCurrentTripRecord(Context context) {
		// Only a finished trip is discarded; a running or paused one stays current.
		if (mCurrent != null && mCurrent.getStatus() == TripStatus.Finish) {
			mCurrent = null;
			removeCurrentTripRecordTemporary(context);
		}
	}

	/**
	 * Discards the current trip and its file in any state.
	 */
	public synchronized void cancelRestoreCurrentTripRecord(Context context) {
		mCurrent = null;
		removeCurrentTripRecordTemporary(context);
	}

	private void removeCurrentTripRecordTemporary(Context context) {
		File file = getObjectFile(context);
		if (file.exists()) {
			file.delete();
		}
	}

	public synchronized void loadCurrentTripRecordTemporary(Context context) {
		File file = getObjectFile(context);
		if (file.exists()) {
			// On any read failure, mCurrent keeps its previous value and the error is only
			// printed.
			try (FileInputStream fis = new FileInputStream(file)) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				mCurrent = (TripRecord) ois.readObject();
				mCurrent.isRestore = true;
				ois.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public synchronized void saveCurrentTripRecordTemporary(Context context) {
		// Nothing is written for a missing trip or one still in Ready.
		if (mCurrent != null && mCurrent.getStatus() != TripStatus.Ready) {
			try (FileOutputStream fos = new FileOutputStream(
						getObjectFile(context))) {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(mCurrent);
				oos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void saveCurrentTripRecord(String name, Context context) {
		if (mCurrent != null && mCurrent.getStatus() == TripStatus.Finish) {
			// The uuid, title and current account id are set just before the row is built, so they
			// reach the database.
			mCurrent.uuid = UUID.randomUUID().toString();
			mCurrent.title = name;
			mCurrent.userId = Me.getInstance().userInfo.uid;
			ContentValues values = mCurrent.createContentValues();
			Uri uri = context.getContentResolver().insert(
					WelveDexProvider.TRIP_RECORD_CONTENT_URI, values);
			DebugLog.logd("StopwatchService", "SaveTripRecord:" + uri.toString());
			// The trip stays in this list after the insert; the file is then removed so that a
			// later load does not restore it.
			add(mCurrent);
			mCurrent = null;
			removeCurrentTripRecordTemporary(context);
		}
	}

	/**
	 * Returns the path whether or not the file exists, and logs it on each call.
	 */
	public static File getObjectFile(Context context) {
		File file = new File(context.getFilesDir(), "CurrentTripRecord");
		DebugLog.logd("context= " + context.toString() + " fileName="
				+ file.getAbsolutePath());
		return file;
	}
}
