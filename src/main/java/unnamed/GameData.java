package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared global state: the font, the game flags and the audio mute flags.
 */
public final class GameData {
    
    // static variables
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    
    /**
     * Read once when the class loads, from the small plain system font.
     */
    public static final int fontHeight = defaultFont.getHeight();
    
    public static boolean paused    = false,
                          gameOver  = false, 
                          victory   = false;  
    
    public static boolean musicMuted = false, 
                          soundMuted = false;

    /**
     * Set to false in the static block below; nothing in this class sets it to true.
     */
    public static boolean gridReady;

    // static initialization; the tables below are built as locals and never stored
    static {
        // The tables in this block are local variables, so they are dropped when the block ends
        // and nothing outside can read them.
        int[] coordinate = { 0, 0 };
        gridReady = false;
 
        // In these tables -1 marks an empty slot; the four tables fill in more slots in turn.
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
	
        // Four values in ascending order.
        int[]   scoreTable = { 20, 50, 70, 100};

        // Each row starts with its own index, 0 to 10, followed by eight more values.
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

}
