package app.event.dispatch;

public final class ServiceDefaults {
}
