// Stand-in: the support library's FragmentPagerAdapter under its shortened name, as the app's code
// calls it (a() is getItem, b() is getCount). The app stores it as an android.support.v4.view.f,
// so it extends that PagerAdapter and hands every pager call on to a real
// android.support.v4.app.FragmentPagerAdapter (support-v4 r7) that asks a() and b() for its pages.
package android.support.v4.app;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class n extends android.support.v4.view.f {
	private final FragmentPagerAdapter pages;

	public n(j fm) {
		pages = new FragmentPagerAdapter(fm.manager) {
			@Override
			public Fragment getItem(int position) {
				return a(position);
			}

			@Override
			public int getCount() {
				return b();
			}
		};
	}

	public abstract e a(int position);

	public abstract int b();

	@Override
	public int getCount() {
		return b();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		pages.startUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return pages.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pages.destroyItem(container, position, object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		pages.setPrimaryItem(container, position, object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		pages.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return pages.isViewFromObject(view, object);
	}

	@Override
	public Parcelable saveState() {
		return pages.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		pages.restoreState(state, loader);
	}
}
