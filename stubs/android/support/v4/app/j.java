// Stand-in: the support library's FragmentManager under its shortened name, as the app's code
// calls it. The app only hands it from f.f() to n's constructor, so it carries the real
// android.support.v4.app.FragmentManager (support-v4 r7) for n.
package android.support.v4.app;

public class j {
	final FragmentManager manager;

	j(FragmentManager manager) {
		this.manager = manager;
	}
}
