// Stand-in for the host platform's API.
package kd.bos.entity.api;

public class ApiResult {
    private final boolean success;
    private final Object data;

    private ApiResult(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, data);
    }

    public boolean getSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
