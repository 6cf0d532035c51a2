package unnamed;

import java.util.Vector;

/**
 * 数据存档类
 */
public final class SaveData {
  /**
   * Shared game progress, filled by loadSaveSlot and reset by the main menu constructor.
   */
  public static int currentChapter = 0;
  public static boolean[] unlockedFlags = new boolean[4];
  public static int stageIndex = 0;
  public static int itemCount = 0;
  public static int lifeCount = 0;
  public static int difficulty = 1;
  public static int totalScore = 0;
  public static int[] statsCache = null;
  public static String defaultTag = "MAT";
  public static Vector itemNames = new Vector(3);
  /**
   * The slots start out null. loadSaveSlot creates any missing list before filling it.
   */
  public static Vector[] itemLists = new Vector[7];
  public static boolean[] clearedFlags = new boolean[6];
}
