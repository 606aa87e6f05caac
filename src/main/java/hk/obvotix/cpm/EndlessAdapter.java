package hk.obvotix.cpm;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and adds one pending row after its rows while more data may come. Showing
 * that row runs cacheInBackground off the UI thread, then appendCachedData on the UI thread, and
 * refreshes the list. Once cacheInBackground returns false or throws, no pending row is shown.
 */
public abstract class EndlessAdapter extends BaseAdapter {
    private final ListAdapter wrapped;
    private boolean keepOnAppending = true;
    private View pendingView;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        // Forwards the wrapped adapter's changes so the list redraws whenever the wrapped adapter
        // changes, not only after a fetch.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Called on the UI thread, once per fetch, for the row shown while that fetch runs.
     */
    protected abstract View getPendingView(ViewGroup parent);

    /**
     * Fetches the next data off the UI thread; false when no more will come.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Adds what cacheInBackground fetched to the wrapped adapter, on the UI thread.
     */
    protected abstract void appendCachedData();

    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        // The extra row is the pending row; it is counted only while more data may come.
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Any position past the wrapped rows is the pending row, which has no item.
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The pending row gets id -1.
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The pending row is never recycled as a data row.
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the pending row is not enabled, so the list asks isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The pending row can never be clicked.
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        // A non-null pendingView means a fetch is already running. It is set before the task
        // starts, so repeated getView calls for the pending row start no second fetch.
        if (pendingView == null) {
            pendingView = getPendingView(parent);
            new AppendTask().execute();
        }
        return pendingView;
    }

    /**
     * execute() queues on AsyncTask's serial executor, so the fetches run one at a time.
     */
    class AppendTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return cacheInBackground();
            } catch (Exception e) {
                // A failed fetch counts as the end of the data; the pending row is then dropped
                // for good.
                System.out.println("EndlessAdapter: " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean more) {
            // keepOnAppending is set before the refresh so that, once the data ends, getCount no
            // longer includes the pending row.
            keepOnAppending = more;
            // Clearing pendingView lets the next showing of the pending row start the next fetch.
            pendingView = null;
            // Runs even after a failed or final fetch, so it must cope with nothing having been
            // fetched.
            appendCachedData();
            notifyDataSetChanged();
        }
    }
}
