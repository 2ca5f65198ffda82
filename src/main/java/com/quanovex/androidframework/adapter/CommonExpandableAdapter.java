/*
 * Feeds an ExpandableListView from a list of group items and a parallel list of child lists, where
 * the child list at index i belongs to group i. Size and item lookups tolerate null or short data
 * by reporting zero counts and null items. For each row it gets a WrapperExpandable for the group
 * or child layout, stores the data and positions on it, then hands it to the subclass through
 * convertGroupView or convertChildView to bind the views.
 */
package com.quanovex.androidframework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 通用的ExpandableListView的Adapter适配器
 * 
 * @param <T>
 *            组数据类型
 * @param <V>
 *            子项数据类型
 */
public abstract class CommonExpandableAdapter<T, V> extends
		BaseExpandableListAdapter {
	protected List<T> group;
	private List<List<V>> list;
	protected Context context;
	private int groupLayoutId;
	private int listLayoutId;

	public CommonExpandableAdapter(Context context, int groupLayoutId,
			int listLayoutId, List<T> title, List<List<V>> list) {
		this.context = context;
		this.groupLayoutId = groupLayoutId;
		this.listLayoutId = listLayoutId;
		this.group = title;
		this.list = list;
	}

	/**
	 * Both lists are swapped together so their indexes stay paired; with notify false the list
	 * view is not told and keeps its old rows until notifyDataSetChanged runs.
	 */
	public void reset(boolean notify, List<T> title, List<List<V>> list) {
		this.group = title;
		this.list = list;
		if (notify) {
			this.notifyDataSetChanged();
		}
	}

	public boolean isEmpty() {
		return group == null || group.isEmpty();
	}

	/**
	 * True when there are no groups, no child lists, or groupPosition is at or past the end of the
	 * child lists; for example three groups with only two child lists makes group 2 report empty.
	 */
	public boolean isChildEmpty(int groupPosition) {
		if (isEmpty() || list == null || list.isEmpty()
				|| groupPosition >= list.size()) {
			return true;
		} else {
			List<V> tmp = list.get(groupPosition);
			return tmp == null || tmp.isEmpty();
		}
	}

	@Override
	public int getGroupCount() {
		return isEmpty() ? 0 : group.size();
	}

	@Override
	public int getChildrenCount(int position) {
		return isChildEmpty(position) ? 0 : list.get(position).size();
	}

	@Override
	public T getGroup(int position) {
		// Only emptiness is checked here, so position must lie within the group list whenever that
		// list is non-empty.
		return isEmpty() ? null : group.get(position);
	}

	@Override
	public V getChild(int groupPosition, int childPosition) {
		V val = null;
		if (!isChildEmpty(groupPosition)) {
			List<V> tmpList = list.get(groupPosition);
			// A child position past the end of its list yields null instead of throwing.
			if (childPosition < tmpList.size()) {
				val = tmpList.get(childPosition);
			}
		}
		return val;
	}

	@Override
	public long getGroupId(int position) {
		// Every group and child reports id 0, matching hasStableIds returning false.
		return 0L;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0L;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded,
			View convertView, ViewGroup parent) {
		WrapperExpandable<T, V> holder = WrapperExpandable.get(context,
				convertView, groupLayoutId);
		holder.setGroupData(getGroup(position));
		holder.setGroupPosition(position);
		this.convertGroupView(holder, holder.getGroupData(), isExpanded);
		return holder.getView();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		WrapperExpandable<T, V> holder = WrapperExpandable.get(context,
				convertView, listLayoutId);
		// Child rows also carry their group's data and position, so convertChildView can reach the
		// parent item through the holder.
		holder.setGroupData(getGroup(groupPosition));
		holder.setGroupPosition(groupPosition);
		holder.setChildData(getChild(groupPosition, childPosition));
		holder.setChildPosition(childPosition);
		this.convertChildView(holder, holder.getChildData(), isLastChild);
		return holder.getView();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are reported as not selectable.
		return false;
	}

	/**
	 * 转换组数据
	 * 
	 * @param holder
	 * @param data
	 * @param isExpanded
	 */
	public abstract void convertGroupView(WrapperExpandable<T, V> holder,
			T data, boolean isExpanded);

	/**
	 * 转换子项数据
	 * 
	 * @param holder
	 * @param data
	 * @param isLastChild
	 */
	public abstract void convertChildView(WrapperExpandable<T, V> holder,
			V data, boolean isLastChild);

}
