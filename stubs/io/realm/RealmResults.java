/*
 * Stand-in for Realm's RealmResults (Realm is served only with Android-only native code): the
 * matches of a query at the time it ran.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> matches) {
        super(matches);
    }

    public boolean deleteAllFromRealm() {
        for (E object : this) {
            ((RealmObject) object).deleteFromRealm();
        }
        return !isEmpty();
    }
}
