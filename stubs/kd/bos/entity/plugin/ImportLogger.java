// Stand-in for the host platform's API.
package kd.bos.entity.plugin;

import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {
    private final Map<Integer, String> failed = new TreeMap<>();
    private int rowIndex;
    private String message;

    public ImportLogger log(int rowIndex, String message) {
        this.rowIndex = rowIndex;
        this.message = message;
        return this;
    }

    public ImportLogger fail() {
        failed.put(rowIndex, message);
        return this;
    }

    public Map<Integer, String> getFailed() {
        return failed;
    }
}
