/*
 * Renders each drawer action as one built-in activated list row whose text is the action's name
 * and whose left compound drawable is its icon. NO_ICON is mapped to resource 0, so those rows
 * show no drawable.
 */
package de.pelrira.app.actionBar.navigationDrawer.contentHandling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Zeigt die NavigationDrawerActions als Liste: Icon (ausser bei NO_ICON) und Titel.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerAction> {

	public NavigationDrawerAdapter(Context context, ArrayList<NavigationDrawerAction> actions) {
		super(context, android.R.layout.simple_list_item_activated_1, actions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and its text and drawable are overwritten below. This
		// works because every row comes from the same single-TextView layout.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
		}
		NavigationDrawerAction action = getItem(position);
		view.setText(action.getName());
		// Resource id 0 tells setCompoundDrawablesWithIntrinsicBounds to draw nothing, so the
		// NO_ICON marker is never passed on as a drawable id.
		int icon = action.getIcon() == NavigationDrawerAction.NO_ICON ? 0 : action.getIcon();
		view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		view.setCompoundDrawablePadding(16);
		return view;
	}
}
