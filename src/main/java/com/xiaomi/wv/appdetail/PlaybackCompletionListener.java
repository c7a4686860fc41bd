/*
 * On completion, marks the overlay's state 3 unless info.loopPlay is 1; state 3 makes
 * onPlayClicked ignore clicks, while looping keeps the player for ResumePlaybackTask.
 */
package com.xiaomi.wv.appdetail;

import android.media.MediaPlayer;

class PlaybackCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final MediaOverlayView overlay;

  PlaybackCompletionListener(MediaOverlayView overlay)
  {
    this.overlay = overlay;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer)
  {
    if (this.overlay.info.loopPlay != 1)
      this.overlay.playState = 3;
    else
      // Restart playback after a short pause when looping is enabled
      this.overlay.handler.postDelayed(new ResumePlaybackTask(this), 2000L);
  }
}
