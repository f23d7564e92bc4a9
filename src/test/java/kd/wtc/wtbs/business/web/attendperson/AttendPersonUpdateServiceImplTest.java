/*
 * Tests reading and updating attendance person data. Rows are created with StoreRows.save, read
 * back through the AttendPersonServiceImpl queries, changed through AttendPersonUpdateServiceImpl
 * and read again to check the change. The first test covers attendance person, manage-scope and
 * post rows. The second covers other-info rows, which are created or updated per person id from a
 * map of field values. Each test sets the current user itself before touching any rows.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonOtherInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import static kd.wtc.wtbs.business.StoreRows.save;

public class AttendPersonUpdateServiceImplTest {

    private static Date d(int y, int m, int day) {
        return WTCDateUtils.toDate(LocalDate.of(y, m, day));
    }

    /**
     * Builds one person's field values: qtfirsteffectdate plus notafield, a key that names no
     * field. Updates still succeed with it present, so unknown keys do not fail the call.
     */
    private static Map<String, Object> change(Date date) {
        Map<String, Object> values = new HashMap<>();
        values.put("qtfirsteffectdate", date);
        values.put("notafield", "x");
        return values;
    }

    @Test
    public void a4ReadsAndUpdatesAttendancePersonsAndTheirRows() {
        RequestContext.get().setCurrUserId(1L);
        AttendPersonServiceImpl query = AttendPersonServiceImpl.getInstance();
        AttendPersonUpdateServiceImpl update = AttendPersonUpdateServiceImpl.getInstance();
        DynamicObject ann = save("wtp_attendperson", "person", 11L, "name", "Ann", "number", "A1");
        save("wtp_attendperson", "person", 12L, "name", "Bob", "number", "B1");
        // Manage-scope and post rows link to the attendance person by its primary key, not by
        // person id 11, and the cmpemp and post queries below take that key too.
        long annId = (Long) ann.getPkValue();
        save("wtp_managescope", "attperson", annId, "cmpemp", 501L);
        save("wtp_depempjob", "attperson", annId, "adminorg", 9001L);
        save("wtp_depempjob", "attperson", annId, "adminorg", 9002L);

        Assert.assertEquals("Ann", query.queryAttendPersonByPersonId(11L).getString("name"));
        // Person 99 has no row, so only two rows come back; the second argument lists the fields
        // to select.
        Assert.assertEquals(2, query.queryAttendPersonByPersonIds(Arrays.asList(11L, 12L, 99L), "id, name").length);
        // The extra filter narrows the two persons to Bob, whose number is B1.
        Assert.assertEquals(1, query.batchQueryAttendPersonByPersonIds(new HashSet<>(Arrays.asList(11L, 12L)),
                new QFilter("number", "=", "B1")).length);
        Assert.assertEquals(1, query.queryCmpEmpByPersonId(annId).size());
        Assert.assertEquals(2, query.queryEmpPosOrgRelByPersonId(annId).size());

        DynamicObject loaded = query.queryAttendPersonByPersonId(11L);
        loaded.set("name", "Ann Lee");
        update.updateAttendPerson(loaded);
        Assert.assertEquals("Ann Lee", query.queryAttendPersonByPersonId(11L).getString("name"));
        DynamicObject[] posts = query.queryEmpPosOrgRelByPersonId(annId).toArray(new DynamicObject[0]);
        for (DynamicObject post : posts) {
            post.set("adminorg", 9003L);
        }
        update.updateEmpPosOrgRel(posts);
        // Both posts were set to 9003; the second one in query order is checked.
        Assert.assertEquals(9003L, query.queryEmpPosOrgRelByPersonId(annId).get(1).getLong("adminorg"));
    }

    @Test
    public void a4OtherInfoIsCreatedOrUpdatedAndReadBack() {
        RequestContext.get().setCurrUserId(1L);
        AttendPersonUpdateServiceImpl update = AttendPersonUpdateServiceImpl.getInstance();
        AttendPersonServiceImpl query = AttendPersonServiceImpl.getInstance();
        // the host declares the fields of the entity with a first row
        save("wtp_attperotherinfo", "person", 1L, "qtfirsteffectdate", d(2020, 1, 1));
        Map<Long, Map<String, Object>> created = new HashMap<>();
        created.put(21L, change(d(2025, 1, 1)));
        created.put(22L, change(d(2025, 2, 1)));
        // ignorevalidate is passed as an option variable on the first call only; later calls pass
        // null.
        Map<String, String> vars = Collections.singletonMap("ignorevalidate", "true");
        OperationResult result = update.updateOtherInfo(created, vars);
        Assert.assertTrue(result.isSuccess());
        // Two person ids give two successful primary keys, one new row per person.
        Assert.assertEquals(2, result.getSuccessPkIds().size());
        Map<Long, AttendPersonOtherInfo> info = query.batchQueryAttPersonOtherInfoByPersonIds(Arrays.asList(21L, 22L));
        Assert.assertEquals(d(2025, 2, 1), info.get(22L).getQtFirstEffectDate());

        update.updateOtherInfo(Collections.singletonMap(21L, change(d(2026, 3, 1))), null);
        Assert.assertEquals(d(2026, 3, 1), query.batchQueryAttPersonOtherInfoByPersonIds(Collections.singletonList(21L))
                .get(21L).getQtFirstEffectDate());
        // Person 21 still has one row after the second call, so the call updated the existing row
        // rather than adding another.
        Assert.assertEquals(1, new HRBaseServiceHelper("wtp_attperotherinfo").count("wtp_attperotherinfo",
                new QFilter[]{new QFilter("person", "=", 21L)}));
        // A person id with no row gives an empty map, not null.
        Assert.assertTrue(query.batchQueryAttPersonOtherInfoByPersonIds(Collections.singletonList(99L)).isEmpty());

        // one person with a row and one without: both are saved
        Map<Long, Map<String, Object>> mixed = new HashMap<>();
        mixed.put(21L, change(d(2026, 4, 1)));
        mixed.put(23L, change(d(2026, 5, 1)));
        // Person 21 already has a row and 23 has none; one call handles both.
        update.updateOtherInfo(mixed, null);
        Map<Long, AttendPersonOtherInfo> both = query.batchQueryAttPersonOtherInfoByPersonIds(Arrays.asList(21L, 23L));
        Assert.assertEquals(d(2026, 4, 1), both.get(21L).getQtFirstEffectDate());
        Assert.assertEquals(d(2026, 5, 1), both.get(23L).getQtFirstEffectDate());
    }
}
