/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, handling one
 * intent at a time. onHandleIntent dispatches on the action, and loadPlaylist and savePlaylist do
 * the disk work through a Playlist.PlaylistLoader. Every step records a PlaylistStatus both in the
 * status field and in shared preferences, so other components can poll it through readStatus and
 * its helpers. Outcomes go out as local broadcasts. Expand and save both work on the static
 * currentPlaylist, which a successful load or setCurrentPlaylist fills. ACTION_CANCEL is acted on
 * in onStartCommand on the main thread, so it can flag the loader and expander while another
 * intent is still being handled.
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

public class Audioplayer_1599399324_d86e5b504a_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file that holds the status name under PREF_KEY_STATUS;
     * readStatus and putStatus both open it.
     */
    public static final String BASE_PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager";
    public static final String ACTION_LOAD = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.action.CANCEL";
    public static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_SAVE = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.action.SAVE";
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.broadcast.ERROR";
    public static final String PREF_KEY_STATUS = "STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguyesleofln.Audioplayer_1599399324_d86e5b504a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * These four fields are volatile because onStartCommand and onDestroy run on the main thread
     * while onHandleIntent runs on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives each service instance; the IntentService stops itself once its queue
     * is empty, and later expand or save intents still find the playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Intents built without this helper get a one-day limit, because onHandleIntent defaults
     * EXTRA_MAX_AGE_MILLISECS to DAY_IN_MILLIS.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadPlaylistIntent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1599399324_d86e5b504a_PlaylistManager.class);
        loadPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
        //Para abrir (cargar de disco) un playlist, por defecto se pone como 0
        //  que significa no se indica ningún plazo de validez (vigencia).
        loadPlaylistIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadPlaylistIntent;
    }

    /**
     * Returns a playlist only when the header reads cleanly and passes the age check; otherwise it
     * returns null and leaves a status for the caller's broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        this.storage = new Playlist.PlaylistLoader();
        Playlist pl = null;
        if (this.storage == null) {
            return pl;
        }
        try {
            // The time is taken before the header is read, so the age is measured from the moment
            // of the request.
            long now = System.currentTimeMillis();
            this.storage.readHeader(this, filename);
            // Sólo se continúa si la lectura no fue cancelada ni falló:
            if (!this.storage.isCancelled() && !this.storage.isFailed()) {
                //Un valor <=0 para maxAgeMillisecs indica que no se especifica ningún plazo
                //  de caducidad:
                long age = now - this.storage.createdMillis;
                // Example: with maxAgeMillisecs 86400000 and a header created 90000000 ms ago, age
                // exceeds the limit, so the status is STALE and null is returned; a negative age,
                // from a future timestamp, is also STALE.
                if (maxAgeMillisecs > 0  &&  (age<0  ||  age>maxAgeMillisecs)) {
                    //La precaché fue creada en el futuro o hace más de <maxAgeMillisecs>:
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // The body is only read after the age check passes, and AudioService receives
                    // the playlist before onHandleIntent decides whether to broadcast it.
                    pl = this.storage.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(pl);
                }
            } else if (this.storage.isFailed()) {
                // A cancelled read sets no status here, leaving LOADING until onHandleIntent sees
                // the cancellation and sets CANCELLED_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException ex) {
            // A missing file is kept distinct from other I/O errors, so receivers of
            // BROADCAST_PLAYLIST_NOT_LOADED can tell NOT_FOUND apart from ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return pl;
    }

    /**
     * Returns UNKNOWN when no status has been stored; stored values are enum names written by
     * putStatus, and valueOf would throw for any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper prefsOwner) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = prefsOwner.getSharedPreferences(BASE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null)
            return status;
        if (prefs.contains(PREF_KEY_STATUS)) {
            String statusName = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper prefsOwner) {
        return readStatus(prefsOwner) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a load or expansion is in progress, because onHandleIntent writes LOADING or
     * EXPANDING before it starts the work.
     */
    static boolean isLoadingOrExpanding(ContextWrapper prefsOwner) {
        PlaylistStatus status = readStatus(prefsOwner);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
            return true;
        else
            return false;
    }

    /**
     * Also true during the save that follows an expansion when EXTRA_SAVE_AFTER_EXPANDING was set.
     */
    static boolean isSavingOrExpanding(ContextWrapper prefsOwner) {
        PlaylistStatus status = readStatus(prefsOwner);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
            return true;
        else
            return false;
    }

    /**
     * Returns BASE_PREFS_NAME, the name that readStatus and putStatus open.
     */
    public static String getPrefsName() {
        return BASE_PREFS_NAME;
    }

    /**
     * Lets other code supply the playlist that ACTION_EXPAND and ACTION_SAVE will work on.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1599399324_d86e5b504a_PlaylistManager() {
        // The string passed to the IntentService constructor names its worker thread.
        super("Audioplayer_1599399324_d86e5b504a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is delivered, so the broadcaster is ready for every send
        // in this class.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is not cancelled while SAVING, so a write in progress is left to finish. A load
     * or an expansion is flagged so that it stops early.
     */
    @Override
    public void onDestroy() {
        // En preparación para la muerte del servicio, parar compulsivamente
        //   cualquier intento de cargar elementos.
        if ((this.status != PlaylistStatus.SAVING)
                &&  this.storage != null
                &&  (this.storage.isRunning() || this.storage.isPending())) {
            // Alertar al cargador de que debe pararse lo antes posible:
            this.storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

       if (this.expander!=null  &&
            (this.expander.isRunning() || this.expander.isPending())) {
            // Alertar al expansor de que debe pararse lo antes posible:
            this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The field feeds EXTRA_STATUS in broadcasts, and the preference serves readStatus callers;
     * broadcastError depends on this being called first.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_KEY_STATUS, status);
    }

    private void putStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(BASE_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String statusName = status.name();
                editor.putString(prefKey, statusName);
                // commit writes synchronously, so a readStatus that follows on any thread sees the
                // new status.
                editor.commit();
            }
        }
    }
    private void broadcastPlaylistSaved(String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The saved file's name travels under EXTRA_FILENAME.
        broadcast.putExtra(EXTRA_FILENAME, playlistId);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * A null playlist or a null or empty filename ends at ERROR_SAVING with an error broadcast.
     * Otherwise the status moves from SAVING to SAVED, or to ERROR_SAVING if the write throws.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl==null  ||  filename==null  ||  "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // A new loader wrapping the playlist replaces this.storage, so onDestroy and
        // onStartCommand act on the save from here on.
        this.storage = new Playlist.PlaylistLoader(pl);
        if (this.storage == null)
            return;
        try {
            this.storage.write(this, filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        // Comunicar el éxito del almacenamiento:
        setStatus(PlaylistStatus.SAVED);
        this.broadcastPlaylistSaved(filename);
    }

    /**
     * Each action first writes its in-progress status, so the static is... helpers report it while
     * the work runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives a one-day limit; zero or less disables the age check.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    // No se ha indicado ningún archivo:
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);

                // Si hubo cancelaciones durante la carga:
                if (this.cancelled || (this.storage != null && this.storage.isCancelled())
                        || (this.expander != null && this.expander.isCancelled())) {
                    //// "CANCELLED_LOADING" es terminal, no puede haber pendientes después.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        // <Notificar> (alertar) que ha terminado la carga:
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Comunicar el almacenamiento de la variable del módulo:
                        this.currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcaster.sendBroadcast(broadcast);
                    } else {
                        // La lista no se pudo cargar; se envía el estado alcanzado:
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, this.status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        this.broadcaster.sendBroadcast(broadcast);
                    }
                }
                return; 
            }
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion always starts from currentPlaylist; if no load has succeeded and
                // setCurrentPlaylist was never called, it fails at once.
                Playlist srcPl = this.currentPlaylist;
                if (srcPl == null) {
                    // No hay ninguna lista de reproducción corriente que expandir:
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                String srcPlId = srcPl.id;
                // A missing resource extra yields id 0, which getStringArray cannot resolve, so
                // all four extras are needed.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                // Tener en cuenta parámetros que proporciona la solicitud:
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: a null filename with the flag true gives true, because !"".equals(null)
                // is true; savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist pl = null;
                // A cancel that arrived before this point stops expansion before any resources are
                // read.
                if (this.cancelled) {
                    //Parar abruptamente, en cualquier punto de la expansión:
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, srcPl.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // The new playlist keeps the source id and title, and copies its
                        // description, author, category and image name before the resource tracks
                        // are added.
                        this.expander = new Playlist.PlaylistExpander(srcPl.id, srcPl.title);
                        if (this.expander != null) {
                            String[] srcFiles = res.getStringArray(filesResId);
                            String[] srcTitles = res.getStringArray(titlesResId);
                            String[] srcDescriptions = res.getStringArray(descriptionsResId);
                            String[] srcTrackTypes = res.getStringArray(trackTypesResId);
                            this.expander.description = srcPl.description;
                            this.expander.author = srcPl.author;
                            this.expander.category = srcPl.category;
                            this.expander.imageName = srcPl.imageName;
                            pl = this.expander
                                    .addTracks(srcFiles, srcTitles, srcDescriptions, srcTrackTypes)
                                    .build();
                        }
                    }
                }

                // A cancel during the build wins even if a playlist was produced, and then nothing
                // is saved or broadcast as expanded.
                if (this.expander != null && this.expander.isCancelled()) {
                    //La expansión comenzó, pero se pidió cancelar.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, srcPlId);
                } else {
                    // On success the status becomes EXPANDED. When saving follows, savePlaylist
                    // moves it to SAVING and then to SAVED or ERROR_SAVING, so the final stored
                    // status is not EXPANDED.
                    if (pl != null) {
                        // Comunicar el éxito en la expansión:
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded pl, which currentPlaylist also
                        // becomes.
                        AudioService.onPlaylistExpanded(pl);

                        // El éxito de la expansión acarrea la difusión de información:
                        if (pl != null) {
                            // <Notificar> (alertar) que ha terminado la expansión:
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Comunicar el almacenamiento de la variable del módulo:
                            this.currentPlaylist = pl;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                            this.broadcaster.sendBroadcast(broadcast);
                        }
                        // Almacenamiento:
                        if (saveAfterExpanding) {
                            this.savePlaylist(pl, filename);
                        }
                    } else {
                        // Reached when getResources returned null, so no playlist was built.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, srcPlId);
                    }
                }
                return;
            }
            // Saves whatever currentPlaylist holds; a null playlist or a missing filename ends at
            // ERROR_SAVING.
            if (ACTION_SAVE.equals(action)) {
                // El almacenamiento es una tarea independiente de la de
                //   expansión.
                setStatus(PlaylistStatus.SAVING);
                // Se guarda la lista de reproducción corriente:
                Playlist pl = this.currentPlaylist;
                // Nombre del archivo en que almacenar
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(pl, filename);
                return;
            }
            // The cancel was already applied when onStartCommand received this intent; it only
            // reaches the queue here.
            if (ACTION_CANCEL.equals(action)) {
                // La cancelación se atiende en onStartCommand.
                return;
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, ahead of the queue, so a cancel can reach a
     * load or an expansion still running. The cancel intent is still passed to super and queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean cancelItemLoad = false;

        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelItemLoad = true;
            }
        }

        if (cancelItemLoad) {
            this.cancelled = true;
            if (this.storage != null)
                this.storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            // stopSelf leads to onDestroy, which repeats the cancellation checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The status comes from the field, so callers set it first. The filename and the playlist id,
     * passed as broadcastCarrier, are only added when non-null.
     */
    private void broadcastError(String filename, String broadcastCarrier) {
        Intent broadcast = null;

        broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Enviar el estado para que se muestre el mensaje adecuado.
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (broadcastCarrier != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, broadcastCarrier);
        this.broadcaster.sendBroadcast(broadcast);
    }
}
