/*
 * Stand-in for Realm's @PrimaryKey (Realm is served only with Android-only native code): the
 * in-memory store keeps one object per value of the field that carries it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
