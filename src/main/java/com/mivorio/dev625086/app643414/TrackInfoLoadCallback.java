package com.mivorio.dev625086.app643414;

/**
 * Shows the track info dialog once the track info has been loaded.
 */
final class TrackInfoLoadCallback implements TrackInfoCallback
{
   final Audioplayer_1588498648_a1ed771b53 owner;
   final AudioItem item;

   TrackInfoLoadCallback( final Audioplayer_1588498648_a1ed771b53 owner, final AudioItem item )
   {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onTrackInfo( final TrackInfo trackInfo )
   {
      // Dialog 3 is removed before dialog 2 is shown with the loaded details.
      owner.removeDialog( 3 );
      owner.resetTrackInfo();
      owner.infoTitle = item.title;
      if (trackInfo != null)
      {
         owner.infoArtist = trackInfo.artist;
         owner.infoAlbum = trackInfo.album;
         owner.infoYear = trackInfo.year;
      }
      else
      {
         owner.infoArtist = "";
         owner.infoAlbum = "";
         owner.infoYear = "";
      }
      // The comment is always left blank, whatever the track info holds.
      owner.infoComment = "";
      owner.infoDescription = item.description;
      owner.updateTrackInfoViews();
      owner.showingTrackInfo = true;
      owner.refreshPlaybackViews();
      owner.showDialog( 2 );
   }
}
