/*
 * Listener tied to one player object and one audio item. Each load result is passed, together with
 * that item, to the player's access$3300. Status messages with code -3 or -1 are stored as the
 * player's errorMessage.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551382_166e2ee57c$16
    implements AudioItemSource.ResultListener
{

    @Override
    public final void onResult(LoadResult result)
    {
        Audioplayer_1596551382_166e2ee57c.access$3300(outer, item, result);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        if (code == -3 || code == -1)
        {
            outer.errorMessage = message;
        }
    }

    Audioplayer_1596551382_166e2ee57c$16(Audioplayer_1596551382_166e2ee57c audioplayer, AudioItem item)
    {
        outer = audioplayer;
        this.item = item;
    }

    final Audioplayer_1596551382_166e2ee57c outer;
    final AudioItem item;
}
