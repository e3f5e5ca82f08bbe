/*
 * Gives RecyclerView adapters a shared list, a null-safe item count and view holder creation by
 * reflection. A subclass only names its holder class and item layout and writes onBindViewHolder.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class BaseAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    public Context context;
    public List<T> list;

    public BaseAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * 返回ViewHolder的类，需有一个以View为参数的构造方法
     */
    @NonNull
    public abstract Class<V> getViewHolderClass();

    /**
     * 返回需要显示在RV列表的每一个item view
     */
    public abstract int getItemViewId();

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        // getConstructor only finds a public constructor taking exactly a View; if it is missing
        // or throws, the exception is printed and the method falls through to return null.
        try {
            // 获得ViewHolder的构造方法
            Constructor<V> constructor = getViewHolderClass().getConstructor(View.class);
            // Inflating against parent with attachToRoot false lets the item root keep layout
            // params suited to the parent, while RecyclerView itself attaches the view.
            View v = LayoutInflater.from(context).inflate(getItemViewId(), parent, false);
            // 实例化ViewHolder对象
            return constructor.newInstance(v);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return list != null ? list.size() : 0;
    }

}
