/*
 * IntentService that loads, expands and saves the playlist on its worker thread, one queued intent
 * at a time. Every step goes through setStatus, which writes the volatile status field and the
 * shared preferences together. Results go out as local broadcasts whose names extend
 * ACTION_PREFIX, and a loaded or expanded list is published in the static currentPlaylist for
 * other components. A cancel skips the queue through onStartCommand and flags the current loader
 * and expander, which the worker checks after each step. The static isX helpers read the status
 * from preferences, so callers need no service instance.
 */
package com.brirenex.audioplayer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioplayerPlaylistManager extends IntentService {
	// ACCIONES
	private static final String ACTION_PREFIX   = "com.brirenex.lguyesleofln.Audioplayer_1596631960_04c9bc8ee0.PlaylistManager.";

	/**
	 * Every action and broadcast name is built from this prefix, so receivers build their filters
	 * from it as well.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * ACTION_CANCEL is handled in onStartCommand. The other actions are queued and run one at a
	 * time on the worker thread.
	 */
	private static final String ACTION_LOAD     = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_CANCEL   = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND   = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE     = ACTION_PREFIX + "action.SAVE";

	public   static final String BROADCAST_PREFIX           = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_SAVED    = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED   = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	/**
	 * This key holds the same string as PARAM_STATUS, so receivers read the status from the same
	 * extra in both NOT_LOADED and ERROR broadcasts.
	 */
	private static final String BROADCAST_EXTRA_STATUS      = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
	/**
	 * Error broadcasts carry the status under PARAM_STATUS, plus the filename or playlist id when
	 * broadcastError is given one.
	 */
	public static final String BROADCAST_ERROR 				= BROADCAST_PREFIX + "ERROR";

	// PARAMETROS
	public   static final String PARAM_FILENAME  = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
	/**
	 * The four resource ids name string arrays that ACTION_EXPAND reads and passes together to
	 * addTracks.
	 */
	public   static final String PARAM_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
	public   static final String PARAM_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
	public   static final String PARAM_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public   static final String PARAM_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read only by ACTION_EXPAND, and ignored when the filename extra is the empty string.
	 */
	public   static final String PARAM_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Key for the playlist id in LOADED and EXPANDED broadcasts and in error broadcasts.
	 */
	private static final String PARAM_PLAYLIST_ID  = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String PARAM_STATUS  = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
	/**
	 * If this extra is absent, the load path uses one day. A value of 0 or less turns the age
	 * check off.
	 */
	private static final String PARAM_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Mirrors the value that setStatus last wrote to preferences. The static checks read the
	 * preferences copy, not this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. It
	 * is never reset, so every later load or expansion on this instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced at the start of each load and each save. onStartCommand and onDestroy read it on
	 * the main thread to flag a cancel.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	/**
	 * Replaced for each expansion and kept afterwards, so the cancel check after a later load
	 * still sees this expander's cancelled state.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/** Esta lista de reproducción se conserva para ser utilizada por otros componentes */
	private static Playlist currentPlaylist;

	/**
	 * Assigned in onCreate, which runs before any intent is handled; every broadcast path uses it.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Each service instance and the static status helpers read and write this same preferences
	 * file.
	 */
	public static final String PREFERENCES_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596631960_04c9bc8ee0.PlaylistManager";
	/**
	 * setStatus stores the enum name under this key, and getStatus turns it back into a constant
	 * with valueOf.
	 */
	public static final String STATUS_PREFERENCE_KEY 		= "STATUS";

	/**
	 * IntentService uses the name given here for its worker thread.
	 */
	public AudioplayerPlaylistManager() {
		super("Audioplayer_1596631960_04c9bc8ee0_PlaylistManager");
	}

	/** Crea un intent para cargar la lista de reproducción especificada en la aplicación.
	 * La antigüedad de la lista de reproducción no se comprueba.
	 * @param c contexto de la aplicacion
	 * @param filename Nombre del archivo de la lista de reproducción.
	 * @return el intent creado
	 */
	static Intent createLoadIntent(Context c, String filename) {
		// The action string is what onHandleIntent dispatches on.
		Intent intent = new Intent(ACTION_LOAD, null, c, AudioplayerPlaylistManager.class);
		intent.putExtra(PARAM_FILENAME, filename);
		// 0 disables the age check in loadPlaylist. Without this extra the handler would default
		// to one day.
		intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/** Carga una lista de de reproducción y la devuelve.
	 * @param filename nombre del archivo de la lista de reproducción
	 * @param maxAgeMillis máxima antiguedad en milisegundos que la lista de
	 * 		  reproducción puede tener. Si el archivo esta mas antiguo al especificado no será
	 * 		  cargado.
	 * @return La lista de reproducción cargada o null si la carga fue cancelada, falló
	 * 		  o la lista es demasiado antigua
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stays null on every path except a load that was not cancelled, did not fail and passed
		// the age check.
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
			try {
				// Taken before loading, so the time spent reading the file does not count towards
				// the list's age.
				long loadDate = System.currentTimeMillis();
				// While this runs, a cancel on the main thread can set the loader's state to
				// CANCELLED, and the check below reads that state.
				playlistLoader.load(this, filename);
				// si la carga fue cancelada o ha ocurrido un error durante la carga
				if (playlistLoader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
					return playlist; // return null
				// comprobar la antiguedad de la lista de reproducción, si es mayor que
				// la antiguedad máxima permitida o la fecha de la lista es posterior a la fecha
				// actual abortar la carga
				long delta = loadDate - playlistLoader.timestamp;
				// Example: now 10,000, file timestamp 4,000 and max 5,000 give a delta of 6,000,
				// so the list is STALE. A timestamp later than now gives a negative delta and is
				// also STALE.
				if (maxAgeMillis > 0 && (delta < 0 || delta > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist; // return null
				}
				// Conversion to a Playlist happens only after the failure, cancel and age checks
				// have passed.
				playlist = playlistLoader.toPlaylist(this);

				setStatus(PlaylistStatus.FRESH);
				// Called after FRESH is stored and before handleLoadedPlaylist replaces
				// currentPlaylist.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				// A missing file returns null, and the caller broadcasts NOT_LOADED with status
				// NOT_FOUND unless a cancel came in.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		// Reached with null after either catch, and the caller reports the status that catch
		// stored.
		return playlist;
	}

	/**
	 * Obtiene el estado de la lista de reproducción actual.
	 * @param context Contexto
	 * @return estado actual
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Stays UNKNOWN when no status has been stored yet, for example before any action has run.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_PREFERENCE_KEY)) {
				String statusName = prefs.getString(STATUS_PREFERENCE_KEY,
						PlaylistStatus.UNKNOWN.name());
				// A stored name that matches no PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}

	/** Guarda el valor pasado como estado en las preferencias.
	 * @param key valor de la clave bajo la que se guardará el estado
	 * @param status estado
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		// Same file name and mode as getStatus, so the static readers see this write.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is persisted before any broadcast
				// that follows.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// IntentService hands intents over one at a time, so actions on one instance never
			// overlap.
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored before the filename check, so isLoadingOrExpanding reports true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(PARAM_FILENAME);
				// 1 día
				final long maxAgeMillis = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				// A null or empty filename gives ERROR_LOADING and an ERROR broadcast with no
				// filename extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancel overrides whatever status loadPlaylist stored, even FRESH. In that
					// case currentPlaylist is left unchanged.
					if (cancelled ||
						(playlistLoader != null && playlistLoader.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							handleLoadedPlaylist(filename, playlist);
						} else {
							// notify that the playlist was not loaded
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// At this point the status is the one loadPlaylist stored on its null
							// return: STALE, NOT_FOUND or ERROR_LOADING.
							localIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
							localIntent.putExtra(PARAM_FILENAME, filename);
							broadcastManager.sendBroadcast(localIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion builds a new list from four string-array resources plus the metadata
				// of currentPlaylist, then publishes it as currentPlaylist.
				setStatus(PlaylistStatus.EXPANDING);
				// Inicia la expansión si existe una lista de reproducción subyacente a la lista de
				// reproducción expandida
				Playlist underlyingPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				// Expansion needs a current playlist. Without one the status becomes
				// ERROR_EXPANDING and the error carries neither filename nor id.
				if (underlyingPlaylist != null) {
					String underlyingPlaylistId = underlyingPlaylist.id;
					// obtiene los parámetros
					int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(PARAM_FILENAME);
					// only relevant if saving the playlist
					boolean saveAfter = (!"".equals(filename)) &&
						intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
					// The service flag is checked once before building, and the expander's own
					// flag is checked again after building.
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, underlyingPlaylist.id);
						// Returning here skips the later cancel check, so only one error broadcast
						// goes out.
						return;
					} else {
						if (underlyingPlaylist != null) {
							Resources resources = getResources();
							expandedPlaylist = null;
							if (resources != null) {
								// Assigned before the arrays are read, so a cancel that arrives
								// now reaches this expander through onStartCommand.
								playlistExpander = new Playlist.PlaylistExpander(
										underlyingPlaylist.id, underlyingPlaylist.title);
								if (playlistExpander != null) {
									// Each resource id defaults to 0 when its extra is absent, and
									// getStringArray cannot resolve 0, so all four must be
									// supplied.
									String[] itemFiles = resources.getStringArray(filesResId);
									String[] itemTitles = resources.getStringArray
											(titlesResId);
									String[] itemDescriptions = resources.getStringArray
											(descriptionsResId);
									String[] itemTypes = resources.getStringArray
											(trackTypeResId);
									// copiar los metadatos de underlyingPlaylist
									playlistExpander.creator = underlyingPlaylist.creator;
									playlistExpander.info = underlyingPlaylist.info;
									playlistExpander.annotation = underlyingPlaylist.annotation;
									playlistExpander.image = underlyingPlaylist.image;
									// Id and title were given to the constructor, and the other
									// metadata is copied before addTracks and build run.
									expandedPlaylist = playlistExpander.addTracks(itemFiles, itemTitles,
											itemDescriptions, itemTypes).build();

								}
							}
						}
					}
					// Checked after building, so a cancel that arrives during addTracks or build
					// wins over a finished list.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, underlyingPlaylistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// notifica la expansión a AudioService con la lista expandida
							AudioService.onPlaylistExpanded(expandedPlaylist);
							// notifica que la expansión ha finalizado satisfactoriamente
							if (expandedPlaylist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before sending, so a receiver calling
								// getCurrentPlaylist sees the expanded list.
								currentPlaylist = expandedPlaylist;
								localIntent.putExtra(PARAM_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(localIntent);
							}
							// saveAfter is also true when no filename extra was sent, since only
							// the empty string is excluded. savePlaylist then stores ERROR_SAVING.
							if (saveAfter)
								savePlaylist(expandedPlaylist, filename);
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, underlyingPlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is stored here and again inside savePlaylist when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment. A null list or a missing
				// filename gives ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(PARAM_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// la cancelación se gestiona en onStartCommand
			}
		}
	}

	/**
	 * Only non-null playlists are published, so currentPlaylist changes only on a successful load.
	 */
	private void handleLoadedPlaylist(String filename, Playlist playlist) {
		if (playlist != null) {
			// notifica que la carga ha finalizado satisfactoriamente
			Intent localIntent = new Intent();
			localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before sending, so receivers reading getCurrentPlaylist get this list.
			currentPlaylist = playlist;
			localIntent.putExtra(PARAM_FILENAME, filename);
			localIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(localIntent);
		}
	}

	/**
	 * Used by ACTION_SAVE and by save-after-expand. It ends either in SAVED with a SAVED broadcast
	 * or in ERROR_SAVING with an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The save reuses playlistLoader, so only the SAVING check in onDestroy keeps a save
			// from being cancelled.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				boolean serializeError = false;
				try {
					// An IOException from save is caught here and becomes ERROR_SAVING below.
					playlistLoader.save(this, filename);
				} catch (IOException e) {
					e.printStackTrace();
					serializeError = true;
				}
				if (!serializeError) {
					setStatus(PlaylistStatus.SAVED);
					// notifica que se ha salvado la lista
					broadcastPlaylistSaved(filename);
				} else {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		// notifica que se ha salvado la lista
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(PARAM_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * The status comes from the field, so setStatus must run before this call.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(PARAM_STATUS, status.name());
		// Filename and id are added only when non-null, so receivers must check whether those
		// extras are present.
		if (filename != null)
			localIntent.putExtra(PARAM_FILENAME, filename);
		if (playlistId != null)
			localIntent.putExtra(PARAM_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(localIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// the running job instead of waiting behind it.
		if (intent != null) {
			// si se ha solicitado la cancelación
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				// detiene la carga si se está cargando una lista.
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				// detiene la expansión si se está expandiendo la lista
				if (playlistExpander != null)
					playlistExpander.cancel();
				// termina el servicio
				stopSelf();
			}
		}
		// The cancel intent is still queued afterwards, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A loader that is saving is left alone. Only loads and expansions are stopped here.
	 */
	@Override
	public void onDestroy() {
		// cancela la carga en curso salvo que se esté guardando la lista de reproducción
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
				(playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		// detiene la expansión de la lista de reproducción
		if (playlistExpander != null &&
			(playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Devuelve la lista de reproducción actual.
	 *
	 * @return la lista de reproducción actual.
	 */
	static Playlist getCurrentPlaylist() {
		// Null until a load or expansion succeeds or setCurrentPlaylist is called. Being static,
		// the value is kept after the service stops.
		return currentPlaylist;
	}

	/**
	 * These read preferences rather than the field, so any component with a Context can call them.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The field and preferences are updated together, and every status change goes through here.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is written first because broadcastError reads it straight after setStatus.
		this.status = status;
		saveStatus(STATUS_PREFERENCE_KEY, status);
	}

	/** Establece la lista de reproducción actual.
	 * @param playlist lista de reproducción a establecer.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the value is shared by all service instances and outlives any one of them.
		currentPlaylist = playlist;
	}
}
