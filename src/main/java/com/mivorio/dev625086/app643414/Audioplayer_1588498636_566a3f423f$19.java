package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498636_566a3f423f$19 implements Runnable {
    final Audioplayer_1588498629_6bc2723607 this$0;
    
    Audioplayer_1588498636_566a3f423f$19(final Audioplayer_1588498629_6bc2723607 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        // The flag 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the toast appears.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
