// Stand-in for Realm's io.realm.Realm (the native database can't run here): an in-memory store that
// really keeps, updates, deletes, filters and sorts objects. Each configuration name has one store,
// shared by every Realm opened on it. A write transaction works on a private copy of the store under
// the store's write lock and publishes it on commit; cancel or close drops it. Reads outside a
// transaction see the last committed state, as copies bound to the reading Realm.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    /** A block run inside a write transaction by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static volatile RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    /** Tables by model class; each table maps primary key to object, in insertion order. */
    private static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        volatile Map<Class<?>, LinkedHashMap<Object, RealmModel>> committed = new HashMap<>();
    }

    private final Store store;
    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> working;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /** Sets up the default configuration (default.realm). */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getRealmFileName(), store);
            }
        }
        // Each call builds a new instance with its own transaction state, whereas Realm hands a
        // thread back its cached, reference-counted instance for the same configuration.
        return new Realm(store);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public boolean isInTransaction() {
        return working != null;
    }

    public void beginTransaction() {
        checkOpen();
        if (working != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        Map<Class<?>, LinkedHashMap<Object, RealmModel>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> table : store.committed.entrySet()) {
            LinkedHashMap<Object, RealmModel> rows = new LinkedHashMap<>();
            for (Map.Entry<Object, RealmModel> row : table.getValue().entrySet()) {
                rows.put(row.getKey(), copyOf(row.getValue()));
            }
            copy.put(table.getKey(), rows);
        }
        working = copy;
    }

    public void commitTransaction() {
        checkInTransaction();
        store.committed = working;
        working = null;
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        checkInTransaction();
        working = null;
        store.writeLock.unlock();
    }

    /** Runs the block in a write transaction; commits it, or cancels it if the block throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** Stores a copy of the object, or updates the stored object with the same primary key. */
    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Class<?> clazz = object.getClass();
        LinkedHashMap<Object, RealmModel> table = working.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            working.put(clazz, table);
        }
        Object key = primaryKey(object);
        RealmModel stored = table.get(key);
        if (stored != null) {
            copyFields(object, stored);
        } else {
            table.put(key, copyOf(object));
        }
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (working != null) {
            cancelTransaction();
        }
        closed = true;
    }

    // ---- used by RealmQuery, RealmResults and RealmObject ----

    /** The objects of a class: the live ones in a transaction, else copies of the committed ones. */
    <E extends RealmModel> List<E> rows(Class<E> clazz) {
        checkOpen();
        List<E> result = new ArrayList<>();
        if (working != null) {
            LinkedHashMap<Object, RealmModel> table = working.get(clazz);
            if (table != null) {
                for (RealmModel row : table.values()) {
                    result.add(clazz.cast(row));
                }
            }
        } else {
            LinkedHashMap<Object, RealmModel> table = store.committed.get(clazz);
            if (table != null) {
                for (RealmModel row : table.values()) {
                    // Reads outside a transaction get detached copies that never change and whose
                    // setters touch nothing stored, whereas Realm's objects stay live, show later
                    // commits and throw when changed outside a transaction.
                    result.add(clazz.cast(copyOf(row)));
                }
            }
        }
        return result;
    }

    void delete(RealmModel object) {
        checkInTransaction();
        LinkedHashMap<Object, RealmModel> table = working.get(object.getClass());
        if (table != null) {
            // Rows are looked up by primary key, so deleting an object of a class without
            // @PrimaryKey throws here, whereas Realm can delete any managed object.
            table.remove(primaryKey(object));
        }
    }

    static Object fieldValue(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    private void checkOpen() {
        // Only closing is checked; Realm also throws when an instance is used on a thread other
        // than the one that opened it, which this stub never checks.
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (working == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private static Field[] fields(Class<?> clazz) {
        Field[] cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int modifiers = f.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        Field[] result = list.toArray(new Field[0]);
        FIELDS.put(clazz, result);
        return result;
    }

    private static Object primaryKey(RealmModel object) {
        for (Field f : fields(object.getClass())) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    return f.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                + object.getClass().getSimpleName());
    }

    private static void copyFields(RealmModel from, RealmModel to) {
        try {
            for (Field f : fields(from.getClass())) {
                // Values are copied by reference, so a linked object or list field stays shared
                // with the caller's object, whereas Realm copies linked objects into rows of their
                // own.
                f.set(to, f.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new object of the same class with the same field values, bound to this Realm. */
    private RealmModel copyOf(RealmModel object) {
        try {
            Constructor<? extends RealmModel> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmModel copy = constructor.newInstance();
            copyFields(object, copy);
            if (copy instanceof RealmObject) {
                ((RealmObject) copy).realm = this;
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmModel needs a public no-argument constructor: "
                    + object.getClass().getName(), e);
        }
    }
}
