/*
 * Plays short result sounds from raw resources through one shared MediaPlayer. The previous player
 * is released before each new sound, so only the latest one plays. playAsync checks the sound
 * setting and plays on a new thread; play is synchronized so those threads do not interleave stop,
 * release and create on the shared player.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.selnevik.quiz.R;

public final class SoundPlayer {
   private Context context;
   private SettingsStore settings;
   /**
    * Null until the first play, then replaced on every play.
    */
   private MediaPlayer player;

   public SoundPlayer(Context act, SettingsStore cfg) {
      this.context = act;
      this.settings = cfg;
   }

   private final int resIdFor(Sound sound) {
      // Every Sound value is mapped; 0 is returned only for null.
      return sound == Sound.SUCCESS ? R.raw.success : (sound == Sound.FAIL ? R.raw.fail : (sound == Sound.SUCCESS2 ? R.raw.success2 : (sound == Sound.PIANOWIN ? R.raw.pianowin : 0)));
   }

   private static void runPlay(SoundPlayer soundPlayer, Sound sound) {
      soundPlayer.play(sound);
   }

   public final synchronized void play(Sound sound) {
      try {
         if (this.player != null) {
            try {
               MediaPlayer current = this.player;
               current.stop();
               current = this.player;
               current.release();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // MediaPlayer.create returns null when the resource cannot be prepared, hence the null
         // checks below.
         MediaPlayer created = MediaPlayer.create(this.context, this.resIdFor(sound));
         this.player = created;
         MediaPlayer active = this.player;
         if (active != null) {
            active.setVolume(1.0F, 1.0F);
         }

         active = this.player;
         if (active != null) {
            active.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void playAsync(Sound sound) {
      if (this.settings.getUseSound()) {
         new Thread(() -> runPlay(this, sound)).start();
      }
   }

   public final void playResult(int skill) {
      // Skill 3 and above plays SUCCESS2; for example, skill 2 plays SUCCESS.
      if (skill >= 3) {
         this.playAsync(Sound.SUCCESS2);
      } else {
         this.playAsync(Sound.SUCCESS);
      }

   }

   public final void stop() {
      try {
         if (this.player != null) {
            MediaPlayer current = this.player;
            current.stop();
            current = this.player;
            current.release();
         }
      } catch (Exception e) {
         // Exceptions from stop or release are printed, not thrown.
         e.printStackTrace();
      }

   }

   public enum Sound {
      SUCCESS,
      FAIL,
      SUCCESS2,
      PIANOWIN
   }
}
