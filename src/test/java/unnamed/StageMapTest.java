/*
 * Tests the stage map on a fresh fleet loaded through a LoadingScene. The boat position and map
 * offset arrays are fetched once by reflection. They are read live as the scene moves the boat,
 * and written by tests to place the boat on a pin. Keys are either held for a number of updates or
 * pressed for one. States seen are 0 free to move, 1 story, 3 battle offer or warning, and 4 the
 * back-to-title prompt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StageMapTest {
   private MainMenuScreen3 map;
   private int[] pos;
   private int[] offset;

   @Before
   public void openMap() {
      Play.newFleet();
      map = (MainMenuScreen3)Play.load(new MainMenuScreen3());
      pos = (int[])Play.get(map, "playerPos");
      offset = (int[])Play.get(map, "mapOffset");
   }

   private int state() {
      return Play.getInt(map, "state");
   }

   private void hold(int mask, int updates) {
      // Only the held mask is set, so movement happens without a fresh press.
      KeyInput.keysHeld = mask;
      Play.update(updates);
      KeyInput.clearKeyState();
   }

   @Test
   public void boatMovesTheMapScrollsAndTheEffectFollows() {
      Particle effect = (Particle)Play.get(map, "animator");
      assertEquals(-120, offset[1]);
      hold(Play.UP, 5);
      // Five updates up scroll the map by 20, from -120 to -100, with the boat at y 245.
      assertEquals(245, pos[1]);
      assertEquals(-100, offset[1]);
      hold(Play.RIGHT, 5);
      assertEquals(84, pos[0]);
      assertEquals(-20, offset[0]);
      // The effect follows the boat at an offset of +10 in x and -14 in y, read through getIndex
      // and getLength.
      assertEquals(84 + 10, effect.getIndex());
      assertEquals(245 - 14, effect.getLength());
      int step = Play.getInt(effect, "step");
      Play.update(2);
      assertTrue("it animates", step != Play.getInt(effect, "step"));
   }

   @Test
   public void allStagesClearedFireAwayFromThePinsDoesNothing() {
      SaveData.stagesCleared = 12;
      // (200, 100) is away from every pin, so FIRE changes neither state nor scene.
      pos[0] = 200;
      pos[1] = 100;
      Play.press(Play.FIRE);
      assertEquals(0, state());
      assertTrue(Play.scene() == map);
   }

   @Test
   public void shipyardPinOpensTheShipyard() {
      // The boat starts on the shipyard pin; opening it also records that the map position was
      // saved.
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof ShipyardScreen);
      assertTrue(GameData.mapPositionSaved);
   }

   @Test
   public void stageStoryPagesThenOffersTheBattle() {
      // This position is on a pin whose stage has a story, so FIRE opens state 1.
      pos[0] = 135;
      pos[1] = 242;
      Play.press(Play.FIRE);
      assertEquals("story0", 1, state());
      TextBox story = (TextBox)Play.get(map, "storyBox");
      assertTrue(!story.isLastPage());
      // Pages for at most 10 presses, so a story that never ends fails instead of looping.
      for(int i = 0; i < 10 && !story.isLastPage(); ++i) {
         Play.press(Play.FIRE);
      }
      assertEquals(1, state());
      // FIRE on the last page offers the battle (state 3) with at least two enemy tiers, and the
      // right soft key declines it.
      Play.press(Play.FIRE);
      assertEquals(3, state());
      assertTrue(((Boolean)Play.get(map, "awaitingChoice")).booleanValue());
      assertTrue(SaveData.enemyTiers.length >= 2);
      Play.press(Play.RIGHT_SOFT);
      assertEquals(0, state());
   }

   @Test
   public void captainTooLowIsWarned() {
      SaveData.stagesCleared = 1;
      // stage 2 (no story) needs captain level 6
      pos[0] = 226;
      pos[1] = 391 - 120;
      Play.press(Play.FIRE);
      assertEquals(3, state());
      // Tip 1 is the warning, and FIRE leaves the offer open without starting a battle.
      assertEquals(1, Play.getInt(map, "tipIndex"));
      Play.press(Play.FIRE);
      assertEquals("no battle", 3, state());
      assertTrue(Play.scene() == map);
   }

   @Test
   public void backToTheTitleWipesTheProgress() {
      SaveData.stagesCleared = 3;
      // The first right soft key opens the prompt (4), and the second cancels it.
      Play.press(Play.RIGHT_SOFT);
      assertEquals(4, state());
      Play.press(Play.RIGHT_SOFT);
      assertEquals(0, state());
      Play.press(Play.RIGHT_SOFT);
      // Confirming returns to the title menu and wipes stages, fleet, money and owned supports.
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof MainMenuScreen2);
      assertEquals(0, SaveData.stagesCleared);
      assertEquals(0, SaveData.fleet.size());
      assertEquals(0, SaveData.money);
      assertNull(SaveData.ownedBooms);
   }
}
