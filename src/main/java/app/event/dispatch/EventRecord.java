package app.event.dispatch;

import com.google.android.gms.internal.measurement.zzeq;

public final class EventRecord {
    public long timestamp;
    public final zzeq schema;
    public int kind;
    public Object payload;

    public EventRecord(zzeq schema) {
        // Rejects a null schema; throw null raises NullPointerException.
        if(schema == null) throw null;
        this.schema = schema;
    }
}
