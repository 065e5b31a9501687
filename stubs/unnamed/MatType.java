// Stand-in for OpenCV's matrix type constants (outside code), under the name that DrawView calls.
package unnamed;

public final class MatType {
	/** One 8-bit channel (OpenCV's CV_8UC1). */
	public static final int grayType = 0;

	private MatType() {
	}
}
