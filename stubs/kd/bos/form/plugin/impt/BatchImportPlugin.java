// Stand-in for the host platform's API.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;

/**
 * An import plug-in: the host hands the rows to save in batches of getBatchImportSize().
 */
public abstract class BatchImportPlugin {

    protected int getBatchImportSize() {
        return 100;
    }

    /**
     * The platform's save of the rows; returns their data.
     */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        List<Object> data = new ArrayList<>();
        for (ImportBillData row : rowdatas) {
            data.add(row.getData());
        }
        return ApiResult.success(data);
    }

    /**
     * Saves the rows batch by batch, at least one batch; gives what each save returned.
     */
    public List<ApiResult> importRows(List<ImportBillData> rows, ImportLogger logger) {
        List<ApiResult> results = new ArrayList<>();
        int size = getBatchImportSize();
        int from = 0;
        do {
            results.add(save(new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))), logger));
            from += size;
        } while (from < rows.size());
        return results;
    }
}
