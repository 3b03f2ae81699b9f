// Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field whose value identifies a
// stored object; the in-memory Realm stand-in reads it at run time to update instead of duplicate.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
