/*
 * Serializable bean for one expression item: a name, a logical connective string, and left and
 * right bracket strings, all null until set.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;

public class ExpressType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String logical;
    /**
     * The bracket fields are plain strings, and nothing here checks that brackets balance across
     * items.
     */
    private String leftBracket;
    private String rightBracket;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }
}
