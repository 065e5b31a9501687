package unnamed;

import android.os.Handler;

public class CopyListener {
	public Handler handler;

	public void dismiss() {
	}

	public void release() {
	}
}
