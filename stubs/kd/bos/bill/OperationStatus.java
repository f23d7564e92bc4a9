// Stand-in for the platform class kd.bos.bill.OperationStatus: the status of a form (new, edit, view).
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
