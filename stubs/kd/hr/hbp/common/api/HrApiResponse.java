// Stand-in for the platform class kd.hr.hbp.common.api.HrApiResponse: the result envelope of an HR platform API call.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private final T data;

    private HrApiResponse(T data) {
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(data);
    }

    public T getData() {
        return data;
    }
}
