/*
 * Base list adapter that keeps a List of items and a page counter for loading more, and leaves
 * filling each row to convert in a subclass. getCount reports the item count, or one placeholder
 * row when the list is empty and the empty view is enabled, and getView then inflates the empty
 * layout for that row. setList replaces the data and resets the page to 1, while addList appends a
 * page and advances the counter.
 */
package com.quanovex.androidframework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanovex.androidframework.R;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter{

	protected List<T> list;
    protected Context context;
    private int curPage = 1;
    private int LayoutId;
    private boolean showEmptyView = false;
    
    public CommonAdapter(Context context, int LayoutId ,List<T> list){
        this.list = list;
        this.context = context;
        this.LayoutId = LayoutId;
    }
    public boolean isEmpty(){
    	return list==null||list.isEmpty();
    }
    public int getCount(){
    	// Example: an empty list with showEmptyView gives 1, so the list shows the empty layout;
    	// without it, 0.
    	return isEmpty()?(isShowEmptyView()?1:0):list.size();
    }

    /**
     * 获取list对应位置的值
     */
    public T getItem(int position){
    	return isEmpty()?null:list.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	View v;
    	if(isEmpty()){//若列表为空
    		v = LayoutInflater.from(context).inflate(R.layout.quanovex_listview_empty, null);
    	}else{
	        // Wrapper.get is given the recycled view first; if it returns null, it is asked again
	        // with no view to recycle.
	        Wrapper<T> wrapper = Wrapper.get(context,convertView,LayoutId);
	        if(wrapper==null){
	            wrapper = Wrapper.get(context,null,LayoutId);
	        }
	        wrapper.setData(getItem(position));
	        wrapper.setPosition(position);
	        wrapper.getView().setTag(wrapper);
	        convert(wrapper, wrapper.getData());
	        v = wrapper.getView();
    	}
        return v;
    }
    public final void setList(List<T> list,boolean notify){
    	this.list = list;
    	curPage = 1;
    	if(notify) notifyDataSetChanged();
    }
    
    public final void addList(List<T> list,boolean notify){
    	if(list!=null&&!list.isEmpty()){
	    	if(isEmpty()){
	    		// An empty adapter adopts the passed list itself as the first page; otherwise its
	    		// items are appended, which needs the held list to support addAll.
	    		this.list = list;
	    		curPage = 1;
	    	}else{
		    	this.list.addAll(list);
		    	curPage++;
	    	}
	    	if(notify) notifyDataSetChanged();
    	}
    }
    public final void remove(int position,boolean notify){
    	if(list!=null&&!list.isEmpty()&&list.size()>position){
	    	list.remove(position);
	    	if(notify) notifyDataSetChanged();
    	}
    }
    public final int getCurPage(){
    	return curPage;
    }
    public final int getNextPage(){
    	// With no data the next page to load is 1; after setList it is 2, and each non-empty
    	// addList raises it by one.
    	return isEmpty()?1:curPage+1;
    }
    
    
	/**
	 * 对每条数据view进行操作
	 * @param wrapper view的包装类
	 * @param item list对应位置的值
	 */
	public abstract void convert(Wrapper<T> wrapper, T item);
    public final List<T> getList(){
    	return this.list;
    }
	public final boolean isShowEmptyView() {
		return showEmptyView;
	}
	public final void setShowEmptyView(boolean showEmptyView) {
		this.showEmptyView = showEmptyView;
	}
}
