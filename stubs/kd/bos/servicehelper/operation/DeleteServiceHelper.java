// Stand-in for the host platform's API.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {
    /**
     * Deletes the records of the entity that match all filters; gives how many.
     */
    public static int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> records = QueryServiceHelper.records(entityName);
        int before = records.size();
        records.removeIf(record -> QFilter.matchesAll(filters, record));
        return before - records.size();
    }
}
