package com.alveren.habits.models.enums;

/**
 * Whether a locally stored row has reached the server. Code 0 is also the column default of old
 * rows, so those count as never synced.
 */
public enum SyncStatus {

    NEVER_SYNCED(0),
    SYNCED(1);

    int code;

    SyncStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * A null or unmatched code yields NEVER_SYNCED.
     */
    public static SyncStatus getSyncStatus(Integer code) {
        for (SyncStatus status : SyncStatus.values()) {
            if (code != null && status.getCode() == code) {
                return status;
            }
        }
        return NEVER_SYNCED;
    }
}
