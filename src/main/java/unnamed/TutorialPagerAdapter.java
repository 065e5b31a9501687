package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivorio.tutorial.TutorialActivity;

public class TutorialPagerAdapter extends FragmentPagerAdapter {
	public TutorialPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		return new Fragment();
	}

	@Override
	public int getCount() {
		return TutorialActivity.getTutorialImages().length;
	}
}
