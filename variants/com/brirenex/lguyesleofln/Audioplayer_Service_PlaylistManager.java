/*
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. CANCEL
 * is acted on earlier, in onStartCommand on the main thread, through the volatile cancelled flag
 * and the loader and expander fields. Each step changes status through setStatus, which also
 * writes it to shared preferences so the static readStatus helpers work without a service
 * instance. A successful load or expansion stores the result in the static currentPlaylist, which
 * later EXPAND and SAVE intents take as input. Outcomes are reported through
 * LocalBroadcastManager.
 */
package com.brirenex.lguyesleofln;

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
 * Un servicio que carga una playlist a partir de un archivo, la expande a partir de recursos o la guarda, todo
 * ello en segundo plano. Notifica a la interfaz mediante broadcasts locales cuando la operación se ha completado,
 * o si hubo un error. El estado de la última operación se almacena en las shared preferences, de modo que puede
 * consultarse aunque el servicio haya sido destruido. La playlist cargada se comparte con AudioService mediante
 * un campo estático.
 */
public class Audioplayer_Service_PlaylistManager extends IntentService {
    // Nombre de las acciones
    public static String getActionPrefix() {
        // The trailing dot lets every action and broadcast name below be built as prefix plus
        // suffix, for example prefix + ".action.LOAD".
        return "com.example.lguyesleofln.Audioplayer_1596631696_3cd210de22.PlaylistManager" + ".";
    }

    /**
     * These names are matched with equals in onStartCommand and onHandleIntent, so an intent must
     * carry exactly one of these strings to be handled.
     */
    private static String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    // Identificadores de variables extras pasadas a las actions
    final public static String EXTRA_FILENAME = "com.example.lguyesleofln.PlaylistManager.extra.FILENAME";
    final public static String EXTRA_PLAYLIST_ID = "com.example.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    final public static String EXTRA_FILES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    final public static String EXTRA_TITLES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    final public static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.example.lguyesleofln" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final public static String EXTRA_TRACK_TYPES_RES_ID =
            "com.example.lguyesleofln" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    final public static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.example.lguyesleofln" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read as a long. Zero or a negative value turns off the age check in loadPlaylist, and a
     * missing extra falls back to one day.
     */
    final public static String EXTRA_MAX_AGE_MILLISECS =
            "com.example.lguyesleofln" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries status.name() in NOT_LOADED and ERROR broadcasts, so receivers can tell why an
     * operation ended.
     */
    final public static String EXTRA_STATUS = "com.example.lguyesleofln" + ".PlaylistManager.extra.STATUS";
    // Tipo broadcasts
    final public static String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    final public static String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    final public static String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    final public static String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    final public static String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    // Almacenamiento compartido del estado de la playlist, para poder consultarse
    // Hay que establecerlo mediante setStatus, que actualiza shared preferences
    final public static String STATUS_PREFERENCES =
            "com.example.lguyesleofln" + ".Audioplayer_1596631696_3cd210de22.PlaylistManager";

    /**
     * These are volatile because the worker thread assigns them while onStartCommand and onDestroy
     * read them on the main thread to cancel. A new loader is made for every load and every save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    // Playlist que ha sido cargada, lo usa el servicio de audio para cargarla en cola
    private static Playlist currentPlaylist;

    // La ejecución de onHandleIntent está en otro hilo, cancelar la carga involucra compartir estructuras
    // entre el "UI thread" y este.
    private volatile boolean cancelled;
    /**
     * Each instance starts at UNKNOWN. Until its first setStatus, this can differ from the value
     * kept in preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Para comunicar los cambios en el estado de la playlist
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_Service_PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Audioplayer_1596631696_3cd210de22_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Only a pending or running load is marked
        // CANCELLED. The expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            // Si no se está guardando, se cancela la carga en curso
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist item) {
        currentPlaylist = item;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued. CANCEL can therefore stop a
        // LOAD or EXPAND that is running now on the worker thread. The flag stays true for the
        // rest of this instance, so a LOAD or EXPAND queued after it ends as cancelled.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy then cancels any loader or expander
                // that is still pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent still reaches the queue, but onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Returns UNKNOWN when the key is missing. Otherwise valueOf needs the stored string to be an
     * exact constant name, which storeStatus always writes.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings =
                context.getSharedPreferences(STATUS_PREFERENCES, MODE_PRIVATE);

        if ((settings != null) && settings.contains("STATUS")) {
            status =
                    PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * EXPANDING also counts as loading here. It overlaps isSavingOrExpanding.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus tmpStatus = readStatus(context);
        return tmpStatus == PlaylistStatus.LOADING || tmpStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus tmpStatus = readStatus(context);
        return tmpStatus == PlaylistStatus.SAVING || tmpStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets max age to 0, so this load accepts a file of any age. An intent without the extra would
     * get the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // Sin límite de antigüedad
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * The field is written before the preferences. broadcastError reads this.status, so every
     * caller sets the status before broadcasting.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    /**
     * commit writes synchronously, so the new status is stored before the next step runs on the
     * worker thread.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(STATUS_PREFERENCES, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the limit is one day (DateUtils.DAY_IN_MILLIS).
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist tmpPlaylist = loadPlaylist(filename, maxAge);
                    // Si el usuario ha cancelado la carga mientras se cargaba desde el archivo
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    if (null != tmpPlaylist) {
                        if (tmpPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService lo usará para cargar la nueva playlist
                            currentPlaylist = tmpPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, tmpPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Nothing sets the status here. The broadcast carries the reason left by
                        // loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on currentPlaylist. With no earlier LOAD, EXPAND or
                // setCurrentPlaylist, it goes to the ERROR_EXPANDING branch below.
                final Playlist base = currentPlaylist;

                if (base != null) {
                    String playlistId = base.id;

                    // Each id names a string array resource and defaults to 0 when missing. The
                    // four arrays are read and passed to setTracks in the same order.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
                            titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
                            descriptonsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
                            trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving also needs a non-empty filename. A missing filename is null, which
                    // passes this check, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, base.id);
                        return;
                    } else if (base != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before expand() runs, so CANCEL
                            // or onDestroy can reach it during the expansion.
                            expander = new Playlist.PlaylistExpander(base.id, base.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesId),
                                        titles = res.getStringArray(titlesId),
                                        descriptions = res.getStringArray(descriptonsId),
                                        trackTypes = res.getStringArray(trackTypesId);

                                Playlist.PlaylistExpander tmpExpander = expander;
                                tmpExpander.title = base.title;
                                tmpExpander.author = base.author;
                                tmpExpander.description = base.description;
                                tmpExpander.baseUrl = base.baseUrl;
                                // setTracks returns the expander for chaining. expand() runs on
                                // this worker thread and gives the expanded playlist or null.
                                expandedPlaylist = tmpExpander.setTracks(files, titles, descriptions, trackTypes)
                                        .expand();
                            }
                        }
                    }

                    // El usuario ha cancelado la expansión de la playlist actual
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (null != expandedPlaylist) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the playlist before the EXPANDED broadcast and
                        // before currentPlaylist is replaced.
                        AudioService.playlistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService lo podrá usar para cargar la nueva playlist
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Tras expandir, guardar en caso de que se haya pedido
                        if (saveAfterExpanding) {
                            // Status then goes from EXPANDED to SAVING and ends at SAVED or
                            // ERROR_SAVING, so receivers get an EXPANDED broadcast followed by a
                            // save result.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no base playlist there is neither filename nor id to report, so the
                    // error broadcast carries only the status.
                    broadcastError(null, null);

                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING makes onDestroy leave the loader alone. A null currentPlaylist or
                // filename fails in savePlaylist with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist base = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(base, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // La cancelación ya se gestiona en onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded, was not cancelled and is within maxAge.
     * Every null return leaves the reason in status, except a cancelled load, which keeps
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // A new loader for each call, kept in the field so CANCEL and onDestroy can mark it.
        loader = new Playlist.PlaylistLoader();


        if (loader != null) {
            try {
                // The time is taken before the read. For example, with the one-day default of
                // 86400000 ms and a timestamp two days old, age is 172800000 > maxAge, giving
                // STALE. A timestamp in the future gives a negative age, which is also STALE.
                final long currentTime = System.currentTimeMillis();

                // Leer en el mismo hilo.
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Una edad máxima no positiva significa sin límite
                    final long age = (currentTime - loader.timestamp);
                    boolean validAge = (maxAge <= 0L);
                    if (!validAge) {
                        validAge = (age >= 0 && age <= maxAge);
                    }
                    if (!validAge) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    } else {
                        final Playlist tmpPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told here, before onHandleIntent's cancellation check
                        // and before the LOADED broadcast.
                        AudioService.playlistLoaded(tmpPlaylist);

                        return tmpPlaylist;
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to get
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Input is checked before any status change to SAVING, so an invalid request goes straight
        // to ERROR_SAVING.
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again because the EXPAND path arrives here with status EXPANDED. SAVING is what
        // makes onDestroy skip cancelling the loader.
        setStatus(PlaylistStatus.SAVING);

        // The field now holds a loader wrapping the playlist to write, replacing any loader from
        // an earlier load.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            if (loader != null) {
                loader.save(this, filename);
            }

            // Reached only if save returns without an IOException.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Carries only the filename. The SAVED status is in preferences, not in the intent.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must treat both extras
     * as optional. The status extra is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }
}
