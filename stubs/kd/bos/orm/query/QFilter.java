// Stand-in for the host platform's API.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on one property; a reference property matches by the referenced record's id.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean matches(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        Collection<?> values = QCP.in.equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        for (Object expected : values) {
            if (String.valueOf(expected).equals(String.valueOf(actual))) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject record) {
        for (QFilter filter : filters) {
            if (!filter.matches(record)) {
                return false;
            }
        }
        return true;
    }
}
