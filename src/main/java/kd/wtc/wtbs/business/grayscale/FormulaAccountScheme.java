/*
 * Turns a fixed set of accounting-step rows and their scheme step entries on and off in the wtc
 * database when the grayscale switch opens or closes. Both onOpen and onClose run
 * enableAccountScheme in a new transaction. That method first deletes the rows by fixed ids and
 * step numbers and, only on open, inserts them again from the literal SQL below, so opening twice
 * leaves one copy rather than two. After a successful open, afterExecuteSqlWithResult hands the
 * ten step ids, each mapped to ROOT_ORG, to OrgUpgradeHelper for the org-based base-data upgrade.
 * A failure in either switch is logged and rethrown as a KDBizException carrying the matching open
 * or close message.
 */
package kd.wtc.wtbs.business.grayscale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.upgrade.OrgBdUpgradeParam;
import kd.wtc.wtbs.business.upgrade.OrgUpgradeHelper;
import kd.wtc.wtbs.common.grayscale.GrayscalePublish;
import kd.wtc.wtbs.common.i18n.GrayScaleKDStringHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 预置加班、休假、出差、异常、出勤公式的核算步骤及其在核算方案中的步骤分录
 */
public class FormulaAccountScheme extends AbstractBaseDataUpgradeService implements GrayscalePublish {
    private static final Log LOGGER = LogFactory.getLog(FormulaAccountScheme.class);
    /**
     * Org id used as the value for every step id in the use-range map built in
     * afterExecuteSqlWithResult; the same value 100000 is written into fcreateorgid, forgid,
     * fuseorgid and fsrccreateorgid of every inserted step row.
     */
    private static final Long ROOT_ORG = 100000L;
    /**
     * Routing key for every statement in this class; onOpen also passes it in the dbKey position
     * of afterExecuteSqlWithResult, so the org upgrade runs against the same database as the
     * scripts.
     */
    private static final String DB_KEY = "wtc";

    /* 用于插入核算步骤 */
    private static final String INSERT_ACCOUNTSTEP =
        "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002985949851561985,'OT_1050_S','加班公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002985949851561985,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002985921212853248,'0','1',0,null,{ts'2024-07-26 14:15:32'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ','V0001','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002985921212853248,'OT_1050_S','加班公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002985921212853248,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002985921212853248,'1','1',2002985949851561985,{ts'1900-01-01 00:00:00'},{ts'2024-07-26 14:15:32'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ',' ','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002986488878345217,'LE_1050_S','休假公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002986488878345217,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002986476823916544,'0','1',0,null,{ts'2024-07-26 14:16:36'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ','V0001','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002986476823916544,'LE_1050_S','休假公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002986476823916544,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002986476823916544,'1','1',2002986488878345217,{ts'1900-01-01 00:00:00'},{ts'2024-07-26 14:16:36'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ',' ','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002986974234816513,'BT_1030_S','出差公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002986974234816513,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002986933357128704,'0','1',0,null,{ts'2024-07-26 14:17:34'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ','V0001','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002986933357128704,'BT_1030_S','出差公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002986933357128704,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002986933357128704,'1','1',2002986974234816513,{ts'1900-01-01 00:00:00'},{ts'2024-07-26 14:17:34'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ',' ','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002987502591290369,'EX_1040_S','异常公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002987502591290369,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002987490268426240,'0','1',0,null,{ts'2024-07-26 14:18:37'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ','V0001','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002987490268426240,'EX_1040_S','异常公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002987490268426240,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002987490268426240,'1','1',2002987502591290369,{ts'1900-01-01 00:00:00'},{ts'2024-07-26 14:18:37'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ',' ','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002992314623995905,'AT_1030_S','出勤公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002992314623995905,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002992301948808192,'0','1',0,null,{ts'2024-07-26 14:28:10'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ','V0001','1',null,'0','0',0,1934177408982724608,',A,','1');\n"
            + "INSERT INTO T_WTP_ACCOUNTSTEPS(fid,fnumber,fname,fstatus,fcreatorid,fmodifierid,fenable,fcreatetime,fmodifytime,fmasterid,fcreateorgid,forgid,fuseorgid,fctrlstrategy,fsourcedataid,fbitindex,fsourcebitindex,fsrccreateorgid,findex,fsimplename,fdescription,fissyspreset,fdisablerid,fdisabledate,fboid,fiscurrentversion,fdatastatus,fsourcevid,ffirstbsed,fbred,fbrled,fbrfd,fismodify,fbsed,fbsled,fchangedescription,fhisversion,fversionsource,fchangebsed,fresulttype,ffilterrule,ffiltertrueclass,fcalimpclass,faccounttype,fcalrule) VALUES(2002992301948808192,'AT_1030_S','出勤公式','C',1,1,'1',{ts'1900-01-01 00:00:00'},{ts'1900-01-01 00:00:00'},2002992301948808192,100000,100000,100000,'5',0,0,0,100000,0,' ',' ','1',0,null,2002992301948808192,'1','1',2002992314623995905,{ts'1900-01-01 00:00:00'},{ts'2024-07-26 14:28:10'},null,null,'0',{ts'1900-01-01 00:00:00'},{ts'2999-12-31 00:00:00'},' ',' ','1',null,'0','0',0,1934177408982724608,',A,','1');\n";

    /* 用于删除核算步骤 */
    private static final String DELETE_ACCOUNTSTEP =
        "DELETE FROM T_WTP_ACCOUNTSTEPS WHERE fnumber = 'EX_1040_S';\n" + "DELETE FROM T_WTP_ACCOUNTSTEPS WHERE fnumber ='BT_1030_S';\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS WHERE fnumber ='LE_1050_S';\n" + "DELETE FROM T_WTP_ACCOUNTSTEPS WHERE fnumber ='AT_1030_S';\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS WHERE fnumber ='OT_1050_S';\n";

    /**
     * Removes the T_WTP_ACCOUNTSTEPS_U rows whose fdataid is one of the ten fid values inserted by
     * INSERT_ACCOUNTSTEP, one statement per id; the same ten ids are listed again in
     * afterExecuteSqlWithResult, so all three lists have to change together when a step id
     * changes.
     */
    private static final String DELETE_ACCOUNTSTEP_U =
        "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002985949851561985;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002985921212853248;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002986488878345217;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002986476823916544;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002986974234816513;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002986933357128704;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002987502591290369;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002987490268426240;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002992314623995905;\n"
            + "DELETE FROM T_WTP_ACCOUNTSTEPS_U WHERE fdataid =2002992301948808192;\n";

    /* 用于插入以上核算步骤对应的方案步骤分录 */
    private static final String INSERT_ACCOUNTPLAN =
        "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993971625733128,4,2002985921212853248,2002993971625733128,'1','1','1',1484710032229532673);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993987681528840,4,2002985921212853248,2002993971625733128,'1','1','1',1484710027330585601);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993987681528845,4,2002986476823916544,2002993971625733133,'1','1','1',1484710027330585602);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993971625733133,4,2002986476823916544,2002993971625733133,'1','1','1',1484710032229532674);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993971625733136,2,2002986933357128704,2002993971625733136,'1','1','1',1484710032229532675);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993987681528848,2,2002986933357128704,2002993971625733136,'1','1','1',1484710027330585603);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993987681528852,3,2002987490268426240,2002993971625733140,'1','1','1',1484710027330585604);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993971625733140,3,2002987490268426240,2002993971625733140,'1','1','1',1484710032229532676);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993987681528854,1,2002992301948808192,2002993971625733142,'1','1','1',1484710027330585607);\n"
            + "INSERT INTO T_WTP_STEPSENTRY(fdetailid,fseq,fstepid,fentryboid,fstepnoreturnhandler,fstepdel,fstepmove,fentryid) VALUES(2002993971625733142,1,2002992301948808192,2002993971625733142,'1','1','1',1484710032229532679);\n";

    /**
     * Only rows with the ten fdetailid values used in INSERT_ACCOUNTPLAN are removed; any other
     * T_WTP_STEPSENTRY row whose fstepid points at one of these steps is left untouched.
     */
    private static final String DELETE_ACCOUNTPLAN =
        "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993971625733128;\n" + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993987681528840;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993987681528845;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993971625733133;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993971625733136;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993987681528848;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993987681528852;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993971625733140;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993987681528854;\n"
            + "DELETE FROM T_WTP_STEPSENTRY WHERE fdetailid =2002993971625733142;";

    /**
     * Re-creates the preset rows, then runs the org upgrade. The upgrade call sits after the try
     * block, so it runs only once enableAccountScheme has returned without an exception and the
     * transaction handle has been closed; its UpgradeResult is not used.
     */
    @Override
    public void onOpen() {
        // requiresNew gives the delete and insert scripts a transaction of their own, separate
        // from any transaction the caller already has open.
        try (TXHandle txHandle = TX.requiresNew()) {
            this.enableAccountScheme(true);
        } catch (Exception e) {
            LOGGER.warn("accountSchemeFormula backswitch error", e);
            // The underlying cause goes only to the log; the caller sees the generic open error
            // message from GrayScaleKDStringHelper.
            throw new KDBizException(GrayScaleKDStringHelper.openErr());
        }
        // Empty strings fill ver, iteration and sqlFileName, none of which the override below
        // reads; only DB_KEY in the dbKey position affects the result.
        this.afterExecuteSqlWithResult("", "", DB_KEY, "");
    }

    /**
     * Closing only deletes: enableAccountScheme(false) removes the use-range rows, the steps and
     * the scheme entries, inserts nothing, and no org upgrade follows.
     */
    @Override
    public void onClose() {
        try (TXHandle txHandle = TX.requiresNew()) {
            this.enableAccountScheme(false);
        } catch (Exception e) {
            LOGGER.warn("accountSchemeFormula backswitch error", e);
            // Same handling as onOpen, but with the close error message.
            throw new KDBizException(GrayScaleKDStringHelper.closeErr());
        }
    }

    /**
     * With isBlackSwitch true it deletes and then inserts; with false it only deletes. Running the
     * deletes first on every call is what lets onOpen be repeated without leaving a second copy of
     * each step or entry.
     */
    private void enableAccountScheme(boolean isBlackSwitch) {
        DBRoute dbRoute = new DBRoute(DB_KEY);
        // Use-range rows keyed by the step ids are cleared first, before the step rows they refer
        // to.
        HRDBUtil.execute(dbRoute, DELETE_ACCOUNTSTEP_U, (Object[])null);
        // Matches on fnumber rather than fid, so every row carrying one of the five step numbers
        // is removed, including rows whose ids differ from those inserted below.
        HRDBUtil.execute(dbRoute, DELETE_ACCOUNTSTEP, (Object[])null);
        HRDBUtil.execute(dbRoute, DELETE_ACCOUNTPLAN, (Object[])null);
        // Boolean.valueOf followed by Boolean.TRUE.equals reduces to the plain value of
        // isBlackSwitch; a primitive boolean cannot be null here.
        if (Boolean.TRUE.equals(Boolean.valueOf(isBlackSwitch))) {
            LOGGER.info("FormulaAccountScheme.enableAccountScheme insert wtp_accountsteps ");
            // Inserts ten rows, two per step number. For OT_1050_S, row 2002985949851561985 has
            // fboid 2002985921212853248, fiscurrentversion '0' and fhisversion 'V0001'. Row
            // 2002985921212853248 has fboid equal to its own id, fiscurrentversion '1' and
            // fsourcevid 2002985949851561985. The other four numbers follow the same pattern.
            HRDBUtil.execute(dbRoute, INSERT_ACCOUNTSTEP, (Object[])null);
            LOGGER.info("FormulaAccountScheme.enableAccountScheme insert wtp_stepsentry ");
            // Runs after the steps so the entries have rows to point at. Every fstepid is one of
            // the five rows whose fboid is its own id, such as 2002985921212853248 for OT_1050_S.
            // Each of those steps gets two entries that share an fentryboid but have different
            // fentryid values. fseq places them at 1 for AT_1030_S, 2 for BT_1030_S, 3 for
            // EX_1040_S and 4 for both OT_1050_S and LE_1050_S.
            HRDBUtil.execute(dbRoute, INSERT_ACCOUNTPLAN, (Object[])null);
        }
    }

    /**
     * Returns null; afterExecuteSqlWithResult below passes the entity and table names to
     * OrgBdUpgradeParam directly instead of calling this method.
     */
    @Override
    public String getEntityName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    /**
     * Returns null for the same reason; the table name is given literally when the upgrade param
     * is built.
     */
    @Override
    public String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    /**
     * Returns null; the org map for the preset steps is built inside afterExecuteSqlWithResult
     * instead.
     */
    @Override
    public Map<Long, Long> getPresetOrgUseRangData() {
        return null;
    }

    /**
     * false agrees with the tree-type flag passed to OrgBdUpgradeParam below.
     */
    @Override
    public boolean isTreeType() {
        return false;
    }

    /**
     * Builds one OrgBdUpgradeParam for wtp_accountsteps and hands it to OrgUpgradeHelper together
     * with a function that runs the upgrade for each param. The result is whatever
     * getUpgradeResult returns for that list.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The initial capacity of 10 is only a starting size; a single param is added.
        List<OrgBdUpgradeParam> list = new ArrayList<>(10);
        // Holds all ten step ids, covering both rows of each step number, each mapped to ROOT_ORG;
        // an expected size of 16 keeps ten entries without resizing.
        Map<Long, Long> accountSetpMap = Maps.newHashMapWithExpectedSize(16);
        accountSetpMap.put(2002985949851561985L, ROOT_ORG);
        accountSetpMap.put(2002985921212853248L, ROOT_ORG);
        accountSetpMap.put(2002986488878345217L, ROOT_ORG);
        accountSetpMap.put(2002986476823916544L, ROOT_ORG);
        accountSetpMap.put(2002986974234816513L, ROOT_ORG);
        accountSetpMap.put(2002986933357128704L, ROOT_ORG);
        accountSetpMap.put(2002987502591290369L, ROOT_ORG);
        accountSetpMap.put(2002987490268426240L, ROOT_ORG);
        accountSetpMap.put(2002992314623995905L, ROOT_ORG);
        accountSetpMap.put(2002992301948808192L, ROOT_ORG);
        // Entity and table names are passed as literals, the org map is the one filled above, and
        // false is the tree-type flag.
        list.add(new OrgBdUpgradeParam(dbKey, "wtp_accountsteps", "t_wtp_accountsteps", accountSetpMap, false));
        LOGGER.info("FormulaAccountScheme.afterExecuteSqlWithResult start upgrade ");
        // Four arguments from the param plus the tree flag make five, so this resolves to the
        // inherited five-argument afterExecuteSqlWithResult and not back to this four-argument
        // override, which keeps it from recursing.
        Function<OrgBdUpgradeParam, UpgradeResult> function = param -> afterExecuteSqlWithResult(param.getDbKey(),
            param.getEntity(), param.getTableName(), param.getDataOrgMap(), param.isTreeType());
        // dbKey is whatever the caller passed; from onOpen it is DB_KEY, matching the database the
        // scripts ran against.
        return OrgUpgradeHelper.getUpgradeResult(dbKey, list, function);
    }
}
