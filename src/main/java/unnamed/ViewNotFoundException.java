/*
 * A checked exception thrown by ViewUtils.findView, naming the id that had no view.
 */
package unnamed;

public class ViewNotFoundException extends Exception {
	public ViewNotFoundException(int id) {
		super("No view with id " + id);
	}
}
