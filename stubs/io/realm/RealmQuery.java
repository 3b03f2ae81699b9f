// Stand-in for Realm's io.realm.RealmQuery: filters (equalTo, lessThan, greaterThan) and a sort over
// the objects the in-memory Realm stand-in keeps for one class, run by findAll/findFirst.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Realm.field(clazz, fieldName);
        conditions.add(object -> Objects.equals(Realm.fieldValue(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        Realm.field(clazz, fieldName);
        conditions.add(object -> {
            Object v = Realm.fieldValue(object, fieldName);
            // A field that holds no number just fails to match here, whereas Realm rejects the
            // query when the field's type doesn't fit the comparison.
            return v instanceof Number && ((Number) v).longValue() < value;
        });
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        Realm.field(clazz, fieldName);
        conditions.add(object -> {
            Object v = Realm.fieldValue(object, fieldName);
            return v instanceof Number && ((Number) v).longValue() > value;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Realm.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            boolean all = true;
            for (Condition condition : conditions) {
                if (!condition.matches(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                matches.add(row);
            }
        }
        if (sortField != null) {
            final String field = sortField;
            // Nulls sort first in ascending order, last in descending order.
            Comparator<E> ascending = (a, b) -> compareValues(Realm.fieldValue(a, field), Realm.fieldValue(b, field));
            matches.sort(sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending);
        }
        // The list is fixed when findAll runs, unlike Realm's results, which update themselves as
        // later commits change what matches.
        return new RealmResults<>(realm, matches);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
