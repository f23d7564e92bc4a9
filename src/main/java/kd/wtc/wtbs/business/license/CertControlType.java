/*
 * Names the license certificate check modes, each carrying a short operation code that is
 * reachable only through toString.
 */
package kd.wtc.wtbs.business.license;

/**
 * 控制证书校验的类型
 */
public enum  CertControlType {

    /**
     * 默认为校验注册码
     */
    VALIDATOR("val"),
    /**
     * 校验注册码并且执行申请注册码操作
     */
    VALIDATORANDAPPLYCHECK("valandapplycheck"),
    /**
     * 校验注册码并且已申请注册码
     */
    VALIDATORANDAPPLIED("valandapplied"),
    /**
     * 校验注册码并且释放注册码
     */
    VALIDATORANDRELEASE("valandRELEASE");

    private String opType;

    CertControlType(String opType) {
        this.opType = opType;
    }

    @Override
    public String toString() {
        // Returns the code rather than the constant name, e.g. VALIDATOR gives
        // CertControlType{opType='val'}.
        return "CertControlType{" +
                "opType='" + opType + '\'' +
                '}';
    }
}
