/*
 * Wires the player screen to PlaylistManager, which is reached by intents and answers by local
 * broadcasts; to AudioCacheService, which is bound for the life of the activity and wrapped in an
 * AudioItemSource once connected; and to AudioService, which plays a fetched file. The source and
 * its error receiver exist only between connection and disconnection or destroy. The track-info
 * fields are package-private and are only read here, apart from trackInfoReady being reset.
 */
package com.brirenex.audioplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenex.lguyesleofln.AudioCacheService;
import com.brirenex.lguyesleofln.ColumnGridLayoutManager;
import com.brirenex.lguyesleofln.ServiceBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: the playlist's tracks in a grid. On start it loads the saved playlist, or
 * builds it from the app's track arrays and saves it when there is none. A tapped track is
 * fetched through the audio cache, bound as AudioCacheService, and played; a long press shows
 * its info, read from the tags of its cached file, in dialog 2 after dialog 3 (loading).
 */
public class AudioPlayerActivity extends Activity {

	/** The last error of fetching a track, shown on the screen. */
	String errorMessage;

	/** The track info that dialog 2 shows once trackInfoReady holds. */
	String trackTitle = "";
	String trackArtist = "";
	String trackAlbum = "";
	String trackGenre = "";
	String trackComments = "";
	String trackAttribution = "";
	boolean trackInfoReady;
	/**
	 * Built by onCreateDialog for id 2 and kept so that its message can change after it is shown.
	 */
	private AlertDialog trackInfoDialog;
	private TextView attribution;

	private final List<AudioItem> tracks = new ArrayList<>();
	private RecyclerView trackList;
	private TextView statusMessage;
	private AudioItemSource source;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			AudioCacheService cache = ((ServiceBinder<AudioCacheService>) binder).getService();
			cache.setCurrentFile(getString(R.string.playlist_id));
			source = new AudioItemSource(AudioPlayerActivity.this, cache);
			// Registered after the source's receiver, so LocalBroadcastManager hands this one the
			// error once the source's listener has recorded it.
			IntentFilter filter = new IntentFilter(AudioCacheService.ERROR_ACTION);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(AudioPlayerActivity.this).registerReceiver(errorReceiver, filter);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the source and both cache receivers; a later onDestroy then finds source null
			// and skips this.
			closeSource();
		}
	};

	private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showErrorMessage();
		}
	};

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When there is no saved playlist, one is built from the track arrays; the EXPANDED
			// broadcast that follows refills the grid.
			if (PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				expandPlaylist();
			} else if (PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action)
					|| PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
				showTracks(PlaylistManager.getCurrentPlaylist());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		statusMessage = findViewById(R.id.status_message);
		attribution = findViewById(R.id.attribution);
		trackList = new RecyclerView(this);
		trackList.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		trackList.setAdapter(new TrackAdapter());
		((LinearLayout) findViewById(R.id.player)).addView(trackList);

		IntentFilter filter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the load request below, so that the LOADED or NOT_LOADED answer cannot
		// go out before anyone listens.
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		startService(PlaylistManager.createLoadIntent(this, getString(R.string.playlist_file)));
		// source is set only in onServiceConnected, so taps on the grid before the connection do
		// nothing.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		// Called here as well, because unbindService does not trigger onServiceDisconnected.
		closeSource();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	private void closeSource() {
		if (source != null) {
			source.close();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
			source = null;
		}
	}

	private void play(AudioItem item) {
		if (source != null) {
			// Cleared first so that an old error does not stick. If the cache refuses to start,
			// fetch calls the listener's onError before returning, so showErrorMessage below shows
			// errorMessage as it stands after that.
			errorMessage = null;
			source.fetch(item, new ItemFetchListener(this, item));
			showErrorMessage();
		}
	}

	void onItemLoaded(AudioItem item, LoadResult result) {
		try {
			// AudioService.play prepares the file on this thread and throws IOException if it
			// cannot; that message then replaces the playing line.
			AudioService.play(result.path);
			statusMessage.setText(getString(R.string.playing, item.title));
		} catch (IOException e) {
			errorMessage = e.getMessage();
			showErrorMessage();
		}
	}

	private void showErrorMessage() {
		statusMessage.setText(errorMessage);
	}

	/**
	 * Shows dialog 3 while the tags of the track's cached file are read off the main thread.
	 */
	private void showTrackInfo(AudioItem item) {
		// Nothing in this class sets it back to true, so dialog 2 cannot show the previous track's
		// fields through updateTrackInfoMessage until something else does.
		trackInfoReady = false;
		// Discarded so that the next showDialog(2) builds a fresh dialog and trackInfoDialog
		// points at it.
		removeDialog(2);
		showDialog(3);
		statusMessage.setText(R.string.loading_track_info);
		// With no source or no cached file there are no tags to read, so ShowItemInfoTask runs on
		// the UI thread instead.
		String path = source != null ? source.getCachedFile(item) : null;
		if (path == null) {
			runOnUiThread(new ShowItemInfoTask(this, item));
		} else {
			new TrackInfoTask(this, item).execute(path);
		}
	}

	/**
	 * Static, so it reaches the activity only through its own field, which it keeps until the task
	 * ends.
	 */
	private static final class TrackInfoTask extends AsyncTask<String, Void, TrackInfo> {

		private final AudioPlayerActivity audioplayer;
		private final AudioItem item;
		private volatile boolean failed;

		TrackInfoTask(AudioPlayerActivity audioplayer, AudioItem item) {
			this.audioplayer = audioplayer;
			this.item = item;
		}

		@Override
		protected TrackInfo doInBackground(String... paths) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				// A path that cannot be opened makes setDataSource throw a runtime exception such
				// as IllegalArgumentException, which sets failed.
				retriever.setDataSource(paths[0]);
				return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
						retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
						retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
			} catch (RuntimeException e) {
				failed = true;
				return null;
			} finally {
				try {
					retriever.release();
				} catch (IOException e) {
					// Nothing is left to free
				}
			}
		}

		@Override
		protected void onPostExecute(TrackInfo trackInfo) {
			if (failed) {
				audioplayer.hideTrackInfoLoadingMessage();
				new ItemInfoErrorTask(audioplayer).run();
			} else {
				new ItemInfoListener(audioplayer, item).onTrackInfo(trackInfo);
			}
		}
	}

	void hideTrackInfoLoadingMessage() {
		// Compares the text, so a playing or error line set meanwhile is left alone and only the
		// loading line is cleared.
		if (getString(R.string.loading_track_info).contentEquals(statusMessage.getText())) {
			statusMessage.setText("");
		}
	}

	void showItemAttributionInfo() {
		attribution.setText(trackAttribution);
	}

	private String trackInfoMessage() {
		// The argument order must match the placeholders of R.string.track_info_message: title,
		// artist, album, genre, comments, attribution.
		return getString(R.string.track_info_message, trackTitle, trackArtist, trackAlbum, trackGenre,
				trackComments, trackAttribution);
	}

	/**
	 * Sets dialog 2's text from the track fields once trackInfoReady holds.
	 */
	void updateTrackInfoMessage() {
		// Both checks matter: the dialog may not be built yet, and before trackInfoReady the
		// fields may still hold the previous track.
		if (trackInfoReady && trackInfoDialog != null) {
			trackInfoDialog.setMessage(trackInfoMessage());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 2 is the info dialog and id 3 is the loading dialog; any other id goes to Activity.
		if (id == 2) {
			trackInfoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info)
					.setMessage("")
					.setPositiveButton(android.R.string.ok, null)
					.create();
			return trackInfoDialog;
		} else if (id == 3) {
			return new AlertDialog.Builder(this).setMessage(R.string.loading_track_info).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Runs before every display of dialog 2, so a reused dialog shows the current fields.
			updateTrackInfoMessage();
		}
	}

	/**
	 * Hands PlaylistManager the playlist's head, then has it filled from the track arrays and saved.
	 */
	private void expandPlaylist() {
		// Only the head is set here. The intent gives PlaylistManager the resource ids of the four
		// parallel track arrays and has it save to the same file that the load read.
		PlaylistManager.setCurrentPlaylist(new Playlist(getString(R.string.playlist_id), getString(R.string.playlist_name)));
		Intent intent = new Intent(PlaylistManager.ACTION_EXPAND, null, this, PlaylistManager.class);
		intent.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.track_files);
		intent.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.track_titles);
		intent.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.track_descriptions);
		intent.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.track_types);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, getString(R.string.playlist_file));
		intent.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
		startService(intent);
	}

	private void showTracks(Playlist playlist) {
		tracks.clear();
		if (playlist != null) {
			tracks.addAll(playlist.tracks);
		}
		trackList.getAdapter().notifyDataSetChanged();
	}

	private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView view = new TextView(parent.getContext());
			view.setPadding(16, 16, 16, 16);
			return new RecyclerView.ViewHolder(view) { };
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final AudioItem item = tracks.get(position);
			((TextView) holder.itemView).setText(item.title);
			// Set on every bind, because holders are recycled and must act on the item now at this
			// position.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					play(item);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					showTrackInfo(item);
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			return tracks.size();
		}
	}
}
