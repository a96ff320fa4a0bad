package com.briravio.remindcall.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Names of notification tones.
 */
public class RingtoneUtils {

    /**
     * The title the system gives the tone at the uri, or the uri's last segment when the system
     * has no such tone.
     */
    public static String getRingtoneName(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            String title = ringtone.getTitle(context);
            if (title != null) {
                return title;
            }
        }
        return uri.getLastPathSegment();
    }
}
