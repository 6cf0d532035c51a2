package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/*
 * loads a map, copying and converting various pieces of data as required, and
 * returns the map contents as a ShipSpriteData object
 */

public final class MapLoader {

  /**
   * Reads a map in a fixed section order. Each section is a count followed by fixed-size records,
   * so the reads must stay in exactly this order. mapTiles needs at least one entry per tile set,
   * and the stream is closed whether loading succeeds or fails.
   */
  public static ShipSpriteData loadMap (DataInputStream inputStream, Image[] mapTiles) throws Exception {
    /*
     * these variables represent the data being read and copied from the input
     * stream
     */
    final ObjectList objectList = new ObjectList();
    ShipSpriteData   map = new ShipSpriteData();
    short[] tileIndices,tileFlags, palette, collisionBlocks, spriteRects;
    int[]   widths, heights, xPositions, yPositions;
    byte    numOfTileIndices;
    short   i, p, numOfObjects, numOfObjPalettes, numOfObjsInPalette,
            numOfTileSets;
    int     j;
    /*
     * following are variables that are needed for adding offsets to indices so
     * they index into the correct array elements
     */
    int objectIndex = 0;

    // load map data
    try {
      // read and discard the header fields
      inputStream.readShort();
      inputStream.readUTF();

      // read tile index data
      numOfTileIndices = inputStream.readByte();
      // Two shorts per entry, so 3 entries fill 6 slots.
      tileIndices = new short[numOfTileIndices << 1];

      // read tile index data
      for (i = 0; i < numOfTileIndices; ++i) {
        tileIndices[i << 1]       = inputStream.readShort();
        tileIndices[(i << 1) + 1] = inputStream.readShort();
      }

      // read tile flags
      numOfObjects = inputStream.readShort();
      // Four slots per record: a short, a byte widened to a short, and two more shorts.
      tileFlags = new short[numOfObjects << 2];

      // read tile flag data
      for (i = 0; i < numOfObjects; ++i) {
        tileFlags[i << 2]       = inputStream.readShort();
        tileFlags[(i << 2) + 1] = inputStream.readByte();
        tileFlags[(i << 2) + 2] = inputStream.readShort();
        tileFlags[(i << 2) + 3] = inputStream.readShort();
      }

      // read collision block data
      numOfObjects = inputStream.readShort();

      // The count read here must already be the total number of shorts (four per collision record,
      // across all palettes), because the loop below writes four slots per record.
      collisionBlocks = new short[numOfObjects];

      numOfObjPalettes = inputStream.readShort();
      palette = new short[numOfObjPalettes << 1];

      // Reused from here on as a running write position into collisionBlocks.
      numOfObjects = 0;
      // read collision block data
      for (i = 0; i < numOfObjPalettes; ++i) {
        // Each palette gets a pair of indices into collisionBlocks: its first slot and its last slot.
        // For example, palettes of 1 and 2 records get 0..3 and 4..11.
        palette[i << 1] = numOfObjects;
        numOfObjsInPalette = inputStream.readShort();

        // read collision block information
        for (p = 0; p < numOfObjsInPalette; ++p) {
          collisionBlocks[numOfObjects++] = inputStream.readShort();
          collisionBlocks[numOfObjects++] = inputStream.readShort();
          collisionBlocks[numOfObjects++] = inputStream.readShort();
          collisionBlocks[numOfObjects++] = inputStream.readByte();
        }

        // store the upper bound of the entry
        palette[(i << 1) + 1] = (short)(numOfObjects - 1);
      }

      // read sprite data
      numOfObjects = inputStream.readShort();
      numOfTileSets = inputStream.readByte();
      // Four shorts per sprite record. The count covers all tile sets together.
      spriteRects = new short[numOfObjects << 2];
      numOfObjects = 0;

      final short[] objectIndices = new short[numOfTileSets];

      for (i = 0; i < numOfTileSets; ++i) {

        // Running total of records before set i. For example, sets of 2 and 3 records give 0 and
        // 2.
        objectIndices[i] = (short) objectIndex;
        numOfObjsInPalette = inputStream.readShort();

        // read a set of sprite data
        for (p = 0; p < numOfObjsInPalette; ++p) {
          spriteRects[numOfObjects++] = inputStream.readShort();
          spriteRects[numOfObjects++] = inputStream.readShort();
          spriteRects[numOfObjects++] = inputStream.readShort();
          spriteRects[numOfObjects++] = inputStream.readShort();
        }
        objectIndex += numOfObjsInPalette;

        // add an image to the object list
        if (mapTiles[ i ] != null) {
          objectList.add(mapTiles[ i ]);
        }
      }

      // read animation data
      numOfObjects = inputStream.readShort();
      // Five slots per record: four shorts followed by one int.
      widths = new int[numOfObjects * 5];


      for (i = 0; i < numOfObjects; ++i) {
        widths[i * 5]       = inputStream.readShort();
        widths[i * 5 + 1]   = inputStream.readShort();
        widths[i * 5 + 2]   = inputStream.readShort();
        widths[i * 5 + 3]   = inputStream.readShort();

        widths[i * 5 + 4]   = inputStream.readInt();
      }

      numOfObjects = inputStream.readShort();
      heights = new int[numOfObjects * 3];
      for (i = 0; i < numOfObjects; ++i) {
        heights[i * 3]     = inputStream.readShort();
        heights[i * 3 + 1] = inputStream.readShort();
        heights[i * 3 + 2] = inputStream.readInt();
      }
      numOfObjects = inputStream.readShort();

      xPositions = new int[numOfObjects * 3];
      for (i = 0; i < numOfObjects; ++i) {
        xPositions[i * 3] = inputStream.readShort();
        xPositions[i * 3 + 1] = inputStream.readShort();
        xPositions[i * 3 + 2] = inputStream.readInt();
      }
      numOfObjects = inputStream.readShort();

      yPositions = new int[numOfObjects * 5];
      for (i = 0; i < numOfObjects; ++i) {
        yPositions[i * 5]     = inputStream.readShort();
        yPositions[i * 5 + 1] = inputStream.readShort();
        yPositions[i * 5 + 2] = inputStream.readShort();
        yPositions[i * 5 + 3] = inputStream.readShort();
        yPositions[i * 5 + 4] = inputStream.readInt();
      }
      numOfObjects = inputStream.readShort();
      // Read so the whole stream is consumed; these values are not stored in the map.
      short[] obj = new short[numOfObjects << 1];
      for (i = 0; i < numOfObjects; ++i) {
        obj[(i << 1)]     = inputStream.readShort();
        obj[(i << 1) + 1]   = inputStream.readShort();
      }
    }
    catch (Exception exception) {

      /*
       * if an exception is generated at any stage, rethrow it; the stream is
       * closed in the finally block
       */
      throw exception;
    }
    finally {
      if (inputStream != null) {
        inputStream.close();
      }
    }

    /*
     * Repeat loop to look for and store collidable block IDs
     */
    short collidableSprites[] = new short[palette.length >> 1 << 2];

    i = 0;
    for (j = 0; j < collidableSprites.length >> 2; ++j) {
      boolean   isThereStillNoBlockID = true;
      short     leftBound, upperBound, rightBound, lowerBound,
                packSpriteData, spriteX, spriteY;

      /*
       * initialize surrounding block values of current packed ID. Note the
       * palette data has the bound values to search for a collidable block in
       * a palette. the palette data array has bound data for every pal id.
       */
      leftBound = upperBound = rightBound = lowerBound = 0;

      i = palette[j << 1];
      final short boundOfPalette = palette[(j << 1) + 1];

      /*
       * search for a collid-able pack sprite data by traversing through 4 elements
       * in the tile heights data for every boundOfPalette_ search
       */
      if (boundOfPalette > i) {
        // Number of four-short records in the palette's range. For example, range 4..11 gives (11
        // - 4 + 1) >> 2 = 2.
        final int numOfCollideableplatformsPerSprite = (boundOfPalette - i + 1) >> 2;

        for (p = 0; p < numOfCollideableplatformsPerSprite; ++p) {
          // check if it's ok for collision or not.
          packSpriteData= collisionBlocks[((p << 2) + i) + 3];
          // A record whose fourth value has the low bit set takes no part in the box.
          if ((packSpriteData & 0x1) == 0) {
            packSpriteData             = collisionBlocks[(p << 2) + i];
            spriteX                    = collisionBlocks[((p << 2) + i) + 1];
            spriteY                    = collisionBlocks[((p << 2) + i) + 2];

            if (isThereStillNoBlockID) {
              leftBound = spriteX;
              upperBound = spriteY;
              // The sprite id times four indexes spriteRects, and slots 2 and 3 hold the extent
              // added to the position. For example, x 10 with extent 16 gives a right edge of 26.
              rightBound = (short)(spriteX + spriteRects[(packSpriteData << 2) + 2]);
              lowerBound = (short)(spriteY + spriteRects[(packSpriteData << 2) + 3]);
              isThereStillNoBlockID = false;
            }
            else {
              /*
               * check for the boundaries
               */
              if (spriteX < leftBound) {
                leftBound = spriteX;
              }

              if (spriteY < upperBound) {
                upperBound = spriteY;
              }

              final short right = (short)(spriteX + spriteRects[(packSpriteData << 2) + 2]);
              if (right > rightBound) {
                rightBound = right;
              }

              final short lower = (short)(spriteY + spriteRects[(packSpriteData << 2) + 3]);
              if (lower > lowerBound) {
                lowerBound = lower;
              }
            }
          }
        }

        /*
         * store bound data into the array
         */
        final int base = j << 2;

        collidableSprites[base] = leftBound;
        collidableSprites[base + 1] = upperBound;

        // Stored as width and height, not as right and bottom edges.
        collidableSprites[base + 2] = (short)(rightBound - leftBound);
        collidableSprites[base + 3] = (short)(lowerBound - upperBound);
      }
      else {
        /*
         * there is no valid palette ID...
         */
        final int base = j << 2;

        // A size of -1 marks a palette without a valid range. A palette whose records are all
        // skipped instead ends with 0, 0, 0, 0.
        collidableSprites[base + 2] = -1;
        collidableSprites[base + 3] = -1;
      }
    }

    /*
     * store palette data in the sprite data holder class
     */
    map.objects = objectList.toArray();
    map.tileIndices = tileIndices;
    map.tileFlags = tileFlags;
    map.palette= palette;
    map.collisionBlocks = collisionBlocks;
    map.spriteRects = spriteRects;
    map.widths = widths;
    map.heights = heights;
    map.xPositions = xPositions;
    map.yPositions = yPositions;
    map.collidableSprites = collidableSprites;
    return map;
  }
}
