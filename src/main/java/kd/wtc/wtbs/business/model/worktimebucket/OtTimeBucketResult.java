/*
 * Pairs an overtime time bucket with an outcome code and message taken from
 * OtTimeBucketResultEnum. The two static factories fill all three fields in one step:
 * getSuccessResult always uses SUCCESS_CODE, while getFailResult copies the number and description
 * of whichever constant it receives.
 */
package kd.wtc.wtbs.business.model.worktimebucket;

import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;

public class OtTimeBucketResult {
    private static final long serialVersionUID = -4402277030537557869L;

    private OtTimeBucket otTimeBucket;

    /**
     * 结果编码
     */
    private String resultCode;
    /**
     * 结果描述
     */
    private String resultMsg;


    /**
     * The bucket is stored as given and may be null; the code and message come from SUCCESS_CODE's
     * getNumber and getDesc.
     */
    public static OtTimeBucketResult getSuccessResult(OtTimeBucket otTimeBucket){

        OtTimeBucketResult otTimeBucketResult = new OtTimeBucketResult();
        otTimeBucketResult.resultCode = OtTimeBucketResultEnum.SUCCESS_CODE.getNumber();
        otTimeBucketResult.resultMsg = OtTimeBucketResultEnum.SUCCESS_CODE.getDesc();
        otTimeBucketResult.otTimeBucket = otTimeBucket;
        return otTimeBucketResult;
    }

    /**
     * A null enum throws NullPointerException at getNumber, and passing SUCCESS_CODE gives a
     * result that matches getSuccessResult.
     */
    public static OtTimeBucketResult getFailResult(OtTimeBucketResultEnum otTimeBucketResultEnum,OtTimeBucket otTimeBucket ){

        OtTimeBucketResult otTimeBucketResult = new OtTimeBucketResult();
        otTimeBucketResult.resultCode = otTimeBucketResultEnum.getNumber();
        otTimeBucketResult.resultMsg = otTimeBucketResultEnum.getDesc();
        otTimeBucketResult.otTimeBucket = otTimeBucket;
        return otTimeBucketResult;
    }

    public OtTimeBucket getOtTimeBucket() {
        return otTimeBucket;
    }

    public void setOtTimeBucket(OtTimeBucket otTimeBucket) {
        this.otTimeBucket = otTimeBucket;
    }

    public String getResultCode() {
        return resultCode;
    }

    /**
     * Setting the code by hand does not update the message, so the two stay as each was last set.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
