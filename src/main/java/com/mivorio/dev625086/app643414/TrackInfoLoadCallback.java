/*
 * Listener for a finished TrackInfoTask: it removes the "getting track info" dialog, forgets the
 * pending request, and copies the result into the owner's track info fields. Title and description
 * always come from the AudioItem, and artist, album and year from the result. The track info
 * dialog opens last.
 */
package com.mivorio.dev625086.app643414;

/**
 * Shows the track info dialog once the track info has been loaded.
 */
final class TrackInfoLoadCallback implements TrackInfoTask.Listener
{
   final Audioplayer_1588498648_8b4ea70f8f owner;
   final AudioItem item;

   TrackInfoLoadCallback( final Audioplayer_1588498648_8b4ea70f8f owner, final AudioItem item )
   {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onTrackInfo( final TrackInfo trackInfo )
   {
      owner.removeDialog( Audioplayer_1588498648_8b4ea70f8f.DIALOG_GETTING_TRACK_INFO );
      // Clearing both fields marks that no track info request is still outstanding.
      owner.pendingTask = null;
      owner.pendingTrack = null;
      owner.trackInfoTitle = item.title;
      // A null result blanks artist, album and year rather than keeping values from an earlier
      // track.
      if (trackInfo != null)
      {
         owner.trackInfoArtist = trackInfo.artist;
         owner.trackInfoAlbum = trackInfo.album;
         owner.trackInfoYear = trackInfo.year;
      }
      else
      {
         owner.trackInfoArtist = "";
         owner.trackInfoAlbum = "";
         owner.trackInfoYear = "";
      }
      owner.trackInfoShoutcast = "";
      owner.trackInfoDescription = item.description;
      // A scroll offset of zero opens the dialog at the top of its content.
      owner.trackInfoScrollY = 0;
      owner.showingTrackInfo = true;
      // The seek bar state is updated after showingTrackInfo is set, since the dialog is about to
      // cover the player.
      owner.updateSeekBarState();
      owner.showDialog( Audioplayer_1588498648_8b4ea70f8f.DIALOG_TRACK_INFO );
   }
}
