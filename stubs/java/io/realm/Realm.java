// Stand-in for Realm Java 2.x/3.x (io.realm): realm-android needs native code and a bytecode transformer, so this is an in-memory object store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One handle on the store of a RealmConfiguration. Objects are kept as the instances createObject
 * returns, so their setters write straight into the store.
 */
public class Realm implements Closeable {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call gives a new handle here, unlike Realm, which reuses one reference-counted instance
     * per thread.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    public void beginTransaction() {
        checkOpen();
        if (configuration.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        configuration.writeLock.lock();
    }

    public void commitTransaction() {
        requireWrite(configuration);
        configuration.writeLock.unlock();
        // Subscribers of asObservable hear of the commit at once, on the committing thread, where
        // Realm delivers change notifications later on Looper threads.
        configuration.changes.onNext(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        // No closed check here, though Realm throws when a closed instance creates objects.
        requireWrite(configuration);
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            object.store = configuration;
            table(configuration, clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /** The models declare no @PrimaryKey; their key is the field the schema names: id. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = createObject(clazz);
        // A duplicate id is accepted here; Realm throws on a duplicate primary key.
        RealmQuery.set(RealmQuery.field(clazz, "id"), object, primaryKeyValue);
        return object;
    }

    /** An unmanaged copy of a stored object: its fields' values, not written back to the store. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        // This copy is shallow and takes any object, where Realm rejects unmanaged objects and
        // also copies linked objects.
        try {
            java.lang.reflect.Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    static List<RealmObject> table(RealmConfiguration store, Class<?> clazz) {
        synchronized (store.tables) {
            return store.tables.computeIfAbsent(clazz, c -> new CopyOnWriteArrayList<>());
        }
    }

    static void requireWrite(RealmConfiguration store) {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
