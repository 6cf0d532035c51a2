package unnamed;

/**
 * Holds public arrays only; nothing here sizes or fills them.
 */
public final class ShipSpriteData {
	public short[] tileIndices;
	public short[] tileFlags;
	public short[] tileHeights;
	public short[] tileOffsets;
	public int[] widths;
	public int[] heights;
	public int[] xPositions;
	public int[] yPositions;
	public short[] palette;
	public Object[] objects;
}
