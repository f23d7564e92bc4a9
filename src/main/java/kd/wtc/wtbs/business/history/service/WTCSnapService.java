/*
 * Validates codes, builds coloured status labels on a form, and saves history snapshots of
 * business records. A snapshot save loads the records' snapshots still flagged datastatus "1" and
 * retires them to "2". It then adds one new current snapshot per record, copied from the record,
 * with a fresh id and a link field pointing back to the record id. The result maps each record id
 * to its new snapshot id. The transactional variant first saves the records themselves and then
 * the snapshots, all under one transaction.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 *
 * 历史快照可复用方法
 * 1 编号/名称校验
 *
 *
 */
public class WTCSnapService {

    /**
     * Used only to log a failure in the transactional save before it is rethrown.
     */
    private final static Log LOG = LogFactory.getLog(WTCSnapService.class);


    /**
     * 校验数字（字母,数字）
     */
    public static boolean checkNumber(String number){
        // Blank input such as "   " is rejected before the pattern check, and the argument must
        // not be null.
        if(number.trim().length()==0)
        {
            return false;
        }
        else{
            // Underscores are stripped first, so they are allowed anywhere. For example, "ab_12"
            // becomes "ab12" and passes, while "ab-12" fails on the hyphen. An all-underscore
            // input such as "___" becomes "", which the * pattern matches, so it returns true.
            number = number.replaceAll("_","");

            String patternMac  = "[a-z0-9A-Z]*";
            Pattern p= Pattern.compile(patternMac);
            Matcher m=p.matcher(number);
            if(!m.matches()){
                return false;
            }
        }
        return true;
    }

    /**
     * 设置状态栏数据
     */
    public static void setStatusLabel(String status, IFormView formView, String statusName) {

        // 获取标签控件
        LabelAp statusLabel = new HRLabelAp.Builder(statusName).setFontSize(16).build();


        // 默认作废颜色样式
        String color = "#e5e5e5";

        // 暂存状态
        if("A".equals(status)){
            // The status codes are tested independently. Any status other than A, B or C keeps the
            // grey default colour, and no localised name is assigned here. The chosen colour
            // drives both the border and the font, and the rebuilt control is pushed to the form
            // under the label's key.
            color = "#666666";
            statusLabel.setName(new LocaleString(ResManager.loadKDString("暂存", "WTCSnapService_0", "wtc-wtbs-business", new Object[0])));
        }

        // 审核中
        if("B".equals(status)){
            color = "#5797ff";
            statusLabel.setName(new LocaleString(ResManager.loadKDString("审核中", "WTCSnapService_1", "wtc-wtbs-business", new Object[0])));
        }

        // 审核通过
        if("C".equals(status)){
            color = "#26B175";
            statusLabel.setName(new LocaleString(ResManager.loadKDString("已审核", "WTCSnapService_2", "wtc-wtbs-business", new Object[0])));
        }

        // 详细样式设置
        setLabelStyle(color, statusLabel);

        // 设置字体颜色
        statusLabel.setForeColor(color);

        // 更新控件
        formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    /**
     * 设置状态栏数据--可用/禁用标签
     */
    public static void setEnableLabel(String enable, IFormView formView, String enableName) {

        // 获取标签控件
        LabelAp statusLabel = new HRLabelAp.Builder(enableName).setFontSize(16).build();


        // 默认作废颜色样式
        String color = "#e5e5e5";

        // 禁用状态
        if("0".equals(enable)){
            // As with the status label, an enable value other than "0" or "1" keeps the grey
            // default and gets no localised name.
            color = "#E1453E";
            statusLabel.setName(new LocaleString(ResManager.loadKDString("禁用", "WTCSnapService_3", "wtc-wtbs-business", new Object[0])));
        }

        // 启用状态
        if("1".equals(enable)){
            color = "#26B175";
            statusLabel.setName(new LocaleString(ResManager.loadKDString("可用", "WTCSnapService_4", "wtc-wtbs-business", new Object[0])));
        }


        // 详细样式设置
        setLabelStyle(color, statusLabel);

        // 设置字体颜色
        statusLabel.setForeColor(color);

        // 更新控件
        formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    /**
     * 设置标签样式
     */
    public static void setLabelStyle(String color, LabelAp statusLabel) {
        // Each border side is built as "1px_solid_" plus the colour, for example
        // "1px_solid_#26B175", so the border always matches the font colour. Padding is 15px left
        // and right and 0px top and bottom.
        String lineStyle = "1px_solid_";

        // 创建新的Style
        Style style = new Style();

        // 设置边框样式
        Border border = new Border();
        border.setTop(lineStyle + color);
        border.setBottom(lineStyle + color);
        border.setLeft(lineStyle + color);
        border.setRight(lineStyle + color);
        style.setBorder(border);

        // 设置内边距样式
        Padding padding = new Padding();
        padding.setLeft("15px");
        padding.setBottom("0px");
        padding.setTop("0px");
        padding.setRight("15px");
        style.setPadding(padding);

        // 设置样式
        statusLabel.setStyle(style);
    }

    /**
     * 保存历史快照
     */
    public static Map<Long,Long> snapHisSave(MainEntityType hisEntityType, HRBaseServiceHelper hisHelper,
                                             DynamicObjectCollection currentCollection){
        // Passes null as the link field name, which the worker below replaces with "bo".
        return snapHisSaveAssignBoField(hisEntityType, hisHelper, currentCollection, null);
    }

    private static Map<Long, Long> snapHisSaveAssignBoField(MainEntityType hisEntityType, HRBaseServiceHelper hisHelper,
                                                            DynamicObjectCollection currentCollection, String boFieldName) {
        // When no field name is given, the snapshot's link back to the record is stored in "bo".
        if (WTCStringUtils.isEmpty(boFieldName)) {
            boFieldName = "bo";
        }

        // One timestamp is shared by the retired snapshots and the new ones, so both sides of the
        // switch carry the same time.
        Date date = new Date();

        // 保存前执行快照
        // 1.查询上一快照,保存更新快照状态及时间
        Set<Long> boIdsSet = currentCollection.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());// 当前bid 集合
        String selects = "status, datastatus,enable,modifytime";
        // Only snapshots of the given records that are still current (datastatus "1") are loaded,
        // with just the listed fields. Flipping them to "2" before the new rows are inserted
        // leaves each record with a single current snapshot.
        DynamicObject[] hisObjects = hisHelper.query(selects, new QFilter[]{new QFilter(boFieldName, "in", boIdsSet),
                new QFilter("datastatus", "=", "1")});
        if (hisObjects != null && hisObjects.length > 0) {
            Arrays.stream(hisObjects).forEach(d -> {
                d.set("datastatus","2");
                d.set("modifytime",date);
            });
            hisHelper.save(hisObjects);
        }

        // 2.构建新快照，生成对应主键id,保存快照
        // 同时构建当前单据id和快照id的映射
        DynamicObjectCollection hisSaveCollection = new DynamicObjectCollection();
        int size = currentCollection.size();
        Map<Long, Long> fidSnapIdMap = Maps.newHashMapWithExpectedSize(size);
        // One id is generated per record up front, and index i pairs longs[i] with
        // currentCollection.get(i).
        long[] longs = ID.genLongIds(size);

        DataEntityPropertyCollection properties = hisEntityType.getProperties();
        // Audit fields are filled only when the history entity declares them, so entities without
        // them can still be snapshotted.
        boolean hasCreatTime = properties.containsKey("createtime");
        boolean hasModifyTime = properties.containsKey("modifytime");
        boolean hasCreator = properties.containsKey("creator");
        boolean hasModifier = properties.containsKey("modifier");
        long currUserId = RequestContext.get().getCurrUserId();


        // 历史保存
        for (int i = 0; i < size; i++) {
            DynamicObject dataEntity = currentCollection.get(i);
            DynamicObject hisObject = new DynamicObject(hisEntityType);
            HRDynamicObjectUtils.copy(dataEntity, hisObject);
            // Values set after the copy override whatever was copied. The link field gets the
            // record id, and the id field is replaced by the generated snapshot id.
            hisObject.set("datastatus","1");
            hisObject.set(boFieldName,dataEntity.get("id"));
            if(hasCreatTime){
                hisObject.set("createtime",date);
            }
            if(hasModifyTime){
                hisObject.set("modifytime",date);
            }
            if(hasCreator){
                hisObject.set("creator",currUserId);
            }
            if(hasModifier){
                hisObject.set("modifier",currUserId);
            }
            hisObject.set("id",longs[i]);
            hisSaveCollection.add(hisObject);
            // Keyed by record id. For example, records 101 and 102 with generated ids 9001 and
            // 9002 give {101=9001, 102=9002}. If the same record appears twice, both rows are
            // saved, but the map keeps only the later id.
            fidSnapIdMap.put(hisObject.getLong(boFieldName), longs[i]);
        }
        hisHelper.save(hisSaveCollection);
        return fidSnapIdMap;

    }

    public static Map<Long, Long> snapHisSaveAssignBoField(HRBaseServiceHelper hisHelper,
                                                           DynamicObjectCollection currentCollection, String boFieldName) {
        // Resolves the history entity's metadata from the helper's entity name, then delegates to
        // the worker.
        MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType(hisHelper.getEntityName());
        return snapHisSaveAssignBoField(hisEntityType, hisHelper, currentCollection, boFieldName);
    }

    /**
     * 保存快照+当前表单
     */
    public static Map<Long, Long> snapHisAndCurrentSaveAssignBoField(HRBaseServiceHelper currentHelper,
                                                                     HRBaseServiceHelper hisHelper,
                                                                     DynamicObjectCollection currentCollection,
                                                                     String boFieldName) {
        // The map is filled only after both saves succeed, so a caller never sees partial results.
        Map<Long, Long> fidSnapIdMap = Maps.newHashMapWithExpectedSize(currentCollection.size());
        try(TXHandle tx = TX.required()) {
            try {
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType(hisHelper.getEntityName());
                // The records are saved before their snapshots, so both writes fall inside the
                // transaction opened above.
                currentHelper.save(currentCollection);
                Map<Long, Long> longLongMap = snapHisSaveAssignBoField(hisEntityType, hisHelper, currentCollection,
                        boFieldName);
                fidSnapIdMap.putAll(longLongMap);
            } catch (Exception ex){
                // Any failure marks the transaction for rollback, so neither the records nor the
                // snapshots persist. The exception is rethrown as a KDBizException carrying the
                // original message.
                tx.markRollback();
                LOG.error("snapHisAndCurrentSave.Exception");
                throw new KDBizException(ex,new ErrorCode("",ex.getMessage()),new Object[0]);
            }
        }
        return fidSnapIdMap;
    }

}
