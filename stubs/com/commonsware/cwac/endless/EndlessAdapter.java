// Stand-in for CWAC EndlessAdapter: wraps a ListAdapter and, from a pending last row, asks for more data.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
    private final Context context;
    private final ListAdapter wrapped;
    private final int pendingResource;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean keepOnAppending = true, runInBackground = true, asked;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        this.context = context;
        this.wrapped = wrapped;
        this.pendingResource = pendingResource;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() {
                asked = false;
                notifyDataSetChanged();
            }
        });
    }

    public Context getContext() {
        return context;
    }

    protected View getPendingView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(pendingResource, parent, false);
    }

    /** True means everything is loaded. */
    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
        asked = false;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override public boolean areAllItemsEnabled() {
        return !keepOnAppending && wrapped.areAllItemsEnabled();
    }

    @Override public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override public int getItemViewType(int position) {
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) return wrapped.getView(position, convertView, parent);
        View pending = convertView != null ? convertView : getPendingView(parent);
        if (!asked) {
            asked = true;
            if (!runInBackground) {
                append(ask());
            } else {
                new Thread(() -> { boolean done = ask(); handler.post(() -> append(done)); }).start();
            }
        }
        return pending;
    }

    private boolean ask() {
        try {
            return cacheInBackground();
        } catch (Exception e) {
            // Unlike the library, which passes a failure to an overridable onException and by
            // default stops appending, this stub only logs it and returns false, so
            // appendCachedData still runs and the pending row stays.
            Log.w("EndlessAdapter", "cacheInBackground failed", e);
            return false;
        }
    }

    private void append(boolean done) {
        appendCachedData();
        if (done) {
            keepOnAppending = false;
            notifyDataSetChanged();
        }
    }
}
