/*
 * Contract for a store of values of type T keyed by an int position.
 */
package com.base.widgets.recyclerView.cache;

public interface CacheInterface<T> {

    void put(int position, T group);

    T get(int position);

    void clean();

    void remove(int position);
}
