/*
 * Static facade that forwards prompt-text lookups to the singleton from
 * HRCSMServiceImpl.getInstance(), returning that service's result unchanged. It has single and
 * batch forms for two lookups, string and content. Batch forms take a map from business bill ID to
 * control IDs, plus a map from control ID to its business data.
 */
package kd.wtc.wtbs.business.prompt;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;

public class PromptService {

    /**
     * 查询控件关联的提示信息
     * @param fieldName 控件标识
     * @return 提示信息
     */
    public static List<String> queryPromptForString(String entityName, String fieldName, DynamicObject dataEntity){
       return HRCSMServiceImpl.getInstance().queryPromptForString(entityName,fieldName,dataEntity);
    }


    /**
     * 根据控件ID和业务数据批量查询提示信息
     * @param consumerMap key=业务单据ID。v=控件ID
     * @param dataModelMap 控件ID:业务数据
     */
    public static Map<String, Map<String, Set<String>>> batchQueryPromptForString(Map<String,Set<String>> consumerMap, Map<String, DynamicObject> dataModelMap){
       // The result is a map of maps of string sets built entirely by the service; nothing here
       // reshapes or checks it.
       return  HRCSMServiceImpl.getInstance().batchQueryPromptForString(consumerMap,dataModelMap);
    }

    /**
     * 查询控件关联的提示信息
     * @param fieldName 控件标识
     * @return 提示信息
     */
    public static List<String> queryPromptContent(String entityName, String fieldName, DynamicObject dataEntity){
        return HRCSMServiceImpl.getInstance().queryPromptContent(entityName,fieldName,dataEntity);
    }


    /**
     * 根据控件ID和业务数据批量查询提示信息
     * @param consumerMap key=业务单据ID。v=控件ID
     * @param dataModelMap 控件ID:业务数据
     */
    public static Map<String, Map<String, Set<String>>> batchQueryPromptContent(Map<String,Set<String>> consumerMap, Map<String, DynamicObject> dataModelMap){
        return  HRCSMServiceImpl.getInstance().batchQueryPromptContent(consumerMap,dataModelMap);
    }

    /**
     * 根据提示信息ID获取内容
     */
    public static String getPromptContentById(Long promptInfoId){
        // A null or zero ID short-circuits to an empty string without calling the service, so
        // callers never get null from this path; for example, an ID of 0 returns "".
        if(promptInfoId != null && promptInfoId != 0)
            return HRCSMServiceImpl.getInstance().getPromptContentById(promptInfoId);
        else
            return "";
    }
}
