package com.alnero.qqq.frontend.android.mobileapp.ui.processes

import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

/**
 * The player is made lazily by create; after any release, the next play creates a new one.
 */
class ProcessSound(private val create: () -> Playback)
{
   private var player: Playback? = null

   /*******************************************************************************
    ** Play our sound, creating the player on first use.
    *******************************************************************************/
   fun play()
   {
      try
      {
         if(player == null)
         {
            // A throw from create is caught below, same as from start.
            player = create()
         }
         player?.start()
      }
      catch(error: RuntimeException)
      {
         // if playback fails, rather than just die, release our player for good.
         release()
      }
   }



   /*******************************************************************************
    ** Release the player (get rid of it).
    *******************************************************************************/
   fun release()
   {
      val localPlayer = player
      // Cleared before releasing, so even if release throws, play never reuses this player.
      player = null;

      if(localPlayer != null)
      {
         try
         {
            localPlayer.release()
         }
         catch(error: RuntimeException)
         {
            // noop
         }
      }
   }



   interface Playback
   {
      fun start()
      fun release()
   }
}



/*******************************************************************************
 ** A ProcessSound for this tone, played through a ToneGenerator on the
 ** notification stream; the generator is released when the caller leaves the
 ** composition.  Returns the function that plays the tone.
 *******************************************************************************/
@Composable
fun rememberProcessSound(tone: ProcessTone): () -> Unit
{
   val sound = remember(tone)
   {
      ProcessSound {
         val generator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
         object : ProcessSound.Playback
         {
            override fun start()
            {
               generator.startTone(tone.platformType, tone.durationMs)
            }

            override fun release()
            {
               generator.release()
            }
         }
      }
   }
   DisposableEffect(sound)
   {
      onDispose { sound.release() }
   }
   return (sound::play)
}
