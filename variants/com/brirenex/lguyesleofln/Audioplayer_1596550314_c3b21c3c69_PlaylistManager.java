package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Carga, expande y guarda la lista de reproducción.
 */
public class Audioplayer_1596550314_c3b21c3c69_PlaylistManager extends IntentService {
	/**
	 * Actions, broadcasts and the preferences name are built from PREFIX, while extras use the
	 * shorter EXTRAPREFIX, so renaming one does not rename the other.
	 */
	private static final String PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1596550314_c3b21c3c69.PlaylistManager.";
	private static final String EXTRAPREFIX = "com.brirenex.lguyesleofln.PlaylistManager.";
	public static final String EXTRA_FILENAME = EXTRAPREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRAPREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRAPREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRAPREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRAPREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRAPREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRAPREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRAPREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRAPREFIX + "extra.TRACK_TYPES_RES_ID";
	/**
	 * This is PREFIX without its trailing dot, used as the shared preferences file name.
	 */
	public static final String PREFS_NAME = PREFIX.substring(0, PREFIX.length() - 1);
	/** Clave del estado de la última operación realizada. */
	static final String PREFS_STATUS = "STATUS";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/** Se envía este broadcast si hubo algún problema o una cancelación al cargar, expandir o guardar la lista de reproducción.*/
	public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	/** Se envía este broadcast si la lista de reproducción no se cargó. Por ejemplo, porque no existe o es demasiado antigua.*/
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the IntentService worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * This is static, so it outlives the service instance and is shared through getLoadedPlaylist
	 * and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1596550314_c3b21c3c69_PlaylistManager() {
		super("Audioplayer_1596550314_c3b21c3c69_PlaylistManager");
	}
	
	/** 
	 * Crea y retorna el intent para hacer la carga (LOAD) de la lista de reproducción, sin límite de edad.
	 */
	static Intent createLoadIntent(Context context, String filename){
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596550314_c3b21c3c69_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// A value of 0 turns off the age check. This differs from the 24h default that
    	// onHandleIntent uses when the extra is absent.
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
    	return intent;
	}
	
	/**
	 * Realiza la carga de la lista de reproducción. 
	 * @param filename Archivo a cargar.
	 * @param maxAgeMillisecs Edad máxima válida de la lista de reproducción. Si la lista fue guardada hace más de maxAgeMillisecs milisegundos, se obtiene un estado de lista STALE (antigua). Si se especifica 0 o negativo, no se controla la edad.
	 * @return La lista cargada, o null si no se pudo cargar, se canceló o es demasiado antigua. 
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
		    return null;
		try {
			// Age is measured from the moment loading starts, before the file is opened.
			long timestamp1 = System.currentTimeMillis();
			loader.open(this, filename);
			// A cancelled open returns null without setting a status, so the status stays as
			// the caller left it; a failed one sets ERROR_LOADING.
			if (loader.isCancelled() || loader.hasFailed()) {
				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		
			long age = timestamp1 - loader.timestamp;
			// A negative age, meaning a saved timestamp in the future, also counts as stale. For
			// example, with a 24h maximum (86 400 000 ms), a list saved 25h ago has an age of 90
			// 000 000 ms and is STALE.
			if (maxAgeMillisecs > 0l && (age < 0l || age > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e1) {
			 setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			 e.printStackTrace();
			 setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Lee de las preferencias compartidas el estado en el que quedó la última operación realizada. 
	 * @return el estado registrado
	 */
	static PlaylistStatus getStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, 0);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(PREFS_STATUS)){
				// valueOf throws IllegalArgumentException for a name that no longer exists, so
				// renaming PlaylistStatus constants breaks stored values.
				status = PlaylistStatus.valueOf(sharedPrefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * Guarda el estado de la lista en memoria y en las preferencias compartidas.
	 */
	private void setStatus(PlaylistStatus status){
		// The in-memory copy is what the broadcasts report, and the preferences copy is what the
		// static getStatus readers see.
		this.status = status;
		putStatus(PREFS_STATUS, status);
	}
	
	private void putStatus(String key, PlaylistStatus status){
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, 0);
		if (sharedPrefs != null){
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null){
				editor.putString(key, status.name());
				// commit() writes synchronously, so getStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename){
		// Notify that the playlist got saved. 
		Intent broadcast = new Intent();
    	broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcast.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Envía el broadcast indicando que hubo algún problema o una cancelación al cargar, expandir o guardar la lista de reproducción. El estado actual está disponible como extra en el intent.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcast.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null)
    		broadcast.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Guarda la lista de reproducción en el archivo especificado.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		// A null playlist, null filename or empty filename reports ERROR_SAVING without touching
		// the loader.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing the loader field lets onDestroy and CANCEL reach the save in progress.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		else {
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
		
	}

	/**
	 * @return La última playlist cargada o expandida
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// If status is SAVING, let the operation continue.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
	    	setStatus(PlaylistStatus.LOADING);
	    	String filename = intent.getStringExtra(EXTRA_FILENAME); // nombre del archivo con la playlist a cargar
	    	// The 24h default (86 400 000 ms) applies only when the extra is missing.
	    	// createLoadIntent always puts 0.
	    	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24l * 60l * 60l * 1000l); // 24hs
	    	
	    	if (filename == null || "".equals(filename)) {
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    		broadcastError(filename, null);
	    		return;
	    	}
	    	
	    	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	    	
    		// A cancel seen on the flag, the loader or the expander overrides a successful load.
    		if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
	    		setStatus(PlaylistStatus.CANCELLED_LOADING);
	    		broadcastError(filename, null);
	    		return;
	    	}
	    	
	    	// The status extra tells receivers why nothing was loaded, such as STALE, NOT_FOUND or
	    	// ERROR_LOADING.
	    	if (playlist == null) {
	    		Intent broadcast = new Intent();
		    	broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcast.putExtra(EXTRA_STATUS, status.name());
		    	broadcast.putExtra(EXTRA_FILENAME, filename);
		    	broadcastManager.sendBroadcast(broadcast);
	    		return;
	    	}
	    	
	    	// Notify that the playlist got loaded.
	    	Intent broadcast = new Intent();
	    	broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    	// loadedPlaylist is set only on success and before the broadcast, so receivers can
	    	// call getLoadedPlaylist.
	    	loadedPlaylist = playlist;
	    	broadcast.putExtra(EXTRA_FILENAME, filename);
	    	broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    	broadcastManager.sendBroadcast(broadcast);
	    }
	    else if (ACTION_EXPAND.equals(action)) {
	    	setStatus(PlaylistStatus.EXPANDING);
	    	// EXPAND works on the last loaded playlist, so a LOAD or setLoadedPlaylist must come
	    	// first.
	    	Playlist playlist = getLoadedPlaylist();
	    	if (playlist == null) {
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		broadcastError(null, null);
	    		return;
	    	}
	    	String id = playlist.id;
	    	// All four resource id extras must be present. With the default 0, getStringArray
	    	// throws Resources.NotFoundException.
	    	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	    	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	    	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	    	String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	// An empty filename disables saving. A null filename still gets through here and
	    	// savePlaylist then reports ERROR_SAVING.
	    	boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

	    	Playlist expandedPlaylist = null;
	    	if (cancelled) {
	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    		broadcastError(null, playlist.id);
	    		return;
	    	}
	    	else if (playlist != null) {
	    		Resources resources = getResources();
	    		if (resources != null) {
	    			expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
	    			if (expander != null){
	    				String[] files = resources.getStringArray(filesResId);
	    				String[] titles = resources.getStringArray(titlesResId);
	    				String[] descriptions = resources.getStringArray(descriptionsResId);
	    				String[] trackTypes = resources.getStringArray(trackTypesResId);
	    				// Copy the original playlist attributes to the expander.
	    		        expander.details = playlist.details;
	    		        expander.settings = playlist.settings;
	    		        expander.properties = playlist.properties;
	    		        expander.extras = playlist.extras;
	    		        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
	    			}
	    		}
	    	}
	    	
	    	// A cancelled expansion discards its result and leaves loadedPlaylist unchanged.
	    	if (expander != null && expander.isCancelled()) {
	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    	broadcastError(null, id);
	    		return;
	    	}
	    	
	    	if (expandedPlaylist != null) {
	    		setStatus(PlaylistStatus.EXPANDED);
	    		AudioService.onPlaylistExpanded(expandedPlaylist);
	    		
	    		if (expandedPlaylist != null) {
					// Notify that the playlist got expanded.
					Intent broadcast = new Intent();
		        	broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		        	// The expanded list replaces the loaded one, so a later SAVE writes the
		        	// expanded version.
		        	loadedPlaylist = expandedPlaylist;
		        	broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		        	broadcastManager.sendBroadcast(broadcast);
		    	}
	    		
	    		// The save runs after the EXPANDED broadcast, so the status then moves on to
	    		// SAVING and then to SAVED or ERROR_SAVING.
	    		if (saveAfterExpanding)
	    			savePlaylist(expandedPlaylist, filename);
	    	}
	    	else {
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		broadcastError(null, id);
	    	}
		}
	    else if (ACTION_SAVE.equals(action)) {
	    	// SAVE writes whatever getLoadedPlaylist holds at the time this intent is handled.
	    	setStatus(PlaylistStatus.SAVING);
	    	Playlist playlist = getLoadedPlaylist();
	    	String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	savePlaylist(playlist, filename);
	    }
	    else if (ACTION_CANCEL.equals(action)) {
	    	// Cancelling is handled in onStartCommand.
	    }
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If cancelling, call the appropiate cancel method on the 
		// current loader or expander, if any, and stop the service.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// This flag is never cleared, so later LOAD or EXPAND intents on this instance report
			// cancellation.
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		// The CANCEL intent is still queued to onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
