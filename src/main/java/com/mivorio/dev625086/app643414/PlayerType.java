package com.mivorio.dev625086.app643414;

/**
 * How the audio screens play their tracks.
 */
public enum PlayerType {
    STREAM
}
