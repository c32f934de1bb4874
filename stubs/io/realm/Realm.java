/*
 * Stand-in for Realm (Realm is served only with Android-only native code): one in-memory store for
 * the whole process, shared by every Realm instance and safe across threads. Objects are stored as
 * they are given, with every RealmObject that they hold directly or in a RealmList; a class with a
 * @PrimaryKey field keeps one object per key.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();
    private static final ReentrantLock TRANSACTION = new ReentrantLock();
    private static RealmConfiguration defaultConfiguration;

    /**
     * Does nothing in this stub, unlike Realm, where init must run before instances or
     * configurations are used.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void close() {
    }

    public void beginTransaction() {
        TRANSACTION.lock();
    }

    public void commitTransaction() {
        TRANSACTION.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (STORE) {
            List<E> objects = new ArrayList<>();
            List<RealmObject> stored = STORE.get(clazz);
            if (stored != null) {
                for (RealmObject object : stored) {
                    objects.add(clazz.cast(object));
                }
            }
            return new RealmQuery<>(objects);
        }
    }

    /**
     * Stores and returns the very object given, unlike Realm, which returns a managed copy,
     * requires an open transaction and rejects a class without a primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (STORE) {
            store(object, Collections.newSetFromMap(new IdentityHashMap<>()));
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /**
     * Needs no open transaction here, unlike Realm, which throws when called outside one.
     */
    public void deleteAll() {
        synchronized (STORE) {
            for (List<RealmObject> objects : STORE.values()) {
                for (RealmObject object : objects) {
                    object.removed = true;
                }
            }
            STORE.clear();
        }
    }

    static void remove(RealmObject object) {
        synchronized (STORE) {
            List<RealmObject> objects = STORE.get(object.getClass());
            if (objects != null) {
                objects.removeIf(stored -> stored == object);
            }
            object.removed = true;
        }
    }

    /**
     * The value of the named field of object, searched from its class up.
     */
    static Object valueOf(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no field " + fieldName);
    }

    private static void store(RealmObject object, Set<Object> seen) {
        if (object == null || !seen.add(object)) {
            return;
        }
        List<RealmObject> objects = STORE.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
        Field key = null;
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field;
                    }
                }
            }
        }
        try {
            if (key != null) {
                Object keyValue = key.get(object);
                for (int i = objects.size() - 1; i >= 0; i--) {
                    RealmObject stored = objects.get(i);
                    if (stored != object && Objects.equals(key.get(stored), keyValue)) {
                        stored.removed = true;
                        objects.remove(i);
                    }
                }
            }
            if (!objects.contains(object)) {
                objects.add(object);
            }
            object.removed = false;
            for (Field field : fields) {
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    store((RealmObject) value, seen);
                } else if (value instanceof RealmList) {
                    for (Object element : (RealmList<?>) value) {
                        if (element instanceof RealmObject) {
                            store((RealmObject) element, seen);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
