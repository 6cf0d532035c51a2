/*
 * Exercises the title menu through the Play harness: each test loads a fresh menu, feeds it key
 * presses, taps and frame updates, and reads or writes the menu's fields by name to see which
 * sub-screen is open. Shared static state, such as the canvas running and exit flags, god mode,
 * the sound switch with its record store, and the audio player, is set before a test or put back
 * at its end so the tests do not depend on their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrevel.main.GameMIDlet;

@RunWith(EmulatorRunner.class)
public class TitleMenuTest {
   /**
    * Replaced before every test by openMenu.
    */
   private MainMenuScreen2 menu;

   @Before
   public void openMenu() {
      Play.newFleet();
      // Reset here because the exit tests leave exitRequested set and running cleared.
      GameCanvas.exitRequested = false;
      GameCanvas.running = true;
      menu = (MainMenuScreen2)Play.load(new MainMenuScreen2());
   }

   private int screen() {
      return Play.getInt(menu, "screenState");
   }

   /**
    * Sets the cursor directly instead of stepping to it, then confirms with fire.
    */
   private void select(int item) {
      Play.set(menu, "selectedIndex", new Integer(item));
      Play.press(Play.FIRE);
   }

   @Test
   public void cursorWrapsOverSevenItems() {
      // The seven items are indexed 0 to 6: up from 0 wraps to 6, and two presses of down go from
      // 6 to 0 to 1.
      Play.press(Play.UP);
      assertEquals(6, Play.getInt(menu, "selectedIndex"));
      Play.press(Play.DOWN);
      Play.press(Play.DOWN);
      assertEquals(1, Play.getInt(menu, "selectedIndex"));
   }

   @Test
   public void itemsOpenTheirScreensAndBackReturns() {
      select(4);
      assertEquals("help", 4, screen());
      Play.press(Play.RIGHT_SOFT);
      assertEquals(0, screen());
      select(5);
      assertEquals("about", 5, screen());
      // A tap at this point leaves the about page, just as the right soft key leaves help.
      Play.tap(220, 310);
      assertEquals(0, screen());
      select(2);
      assertEquals("network prompt", 7, screen());
      Play.press(Play.RIGHT_SOFT);
      assertEquals(0, screen());
      assertTrue(GameCanvas.running);
   }

   @Test
   public void moreGamesOpensThePageThenQuits() {
      select(2);
      // From the network prompt, the left soft key both requests exit and clears running.
      Play.press(Play.LEFT_SOFT);
      assertTrue(GameCanvas.exitRequested);
      assertFalse(GameCanvas.running);
   }

   @Test
   public void exitAsksThenShowsMoreGamesThenQuits() {
      select(6);
      assertEquals("quit confirm", 6, screen());
      Play.press(Play.RIGHT_SOFT);
      assertEquals(0, screen());
      select(6);
      // Accepting the quit prompt does not exit at once; it shows screen 8 first, and only the
      // right soft key there requests exit.
      Play.press(Play.LEFT_SOFT);
      assertEquals("more-games page", 8, screen());
      assertFalse(GameCanvas.exitRequested);
      Play.press(Play.RIGHT_SOFT);
      assertTrue(GameCanvas.exitRequested);
   }

   @Test
   public void cheatCodeSetsGodMode() {
      // # then 0 * 0 7 * 1 3 9
      int[] keys = {524288, 1, 262144, 1, 128, 262144, 2, 8};
      for(int i = 0; i < keys.length; ++i) {
         Play.press(keys[i]);
      }
      // The eight presses so far leave god mode off; only the ninth key completes the sequence.
      assertFalse(GameData.godMode);
      Play.press(512);
      assertTrue(GameData.godMode);
      // Cleared so no other test runs in god mode.
      GameData.godMode = false;
   }

   @Test
   public void soundSwitchIsKeptForTheNextStart() throws Exception {
      AudioManager audio = GameCanvas.audio;
      boolean before = audio.enabled;
      select(3);
      assertEquals("settings", 1, screen());
      assertEquals("opening changes nothing", before, audio.enabled);
      // The settings list opens with the cursor on the current state: index 0 when sound is on, 1
      // when off.
      assertEquals(before ? 0 : 1, Play.getInt(menu, "selectedIndex"));
      Play.press(Play.DOWN);
      Play.press(Play.FIRE);
      assertEquals(0, screen());
      assertEquals(!before, audio.enabled);
      // Putting the field back first shows that the value checked next comes from the record
      // store, not from memory.
      Play.set(audio, "enabled", Boolean.valueOf(before));
      assertTrue(audio.restoreSettings(AudioManager.SETTINGS_STORE));
      assertEquals(!before, audio.enabled);
      select(3);
      assertEquals(!before, audio.enabled);
      assertEquals(before ? 1 : 0, Play.getInt(menu, "selectedIndex"));
      select(before ? 0 : 1);
      assertEquals(before, audio.enabled);
      // With the store gone, restoreSettings reports failure and leaves the switch as it was.
      RecordStore.deleteRecordStore(AudioManager.SETTINGS_STORE);
      assertFalse(audio.restoreSettings(AudioManager.SETTINGS_STORE));
      assertEquals(before, audio.enabled);
   }

   @Test
   public void helpScrollsAndStopsAtBothEnds() {
      select(4);
      ScrollText help = (ScrollText)Play.get(menu, "helpPage");
      // Scrollable range is the full text height minus a 250-pixel box.
      int max = help.lines.length * GameData.fontHeight - 250;
      assertTrue("taller than its box", max > 0);
      KeyInput.keysHeld = Play.UP;
      // Three frames of up cannot pass the top, so scrollY stays 0; two frames of down then give
      // 10, or 5 a frame.
      Play.update(3);
      assertEquals(0, Play.getInt(help, "scrollY"));
      KeyInput.keysHeld = Play.DOWN;
      Play.update(2);
      assertEquals(10, Play.getInt(help, "scrollY"));
      // This many frames at 5 each overshoots the end, so this checks the clamp at the bottom.
      Play.update(max);
      assertEquals(max, Play.getInt(help, "scrollY"));
      KeyInput.clearKeyState();
      // a tap in the top quarter scrolls up
      Play.tap(100, 60);
      assertEquals(max - 5, Play.getInt(help, "scrollY"));
      ScrollText about = (ScrollText)Play.get(menu, "aboutPage");
      assertTrue(about.lines.length > 10);
   }

   @Test
   public void continueRefusesAnEmptySlotAndLoadsASavedOne() throws Exception {
      // Slot 0's store is removed, ignoring the error if it never existed, so the first slot is
      // empty.
      try {
         RecordStore.deleteRecordStore("0");
      } catch (Exception e) {
      }
      byte[] save = new byte[128];
      save[0] = 4;
      save[1] = 9;
      // Bytes 2 and 3 give the money low byte first: 0x10 + 0x27 * 256 = 16 + 9984 = 10000, as
      // asserted below.
      save[2] = 0x10;
      save[3] = 0x27;
      save[7] = 2;
      save[8] = 0;
      save[9] = 3;
      save[11 + 3 * 2 + 1] = 5;
      save[33 + 2] = 1;
      save[43] = 1;
      save[52] = 1;
      // Written to record store "1", the slot reached by one press of right.
      GfxUtil.accessRecord(false, save, "1");
      select(1);
      Play.update(10);
      Play.press(Play.FIRE);
      assertTrue("slot 1 is empty", Play.scene() == menu);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof ShipyardScreen);
      assertEquals(4, SaveData.stagesCleared);
      assertEquals(9, SaveData.captainLevel);
      assertEquals(10000, SaveData.money);
      assertEquals("3", SaveData.fleet.elementAt(1));
      assertEquals("5", SaveData.fleetLevels[2].elementAt(1));
      assertTrue(SaveData.ownedBooms[2]);
      assertTrue(SaveData.chaptersCleared[0]);
      assertEquals(1, SaveData.currentChapter);
   }

   @Test
   public void hidingTheCanvasPausesTheMusic() throws Exception {
      // A one-element array lets the anonymous Player change the state the test reads; it starts
      // as playing.
      final int[] state = {Player.STARTED};
      // Minimal Player whose start and stop only record the state; every other method does nothing
      // or returns a fixed value.
      Player music = new Player() {
         public void realize() {
         }

         public void prefetch() {
         }

         public void start() {
            state[0] = Player.STARTED;
         }

         public void stop() {
            state[0] = Player.PREFETCHED;
         }

         public void deallocate() {
         }

         public void close() {
         }

         public long setMediaTime(long time) {
            return time;
         }

         public long getMediaTime() {
            return 0;
         }

         public int getState() {
            return state[0];
         }

         public long getDuration() {
            return 0;
         }

         public String getContentType() {
            return "audio/midi";
         }

         public void setLoopCount(int count) {
         }

         public void addPlayerListener(PlayerListener listener) {
         }

         public void removePlayerListener(PlayerListener listener) {
         }

         public Control[] getControls() {
            return new Control[0];
         }

         public Control getControl(String type) {
            return null;
         }
      };
      GameCanvas.audio.enabled = true;
      Play.set(GameCanvas.audio, "currentPlayer", music);
      // Hiding must stop the current player and showing must start it again, while it stays the
      // current player.
      GameMIDlet.canvas.hideNotify();
      assertEquals(Player.PREFETCHED, state[0]);
      GameMIDlet.canvas.showNotify();
      assertEquals(Player.STARTED, state[0]);
      assertNotNull(Play.get(GameCanvas.audio, "currentPlayer"));
      // Cleared so later tests do not drive this player.
      Play.set(GameCanvas.audio, "currentPlayer", null);
   }
}
