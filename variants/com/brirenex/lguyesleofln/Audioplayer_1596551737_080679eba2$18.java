package com.brirenex.lguyesleofln;

/**
 * Fills the track fields from the item alone, with artist, album, genre and comment empty.
 */
final class Audioplayer_1596551737_080679eba2$18 implements Runnable {

    final Audioplayer_1596551737_080679eba2 this$0;
    final AudioItem val$item;

    Audioplayer_1596551737_080679eba2$18(Audioplayer_1596551737_080679eba2 this$0, AudioItem paramAudioItem)
    {
        this.this$0 = this$0;
        val$item = paramAudioItem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1596551737_080679eba2.access$5300(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = val$item.path;
        Audioplayer_1596551737_080679eba2.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        Audioplayer_1596551737_080679eba2.access$5500(this$0);
        this$0.showDialog(2);
    }

}
