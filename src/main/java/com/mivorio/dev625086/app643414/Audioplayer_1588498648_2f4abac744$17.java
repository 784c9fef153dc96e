package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_2f4abac744$17 implements TrackInfoCallback {
	final Audioplayer_1588498648_2f4abac744 outer;
	final AudioItem anonymousSource;

	Audioplayer_1588498648_2f4abac744$17(Audioplayer_1588498648_2f4abac744 paramAudioplayer, AudioItem paramAudioItem) {
		this.outer = paramAudioplayer;
		this.anonymousSource = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		Audioplayer_1588498648_2f4abac744.access$5300(outer);
		outer.infoTitle = this.anonymousSource.title;
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoYear = info.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoComment = "";
		outer.infoDescription = this.anonymousSource.description;
		Audioplayer_1588498648_2f4abac744.access$5100(outer);
		outer.trackInfoReady = true;
		Audioplayer_1588498648_2f4abac744.access$5500(outer);
		outer.showDialog(2);
	}
}
