// Stand-in for Realm's io.realm.RealmModel: the marker interface of classes the in-memory Realm
// stand-in keeps.
package io.realm;

public interface RealmModel {
}
