/*
 * Plain int constants for DataFragment.state; the private constructor stops instances.
 */
package unnamed;

/**
 * The screen shown in the main activity's fragment container.
 */
public final class DataState {
	public static final int DRAW = 0;
	public static final int CAMERA = 1;
	public static final int GALLERY = 2;

	private DataState() {
	}
}
