// Stand-in: the support library's PagerAdapter under its shortened name, as the app's code calls
// it. It adds nothing to the real android.support.v4.view.PagerAdapter (support-v4 r7).
package android.support.v4.view;

public abstract class f extends PagerAdapter {
}
