/*
 * Reads and updates scene usage configuration rows and reads scene field configuration rows
 * through HRBaseServiceHelper. getRuleControlCfgInfo copies each usage row for an entity into a
 * RuleControlCfgInfo, updateUseCfgEnable marks a given set of usage rows enabled, and
 * getRetrievalItemsById fetches field configuration rows by id. The methods are static and share
 * no state.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class RuleCusControlHelper {

    /**
     * 根据实体Id获取关联的控件使用配置
     */
    public static List<RuleControlCfgInfo> getRuleControlCfgInfo(String entityId){
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_sceneusecfg");
        QFilter qFilter = new QFilter("applyentity", "=", entityId);

        // Every usage row whose applyentity matches is loaded, giving one info per row in returned
        // order; no match gives an empty list.
        DynamicObject[] useCfgDys = serviceHelper.loadDynamicObjectArray(qFilter.toArray());

        List<RuleControlCfgInfo> cfgInfos = new ArrayList<>(useCfgDys.length);
        for (DynamicObject dy : useCfgDys) {
            RuleControlCfgInfo cfgInfo = new RuleControlCfgInfo();
                cfgInfo.setId(dy.getLong("id"));
                cfgInfo.setSceneId(WTCDynamicObjectUtils.getBaseDataId(dy, "scenerule"));
                cfgInfo.setDefaultRows(dy.getInt("defaultrows"));
                cfgInfo.setOnlyOneShowDelete(dy.getBoolean("onlyioneshowdelete"));
                cfgInfo.setShowValueTypeColumn(dy.getBoolean("showvaluetypecell"));
                cfgInfo.setEnable(dy.getBoolean("isenable"));
                cfgInfo.setWtcControlNumber(dy.getString("number"));
                cfgInfo.setHrControlNumber(dy.getString("hrcontrolnumber"));
            cfgInfos.add(cfgInfo);
        }
        return cfgInfos;
    }

    /**
     * 批量更新使用配置为启用
     */
    public static void updateUseCfgEnable(Set<Long> needUpdateUseCfgEnableIds) {
        // An empty set leaves the database untouched.
        if(CollectionUtils.isNotEmpty(needUpdateUseCfgEnableIds)){
            HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_sceneusecfg");
            QFilter qFilter = new QFilter("id", "in", needUpdateUseCfgEnableIds);

            // Only id and isenable are loaded; each returned row's flag is set to "1" before one
            // batch update, and ids that match no row are skipped.
            DynamicObject[] useCfgDys= serviceHelper.query("id,isenable", qFilter.toArray());
            if(useCfgDys != null && useCfgDys.length > 0){
                for(DynamicObject dy : useCfgDys){
                    dy.set("isenable", "1");
                }
                serviceHelper.update(useCfgDys);
            }
        }
    }

    /**
     * 检索项ID获取检索项信息
     */
    public static List<DynamicObject> getRetrievalItemsById(Collection<Long> ids) {
        // Empty input returns an immutable empty list without querying.
        if (WTCCollections.isEmpty(ids)) {
            return Collections.emptyList();
        }
        String queryProp = "id,name,number,uniquecode,numberx,belongobj.id,belongobj.number,type,way,combofield,dateformat";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        QFilter qFilter = new QFilter("id", "in", ids);
        // Only the listed properties are read, including belongobj id and number, and the array is
        // copied into a new list.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(queryProp, qFilter.toArray());
        return Lists.newArrayList(dynamicObjects);
    }
}
