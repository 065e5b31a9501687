package unnamed;

import android.app.Fragment;

public class DrawScreen extends Fragment {
}
