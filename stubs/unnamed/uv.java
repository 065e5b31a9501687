// Stand-in for Google Mobile Ads' AdSize (outside service), under its obfuscated name.
package unnamed;

public class uv {
	/** The smart banner: full width, 50 dp high. */
	public static final uv g = new uv(-1, 50);

	public final int width, height;

	public uv(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
