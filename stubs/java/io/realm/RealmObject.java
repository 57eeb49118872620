// Stand-in for Realm Java 2.x/3.x (io.realm): realm-android needs native code and a bytecode transformer, so this is an in-memory object store.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object; null while it is unmanaged. */
    transient RealmConfiguration store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        Realm.requireWrite(store);
        Realm.table(store, getClass()).removeIf(o -> o == this);
        store = null;
    }
}
