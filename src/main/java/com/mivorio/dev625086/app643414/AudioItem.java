package com.mivorio.dev625086.app643414;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist, built from index i of the four track arrays (see Playlist). It is
 * Parcelable so it can go into intent extras and saved instance state with every field.
 *
 * One name each, where the callers use several:
 * - uri is the track's address (an asset file name under the playlist's folder, or a URL). The
 *   variants url, path, and the String source of one screen, point here.
 * - source says where the track comes from (asset, remote file, live stream). Five screens call
 *   it source, the rest type, kind, trackType or playerType. Because of that, the screen that
 *   uses source for the address points it at uri.
 * - isRemote() is true for any address that is not a packaged asset: a remote file or a live
 *   stream. Callers test isLiveStream() next to it ("Only remote tracks that are not live streams
 *   can be downloaded", and one comment says "Live streams are not cached" inside the cacheable
 *   branch), and the share text appends the address of exactly these tracks. isDownloadable,
 *   isCacheable and the share-address names point here.
 * - isSameTrack(other) (isSameTrackAs, isSameAs, sameAs, isSame, equalsTrack, matchesItem) and
 *   the null-safe static areSame(a, b) (areSameTrack, same, sameTrack, tracksEqual, and the
 *   two-argument isSameTrack) compare address and title. Playlist.indexOf(AudioItem) uses them,
 *   and callers fall back to Playlist.indexOfUri, which uses the address alone.
 * - empty() is the one "no track" item: callers compare with it, so it is a single shared
 *   instance, and emptyItem() and none() point here. It never matches a playlist track.
 */
public class AudioItem implements Parcelable {

    /**
     * Where a track comes from. The track-type array holds these names in lower case.
     */
    public enum Source {
        ASSET, REMOTE, STREAM;

        public boolean isLiveStream() {
            return this == STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Source.ASSET);

    public String title;
    public String description;
    public String uri;
    public Source source;
    // Never in the track arrays; a track-info lookup may fill them in.
    public String artist;
    public String album;
    public String year;

    public AudioItem(String title, String description, String uri, Source source) {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.source = source;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return source == Source.ASSET;
    }

    public boolean isRemote() {
        return source != Source.ASSET;
    }

    public boolean isSameTrack(AudioItem other) {
        return other != null && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title);
    }

    /**
     * Null-safe: false when either item is null.
     */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && a.isSameTrack(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(uri);
        out.writeString(source.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    Source.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
