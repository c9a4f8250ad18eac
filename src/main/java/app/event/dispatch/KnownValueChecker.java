package app.event.dispatch;

import com.google.android.gms.internal.measurement.zzbr;
import com.google.android.gms.internal.measurement.zzfk;

public final class KnownValueChecker implements zzfk {
    public static final zzfk instance = new KnownValueChecker();

    @Override
    public final boolean zza(int valueTag) {
        return zzbr.zzh.zza.zza(valueTag) != null;
    }
}
