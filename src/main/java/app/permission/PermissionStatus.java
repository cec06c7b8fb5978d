package app.permission;

public enum PermissionStatus {
    EFFECTIVE,    // authorized
    NEED_ASK,     // can still be requested
    LIMITED,
    BLOCKED,      // permanently denied
    UNAVAILABLE;

    /**
     * LIMITED counts as granted just like EFFECTIVE. Every other state does not.
     */
    public boolean isGranted() {
        return this == EFFECTIVE || this == LIMITED;
    }
}
