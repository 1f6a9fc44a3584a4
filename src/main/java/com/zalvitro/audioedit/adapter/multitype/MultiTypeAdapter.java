/*
 * Maps each item to the binder registered for its class. register fills two parallel lists,
 * classes and binders, and the index they share is the view type that RecyclerView passes back to
 * create and bind rows.
 */
package com.zalvitro.audioedit.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are drawn by the binder registered for each item's class.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<?> items = new ArrayList<>();
    public List<Class<?>> classes = new ArrayList<>();
    public List<ItemViewBinder<?, ?>> binders = new ArrayList<>();

    /**
     * Registering a class again swaps in the new binder at the same index, so view types given out
     * earlier keep pointing at that class.
     */
    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    public void setItems(List<?> items) {
        // The list is kept, not copied, so later changes to the caller's list show here after a
        // notify call.
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = items.get(position).getClass();
        int index = classes.indexOf(clazz);
        // An exact class match wins; otherwise the first registered superclass or interface is
        // used. For example, with only ZhuBoEntity registered at index 0, an item of a subclass
        // also gets type 0.
        for (int i = 0; index < 0 && i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(clazz)) index = i;
        }
        if (index < 0) throw new IllegalStateException("No binder registered for " + clazz.getName());
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<Object, RecyclerView.ViewHolder> binder =
                (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(getItemViewType(position));
        binder.onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
