/*
 * Picks the collaborators for a distributed task run from one task category string: a pre-handler,
 * a sharding service, a dispatch service, a repository with its converter, and a sharding config.
 * Callers must call setTaskCategory before any getter, because every getter reads the taskCategory
 * field at call time. Most objects come from the application context through
 * WTCAppContextHelper.getBean, looked up either by class or by a fully qualified class-name
 * string; repositories and converters are mostly built with new on each call. getRepository calls
 * getConverter, so each repository gets a converter chosen by the same category. trial and
 * taskSource are only stored and read back here.
 */
package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.caltask.converter.BillApplyConverter;
import kd.wtc.wtbs.business.caltask.converter.QTTieTaskConverter;
import kd.wtc.wtbs.business.caltask.converter.TieTaskConverter;
import kd.wtc.wtbs.business.task.converter.WTCTaskConverter;
import kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd;
import kd.wtc.wtbs.business.task.dispatch.TaskDispatchServiceWTCMQ;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchService;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.AttpayTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.CardMatchTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.PerPeriodTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.QTTieTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.ScheduleTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.SignCardTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.SupSignTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.TieTaskRepository;
import kd.wtc.wtbs.business.task.sharding.AttPayDataTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.MatchTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.MatchTaskShardingServiceImpl;
import kd.wtc.wtbs.business.task.sharding.QTTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingConfig;
import kd.wtc.wtbs.business.task.sharding.WTCTaskShardingService;
import kd.wtc.wtbs.business.task.sharding.std.WTCCalTaskShardingServiceImpl;
import kd.wtc.wtbs.business.task.sharding.std.WTCTieTaskShardingServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * Changing the category between calls changes what later getters return, since no choice is
 * cached.
 */
public class WTCTaskObjectFactoryImpl implements WTCTaskObjectFactory {

    /**
     * Stored and exposed through isTrial; no selection logic in this class reads it.
     */
    private boolean trial;
    /**
     * Stored and exposed through getTaskSource; no selection logic in this class reads it.
     */
    private String taskSource;
    /**
     * Matched by exact, case-sensitive equality against nine known values; any other value,
     * including null, makes the first five getters return null.
     */
    private String taskCategory;

    /**
     * Seven categories get the WTCDistributeTaskPreHandlerStdImpl bean by class; wts_roster and
     * wtte_settle resolve theirs by name.
     */
    @Override
    public WTCDistributeTaskPreHandler getTaskPreHandler() {
        WTCDistributeTaskPreHandler dispatcher = null;
        if ("wtte_tie".equals(taskCategory)) {
            dispatcher = WTCAppContextHelper.getBean(WTCDistributeTaskPreHandlerStdImpl.class);
        } else if ("wtpm_match".equals(taskCategory)) {
            dispatcher = WTCAppContextHelper.getBean(WTCDistributeTaskPreHandlerStdImpl.class);
        } else if ("wts_roster".equals(taskCategory)) {
            // Because the roster handler is referenced only by its string name, this file has no
            // compile-time dependency on it; the bean must be assignable to
            // WTCDistributeTaskPreHandlerImpl.
            dispatcher = WTCAppContextHelper.getBean("kd.wtc.wts.formplugin.web.roster.task.RosterDistributeTaskPreHandlerStdImpl", WTCDistributeTaskPreHandlerImpl.class);
        } else if ("wtis_payatt".equals(taskCategory)) {
            dispatcher = WTCAppContextHelper.getBean(WTCDistributeTaskPreHandlerStdImpl.class);
        } else if ("wtpm_supsign".equals(taskCategory)) {
            dispatcher = WTCAppContextHelper.getBean(WTCDistributeTaskPreHandlerStdImpl.class);
        } else if ("wtpm_signcard".equals(taskCategory)) {
            dispatcher = WTCAppContextHelper.getBean(WTCDistributeTaskPreHandlerStdImpl.class);
        } else if ("wtte_qttie".equals(taskCategory)) {
            dispatcher = WTCAppContextHelper.getBean(WTCDistributeTaskPreHandlerStdImpl.class);
        } else if ("wtte_settle".equals(taskCategory)) {
            // Resolves the same StdImpl class as the other branches, but by its name string and
            // with the interface as the expected type.
            dispatcher = WTCAppContextHelper.getBean("kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandlerStdImpl", WTCDistributeTaskPreHandler.class);
        } else if ("wtp_period".equals(taskCategory)) {
            dispatcher = WTCAppContextHelper.getBean(WTCDistributeTaskPreHandlerStdImpl.class);
        }
        // Null for an unmatched category, so callers must check before use.
        return dispatcher;
    }

    /**
     * wtte_tie and wtpm_match have dedicated sharding services and wts_roster's is resolved by
     * name. The other six categories use WTCCalTaskShardingServiceImpl, with wtte_settle fetching
     * it by name.
     */
    @Override
    public WTCTaskShardingService getShardingService() {
        WTCTaskShardingService wtcTaskShardingService = null;
        if ("wtte_tie".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean(WTCTieTaskShardingServiceImpl.class);
        } else if ("wtpm_match".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean(MatchTaskShardingServiceImpl.class);
        } else if ("wts_roster".equals(taskCategory)) {
            // Resolved by name like the roster pre-handler, so the roster module supplies the
            // implementation.
            wtcTaskShardingService = WTCAppContextHelper.getBean("kd.wtc.wts.formplugin.web.roster.task.RosterTaskShardingService", WTCTaskShardingService.class);
        } else if ("wtis_payatt".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean(WTCCalTaskShardingServiceImpl.class);
        } else if ("wtpm_supsign".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean(WTCCalTaskShardingServiceImpl.class);
        } else if ("wtpm_signcard".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean(WTCCalTaskShardingServiceImpl.class);
        } else if ("wtte_qttie".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean(WTCCalTaskShardingServiceImpl.class);
        } else if ("wtte_settle".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean("kd.wtc.wtbs.business.task.sharding.std.WTCCalTaskShardingServiceImpl", WTCTaskShardingService.class);
        } else if ("wtp_period".equals(taskCategory)) {
            wtcTaskShardingService = WTCAppContextHelper.getBean(WTCCalTaskShardingServiceImpl.class);
        }
        return wtcTaskShardingService;
    }

    /**
     * All nine known categories resolve to TaskDispatchServiceWTCMQ, with wtte_settle fetching it
     * by name. Only an unknown category yields null here.
     */
    @Override
    public WTCTaskDispatchService getDispatchService() {
        WTCTaskDispatchService wtcTaskDispatchService = null;
        if ("wtte_tie".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        } else if ("wtpm_match".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        } else if ("wts_roster".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        } else if ("wtis_payatt".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        } else if ("wtpm_supsign".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        } else if ("wtpm_signcard".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        } else if ("wtte_qttie".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        } else if ("wtte_settle".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean("kd.wtc.wtbs.business.task.dispatch.TaskDispatchServiceWTCMQ", WTCTaskDispatchService.class);
        } else if ("wtp_period".equals(taskCategory)) {
            wtcTaskDispatchService = WTCAppContextHelper.getBean(TaskDispatchServiceWTCMQ.class);
        }
        return wtcTaskDispatchService;
    }

    /**
     * Most categories get a freshly constructed repository on every call; wtte_settle alone comes
     * from the application context by name. The result is then wired with a converter for the same
     * category.
     */
    @Override
    public WTCTaskRepository getRepository() {
        WTCTaskRepository wtcTaskRepository = null;
        if ("wtte_tie".equals(taskCategory)) {
            wtcTaskRepository = new TieTaskRepository();
        } else if ("wtpm_match".equals(taskCategory)) {
            wtcTaskRepository = new CardMatchTaskRepository();
        } else if ("wts_roster".equals(taskCategory)) {
            wtcTaskRepository = new ScheduleTaskRepository();
        } else if ("wtis_payatt".equals(taskCategory)) {
            wtcTaskRepository = new AttpayTaskRepository();
        } else if ("wtpm_supsign".equals(taskCategory)) {
            wtcTaskRepository = new SupSignTaskRepository();
        } else if ("wtpm_signcard".equals(taskCategory)) {
            wtcTaskRepository = new SignCardTaskRepository();
        } else if ("wtte_qttie".equals(taskCategory)) {
            wtcTaskRepository = new QTTieTaskRepository();
        } else if ("wtte_settle".equals(taskCategory)) {
            // A context bean may be shared, so the converter set below is applied to whatever
            // instance the context returns.
            wtcTaskRepository = WTCAppContextHelper.getBean("kd.wtc.wtbs.business.task.repository.std.SettleTaskRepository", WTCTaskRepository.class);
        }  else if ("wtp_period".equals(taskCategory)) {
            wtcTaskRepository = new PerPeriodTaskRepository();
        }

        // The guard skips converter lookup for an unknown category, which would also yield null.
        // Example: "wtte_tie" produces a new TieTaskRepository holding a new TieTaskConverter.
        if(wtcTaskRepository!=null){
            // getConverter reads the same taskCategory field, so the repository and converter
            // kinds stay paired.
            wtcTaskRepository.setWTCTaskConverter(getConverter());
        }
        return wtcTaskRepository;
    }

    /**
     * wtpm_match and wtis_payatt share WTCTaskConverterStd, and wtpm_supsign and wtpm_signcard
     * share BillApplyConverter. wts_roster, wtte_settle and wtp_period get theirs from the context
     * by name; wtte_settle gets WTCTaskConverterStd this way rather than through new.
     */
    @Override
    public WTCTaskConverter getConverter() {
        WTCTaskConverter converter = null;
        if ("wtte_tie".equals(taskCategory)) {
            converter = new TieTaskConverter();
        } else if ("wtpm_match".equals(taskCategory)) {
            converter = new WTCTaskConverterStd();
        } else if ("wts_roster".equals(taskCategory)) {
            converter = WTCAppContextHelper.getBean("kd.wtc.wts.formplugin.web.roster.task.RosterConverter", WTCTaskConverter.class);
        } else if ("wtis_payatt".equals(taskCategory)) {
            converter = new WTCTaskConverterStd();
        } else if ("wtpm_supsign".equals(taskCategory)) {
            converter = new BillApplyConverter();
        } else if ("wtpm_signcard".equals(taskCategory)) {
            converter = new BillApplyConverter();
        } else if ("wtte_qttie".equals(taskCategory)) {
            converter = new QTTieTaskConverter();
        } else if ("wtte_settle".equals(taskCategory)) {
            converter = WTCAppContextHelper.getBean("kd.wtc.wtbs.business.task.converter.std.WTCTaskConverterStd", WTCTaskConverter.class);
        } else if ("wtp_period".equals(taskCategory)) {
            // The period converter is named from another module's package and is only reachable
            // through the context lookup.
            converter = WTCAppContextHelper.getBean("kd.wtc.wtp.business.attperiod.task.PeriodSynTaskConverter", WTCTaskConverter.class);
        }
        return converter;
    }

    @Override
    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    @Override
    public void setTaskSource(String taskSource) {
        this.taskSource = taskSource;
    }
    /**
     * Not part of the implemented interface, so callers need this concrete type to read the source
     * back.
     */
    public String getTaskSource() {
        return taskSource;
    }

    public String getTaskCategory() {
        return taskCategory;
    }
    public boolean isTrial() {
        return trial;
    }

    @Override
    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    /**
     * Unlike the other getters, this one never returns null from its own branching. Any category
     * outside the explicit checks, including null, wtte_settle and wtp_period, reaches the final
     * else and gets the default WTCTaskShardingConfig bean. Example: "wtp_period" fails all three
     * tests and falls to the default.
     */
    @Override
    public WTCTaskShardingConfig getShardingConfig() {
        // These four categories explicitly share the default config, the same bean the else branch
        // returns.
        if (StringUtils.equalsAny(taskCategory, "wtte_tie",
                "wts_roster","wtpm_supsign","wtpm_signcard"))
            return WTCAppContextHelper.getBean(WTCTaskShardingConfig.class);
        else if ("wtpm_match".equals(taskCategory))
            return WTCAppContextHelper.getBean(MatchTaskShardingConfig.class);
        else if ("wtte_qttie".equals(taskCategory))
            return WTCAppContextHelper.getBean(QTTaskShardingConfig.class);
        else if ("wtis_payatt".equals(taskCategory)){
            // Only wtis_payatt uses the attendance-pay sharding config.
            return WTCAppContextHelper.getBean(AttPayDataTaskShardingConfig.class);
        }
        else {
            // Fallback for every category not tested above.
            return WTCAppContextHelper.getBean(WTCTaskShardingConfig.class);
        }
    }
}
