/*
 * Checks that a new GeneratorNumberService derives its number, punch-in, punch-out and name
 * prefixes and its current count from the punch-pair rows already stored: two saved rows give a
 * count of 2 and prefixes ending in 3.
 */
package kd.wtc.wtbs.business.punch;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GeneratorNumberServiceTest {

    @Test
    public void numbersFollowTheCountOfPunchPairs() {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_punchcardpair");
        for (int i = 0; i < 2; i++) {
            DynamicObject d = h.generateEmptyDynamicObject();
            d.set("number", "P" + i);
            h.saveOne(d);
        }
        GeneratorNumberService third = new GeneratorNumberService();
        Assert.assertEquals("1030_S", third.getNumberPrefix());
        Assert.assertEquals("WC_003", third.getPunchInPrefix());
        Assert.assertEquals("AC_003", third.getPunchOutPrefix());
        Assert.assertEquals("应打卡对_3", third.getNamePrefix());
        Assert.assertEquals(2, third.getCurrentNum());
        // Saving a third punch pair is expected to move the next punch-in prefix from 003 to 004.
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("number", third.getNumberPrefix());
        h.saveOne(d);
        Assert.assertEquals("WC_004", new GeneratorNumberService().getPunchInPrefix());
    }
}
