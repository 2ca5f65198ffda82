/*
 * Holds one inflated group or child row of an expandable list, together with the group and child
 * data and positions that the adapter assigns to it. It is stored as the root view's tag, so a
 * recycled convertView gives back the same holder. It keeps no cache of child views, so callers
 * look children up on the root view themselves.
 */
package com.quanovex.androidframework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * CommonExpandableAdapter的组/子项包装，保存在根view的tag中
 */
public class WrapperExpandable<T, V> {
    private View view;
    private T groupData;
    private int groupPosition;
    private V childData;
    private int childPosition;

    private WrapperExpandable(Context context, int layoutId) {
        view = LayoutInflater.from(context).inflate(layoutId, null);
        // The tag is what makes the holder recoverable from a recycled convertView.
        view.setTag(this);
    }

    /**
     * 从不返回null：convertView为null或不是本类的行时新建
     */
    public static <T, V> WrapperExpandable<T, V> get(Context context, View convertView, int layoutId) {
        // The instanceof check also covers a null tag. The layoutId is not compared, so a recycled
        // row is reused as is even when the caller passes a different layout.
        if (convertView != null && convertView.getTag() instanceof WrapperExpandable) {
            return (WrapperExpandable<T, V>) convertView.getTag();
        }
        return new WrapperExpandable<T, V>(context, layoutId);
    }

    public View getView() {
        return view;
    }

    public T getGroupData() {
        return groupData;
    }

    public void setGroupData(T groupData) {
        this.groupData = groupData;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public V getChildData() {
        return childData;
    }

    public void setChildData(V childData) {
        this.childData = childData;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }
}
