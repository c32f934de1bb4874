/*
 * Stand-in for Realm's RealmList (Realm is served only with Android-only native code): a plain list.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
