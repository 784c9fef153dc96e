package com.mivorio.dev625086.app643414;

/**
 * Listens to track metadata updates.
 */
final class TrackMetadataListener implements StreamInfoTask.Listener
{
   /**
    * Listener for one audio item; metadata and errors are passed to the owner.
    */
   final Audioplayer_1588498648_8b4ea70f8f owner;
   final AudioItem item;

   TrackMetadataListener( final Audioplayer_1588498648_8b4ea70f8f owner, final AudioItem item )
   {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onStreamInfo( final StreamMetadata streamMetadata )
   {
      owner.showTrackInfo( item, streamMetadata );
   }

   public final void onError( final String url, final int statusCode )
   {
      // Only status codes -3 and -1 are recorded; any other error code is ignored.
      if ((statusCode == -3) || (statusCode == -1))
      {
         // Remember the URL that failed with one of these codes.
         owner.lastFailedUrl = url;
      }
   }
}
