// Stand-in: the support library's Fragment under its shortened name, as the app's code calls it.
// It is the real android.support.v4.app.Fragment (support-v4 r7): a() is onCreateView, g() is
// getActivity.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class e extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public final FragmentActivity g() {
		return getActivity();
	}
}
