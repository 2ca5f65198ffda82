/*
 * Holds one inflated list row for an adapter so the row can be reused. The root view carries the
 * wrapper as its tag, and get() recovers the wrapper from a recycled convertView. getView(id)
 * finds each child once and then serves it from a SparseArray. The data and position fields hold
 * whatever the adapter assigns for the row it is currently showing.
 */
package com.quanovex.androidframework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * CommonAdapter的行包装，保存在行根view的tag中
 */
public class Wrapper<T> {
    private View view;
    private SparseArray<View> views = new SparseArray<View>();
    private T data;
    private int position;

    private Wrapper(Context context, int layoutId) {
        view = LayoutInflater.from(context).inflate(layoutId, null);
        // Setting the tag is what lets get() find this wrapper again when the row comes back as a
        // convertView.
        view.setTag(this);
    }

    /**
     * convertView为null时新建一行；convertView不是Wrapper的行（如空数据行）时返回null
     */
    public static <T> Wrapper<T> get(Context context, View convertView, int layoutId) {
        if (convertView == null) {
            return new Wrapper<T>(context, layoutId);
        }
        Object tag = convertView.getTag();
        // The generic type is not checked, so a row built for another item type is returned
        // without error.
        return tag instanceof Wrapper ? (Wrapper<T>) tag : null;
    }

    public View getView() {
        return view;
    }

    public <V extends View> V getView(int viewId) {
        // A miss calls findViewById once. If the id is not found, null is stored, and null still
        // counts as a miss, so an absent id is searched again on every call.
        View v = views.get(viewId);
        if (v == null) {
            v = view.findViewById(viewId);
            views.put(viewId, v);
        }
        // This is an unchecked cast to the type the caller expects. A wrong type fails with
        // ClassCastException where the result is used.
        return (V) v;
    }

    public void setText(int viewId, String text) {
        // Throws ClassCastException if the id does not belong to a TextView.
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    public void setViewVisible(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
    }

    public void setViewGone(int viewId) {
        getView(viewId).setVisibility(View.GONE);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
