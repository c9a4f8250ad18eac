package app.event.dispatch;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzk;
import com.google.android.gms.internal.measurement.zzx;

public final class EventIdCallback extends zzx.a_2 {
    public final zzx service;
    public final zzk callback;

    public EventIdCallback(zzx service, zzk callback) {
        // Inner superclass of zzx: its enclosing instance must be bound by this qualified super
        // call before the fields are set.
        service.super(true);
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void a() throws RemoteException {
        service.h.generateEventId(callback);
    }

    @Override
    public final void b() {
        callback.zza(null);
    }
}
