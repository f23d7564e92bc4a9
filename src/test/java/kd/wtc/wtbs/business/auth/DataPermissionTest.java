/*
 * Exercises the WTC data-permission services end to end. Each test seeds rows with row, switches
 * the session user with user, and registers rules, permitted orgs or super-user flags for a user
 * id. It then asks a service for a QFilter, a match map or an org list, and checks a filter by
 * querying the entity's numbers through it. The helpers keep no state of their own. The request
 * context's current user and the settings stored per user id carry from step to step, so each step
 * depends on what was set just before it.
 */
package kd.wtc.wtbs.business.auth;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.mservice.HRCSBizDataPermissionServiceStandIn;
import kd.hr.hrcs.mservice.HRCSDataPermissionServiceStandIn;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

public class DataPermissionTest {

    /**
     * Saves one row of the entity and returns its id. kv must alternate a String field name and
     * its value; an odd length throws ArrayIndexOutOfBoundsException on the last pair.
     */
    private static long row(String entity, Object... kv) {
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        DynamicObject d = h.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            d.set((String) kv[i], kv[i + 1]);
        }
        h.saveOne(d);
        return d.getLong("id");
    }

    /**
     * Returns the number values the filter lets through, so duplicate numbers collapse into one. A
     * null filter becomes an empty filter array, which returns every row of the entity.
     */
    private static Set<String> numbers(String entity, QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper(entity).query("number", filter == null ? new QFilter[0] : new QFilter[]{filter}))
                .map(d -> d.getString("number")).collect(Collectors.toSet());
    }

    /**
     * Changes only the current user of the request context; rules and orgs registered for other
     * user ids stay in place.
     */
    private static void user(long id) {
        RequestContext.get().setCurrUserId(id);
    }

    @Test
    public void dataRuleIsHrcsRuleAndPermittedOrgs() {
        String entity = "wtbs_m1bill";
        // Four rows: A1 in org 100, A2 in org 102, and B1 and A3 in org 101.
        row(entity, "number", "A1", "org", 100L);
        row(entity, "number", "A2", "org", 102L);
        row(entity, "number", "B1", "org", 101L);
        row(entity, "number", "A3", "org", 101L);
        user(21L);
        HRCSDataPermissionServiceStandIn.setDataRule(21L, entity, new QFilter("number", "like", "A%"));
        PermissionServiceHelper.setPermOrgs(21L, Arrays.asList(100L, 101L));
        // The expected {A1, A3} needs both conditions at once. The rule like 'A%' keeps A1, A2 and
        // A3, and the permitted orgs 100 and 101 keep A1, B1 and A3, so only A1 and A3 pass both.
        QFilter rule = WTCDataPermissionServiceImpl.getInstance().getDataRule(21L, "wtp", entity, "org", "47150e89000000ac", null);
        Assert.assertEquals(new HashSet<>(Arrays.asList("A1", "A3")), numbers(entity, rule));
        // no rule and every org permitted: no restriction
        user(22L);
        // the rule asked for another user holds that user's orgs, not the session user's
        Assert.assertEquals(new HashSet<>(Arrays.asList("A1", "A3")), numbers(entity,
                WTCDataPermissionServiceImpl.getInstance().getDataRule(21L, "wtp", entity, "org", "47150e89000000ac", null)));
        // HRAuthService must give the same rows as WTCDataPermissionServiceImpl for the same
        // arguments.
        Assert.assertEquals(new HashSet<>(Arrays.asList("A1", "A3")), numbers(entity,
                HRAuthService.getInstance().getDataRule(21L, "wtp", entity, "org", "47150e89000000ac", null)));
        Assert.assertNull(WTCDataPermissionServiceImpl.getInstance().getDataRule(22L, "wtp", entity, "47150e89000000ac", null));
        // a user who holds no org sees nothing
        user(23L);
        PermissionServiceHelper.setPermOrgs(23L, Collections.emptyList());
        // An empty org list must give a filter that matches no row, not null. numbers treats null
        // as no filter and would return all four rows.
        QFilter none = WTCDataPermissionServiceImpl.getInstance().getDataRule(Long.valueOf(23L), "wtp", entity, "47150e89000000ac", null);
        Assert.assertTrue(numbers(entity, none).isEmpty());
        // the deprecated form too shows nothing to a user without orgs
        Assert.assertTrue(numbers(entity, HRAuthService.getInstance().getAllPermOrgs("wtp", entity, "org")).isEmpty());
    }

    @Test
    public void matchDataRuleAndBdPropRule() {
        String entity = "wtbs_m1match";
        // a and b are the ids passed to matchDataRule, and the result map is keyed by those same
        // ids.
        long a = row(entity, "number", "X1");
        long b = row(entity, "number", "Y1");
        user(24L);
        HRCSDataPermissionServiceStandIn.setDataRule(24L, entity, new QFilter("number", "=", "X1"));
        // The rule stored under the entity name plus ".org" is separate from the entity's own
        // rule. Once it exists, getDataRuleForBdProp for user 24 and property org returns
        // non-null; user 25 has no such rule and gets null.
        HRCSDataPermissionServiceStandIn.setDataRule(24L, entity + ".org", new QFilter("id", "in", Arrays.asList(7L, 8L)));
        Map<Object, Boolean> match = HRAuthService.getInstance().matchDataRule(24L, "wtp", entity, "47150e89000000ac",
                new Long[]{a, b}, null);
        // X1 passes number = 'X1', so a maps to TRUE and b, holding Y1, to FALSE.
        Assert.assertEquals(Boolean.TRUE, match.get(a));
        Assert.assertEquals(Boolean.FALSE, match.get(b));
        Assert.assertNotNull(HRAuthService.getInstance().getDataRuleForBdProp(24L, "wtp", entity, "org", "47150e89000000ac", null));
        Assert.assertNull(HRAuthService.getInstance().getDataRuleForBdProp(25L, "wtp", entity, "org", "47150e89000000ac", null));
    }

    @Test
    public void permittedOrgChoiceAndAdminOrgs() {
        long o1 = row("bos_org", "number", "O1", "enable", "1");
        long o2 = row("bos_org", "number", "O2", "enable", "1");
        long o3 = row("bos_org", "number", "O3", "enable", "1");
        long hrView = row("bos_org_viewschema", "number", "hr", "treetype", "26");
        WTCBizDataPermissionServiceImpl svc = WTCBizDataPermissionServiceImpl.getInstance();
        user(31L);
        RequestContext.get().setOrgId(o2);
        PermissionServiceHelper.setPermOrgs(31L, Arrays.asList(o3, o1));
        // The context org o2 is not among the permitted {o3, o1}, and the expected choice is the
        // smaller of the two ids whatever the list order. Once o2 is permitted it is chosen, and
        // with no orgs the result is 0.
        Assert.assertEquals(Math.min(o1, o3), svc.getUserHasPerOrgId("wtp_attfilebase", "wtp"));
        PermissionServiceHelper.setPermOrgs(31L, Arrays.asList(o2, o3));
        Assert.assertEquals(o2, svc.getUserHasPerOrgId("wtp_attfilebase", "wtp"));
        PermissionServiceHelper.setPermOrgs(31L, Collections.emptyList());
        Assert.assertEquals(0L, svc.getUserHasPerOrgId("wtp_attfilebase", "wtp"));
        // permitted orgs intersected with the HR org view
        PermissionServiceHelper.setPermOrgs(31L, Arrays.asList(o1, o3, 999L));
        // 999 has no bos_org row and is left out: the left flag is false and the right list holds
        // only o1 and o3.
        Pair<Boolean, List<Long>> pair = svc.getAllPermOrg("wtp", "wtp_attfilebase", null);
        Assert.assertFalse(pair.getLeft());
        Assert.assertEquals(new HashSet<>(Arrays.asList(o1, o3)), new HashSet<>(pair.getRight()));
        user(32L);
        // User 32 was never given a permitted-org list, yet the expected result is the flag true
        // with three orgs.
        Pair<Boolean, List<Long>> all = svc.getAllPermOrg("wtp", "wtp_attfilebase", "47150e89000000ac");
        Assert.assertTrue(all.getLeft());
        Assert.assertEquals(3, all.getRight().size());
        // once the views' orgs are saved, only the orgs of the HR view
        row("bos_org_structure", "view", hrView, "org", o1);
        row("bos_org_structure", "view", hrView, "org", o2);
        row("bos_org_structure", "view", hrView + 1, "org", o3);
        Assert.assertEquals(new HashSet<>(Arrays.asList(o1, o2)),
                new HashSet<>(svc.getAllPermOrg("wtp", "wtp_attfilebase", "47150e89000000ac").getRight()));

        // admin orgs: super user gets all, others only the permitted ones; sub-orgs follow the parent
        long root = row("haos_adminorghr", "boid", 501L, "iscurrentversion", "1", "enable", "1",
                "bsed", new java.util.Date(0), "bsled", new java.util.Date(32503593600000L));
        row("haos_adminorghr", "boid", 502L, "iscurrentversion", "1", "enable", "1", "parentorg", 501L,
                "bsed", new java.util.Date(0), "bsled", new java.util.Date(32503593600000L));
        Assert.assertTrue(root > 0);
        PermissionServiceHelper.setSuperUser(33L, true);
        user(33L);
        // Super user 33 gets both boids in the order 501, 502 without any permitted list.
        Assert.assertEquals(Arrays.asList(501L, 502L), svc.getPermAdminOrgIds("wtp", "wtp_attfilebase", "adminorg", "47150e89000000ac", true));
        user(34L);
        HRCSBizDataPermissionServiceStandIn.setPermittedAdminOrgs(34L, Collections.singletonList(502L));
        Assert.assertEquals(Collections.singletonList(502L), svc.getPermAdminOrgIds("wtp", "wtp_attfilebase", "adminorg", "47150e89000000ac", true));
        // getSubAdminOrg on [501] returns 501 itself plus its child 502; the argument is passed as
        // a mutable ArrayList.
        Assert.assertEquals(new HashSet<>(Arrays.asList(501L, 502L)), new HashSet<>(svc.getSubAdminOrg(new java.util.ArrayList<>(Collections.singletonList(501L)))));
    }

    @Test
    public void f7PermFilterFollowsParameterSuperUserAndViewRight() {
        String entity = "wtbs_m1f7";
        row(entity, "number", "F1");
        // The app id wtbd matches the app named by the parameter and the data rule set below.
        EntityMetadataCache.getDataEntityType(entity).setAppId("wtbd");
        user(41L);
        // parameter off: no restriction
        Assert.assertFalse(HRAuthService.getInstance().getF7PermQFilterByDataRule(entity).isPresent());
        SystemParamServiceHelper.setAppCustomParameter("wtbd", HRAuthService.PARAM_RETRIEVAL_CONFIG_F7_AUTH_ENABLE, "true");
        Optional<QFilter> open = HRAuthService.getInstance().getF7PermQFilterByDataRule(entity);
        // open.get() throws NoSuchElementException if the Optional is empty, which fails the test.
        Assert.assertEquals(Collections.singleton("F1"), numbers(entity, open.get()));
        // a user without view right sees nothing
        user(42L);
        PermissionServiceHelper.setPermOrgs(42L, Collections.emptyList());
        Assert.assertTrue(numbers(entity, HRAuthService.getInstance().getF7PermQFilterByDataRule(entity).get()).isEmpty());
        // the super user is never restricted
        PermissionServiceHelper.setSuperUser(42L, true);
        Assert.assertFalse(HRAuthService.getInstance().getF7PermQFilterByDataRule(entity).isPresent());
        // a user with a data rule of the app sees only what it lets through; others still see all
        row(entity, "number", "F2");
        user(43L);
        // This setDataRule takes the app id, unlike the HRCS form used in the other tests.
        PermissionServiceHelper.setDataRule(43L, "wtbd", entity, new QFilter("number", "=", "F2"));
        Assert.assertEquals(Collections.singleton("F2"), numbers(entity, HRAuthService.getInstance().getF7PermQFilterByDataRule(entity).get()));
        user(41L);
        // User 41 holds no app data rule, so both F1 and the newly added F2 pass.
        Assert.assertEquals(2, numbers(entity, HRAuthService.getInstance().getF7PermQFilterByDataRule(entity).get()).size());
    }
}
