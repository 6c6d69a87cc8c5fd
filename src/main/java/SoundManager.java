/*
 * Plays three MIDI effects (explosion, stage end, bonus) and drives vibration through the Nokia
 * DeviceControl API in response to game events. The constructor loads and prefetches all three
 * players. Each event method hands one of them to play with a priority, so a running sound is cut
 * only by a strictly higher one. onPause blocks new sounds, and onStart re-enables them after
 * stopping the current sound and any vibration.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundManager extends NoOpHandler {
  /**
   * Volatile and set through a synchronized method, so a change made on one thread is seen by play
   * on another.
   */
  private volatile boolean enabled = true;
  private Player currentPlayer = null;
  Player explodePlayer;
  Player levelPlayer;
  Player bonusPlayer;
  InputStream stream;
  private volatile int priority = 0;

  /**
   * Reuses the one stream field for each resource. Realize, prefetch and then stop leave each
   * player ready, so a later start need not load it. A missing resource is only logged, and an
   * IOException or MediaException ends loading for the players not yet prepared.
   */
  private void loadSounds() {
    try {
      String mediaType = "audio/midi";
      this.stream = this.getClass().getResourceAsStream("/explosion.mid");
      if (this.stream == null) {
        System.out.println("InputStream explosion NULL");
      }
      this.explodePlayer = Manager.createPlayer(this.stream, mediaType);
      if (this.explodePlayer == null) {
        System.out.println("mExplodeSoundPlayer NULL");
      }
      this.stream = this.getClass().getResourceAsStream("/levelfinished.mid");
      if (this.stream == null) {
        System.out.println("InputStream level NULL");
      }
      this.levelPlayer = Manager.createPlayer(this.stream, mediaType);
      if (this.levelPlayer == null) {
        System.out.println("mLevelSoundPlayer NULL");
      }
      this.stream = this.getClass().getResourceAsStream("/bonus.mid");
      if (this.stream == null) {
        System.out.println("InputStream bonus NULL");
      }
      this.bonusPlayer = Manager.createPlayer(this.stream, mediaType);
      if (this.bonusPlayer == null) {
        System.out.println("mBonusSoundPlayer NULL");
      }

      this.explodePlayer.realize();
      this.explodePlayer.prefetch();
      this.explodePlayer.stop();
      this.levelPlayer.realize();
      this.levelPlayer.prefetch();
      this.levelPlayer.stop();
      this.bonusPlayer.realize();
      this.bonusPlayer.prefetch();
      this.bonusPlayer.stop();

    } catch (IOException ex) {
      System.out.println("IOException: " + ex.getMessage());
    } catch (MediaException ex) {
      System.out.println("MediaException in sound ==>" + ex);
    }
  }

  SoundManager() {
    loadSounds();
  }

  boolean isAvailable() {
    return true;
  }

  private synchronized void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Lets sounds play, and silences any current sound and vibration.
   */
  void onStart() {
    setEnabled(true);
    if (this.currentPlayer != null) {
      try {
        this.currentPlayer.stop();
      } catch (Exception ex) {
        System.out.println("Exception Pause =>" + ex);
      }
    }
    DeviceControl.stopVibra();
  }

  void onPause() {
    setEnabled(false);
  }

  // Starts the player unless a sound of equal or higher priority is still playing
  private void play(Player player, int newPriority, int loops) {
    if (enabled && isAvailable()) {
      try {
        if (this.currentPlayer != null) {
          int state = this.currentPlayer.getState();
          // While a sound runs, only a strictly higher priority replaces it. Equal or lower
          // requests are dropped.
          if (state == Player.STARTED) {
            if (newPriority > this.priority) {
              this.currentPlayer.stop();
              this.currentPlayer = player;
              this.currentPlayer.setLoopCount(loops);
              this.currentPlayer.start();
              this.priority = newPriority;
            }
            return;
          }
        }
        // Reached with no current player or one no longer started, so the new sound plays whatever
        // its priority.
        this.currentPlayer = player;
        this.currentPlayer.setLoopCount(loops);
        this.currentPlayer.start();
        this.priority = newPriority;
      } catch (Exception ex) {
        // A failed start drops the priority to 0.
        this.priority = 0;
      }
    }
  }

  void onNextStage() {
  }

  void onStop() {
    // Bonus sound at priority 3: it replaces an enemy explosion but not a hit or stage-cleared
    // sound.
    play(bonusPlayer, 3, 1);
  }

  void onEnemyDestroyed(int loops) {
    // The loops argument is ignored; the explosion plays once at priority 2, the lowest used.
    play(explodePlayer, 2, 1);
  }

  void onTick() {
  }

  void onHit() {
    // A hit plays the explosion twice and outranks the enemy-destroyed and stop sounds.
    play(explodePlayer, 4, 2);
  }

  void onGameOver(boolean flag) {
  }

  void onStageCleared() {
    // Same priority as a hit, so neither interrupts the other while it plays.
    play(levelPlayer, 4, 1);
  }

  void vibrate() {
    try {
      // Vibrates at level 100 for 300 ms; any failure is ignored.
      DeviceControl.startVibra(100, 300L);
    } catch (Exception ex) {
    }
  }
}
