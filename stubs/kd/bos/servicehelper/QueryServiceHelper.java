// Stand-in for the host platform's API.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * The stand-in's database: entity name to its records, filled and read by the host.
     */
    public static final Map<String, List<DynamicObject>> STORE = new LinkedHashMap<>();

    public static List<DynamicObject> records(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return records(entityName).stream().anyMatch(record -> QFilter.matchesAll(filters, record));
    }
}
