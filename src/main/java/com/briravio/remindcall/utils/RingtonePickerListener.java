/*
 * Serializable callback receiving a chosen ringtone's name and its URI.
 */
package com.briravio.remindcall.utils;

import android.net.Uri;

import java.io.Serializable;

public interface RingtonePickerListener extends Serializable{
    public void OnRingtoneSelected(String ringtoneName, Uri soundURI);
}
