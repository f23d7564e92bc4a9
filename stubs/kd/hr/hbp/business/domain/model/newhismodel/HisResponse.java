// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisResponse: the result of a history-model change (failures are thrown).
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {

    private final T data;

    public HisResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
