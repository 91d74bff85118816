package com.firebase.ui.a;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List abstraction backed by an arbitrary data source. Allows adding listeners, which are triggered
 * when data changes.
 *
 * @param <S> type of the original data
 * @param <E> type of Error
 * @param <L> type of Listener: abstraction for notifying UI that data has changed
 * @param <T> type of the items this list holds
 */

public abstract class c<S, E, L extends b<S, E>, T> extends AbstractList<T> {
    /**
     * A copy-on-write list lets a listener add or remove listeners during a notification loop
     * without ConcurrentModificationException.
     */
    private final List<L> a = new CopyOnWriteArrayList<>();
    /**
     * Set once the data is loaded, so a listener added later also gets onDataChanged.
     */
    private boolean c = false;
    private final a<S, T> b;

    public c(a<S, T> cache) {
        this.b = f.a(cache);
    }

    // returns the source item at the given index
    public S a(int index) {
        return a().get(index);
    }

    @Override
    public T get(int index) {
        return b.b(a(index));
    }

    @Override
    public int size() {
        return a().size();
    }

    /**
     * Returns the backing list of source items
     */
    protected abstract List<S> a();

    // adds a listener and replays the current items to it
    public L a(L listener) {
        f.a(listener);
        boolean hadListeners = d();
        a.add(listener);

        // Replays every current item as ADDED at its index with old index -1, so a new listener
        // starts in sync.
        for (int i = 0; i < size(); i++) {
            listener.onChildChanged(e.ADDED, a(i), i, -1);
        }

        if (c) {
            listener.onDataChanged();
        }

        // Only the first listener triggers b(), so subclasses can start loading only once someone
        // listens.
        if (!hadListeners) {
            b();
        }
        
        return listener;
    }

    // called when the first listener has been added
    protected void b() {}

    // removes a listener and resets the list once the last one is gone
    public void b(L listener) {
        f.a(listener);
        boolean hadListeners = d();
        a.remove(listener);

        // Only the change from some listeners to none resets the items and cache.
        if (!d() && hadListeners) {
            c();
        }
    }

    // clears the items and the cache
    protected void c() {
        c = false;
        a().clear();
        b.a();
    }

    // whether any listener is registered
    public boolean d() {
        return !a.isEmpty();
    }

    // whether the given listener is registered
    public boolean c(L listener) {
        return a.contains(listener);
    }

    // notifies the listeners of a changed item, evicting it from the cache if needed
    protected final void a(e type, S key, int newIndex, int oldIndex) {
        // Evicted before the listeners run, so get(newIndex) inside a callback transforms the
        // current source item instead of returning a stale cached one.
        if (type == e.CHANGED || type == e.REMOVED) {
            b.c(key);
        }

        for (L listener : a) {
            listener.onChildChanged(type, key, newIndex, oldIndex);
        }
    }

    // marks the data as loaded and notifies the listeners
    protected final void e() {
        c = true;
        for (L listener : a) {
            listener.onDataChanged();
        }
    }

    // passes an error on to the listeners
    protected final void a(E error) {
        for (L listener : a) {
            listener.onError(error);
        }
    }
}
