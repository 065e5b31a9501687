/*
 * Feeds a ViewPager one Page per entry of TutorialActivity.getTutorialImages(). getCount gives the
 * array's length. getItem passes the image resource id at its position to a new Page through the
 * page's arguments. Because the id travels in the arguments, a Page that the fragment manager
 * recreates after a restart still finds its image.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.brivorio.misc.BannerView;
import com.brivorio.tutorial.TutorialActivity;

/**
 * One page per tutorial image.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {
	public TutorialPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle arguments = new Bundle();
		// position runs from 0 to getCount() - 1, so it always indexes inside the same array.
		arguments.putInt(Page.IMAGE, TutorialActivity.getTutorialImages()[position]);
		Page page = new Page();
		page.setArguments(arguments);
		return page;
	}

	@Override
	public int getCount() {
		return TutorialActivity.getTutorialImages().length;
	}

	/**
	 * A page: its image, covering the screen.
	 */
	public static class Page extends Fragment {
		/**
		 * The Bundle key that getItem writes and onCreateView reads.
		 */
		static final String IMAGE = "image";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			BannerView image = new BannerView(getActivity());
			image.setImageResource(getArguments().getInt(IMAGE));
			return image;
		}

		/**
		 * support-v4 r7 adds the visibility flag of a page that is not shown to the page's own
		 * saved state, which must therefore not be empty.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putBoolean("visible", getUserVisibleHint());
		}
	}
}
