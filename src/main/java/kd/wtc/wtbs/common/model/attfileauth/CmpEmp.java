/*
 * Declares only a serialVersionUID, so it behaves exactly like AttFileAuthBase while being the
 * declared type of AttFileInfo's cmpEmp part.
 */
package kd.wtc.wtbs.common.model.attfileauth;

public class CmpEmp extends AttFileAuthBase {

    private static final long serialVersionUID = 1L;
}
