/*
 * Supplies localized messages and captions for bill containers. Each static method calls
 * ResManager.loadKDString with its own resource key in the "wtc-wtbs-business" project, passing
 * the Chinese text as the default. Some methods fill {0} and {1} placeholders from their
 * arguments.
 */
package kd.wtc.wtbs.business.mobile;

import kd.bos.dataentity.resource.ResManager;

public class BillContainerKDStringHelper {

    /**
     * Builds a "no query permission" message; selfBillName fills {0}. The key ends in _01,
     * separate from the two-argument overload's key.
     */
    public static String notRight(String selfBillName) {
        return ResManager.loadKDString("无“{0}”的“查询”权限，请联系管理员。", "BillContainerKDStringHelper_01",
                "wtc-wtbs-business", selfBillName);
    }

    /**
     * Builds a permission-denied message with two slots: otherCaption fills {0} and permissionName
     * fills {1}, in argument order.
     */
    public static String notRight(String otherCaption, String permissionName) {
        return ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "BillContainerKDStringHelper_02",
                "wtc-wtbs-business", otherCaption, permissionName);
    }

    /**
     * Caption for a change application. Keys are not numbered in method order; for example,
     * billChangeOther uses _15.
     */
    public static String billChange() {
        return ResManager.loadKDString("变更申请", "BillContainerKDStringHelper_03", "wtc-wtbs-business");
    }

    public static String billChangeOther() {
        return ResManager.loadKDString("为他人变更申请", "BillContainerKDStringHelper_15", "wtc-wtbs-business");
    }

    public static String vaBillChange() {
        return ResManager.loadKDString("休假变更申请", "BillContainerKDStringHelper_04", "wtc-wtbs-business");
    }

    public static String tpBill() {
        return ResManager.loadKDString("出差申请单", "BillContainerKDStringHelper_05", "wtc-wtbs-business");
    }

    public static String tpOtherBill() {
        return ResManager.loadKDString("为他人申请出差", "BillContainerKDStringHelper_06", "wtc-wtbs-business");
    }

    /**
     * Leave-application captions: vaBill is for one's own bill, vaOtherBill for applying on behalf
     * of another person.
     */
    public static String vaBill() {
        return ResManager.loadKDString("休假申请", "BillContainerKDStringHelper_07", "wtc-wtbs-business");
    }

    public static String vaOtherBill() {
        return ResManager.loadKDString("为他人申请休假", "BillContainerKDStringHelper_08", "wtc-wtbs-business");
    }

    public static String otBill() {
        return ResManager.loadKDString("加班申请", "BillContainerKDStringHelper_09", "wtc-wtbs-business");
    }

    public static String otOtherBill() {
        return ResManager.loadKDString("为他人加班申请", "BillContainerKDStringHelper_10", "wtc-wtbs-business");
    }

    /**
     * Re-sign captions come in the same own-bill and on-behalf pair as the other bill types, with
     * keys _11 and _12.
     */
    public static String adBill() {
        return ResManager.loadKDString("我的补签", "BillContainerKDStringHelper_11", "wtc-wtbs-business");
    }

    public static String adOtherBill() {
        return ResManager.loadKDString("为他人申请补签", "BillContainerKDStringHelper_12", "wtc-wtbs-business");
    }

    public static String swBill() {
        return ResManager.loadKDString("调班申请", "BillContainerKDStringHelper_13", "wtc-wtbs-business");
    }

    /**
     * Last caption, for a shift-swap applied for another person, under key _14.
     */
    public static String swOtherBill() {
        return ResManager.loadKDString("为他人申请调班", "BillContainerKDStringHelper_14", "wtc-wtbs-business");
    }

}
