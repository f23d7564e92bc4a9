// Stand-in for the platform class kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum: the kinds of answer the licence server gives.
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {

    FORBIDDEN("forbidden"),
    WARNING("warning"),
    EXCEED("exceed");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
