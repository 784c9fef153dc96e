package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_2f4abac744$18 implements Runnable {
	final Audioplayer_1588498648_2f4abac744 outer;
	final AudioItem anonymousItem;

	Audioplayer_1588498648_2f4abac744$18(Audioplayer_1588498648_2f4abac744 paramAudioplayer, AudioItem paramAudioItem) {
		this.outer = paramAudioplayer;
		this.anonymousItem = paramAudioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1588498648_2f4abac744.access$5300(outer);
		Audioplayer_1588498648_2f4abac744.access$5500(outer);
		outer.infoTitle = this.anonymousItem.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoDescription = this.anonymousItem.description;
		Audioplayer_1588498648_2f4abac744.access$5100(outer);
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
}
