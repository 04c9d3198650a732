/*
 * Immutable holder for one navigation drawer entry: an icon resource, a title resource, the
 * fragment class to show, and that fragment's tag.
 */
package de.pelrira.app.actionBar.navigationDrawer.contentHandling;

@SuppressWarnings("rawtypes")
public class NavigationDrawerAction {
	
	public static final String TAG = NavigationDrawerAction.class.getSimpleName();
	
	public static final int NO_ICON = -1;

	private final int name;
	private final int icon;
	private final Class targetClass;
	private final String fragmentTag;
	
	/**
	 * The icon comes before the title in the arguments, while the fields are declared name first;
	 * swapping the two ints still compiles.
	 */
	public NavigationDrawerAction(int icon, int title, Class targetClass, String fragmentTag) {
		this.icon = icon;
		this.name = title;
		this.targetClass = targetClass;
		this.fragmentTag = fragmentTag;
	}

	public int getIcon() {
		return icon;
	}

	public int getName() {
		return name;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	public String getFragmentTag() {
		return fragmentTag;
	}

}
