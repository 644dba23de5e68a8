// Stand-in: the support library's FragmentActivity under its shortened name, as the app's code
// calls it. It is the real android.support.v4.app.FragmentActivity (support-v4 r7): f() is
// getSupportFragmentManager.
package android.support.v4.app;

public class f extends FragmentActivity {
	public j f() {
		return new j(getSupportFragmentManager());
	}
}
