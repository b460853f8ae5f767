package com.brirenex.lguyesleofln;

final class Audioplayer_1596632078_ebadef004f$18 implements Runnable
{
    final Audioplayer_1596632078_ebadef004f this$0;
    final AudioItem val$item;
    
    Audioplayer_1596632078_ebadef004f$18(final Audioplayer_1596632078_ebadef004f this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1596632078_ebadef004f.access$5300(this.this$0);
        this.this$0.trackName = this.val$item.name;
        this.this$0.trackAlbum = "";
        this.this$0.trackArtist = "";
        this.this$0.trackTitle = "";
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$item.location;
        Audioplayer_1596632078_ebadef004f.access$5100(this.this$0);
        this.this$0.showTrackInfo = true;
        Audioplayer_1596632078_ebadef004f.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
