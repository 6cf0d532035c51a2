/*
 * Each test starts a fresh fleet, loads the shipyard through a LoadingScene and waits for menu
 * state 5. It then opens a menu row by setting the private menuIndex and pressing FIRE. As the
 * test names and asserts show, rows 0 to 6 are change, buy, shop, sell, upgrade, save and leave.
 * Results are read from SaveData's static fields and from the screen's private fields by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ShipyardTest {
   /**
    * A new screen for each test, set by openYard.
    */
   private ShipyardScreen yard;

   @Before
   public void openYard() {
      Play.newFleet();
      yard = (ShipyardScreen)Play.load(new ShipyardScreen());
      Play.update(30);
      assertEquals("the menu after the slide-in", 5, state());
   }

   private int state() {
      return Play.getInt(yard, "state");
   }

   /** Opens menu row n and lets its panel slide in. */
   private void open(int row) {
      // Choosing the row by reflection avoids stepping through the menu with keys.
      Play.set(yard, "menuIndex", new Integer(row));
      Play.press(Play.FIRE);
      // Five updates let the row's panel finish sliding in before keys are sent.
      Play.update(5);
   }

   /**
    * Adds the boat and one level entry for each of the seven stats, so the fleet and the level
    * lists keep the same length.
    */
   private static void addBoat(String ship, String level) {
      SaveData.fleet.addElement(ship);
      for(int stat = 0; stat < 7; ++stat) {
         SaveData.fleetLevels[stat].addElement(level);
      }
   }

   /**
    * Popup type after a buy: 0 bought, 1 too little money, 2 fleet full, 3 captain level too low.
    */
   private int dialog() {
      return Play.getInt(yard, "dialogType");
   }

   @Test
   public void changeChoosesTheBoatOfTheBattle() {
      addBoat("3", "0");
      open(0);
      // RIGHT moves from boat 0 to the added boat, so FIRE makes index 1 the chosen boat.
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertEquals(1, SaveData.chosenBoat);
      // the panel slides away under the popup
      Play.update(5);
      // FIRE closes the popup, and the menu is back after the slide.
      Play.press(Play.FIRE);
      Play.update(5);
      assertEquals(5, state());
   }

   @Test
   public void buyChecksLevelFleetAndMoney() {
      open(1);
      Play.press(Play.RIGHT);
      // Boat 1 costs 1000 here: money drops from 20000 to 19000, and every stat list gains an
      // entry.
      Play.press(Play.FIRE);
      assertEquals("bought", 0, dialog());
      assertEquals(2, SaveData.fleet.size());
      assertEquals(7, SaveData.fleetLevels.length);
      assertEquals(2, SaveData.fleetLevels[6].size());
      assertEquals(19000, SaveData.money);
      Play.press(Play.FIRE);
      // After closing the popup, RIGHT moves to the next boat, which needs captain level 5.
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertEquals("captain level 3 is below 5", 3, dialog());
      Play.press(Play.FIRE);
      SaveData.captainLevel = 5;
      SaveData.money = 500;
      // Level 5 now passes, but 500 money is too little.
      Play.press(Play.FIRE);
      assertEquals("too little money", 1, dialog());
      Play.press(Play.FIRE);
      SaveData.money = 20000;
      addBoat("0", "0");
      // With three boats the buy is refused before any money is taken.
      Play.press(Play.FIRE);
      assertEquals("fleet full", 2, dialog());
      assertEquals(3, SaveData.fleet.size());
      assertEquals(20000, SaveData.money);
   }

   @Test
   public void shopSellsEachSupportOnce() {
      open(2);
      assertEquals(8, state());
      // The first support costs 55000, more than the 20000 of a new fleet.
      Play.press(Play.FIRE);
      assertFalse("55000 is too much", SaveData.ownedBooms[0]);
      SaveData.money = 60000;
      // With 60000 the purchase leaves 5000.
      Play.press(Play.FIRE);
      assertTrue(SaveData.ownedBooms[0]);
      assertEquals(5000, SaveData.money);
      SaveData.money = 60000;
      Play.press(Play.FIRE);
      assertEquals("owned already", 60000, SaveData.money);
      // Two steps right reach support 2, which costs 20000 (60000 to 40000); the right soft key
      // returns to the menu.
      Play.press(Play.RIGHT);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertTrue(SaveData.ownedBooms[2]);
      assertEquals(40000, SaveData.money);
      Play.press(Play.RIGHT_SOFT);
      assertEquals(5, state());
   }

   @Test
   public void sellKeepsTheLastBoat() {
      open(3);
      Play.press(Play.FIRE);
      // Selling with a single boat is refused and raises flag 1.
      assertTrue("last boat", ((boolean[])Play.get(yard, "flags"))[1]);
      assertEquals(1, SaveData.fleet.size());
      Play.press(Play.RIGHT_SOFT);
      // Ten updates let the menu return before the row is opened again.
      Play.update(10);
      addBoat("1", "0");
      open(3);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      // Boat 1 sells for half its 1000 price: 20000 + 500. The remaining boat and its level lists
      // shrink back to one entry.
      assertEquals("half the price of boat 1", 20500, SaveData.money);
      assertEquals(1, SaveData.fleet.size());
      assertEquals(1, SaveData.fleetLevels[3].size());
      assertEquals("0", SaveData.fleet.elementAt(0));
   }

   @Test
   public void upgradeConfirmsAndRefusesWithoutMoney() {
      open(4);
      Play.press(Play.DOWN);
      Play.press(Play.RIGHT);
      // The first selection lands on stat 0 and costs 100 to raise.
      assertEquals(100, Play.getInt(yard, "currentCost"));
      Play.press(Play.FIRE);
      assertEquals("confirm", 1, Play.getInt(yard, "subState"));
      // The second FIRE confirms: stat 0 goes from "0" to "1", and money drops from 20000 to
      // 19900.
      Play.press(Play.FIRE);
      assertEquals("1", SaveData.fleetLevels[0].elementAt(0));
      assertEquals(19900, SaveData.money);
      SaveData.money = 50;
      // The next selection is stat 1; with 50 money the screen shows state 2, and FIRE returns to
      // 0 with nothing changed.
      Play.press(Play.DOWN);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertEquals("not enough money", 2, Play.getInt(yard, "subState"));
      Play.press(Play.FIRE);
      assertEquals(0, Play.getInt(yard, "subState"));
      assertEquals("0", SaveData.fleetLevels[1].elementAt(0));
      assertEquals(50, SaveData.money);
   }

   @Test
   public void saveListsChapterStageAndTime() throws Exception {
      try {
         // Empties save slot "0" from any earlier test; a missing store throws, and that is
         // ignored.
         RecordStore.deleteRecordStore("0");
      } catch (Exception e) {
      }
      addBoat("1", "1");
      addBoat("2", "2");
      SaveData.currentChapter = 1;
      // Chapter 1 with 7 stages cleared shows as "1-7".
      SaveData.stagesCleared = 7;
      open(5);
      Play.press(Play.FIRE);
      assertEquals("saved", 1, Play.getInt(yard, "subPhase"));
      // The same array object is read again after the overwrite, so the screen updates it in
      // place.
      String[] summary = ((String[][])Play.get(yard, "saveSummaries"))[0];
      assertEquals("1-7", summary[0]);
      // Only the shape of the time is checked: five characters with ':' at index 2.
      assertTrue(summary[1], summary[1].length() == 5 && summary[1].charAt(2) == ':');
      assertEquals(Localizer.translate("New"), summary[2]);
      Play.press(Play.RIGHT_SOFT);
      // Saving to the used slot asks before overwriting; confirming stores stage 8.
      Play.press(Play.FIRE);
      assertEquals("overwrite prompt", 2, Play.getInt(yard, "subPhase"));
      SaveData.stagesCleared = 8;
      Play.press(Play.FIRE);
      assertEquals("1-8", summary[0]);

      // The main menu's load list, opened on row 1, reads the same stage label and time from the
      // stored record.
      MainMenuScreen2 menu = (MainMenuScreen2)Play.load(new MainMenuScreen2());
      Play.set(menu, "selectedIndex", new Integer(1));
      Play.press(Play.FIRE);
      assertEquals("1-8", menu.saveLabels[0][0]);
      assertEquals(summary[1], menu.saveLabels[0][1]);
   }

   @Test
   public void leavingGoesToTheStageMap() {
      open(6);
      Play.press(Play.FIRE);
      // Thirty updates let the leave sequence run before waiting on the loading scene.
      Play.update(30);
      assertTrue(Play.settle() instanceof MainMenuScreen3);
   }
}
