package com.mivorio.dev625086.app643414;

/**
 * The tags of a track file (title, artist, album, year, genre, track number, description), as a
 * track-info lookup reads them. A field the file does not hold stays null. FileInfo and Id3Info
 * are this class under other names.
 */
public class TrackInfo {
    public String title;
    public String artist;
    public String album;
    public String year;
    public String genre;
    public String track;
    public String description;
}
