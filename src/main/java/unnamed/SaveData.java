/*
 * Static progress fields shared by the scenes. MainMenuScreen2 resets several of them to new-game
 * values in its constructor and refills them from a save record in loadSaveSlot.
 */
package unnamed;

import java.util.Vector;

/**
 * 数据存档类
 */
public final class SaveData {
  public static int currentChapter = 0;
  public static boolean[] chaptersCleared = new boolean[4];
  public static int stagesCleared = 0;
  public static int selectedStage = 0;
  public static int chosenBoat = 0;
  public static int captainLevel = 1;
  public static int money = 0;
  public static int[] enemyTiers = null;
  public static String captainName = "MAT";
  public static Vector fleet = new Vector(3);
  public static Vector[] fleetLevels = new Vector[7];
  public static boolean[] ownedBooms = new boolean[6];
}
