/*
 * Binder service that answers every transaction the same way, whatever its code. It echoes the
 * first int of the request, then writes the "openudid" string from the private "openudid_prefs"
 * preferences, or null when none is saved.
 */
package com.talvalio.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * OpenUDID 标识符服务
 */
public class OpenUDIDService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        return new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString("openudid", null));
                return true;
            }
        };
    }
}
