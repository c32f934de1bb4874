/*
 * Stand-in for Realm's RealmQuery (Realm is served only with Android-only native code): filters
 * the stored objects of one class by the values of their fields.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final List<E> matches;

    RealmQuery(List<E> objects) {
        matches = objects;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return filter(field, value);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return filter(field, value);
    }

    private RealmQuery<E> filter(String field, Object value) {
        List<E> kept = new ArrayList<>();
        for (E object : matches) {
            if (Objects.equals(Realm.valueOf(object, field), value)) {
                kept.add(object);
            }
        }
        return new RealmQuery<>(kept);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }
}
