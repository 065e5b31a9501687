package unnamed;

public class CopyPopupRunnable implements Runnable {
	public CopyPopupRunnable(CopyListener listener, String mainText, String altText, float top, float bottom) {
	}

	@Override
	public void run() {
	}
}
