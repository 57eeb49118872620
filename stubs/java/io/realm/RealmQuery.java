// Stand-in for Realm Java 2.x/3.x (io.realm): realm-android needs native code and a bytecode transformer, so this is an in-memory object store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions are joined with AND, or with OR where or() stands between two, and read the model's
 * fields by reflection. Numbers compare by
 * value across boxed types, so equalTo("serverId", -1) matches a long field.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private boolean orNext;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public static <E extends RealmObject> RealmQuery<E> createQuery(Realm realm, Class<E> clazz) {
        return realm.where(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(fieldName, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return add(fieldName, v -> compare(v, value) != 0);
    }

    /**
     * On a primitive field the boxed value is never null, so this just matches nothing, whereas
     * Realm throws for a field that is not nullable.
     */
    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return add(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> beginGroup() {
        groups.add(conditions);
        conditions = new ArrayList<>();
        return this;
    }

    public RealmQuery<E> or() {
        orNext = true;
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<Predicate<Object>> group = conditions;
        conditions = groups.remove(groups.size() - 1);
        return add(object -> group.stream().allMatch(c -> c.test(object)));
    }

    public long count() {
        return run(null, Sort.ASCENDING).size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> rows = run(null, Sort.ASCENDING);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(this, fieldName, sortOrder);
    }

    /** Runs at once: the results are loaded when returned. */
    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        return findAllSorted(fieldName, sortOrder);
    }

    RealmConfiguration store() {
        return realm.configuration;
    }

    /**
     * Rows are read even after the Realm is closed; Realm's find methods throw on a closed
     * instance.
     */
    List<E> run(String sortField, Sort sortOrder) {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : Realm.table(realm.configuration, clazz)) {
            if (conditions.stream().allMatch(c -> c.test(object))) {
                rows.add(clazz.cast(object));
            }
        }
        if (sortField != null) {
            Field field = field(clazz, sortField);
            Comparator<E> order = (a, b) -> compare(get(field, a), get(field, b));
            rows.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return rows;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = field(clazz, fieldName);
        return add(object -> test.test(get(field, object)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (orNext) {
            orNext = false;
            conditions.add(conditions.remove(conditions.size() - 1).or(condition));
        } else {
            conditions.add(condition);
        }
        return this;
    }

    /** Nulls sort first; integral numbers compare exactly, others as doubles. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            boolean decimal = a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double;
            return decimal ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                    : Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
