package com.mivorio.dev625086.app643414;

/**
 * The state of a playlist manager's last request. The managers store name() in shared
 * preferences and send it in the STATUS extra, so the constant names are a stored format.
 *
 * LOAD: LOADING, then FRESH, STALE, NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING.
 * EXPAND: EXPANDING, then EXPANDED (and with a save SAVING, SAVED or ERROR_SAVING),
 * ERROR_EXPANDING or CANCELLED_EXPANDING.
 * SAVE: SAVING, then SAVED or ERROR_SAVING.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
