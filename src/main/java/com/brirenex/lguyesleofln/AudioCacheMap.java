/*
 * Keeps the cache's items per URI in insertion order and drops the oldest once the count passes
 * the capacity, deleting a dropped item's file if it was downloaded and still exists. Getters
 * never create items, but every setter goes through item, which inserts a missing one and so can
 * trigger that eviction. Access is synchronized on the map; status changes go to statusListener
 * outside the lock. save and load share one binary layout.
 */
package com.brirenex.lguyesleofln;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's items by URI: status, progress, downloaded flag and file path. Past its
 * capacity the map drops its oldest item and deletes that item's file.
 */
public class AudioCacheMap {

	public interface DeleteListener {
		void onFileDeleted(String fromUri, String path, boolean result);
	}

	/**
	 * With capacity 0 every put evicts at once, including the item just added, so this map always
	 * stays empty.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
	/** Added to an item's file path while its download is under way. */
	public static final String PARTIAL_SUFFIX = ".part";

	public volatile DeleteListener deleteListener;
	public volatile AudioCacheProvider.StatusListener statusListener;
	private final int capacity;
	/**
	 * In insertion order: overwriting an existing key keeps its place, so oldest means first
	 * inserted, not least recently used.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<>();

	public AudioCacheMap(int capacity, DeleteListener deleteListener) {
		this.capacity = capacity;
		this.deleteListener = deleteListener;
	}

	/**
	 * Takes in the other map's items; where both hold a URI, the other map's item wins.
	 */
	public synchronized void merge(AudioCacheMap other) {
		synchronized (other) {
			for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	public synchronized boolean contains(String fromUri) {
		return items.containsKey(fromUri);
	}

	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// An unknown URI yields a new empty item that is not stored, so reading never adds to the
		// map or evicts. A known URI returns the live item, and changes to it reach the map.
		return item != null ? item : CacheItem.empty();
	}

	public synchronized CacheItem.Status getStatus(String fromUri) {
		return getItem(fromUri).status;
	}

	public void setStatus(String fromUri, CacheItem.Status status) {
		CacheItem.Status before;
		synchronized (this) {
			// The old status is read under the lock, and the listener is called after leaving the
			// lock and only on a real change: setting DOWNLOADED twice reports it once.
			CacheItem item = item(fromUri);
			before = item.status;
			item.status = status;
		}
		AudioCacheProvider.StatusListener listener = statusListener;
		if (before != status && listener != null) {
			listener.onStatusChanged(fromUri, status);
		}
	}

	public synchronized void setProgress(String fromUri, int progress) {
		item(fromUri).progress = progress;
	}

	public void setProgressAndStatus(String fromUri, int progress, CacheItem.Status status) {
		setProgress(fromUri, progress);
		setStatus(fromUri, status);
	}

	public synchronized boolean isDownloaded(String fromUri) {
		return getItem(fromUri).downloaded;
	}

	public synchronized void setDownloaded(String fromUri, boolean downloaded) {
		item(fromUri).downloaded = downloaded;
	}

	public synchronized String getFilePath(String fromUri) {
		return getItem(fromUri).filePath;
	}

	public synchronized void setFilePath(String fromUri, String path) {
		item(fromUri).filePath = path;
	}

	/**
	 * A file under the cache folder, named after the URI's last segment and the URI's hash.
	 */
	public String buildFilePath(String fromUri) {
		String name = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return getCachePath() + File.separator + Integer.toHexString(fromUri.hashCode()) + "-" + name;
	}

	public String getPartialPath(String fromUri) {
		return getFilePath(fromUri) + PARTIAL_SUFFIX;
	}

	public String getCachePath() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.brirenex.lguyesleofln/files/audio").getPath();
	}

	private CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			put(fromUri, item);
		}
		return item;
	}

	private void put(String fromUri, CacheItem item) {
		items.put(fromUri, item);
		// Walks from the oldest entry and removes through the iterator. Example: with capacity 2
		// holding a and b, putting c makes the size 3, so a goes; the size is then 2 and the loop
		// stops.
		Iterator<Map.Entry<String, CacheItem>> oldest = items.entrySet().iterator();
		while (items.size() > capacity && oldest.hasNext()) {
			Map.Entry<String, CacheItem> dropped = oldest.next();
			oldest.remove();
			String path = dropped.getValue().filePath;
			File file = new File(path);
			if (dropped.getValue().downloaded && file.exists()) {
				boolean result = file.delete();
				DeleteListener listener = deleteListener;
				if (listener != null) {
					listener.onFileDeleted(dropped.getKey(), path, result);
				}
			}
		}
	}

	/**
	 * Writes the items to a cache file.
	 */
	public synchronized void save(File file) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(items.size());
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
				CacheItem item = entry.getValue();
				out.writeUTF(entry.getKey());
				out.writeUTF(item.status.name());
				out.writeInt(item.progress);
				out.writeBoolean(item.downloaded);
				out.writeUTF(item.filePath);
			}
		}
	}

	/**
	 * Reads a map written by save; throws FileNotFoundException for a missing file.
	 */
	public static AudioCacheMap load(File file) throws IOException {
		// The loaded map gets the default capacity and no delete listener. A file with more items
		// than that capacity loses its oldest items while loading, and their downloaded files are
		// deleted.
		AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			for (int count = in.readInt(); count > 0; count--) {
				String fromUri = in.readUTF();
				CacheItem item = new CacheItem();
				// An unknown status name makes valueOf throw IllegalArgumentException, which
				// becomes an IOException below.
				item.status = CacheItem.Status.valueOf(in.readUTF());
				item.progress = in.readInt();
				item.downloaded = in.readBoolean();
				item.filePath = in.readUTF();
				map.put(fromUri, item);
			}
		} catch (IllegalArgumentException e) {
			throw new IOException("Not a cache file: " + file, e);
		}
		return map;
	}
}
