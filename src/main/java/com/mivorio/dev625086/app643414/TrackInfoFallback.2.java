/*
 * Fallback for when no metadata is available: it resets the owner's track info, fills only the
 * title and description from the AudioItem, blanks the other fields, and opens dialog 2.
 */
package com.mivorio.dev625086.app643414;

/**
 * Shows the track info dialog with only the details of the audio item itself.
 */
final class TrackInfoFallback implements Runnable
{
   final Audioplayer_1588498648_a1ed771b53 owner;
   final AudioItem item;

   TrackInfoFallback( final Audioplayer_1588498648_a1ed771b53 owner, final AudioItem item )
   {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run()
   {
      owner.removeDialog( 3 );
      owner.resetTrackInfo();
      owner.refreshPlaybackViews();
      // Artist, album, year and comment are set to empty strings, never null, so the views below
      // get no stale values from an earlier track.
      owner.infoTitle = item.title;
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
      owner.infoComment = "";
      owner.infoDescription = item.description;
      // The views are filled before showDialog so the dialog opens with this item's values.
      owner.updateTrackInfoViews();
      owner.showingTrackInfo = true;
      owner.showDialog( 2 );
   }
}
