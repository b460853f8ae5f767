/*
 * Load listener bound to one activity and one AudioItem: a result is passed on, together with the
 * item, to the activity's accessor, while an error only records its message on the activity, and
 * only for load types -3 and -1.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551737_080679eba2$16 implements AudioItemLoader.Listener {

    final Audioplayer_1596551737_080679eba2 activity;
    final AudioItem item;

    Audioplayer_1596551737_080679eba2$16(Audioplayer_1596551737_080679eba2 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult)
    {
        Audioplayer_1596551737_080679eba2.access$3300(activity, item, loadResult);
    }

    @Override
    public final void onError(String err, int loadType)
    {
            if ((loadType == -3)||(loadType == -1)) {activity.lastErrorMessage = err;}
    }

}
