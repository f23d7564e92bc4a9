/*
 * Builds codes and display names for punch-card pair records from one sequence number fixed when
 * an instance is created. That number is the count of wtbd_punchcardpair records plus one. Code
 * getters replace each "x" in a prefix constant with it, and name getters append it to a localized
 * prefix. Reuse one instance so that all its codes share a number.
 */
package kd.wtc.wtbs.business.punch;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GeneratorNumberService {
    private static final String numberPrefix = "10x0_S";
    private static final String punchInPrefix = "WC_00x";
    private static final String punchOutPrefix = "AC_00x";
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_punchcardpair");
    /**
     * The count runs once per instance; for example, 4 existing records give num "5", so
     * getNumberPrefix returns "1050_S".
     */
    private final String num = String.valueOf(serviceHelper.count("wtbd_punchcardpair", null) + 1); //获取当已存在应打卡对数量+1
    public String namePrefix = ResManager.loadKDString("应打卡对_","GeneratorNumberService_0", "wtc-wtbs-business");
    public String punchInNamePrefix = ResManager.loadKDString("应打上班卡_","GeneratorNumberService_1", "wtc-wtbs-business");
    public String punchOutNamePrefix = ResManager.loadKDString("应打下班卡_","GeneratorNumberService_2", "wtc-wtbs-business");

    public String getNumberPrefix(){
        return numberPrefix.replace("x", num);
    }

    public String getNamePrefix(){
        return namePrefix+num;
    }

    public String getPunchInPrefix(){
        return punchInPrefix.replace("x", num);
    }

    public String getPunchInNamePrefix(){
        return punchInNamePrefix+num;
    }

    public String getPunchOutPrefix(){
        return punchOutPrefix.replace("x", num);
    }

    public String getPunchOutNamePrefix(){
        return punchOutNamePrefix+num;
    }


    public int getCurrentNum() {
        // Gives back the count taken at construction; for num "5" this is 4.
        return Integer.parseInt(num) - 1;
    }
    public int getNum() {
        return Integer.parseInt(num);
    }

}
