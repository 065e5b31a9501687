/*
 * Holds six pixel sizes as final fields. The constructor sets each one once, so a scheme cannot
 * change after it is made. The constructor's arguments follow the order of the fields, and nothing
 * checks their values.
 */
package unnamed;

/**
 * Sizes, in pixels, of the image screens' cursor and of the lines they draw.
 */
public class SizeScheme {
	public final float cursorSize;
	public final float cursorOffsetX;
	public final float cursorOffsetY;
	public final float zoneLineWidth;
	public final float focusLineWidth;
	public final float boxLineWidth;

	public SizeScheme(float cursorSize, float cursorOffsetX, float cursorOffsetY, float zoneLineWidth,
			float focusLineWidth, float boxLineWidth) {
		this.cursorSize = cursorSize;
		this.cursorOffsetX = cursorOffsetX;
		this.cursorOffsetY = cursorOffsetY;
		this.zoneLineWidth = zoneLineWidth;
		this.focusLineWidth = focusLineWidth;
		this.boxLineWidth = boxLineWidth;
	}
}
