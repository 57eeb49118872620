/*
 * Feeds a two-level expandable list in which each group is a header string and its children are
 * the DrawerMenuItem list stored under that same string in the map. Every child lookup goes from
 * group position to header string, then to the map entry, then to the child position, so both
 * collections must stay in step while the list is shown. Group rows swap their icon with the
 * expansion state. Child rows show an item's string and icon resources.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.Constants;
import com.alveren.habits.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> moreOption;
	/**
	 * Keyed by the header strings in moreOption. A header with no entry makes get return null, so
	 * getChildrenCount and the child lookups fail for that group.
	 */
	private HashMap<String, List<Constants.DrawerMenuItem>> moreChildList;
	/**
	 * Overwritten on each getChildView call, so it refers to the icon of whichever child row was
	 * bound last.
	 */
	ImageView ivExpandableChildIcon;
	View convert_view;

	public ExpandableListAdapter(Context context,
			List<String> listGroupHeader,
			HashMap<String, List<Constants.DrawerMenuItem>> listFinalChild) {
		this.mContext = context;
		this.moreOption = listGroupHeader;
		this.moreChildList = listFinalChild;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout root's layout_* attributes are ignored.
			// Recycled rows skip this branch and are only rebound below.
			convertView = inflater.inflate(
					R.layout.drawable_expandablr_list_item, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.tvDrawerExpandableListItem);
		ivExpandableChildIcon = (ImageView) convertView
				.findViewById(R.id.ivDrawerExpandableMenuIcon);
		txtListChild.setText(moreChildList.get(moreOption.get(groupPosition))
				.get(childPosition).getStringRes());
		ivExpandableChildIcon.setImageResource(moreChildList
				.get(moreOption.get(groupPosition)).get(childPosition)
				.getIconRes());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.moreChildList.get(this.moreOption.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.moreOption.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.moreOption.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so a group's id changes whenever
		// groups are inserted or reordered.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.convert_view = convertView;
			convertView = inflater.inflate(
					R.layout.drawer_expandable_list_group, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.tvDrawerExpandableListHeader);
		ImageView ivGroupHeaderImage = (ImageView) convertView
				.findViewById(R.id.ivDrawerExpandableMenuIcon);
		// Set on every bind, not only on inflation, because a recycled header row can come back
		// showing the other expansion state.
		if(isExpanded){
			ivGroupHeaderImage.setImageResource(R.drawable.less_options);
		} else{
			ivGroupHeaderImage.setImageResource(R.drawable.more_options);
		}
		
		lblListHeader.setText(headerTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.moreChildList.get(this.moreOption.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getConvertView() {
		return convert_view;
	}


}
