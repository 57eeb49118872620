// Stand-in for Realm Java 2.x/3.x (io.realm): realm-android needs native code and a bytecode transformer, so this is an in-memory object store.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY, REQUIRED
}
