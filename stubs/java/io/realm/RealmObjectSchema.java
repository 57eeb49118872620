// Stand-in for Realm Java 2.x/3.x (io.realm): realm-android needs native code and a bytecode transformer, so this is an in-memory object store.
package io.realm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();
    private final Map<String, EnumSet<FieldAttribute>> fieldAttributes = new LinkedHashMap<>();

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fieldTypes.put(fieldName, fieldType);
        EnumSet<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
        set.addAll(Arrays.asList(attributes));
        fieldAttributes.put(fieldName, set);
        return this;
    }
}
