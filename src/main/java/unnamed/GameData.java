/*
 * All members are static and public, so other code reads and writes them without an instance. Java
 * runs the field initializers and the two static blocks in source order when the class is first
 * used: the font and its height, then the first block, then uiTexts, then the second block, which
 * fills the tables and derives upgradeSteps from shipBaseStats and shipMaxStats. The ship tables
 * share nine rows and the stat tables seven columns, matching shipNames and statNames, so a ship
 * or stat added to one table must be added to all of them.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared global state: the font, the game flags, then the static tables
 * for ships, upgrades and missions, filled once at class load; only the progress fields among
 * them change at runtime.
 */
public final class GameData {
    
    // static variables
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    
    /**
     * Reads defaultFont, which works only because that field is declared above: static
     * initializers run in textual order, so moving this line first would call getHeight on null.
     */
    public static final int fontHeight = defaultFont.getHeight();
    
    /**
     * These flags are public and non-final; they start false and this class never changes them, so
     * their later values come only from code outside it.
     */
    public static boolean godMode   = false,
                          gameOver  = false, 
                          newGame   = false;  
    
    public static boolean debugMode = false, 
                          stageWon  = false;

    public static boolean gridReady;

    // static initialization; the tables below are built as locals and never stored
    static {
        int[] coordinate = { 0, 0 };
        gridReady = false;
 
        // Each offset table is 3 rows of 4 entries, each -1 or a number from 0 to 10; from
        // offsetTable to offsetTable3 the count of -1 entries falls from 9 to 7, 4 and 1.
        int[][] offsetTable = {
            {  -1, -1, -1,  1},
            {  -1, -1, -1,  7},
            {   8, -1, -1, -1},
        };

        int[][] offsetTable1 = {
            {  -1, -1,  2,  1},
            {   4, -1, -1,  7},
            {   9, -1, -1, -1},
        };
	
        int[][] offsetTable2 = {
            {   0, -1,  2,  1},
            {   4, -1,  6,  7},
            {   8, -1, 10, -1},
        };

        int[][] offsetTable3 = {
            {   0,  3,  2,  1},
            {   4,  5,  6,  7},
            {   8,  9, 10, -1},
        };
	
        int[]   scoreTable = { 20, 50, 70, 100};

        // Eleven rows of nine values, with column 0 equal to the row index from 0 to 10.
        int[][] shipTable = {
            {            0,        7,         2,           2,          3,           4,               2,                             1,    520                       },
            {            1,        8,         2,           3,          2,           5,               1,                             1,    670                       },
            {            2,        4,         5,           1,          2,           4,               1,                             2,    850                       },
            {            3,        2,         9,           1,          2,           5,               1,                             7,    670                       },
            {            4,        2,         4,           9,          4,           8,               8,                             4,    740                       },
            {            5,        2,         1,           5,          9,           5,               7,                             2,    920                       },
            {            6,        1,         2,           4,          9,           8,               5,                             3,    520                       },
            {            7,        1,         8,           2,          4,           6,               5,                             9,    980                       },
            {            8,        2,         5,           7,          4,           5,               6,                             2,    450                       },
            {            9,        4,         4,           4,          4,           4,               4,                             4,    600                       },
            {           10,        2,         4,           2,          6,           5,               1,                             8,    750                       },
        };
    }

	/**
	 * Entries are found by position in this array of 18, the last four empty, so inserting an
	 * entry shifts the index of every later one.
	 */
	public static final String[] uiTexts = { "是否前往？", "按上下方向键选择属性，按左右方向键调整属性和选择船只", "当前", "下一级", "总费用", "是否升级", "确定", "考虑一下",
			"返回", "钱不够", "退出", "返回主菜单", "取消", "是否前往战区", "", "", "", "" };

	public static boolean mapPositionSaved;
	public static int mapBoatX;
	public static int mapBoatY;
	public static int mapScrollX;
	public static int mapScrollY;

	/**
	 * Holds 17 entries; bracketed tags such as [C=FF0000] sit inside the strings and count toward
	 * their length.
	 */
	public static String[] tutorialTexts;

	public static int[][] shipPrices;

	public static int[][] shipBaseStats;
	public static int[][] shipMaxStats;
	/**
	 * A blank final, like stageStories and chapterStories: the compiler requires exactly one
	 * assignment in a static initializer, which the second block makes; final fixes only the
	 * reference, so the array elements stay writable.
	 */
	public static final int[] statPriceUnits;

	public static int[][] upgradeSteps;

	public static int[][][] enemyStageRanges;

	public static String[] shipNames;

	public static int[][] enemyStats;

	public static final int[][][] stageStories;

	public static String[] statNames;
	public static final int[] chapterStories;

	static {
		mapPositionSaved = false;
		mapBoatX = 0;
		mapBoatY = 0;
		mapScrollX = 0;
		mapScrollY = 0;

		{
			// The braces confine spreadTable, wideSpreadTable and stepPairs to this block. In both
			// spread tables each row has three leading values followed by values in ascending
			// order, from 2 of them in the first row up to 8 in the last row of wideSpreadTable.
			int[][] spreadTable = { { 50, 50, 250, -8, 8 }, { 100, 50, 500, -16, -7, 7, 16 },
					{ 250, 50, 350, -20, -11, 3, 14, 24 }, { 400, 50, 300, -31, -22, -13, -2, 12, 21 } };
			int[][] wideSpreadTable = { { 50, 50, 250, -8, 8 }, { 100, 30, 500, -16, -5, 8, 19 },
					{ 250, 30, 350, -25, -15, -3, 8, 19, 28 }, { 400, 30, 300, -31, -22, -13, -2, 12, 21 },
					{ 500, 20, 250, -35, -25, -15, -5, 5, 15, 25, 35 } };
			byte[][] stepPairs = { { 5, 2 }, { 10, 3 }, { 15, 3 }, { 20, 4 } };
		}

		tutorialTexts = new String[] { "指挥官：听我说，菜鸟，当好一个舰长是很困难的，它需要学习很多知识，还要指挥好你的船员，要记住，在大海上没有战友，你要把你的生命托付给你的船员，当然所有船员的生命也都在你的手里。完成任务，也要把你的船员安全的送回家，这就是你身上的责任。",
				"指挥官：战斗场景中，敌战舰在画面的上方航行，我方战舰在画面的下方航行。", "指挥官：我方舰船的耐久度显示在屏幕的下方，当我方舰船被敌人击中后，耐久度会减少，如果一段时间不被攻击的话，你的船员会慢慢的对船体进行一定程度的修复。",
				"指挥官：先熟悉下基本操作吧，菜鸟，你不想带着你的手下去喂鱼吧，你需要掌握很高的驾船技巧，按方向键的左键，船会像[C=FF0000]左面[/C]移动。",
				"按方向键的右键，船会向[C=FF0000]右面[/C]移动。", "指挥官：你拥有的主要攻击武器就是船员冒着被炸伤的风险 一点点添装的弹药，屏幕的左下角显示现在舰炮添装弹药的完成率。你的舰船的舰炮数量可以在造船厂里面进行追加，舰炮数量多的话，也会加快你完成任务的速度。",
				"指挥官：菜鸟，你要提起百分之二百的精力，敌人可能随时都会出现。", "指挥官：在你危机的时候是可以请求总部的支援的。支援有六种。", "支援在作战视图的顶端。",
				"他们分别是按[C=FF0000]数字键1键[/c]可以呼叫总部的飞机空中轰炸。按[C=FF0000]数字键2键[/c]发出超过自己极限的弹雨。",
				"还有最神秘的一个，就是按[C=FF0000]数字键3键[/C]的上帝之眼，这招要特别注意，由于咱们暂时技术有限，精度还不是特好，所以使用这招也会伤及自己的船，所以不到万不得已的千万不要用啊，那么咱们就来看看吧，很有意思的。",
				"按[C=FF0000]数字键7键[/c]可以召唤雷电的力量，按[C=FF0000]数字键8键[/c]可以使自己的船无敌10秒，按[C=FF0000]数字键9键[/c]可以召唤出一个自己的分身同时打击敌人",
				"那么我们就按下[C=FF0000]1[/C]键看看吧。", "那么我们就按下[C=FF0000]2[/C]键看看吧。", "那么我们就按下[C=FF0000]3[/C]键看看吧。",
				"很过瘾吧，剩下的3个技能就在接下来的战斗中熟练运用吧。", "指挥官：船长，现在歼灭海盗的艰巨任务就交给你了，我相信你能出色的完成任务。" };

		// Nine names, the same count as the rows of shipPrices, shipBaseStats and
		// shipMaxStats.
		shipNames = new String[] { "巡逻艇", "导弹快艇", "鱼雷快艇", "驱逐舰", "神盾", "鱼雷艇", "巡洋舰", "战列舰",
				"战列舰-改" };

		// Nine rows of six values, one row per entry of shipNames; column 0 never decreases down
		// the rows, from 0 to 50000.
		shipPrices = new int[][] { { 0, 100, 1, 0, 20, 1 },
				{ 1000, 200, 1, 0, 20, 1 }, { 1000, 200, 5, 1, 50, 1 }, { 3000, 500, 10, 0, 30, 1 },
				{ 5000, 500, 15, 0, 10, 1 }, { 8000, 500, 20, 1, 30, 0 }, { 12000, 800, 25, 0, 30, 1 },
				{ 25000, 1000, 30, 0, 15, 1 }, { 50000, 3000, 45, 0, 20, 1 }
		};

		shipBaseStats = new int[][] { { 300, 800, 145, 4, 2, 50, 30 },
				{ 300, 1200, 200, 4, 3, 50, 35 },
				{ 300, 1200, 450, 4, 3, 50, 40 },
				{ 400, 4000, 285, 5, 4, 50, 50 },
				{ 400, 9000, 245, 5, 5, 50, 55 },
				{ 200, 3200, 1850, 6, 6, 50, 60 },
				{ 500, 6000, 1750, 6, 7, 50, 65 },
				{ 600, 8900, 800, 8, 8, 50, 70 },
				{ 600, 13000, 1500, 8, 9, 50, 75 }
		};

		shipMaxStats = new int[][] { { 700, 1600, 290, 9, 7, 100, 55 },
				{ 700, 2400, 400, 9, 8, 100, 60 },
				{ 700, 2400, 900, 9, 8, 100, 65 },
				{ 800, 8000, 570, 10, 9, 100, 75 },
				{ 800, 18000, 490, 10, 10, 100, 80 },
				{ 600, 6400, 3700, 11, 11, 100, 85 },
				{ 800, 12000, 3500, 11, 12, 100, 90 },
				{ 900, 17800, 1600, 13, 13, 100, 95 },
				{ 900, 26000, 3000, 13, 14, 100, 100 }
		};

		statPriceUnits = new int[] { 1, 2, 2, 3, 1, 1, 1 };

		// Sized from shipMaxStats, but the loop also reads shipBaseStats, so both tables must
		// keep the same shape (9 rows of 7). A shorter cost table would throw
		// ArrayIndexOutOfBoundsException here at class load.
		upgradeSteps = new int[shipMaxStats.length][shipMaxStats[0].length];

		// per-step increment: a fifth of the gap between upgraded and base values
		for (int i = 0; i < upgradeSteps.length; i++) {
			for (int j = 0; j < shipMaxStats[0].length; j++) {
				// Integer division truncates, but with the current tables every gap is a multiple
				// of 5, so base plus five steps equals the max exactly: for row 0 column 1, (1600
				// - 800) / 5 = 160 and 800 + 5 * 160 = 1600. Every max entry exceeds its base, so
				// each step is at least 1.
				upgradeSteps[i][j] = (shipMaxStats[i][j] - shipBaseStats[i][j]) / 5;
			}
		}

		// Four groups of 16 triples; groups 1 to 3 are identical, and in every triple the second
		// value does not exceed the third.
		enemyStageRanges = new int[][][] {
				{ { 6, 1, 4 }, { 13, 3, 6 }, { 13, 3, 6 }, { 15, 3, 6 }, { 20, 5, 8 }, { 30, 7, 10 },
						{ 45, 8, 11 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 },
						{ 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 } },
				{ { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 },
						{ 60, 11, 12 }, { 60, 0, 12 }, { 60, 1, 4 }, { 60, 3, 6 }, { 60, 3, 6 }, { 60, 3, 6 },
						{ 60, 5, 8 }, { 60, 7, 10 }, { 60, 8, 11 }, { 60, 11, 12 } },
				{ { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 },
						{ 60, 11, 12 }, { 60, 0, 12 }, { 60, 1, 4 }, { 60, 3, 6 }, { 60, 3, 6 }, { 60, 3, 6 },
						{ 60, 5, 8 }, { 60, 7, 10 }, { 60, 8, 11 }, { 60, 11, 12 } },
				{ { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 }, { 60, 11, 12 },
						{ 60, 11, 12 }, { 60, 0, 12 }, { 60, 1, 4 }, { 60, 3, 6 }, { 60, 3, 6 }, { 60, 3, 6 },
						{ 60, 5, 8 }, { 60, 7, 10 }, { 60, 8, 11 }, { 60, 11, 12 } } };

		{
			// Holds shipNames entries 1 to 8 in the same order; as a block local it goes out of
			// scope at the closing brace.
			String[] names = { "导弹快艇", "鱼雷快艇", "驱逐舰", "神盾", "鱼雷艇", "巡洋舰", "战列舰", "战列舰-改" };
		}

		// Sixteen rows of nine values, column 0 zero throughout; columns 1, 7 and 8 of rows 8 to
		// 15 repeat those of rows 0 to 7.
		enemyStats = new int[][] { { 0, 2, 2000, 15, 100, 2, 4, 1, 1500 },

				{ 0, 2, 2000, 40, 500, 2, 4, 1, 1700 }, { 0, 2, 6000, 20, 285, 3, 4, 1, 3000 },
				{ 0, 1, 12000, 8, 145, 3, 5, 1, 3000 }, { 0, 2, 3000, 20, 1850, 3, 5, 1, 3500 },
				{ 0, 2, 8000, 20, 1700, 4, 5, 2, 5000 }, { 0, 1, 20000, 10, 800, 4, 5, 2, 8000 },
				{ 0, 1, 30000, 15, 1500, 5, 7, 2, 12000 }, { 0, 2, 40000, 15, 2000, 2, 8, 1, 1500 },

				{ 0, 2, 50000, 40, 2500, 2, 8, 1, 1700 }, { 0, 2, 60000, 20, 3000, 3, 8, 1, 3000 },
				{ 0, 1, 70000, 8, 3500, 3, 8, 1, 3000 }, { 0, 2, 80000, 20, 4500, 3, 9, 1, 3500 },
				{ 0, 2, 90000, 20, 5000, 4, 9, 2, 5000 }, { 0, 1, 100000, 10, 6000, 4, 10, 2, 8000 },
				{ 0, 1, 200000, 15, 7000, 5, 10, 2, 12000 }

		};

		// Four groups of 12 pairs each; entries are -1 or a non-negative number, the first pair of
		// each group has its first entry set and the last pair has both set.
		stageStories = new int[][][] {

				{ { 0, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
						{ 2, -1 }, { -1, -1 }, { -1, -1 }, { 3, 23 }

				},

				{ { 5, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 6, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
						{ 7, 9 }, { -1,
								-1 },

						{ -1, -1 },

						{ 10, 25 }

				},

				{ { 11, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 12, -1 }, { -1, -1 }, { -1, -1 }, { 13, -1 },
						{ -1, -1 }, { -1,
								-1 },

						{ -1, -1 },

						{ 14, 25 }

				},

				{ { 16, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 17, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
						{ 18, -1 }, { -1, -1 }, { -1, -1 }, { 19, 20

				} },

		};

		// Seven names, matching the width of the stat tables and the length of statPriceUnits.
		statNames = new String[] { "航速", "装甲", "攻击", "炮位", "修理速度", "准星", "防空能力" };

		chapterStories = new int[] { 21, 4, 15 };

	}
}
