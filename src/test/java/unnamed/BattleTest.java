/*
 * Drives the sea battle, MainMenuScreen, through the Play helper after Play.newFleet, setting and
 * reading its private fields by name. Most cases use battle(), so a test picks the enemy the boat
 * can reach by moving it to x 100. The asserted figures follow from the stat tables: boat 0 with 4
 * guns of 145 attack, 800 armour and repair 2; tier 0 with 2000 hull and 100 attack; tier 7 with
 * 30000 hull. Other cases enter from the stage map or the title and follow the game back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class BattleTest {
   private MainMenuScreen battle;
   private int[] hull;
   private int[] enemyX;

   @Before
   public void newFleet() {
      Play.newFleet();
   }

   /** A stage's battle against the given tiers, the boat's sight at 100 so that every shell hits. */
   private void battle(int[] tiers) {
      SaveData.enemyTiers = tiers;
      battle = (MainMenuScreen)Play.load(new MainMenuScreen());
      ((int[])Play.get(battle, "stats"))[5] = 100;
      hull = (int[])Play.get(battle, "enemyHull");
      enemyX = (int[])Play.get(battle, "enemyX");
      // the enemies hold still, out of line with the boat (boat 0 spans 80..160)
      int[] speed = (int[])Play.get(battle, "enemySpeed");
      // At x 0 an enemy spans 0 to 40, clear of the boat's centre 120, and speed 0 keeps it there,
      // so its shots every 40 updates miss.
      for(int i = 0; i < speed.length; ++i) {
         speed[i] = 0;
         enemyX[i] = 0;
      }
   }

   private void fullGauge() {
      // The gauge gains 5 an update, so 20 updates fill it from 0 to 100.
      Play.update(20);
   }

   private int durability() {
      return Play.getInt(battle, "durability");
   }

   @Test
   public void stageWonFeedsTheMap() {
      SaveData.selectedStage = 1;
      Play.load(new MainMenuScreen3());
      // the boat on the first stage's pin
      int[] pos = (int[])Play.get(Play.scene(), "playerPos");
      pos[0] = 135;
      pos[1] = 242;
      Play.press(Play.FIRE);
      for(int i = 0; i < 10 && Play.getInt(Play.scene(), "state") == 1; ++i) {
         Play.press(Play.FIRE);
      }
      assertEquals(3, Play.getInt(Play.scene(), "state"));
      Play.press(Play.FIRE);
      battle = (MainMenuScreen)Play.settle();
      hull = (int[])Play.get(battle, "enemyHull");
      int reward = 0;
      for(int i = 0; i < hull.length; ++i) {
         hull[i] = 0;
         reward += GameData.enemyStats[SaveData.enemyTiers[i]][8];
      }
      // This update lets checkEnd win: the reward sums column 8 of each enemy's tier, and
      // captainLevel goes one above the 3 the loss case keeps.
      Play.update(1);
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof MainMenuScreen3);
      assertEquals(1, SaveData.stagesCleared);
      assertEquals(4, SaveData.captainLevel);
      assertEquals(20000 + reward, SaveData.money);
   }

   @Test
   public void lossGainsNothingAndGoesToTheMap() {
      SaveData.selectedStage = 1;
      battle(new int[]{0});
      enemyX[0] = 100;
      Play.set(battle, "durability", new Integer(1));
      // Enemy 0 at x 100 covers the centre 120; its timer reaches 40 within these updates, and its
      // shot of 100 takes durability 1 below zero, which checkEnd clamps to 0.
      Play.update(40);
      assertEquals(0, durability());
      assertTrue(GameData.gameOver);
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof MainMenuScreen3);
      assertEquals(0, SaveData.stagesCleared);
      assertEquals(3, SaveData.captainLevel);
      assertEquals(20000, SaveData.money);
   }

   @Test
   public void winBookkeepingNeverLowersTheStage() {
      SaveData.stagesCleared = 5;
      SaveData.selectedStage = 2;
      battle(new int[]{-1, 3, -1});
      assertEquals(1, hull.length);
      hull[0] = 1;
      enemyX[0] = 100;
      fullGauge();
      // Fire is handled before checkEnd, so the salvo sinks the hull of 1 and the win comes in the
      // same update; stage 2 is not above 5, and the 3000 gained is tier 3's reward.
      Play.press(Play.FIRE);
      assertTrue(GameData.stageWon);
      assertFalse(GameData.gameOver);
      assertEquals(5, SaveData.stagesCleared);
      assertEquals(4, SaveData.captainLevel);
      assertEquals(23000, SaveData.money);
   }

   @Test
   public void salvoHitsOnlyTheEnemyInLineAndEmptiesTheGauge() {
      battle(new int[]{0, 0});
      fullGauge();
      Play.press(Play.FIRE);
      assertEquals(2000, hull[0]);
      enemyX[1] = 100;
      Play.update(18);
      // 18 updates bring the gauge to 90 and this press's update to 95, below 100; the next press
      // reaches 100 and fires 4 × 145 at enemy 1, the first in line.
      Play.press(Play.FIRE);
      assertEquals("gauge at 95", 2000, hull[1]);
      Play.press(Play.FIRE);
      assertEquals(2000 - 4 * 145, hull[1]);
      assertEquals(2000, hull[0]);
      assertEquals(0, Play.getInt(battle, "gauge"));
   }

   @Test
   public void repairStartsAfterFortyQuietUpdates() {
      battle(new int[]{0});
      Play.set(battle, "durability", new Integer(500));
      Play.set(battle, "quietTimer", new Integer(0));
      // quietTimer is raised before the test against 40, so repair starts on the 41st update; 200
      // more would add 400 but stop at 800.
      Play.update(40);
      assertEquals(500, durability());
      Play.update(1);
      assertEquals(502, durability());
      Play.update(200);
      assertEquals(800, durability());
   }

   @Test
   public void godModeAndInvincibilityTakeNoDamage() {
      battle(new int[]{0});
      enemyX[0] = 100;
      // no repairs
      ((int[])Play.get(battle, "stats"))[4] = 0;
      Play.update(40);
      assertEquals(700, durability());
      GameData.godMode = true;
      Play.update(40);
      assertEquals(700, durability());
      GameData.godMode = false;
      SaveData.ownedBooms[4] = true;
      Play.press(256);
      Play.update(199);
      assertEquals(700, durability());
      // the 200th update ends it, and the enemy fires on it
      ((int[])Play.get(battle, "fireTimers"))[0] = 39;
      // This update counts invincibleTimer down to 0 before updateEnemies, so the forced shot
      // lands.
      Play.update(1);
      assertEquals(600, durability());
   }

   @Test
   public void supportItemsHitEveryEnemyOnce() {
      battle(new int[]{7, 7});
      SaveData.ownedBooms = new boolean[]{true, true, true, true, false, true};
      int salvo = 4 * 145;
      int[] keys = {2, 4, 128};
      for(int k = 0; k < keys.length; ++k) {
         // A second press finds the item used, so keys 1, 2 and 7 give one salvo each.
         Play.press(keys[k]);
         Play.press(keys[k]);
      }
      assertEquals(30000 - 3 * salvo, hull[0]);
      assertEquals(30000 - 3 * salvo, hull[1]);
      assertTrue(Play.getInt(battle, "lightningTimer") > 0);
      // the eye of god: two salvos at every enemy, one at the boat
      Play.press(8);
      Play.press(8);
      assertEquals(30000 - 5 * salvo, hull[0]);
      assertEquals(30000 - 5 * salvo, hull[1]);
      assertEquals(800 - salvo, durability());
      // the double: each salvo twice for 200 updates
      Play.press(512);
      enemyX[0] = 100;
      // With doubleTimer running, one FIRE calls fireSalvo twice.
      fullGauge();
      Play.press(Play.FIRE);
      assertEquals(30000 - 7 * salvo, hull[0]);
      for(int k = 0; k < 6; ++k) {
         assertFalse(SaveData.ownedBooms[k]);
      }
   }

   @Test
   public void newGameTutorialEndsInTheShipyard() {
      GameCanvas.setScene(new MainMenuScreen2());
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof StoryScreen);
      Play.press(Play.RIGHT_SOFT);
      battle = (MainMenuScreen)Play.settle();
      assertTrue(Play.getInt(battle, "helpIndex") == 0);
      for(int i = 0; i < 60 && Play.getInt(battle, "helpIndex") < 12; ++i) {
         Play.press(Play.FIRE);
      }
      Play.press(Play.FIRE);
      assertEquals("text 12 waits for key 1", 12, Play.getInt(battle, "helpIndex"));
      hull = (int[])Play.get(battle, "enemyHull");
      // These use items 0, 1 and 2 without ownedBooms, each moving on a text: 1 + 1 + 2 salvos on
      // the one enemy.
      Play.press(2);
      Play.press(4);
      Play.press(8);
      assertEquals(2000 - 4 * 4 * 145, hull[0]);
      for(int i = 0; i < 10 && Play.scene() == battle; ++i) {
         Play.press(Play.FIRE);
      }
      assertTrue(Play.settle() instanceof ShipyardScreen);
      assertEquals(1, SaveData.fleet.size());
      assertEquals(20000, SaveData.money);
      assertFalse(GameData.newGame);
   }

   @Test
   public void lastStageWonEndsTheChapter() {
      SaveData.stagesCleared = 11;
      SaveData.captainLevel = 60;
      MainMenuScreen3 map = (MainMenuScreen3)Play.load(new MainMenuScreen3());
      int[] offset = (int[])Play.get(map, "mapOffset");
      offset[1] = 0;
      int[] pos = (int[])Play.get(map, "playerPos");
      pos[0] = 40;
      pos[1] = 33;
      for(int i = 0; i < 12 && Play.scene() == map; ++i) {
         Play.press(Play.FIRE);
      }
      battle = (MainMenuScreen)Play.settle();
      hull = (int[])Play.get(battle, "enemyHull");
      for(int i = 0; i < hull.length; ++i) {
         hull[i] = 0;
      }
      Play.update(1);
      Play.press(Play.FIRE);
      map = (MainMenuScreen3)Play.settle();
      // Stage 12 won with 11 cleared, and stageWon set, so the map plays the return story.
      assertEquals(12, SaveData.stagesCleared);
      assertEquals("the return story", 1, Play.getInt(map, "state"));
      for(int i = 0; i < 10 && Play.getInt(map, "state") == 1; ++i) {
         Play.press(Play.FIRE);
      }
      assertEquals("the chapter end", 2, Play.getInt(map, "state"));
      for(int i = 0; i < 40 && Play.scene() == map; ++i) {
         Play.update(1);
      }
      assertTrue(Play.settle() instanceof ChapterScene);
      assertTrue(SaveData.chaptersCleared[0]);
   }
}
