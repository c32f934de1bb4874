/*
 * Stand-in for Realm's RealmObjectSchema (Realm is served only with Android-only native code):
 * one class's fields, each with its type (a Class, or the schema of a list's elements), and its
 * primary key.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return put(fieldName, fieldType);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        if (objectSchema == null) {
            throw new IllegalArgumentException("No schema for the elements of " + fieldName);
        }
        return put(fieldName, objectSchema);
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (fields.remove(fieldName) == null) {
            throw new IllegalStateException(className + " has no field " + fieldName);
        }
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!fields.containsKey(fieldName) || primaryKey != null) {
            throw new IllegalStateException("Cannot make " + fieldName + " the primary key of " + className);
        }
        primaryKey = fieldName;
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    /**
     * The field's Class, or for a list field the RealmObjectSchema of its elements.
     */
    public Object getFieldType(String fieldName) {
        return fields.get(fieldName);
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    private RealmObjectSchema put(String fieldName, Object type) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException(className + " already has field " + fieldName);
        }
        fields.put(fieldName, type);
        return this;
    }
}
