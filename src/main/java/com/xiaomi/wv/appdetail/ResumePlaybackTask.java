/*
 * Restarts the overlay's player after the loop delay and pauses it again if pausePlayback set
 * state 2 meanwhile; any exception, such as a released null player, is printed.
 */
package com.xiaomi.wv.appdetail;

class ResumePlaybackTask
  implements Runnable
{
  final PlaybackCompletionListener listener;

  ResumePlaybackTask(PlaybackCompletionListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void run()
  {
    try
    {
      this.listener.overlay.player.start();
      if (this.listener.overlay.playState == 2)
        this.listener.overlay.player.pause();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
