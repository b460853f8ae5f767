/*
 * Holds a playlist in memory and moves it between an app-private file and string arrays.
 * PlaylistLoader reads and writes the file in one fixed field order, so load and save must change
 * together. PlaylistExpander fills the tracks from parallel arrays. Both go from PENDING to
 * RUNNING and then to DONE, FAILED or CANCELLED, and their volatile state lets another thread
 * cancel.
 */
package com.brirenex.audioplayer;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its head (id, name, description, category, author, image name) and its tracks.
 */
public class Playlist {

	public final String id;
	public final String name;
	/**
	 * Head fields start blank rather than null, because save writes them with writeUTF, which
	 * cannot take null.
	 */
	public String description = "";
	public String category = "";
	public String author = "";
	public String imageName = "";
	public final List<AudioItem> tracks = new ArrayList<>();

	public Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads a playlist from, or writes one to, an app file: a timestamp, the head, then the tracks.
	 * Setting state to CANCELLED stops a read or write under way.
	 */
	public static class PlaylistLoader {

		public enum State { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		public volatile State state = State.PENDING;
		/** When the playlist was saved, in milliseconds. */
		public long timestamp;
		/**
		 * Null for a loader made with the no-argument constructor until load succeeds; save needs
		 * it set.
		 */
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		public boolean isPending() { return state == State.PENDING; }
		public boolean isRunning() { return state == State.RUNNING; }
		public boolean isCancelled() { return state == State.CANCELLED; }
		public boolean hasFailed() { return state == State.FAILED; }

		/**
		 * Throws FileNotFoundException for a missing file and IOException for one that cannot be read.
		 */
		public void load(Context context, String filename) throws IOException {
			state = State.RUNNING;
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
				timestamp = in.readLong();
				Playlist read = new Playlist(in.readUTF(), in.readUTF());
				read.description = in.readUTF();
				read.category = in.readUTF();
				read.author = in.readUTF();
				read.imageName = in.readUTF();
				// A cancel stops reading tracks midway; the partial playlist is still kept, and
				// state stays CANCELLED instead of becoming DONE.
				for (int count = in.readInt(); count > 0 && !isCancelled(); count--) {
					read.tracks.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
				}
				playlist = read;
			} catch (IOException e) {
				state = State.FAILED;
				throw e;
			}
			if (!isCancelled()) {
				state = State.DONE;
			}
		}

		public Playlist buildPlaylist(Context context) {
			return playlist;
		}

		public void save(Context context, String filename) throws IOException {
			state = State.RUNNING;
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
				timestamp = System.currentTimeMillis();
				out.writeLong(timestamp);
				out.writeUTF(playlist.id);
				out.writeUTF(playlist.name);
				out.writeUTF(playlist.description);
				out.writeUTF(playlist.category);
				out.writeUTF(playlist.author);
				out.writeUTF(playlist.imageName);
				out.writeInt(playlist.tracks.size());
				for (AudioItem track : playlist.tracks) {
					if (isCancelled()) {
						// InterruptedIOException is an IOException, so a cancel takes the catch
						// below: the file is deleted and the exception is rethrown.
						throw new InterruptedIOException("Saving " + filename + " was cancelled");
					}
					// Each string must encode to at most 65535 bytes; a longer one throws
					// UTFDataFormatException and ends the save in the catch.
					out.writeUTF(track.url);
					out.writeUTF(track.title);
					out.writeUTF(track.attribution);
					out.writeUTF(track.type);
				}
			} catch (IOException e) {
				context.deleteFile(filename);
				// A cancelled save keeps CANCELLED rather than FAILED, so callers can tell the two
				// apart.
				if (!isCancelled()) {
					state = State.FAILED;
				}
				throw e;
			}
			state = State.DONE;
		}
	}

	/**
	 * Builds a playlist from its head and the string arrays of its tracks.
	 */
	public static class PlaylistExpander {

		private final Playlist playlist;
		public String description = "";
		public String category = "";
		public String author = "";
		public String imageName = "";
		private volatile PlaylistLoader.State state = PlaylistLoader.State.PENDING;

		public PlaylistExpander(String id, String name) {
			playlist = new Playlist(id, name);
		}

		public boolean isPending() { return state == PlaylistLoader.State.PENDING; }
		public boolean isRunning() { return state == PlaylistLoader.State.RUNNING; }
		public boolean isCancelled() { return state == PlaylistLoader.State.CANCELLED; }

		public void cancel() {
			state = PlaylistLoader.State.CANCELLED;
		}

		/**
		 * One track for each file, with the title, description and track type at the same index.
		 */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			state = PlaylistLoader.State.RUNNING;
			// The other arrays are read at each index of files, so each needs at least
			// files.length entries. For example, three files and two titles throw
			// ArrayIndexOutOfBoundsException on the third track. A cancel stops the loop and keeps
			// the tracks added so far.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				playlist.tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
			}
			if (!isCancelled()) {
				state = PlaylistLoader.State.DONE;
			}
			return this;
		}

		public Playlist build() {
			// Copies the public head fields at build time, so they must be set before this call.
			playlist.description = description;
			playlist.category = category;
			playlist.author = author;
			playlist.imageName = imageName;
			return playlist;
		}
	}
}
