/*
 * Checks FormulaAccountScheme's lifecycle against the wtc database: onOpen leaves ten rows in each
 * of the steps, steps-entry and steps-use tables, a second onOpen keeps the counts at ten, and
 * onClose empties all three. count runs a single-value query and returns -1 when no row comes
 * back.
 */
package kd.wtc.wtbs.business.grayscale;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FormulaAccountSchemeTest {

    private static int count(String sql) {
        return DB.query(DBRoute.of("wtc"), sql, null, rs -> rs.next() ? rs.getInt(1) : -1);
    }

    @Test
    public void openPresetsStepsAndRegistersUseCloseRemovesThem() {
        FormulaAccountScheme scheme = new FormulaAccountScheme();
        scheme.onOpen();
        Assert.assertEquals(10, count("SELECT COUNT(*) FROM T_WTP_ACCOUNTSTEPS"));
        Assert.assertEquals(10, count("SELECT COUNT(*) FROM T_WTP_STEPSENTRY"));
        // The use-table count accepts rows matching either the given data id or a nonzero use org.
        Assert.assertEquals(10, count("SELECT COUNT(*) FROM T_WTP_ACCOUNTSTEPS_U WHERE FDATAID = 2002985949851561985 OR FUSEORGID <> 0"));
        // opening again replaces the preset rows instead of adding them twice
        scheme.onOpen();
        Assert.assertEquals(10, count("SELECT COUNT(*) FROM T_WTP_ACCOUNTSTEPS"));
        Assert.assertEquals(10, count("SELECT COUNT(*) FROM T_WTP_ACCOUNTSTEPS_U"));
        scheme.onClose();
        Assert.assertEquals(0, count("SELECT COUNT(*) FROM T_WTP_ACCOUNTSTEPS"));
        Assert.assertEquals(0, count("SELECT COUNT(*) FROM T_WTP_STEPSENTRY"));
        Assert.assertEquals(0, count("SELECT COUNT(*) FROM T_WTP_ACCOUNTSTEPS_U"));
    }
}
