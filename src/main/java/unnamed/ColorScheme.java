/*
 * Holds colour ints fixed at construction. CameraScreen reads detectionOn and detectionOff for the
 * live-detection button's background.
 */
package unnamed;

/**
 * Colours of the image screens' cursor, recognition zone, boxes and focus, and of the
 * live-detection button.
 */
public class ColorScheme {
	public final int cursor;
	public final int cursorDragging;
	public final int zone;
	public final int box;
	public final int focus;
	public final int detectionOn;
	public final int detectionOff;

	/**
	 * The arguments come in the same order as the fields, and each int is used directly as a
	 * colour value.
	 */
	public ColorScheme(int cursor, int cursorDragging, int zone, int box, int focus, int detectionOn,
			int detectionOff) {
		this.cursor = cursor;
		this.cursorDragging = cursorDragging;
		this.zone = zone;
		this.box = box;
		this.focus = focus;
		this.detectionOn = detectionOn;
		this.detectionOff = detectionOff;
	}
}
