package unnamed;

/**
 * Holds public arrays only; nothing here sizes or fills them.
 */
public final class ShipSpriteData {
	public short[] tileIndices;
	public short[] tileFlags;
	public short[] collisionBlocks;
	public short[] spriteRects;
	public int[] widths;
	public int[] heights;
	public int[] xPositions;
	public int[] yPositions;
	public short[] palette;
	/** Per palette: x, y, width and height of the box around its collidable parts. */
	public short[] collidableSprites;
	public Object[] objects;
}
