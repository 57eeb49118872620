// Stand-in for Realm Java 2.x/3.x (io.realm): realm-android needs native code and a bytecode transformer, so this is an in-memory object store.
package io.realm;

import java.util.AbstractList;
import java.util.List;

import rx.Observable;

/**
 * The rows matching a query when it ran (or was re-sorted); the objects themselves are the stored
 * ones. asObservable emits these results, then a fresh run after every committed transaction.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final List<E> rows;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.rows = query.run(sortField, sortOrder);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public boolean deleteAllFromRealm() {
        Realm.requireWrite(query.store());
        for (E row : rows) {
            if (row.store != null) {
                row.deleteFromRealm();
            }
        }
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }

    public Observable<RealmResults<E>> asObservable() {
        return query.store().changes.map(change -> new RealmResults<>(query, sortField, sortOrder)).startWith(this);
    }
}
