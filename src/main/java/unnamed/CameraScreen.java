package unnamed;

public class CameraScreen extends ImageFragment {
	public static boolean defaultLive;
	private boolean live = defaultLive;

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public void refreshView() {
	}

	public void startDetection() {
	}
}
