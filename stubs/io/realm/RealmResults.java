// Stand-in for Realm's io.realm.RealmResults: the list a query of the in-memory Realm stand-in
// returns (taken when findAll runs), with first() and deleteAllFromRealm().
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    /** Deletes every object of these results from the Realm, which must be in a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean deleted = false;
        for (E row : rows) {
            realm.delete(row);
            if (row instanceof RealmObject) {
                ((RealmObject) row).realm = null;
            }
            deleted = true;
        }
        rows.clear();
        return deleted;
    }
}
