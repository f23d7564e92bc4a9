/*
 * Static helpers for form pages that build captions from entity metadata, mark fields as required
 * or cleared, open apps, menus and forms, and turn base data references into ids or id-to-text
 * maps through queries. They also copy a plain object's getter values into a dynamic object by
 * reflection and collect the nested filters of query filters. Each method works only on its
 * arguments and the platform caches and services, so the class keeps no state except its logger
 * and calls can come in any order.
 */
package kd.wtc.wtbs.business.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.common.enums.WTCBaseLocalString;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @description : 基础资料和帮助类
 */
public abstract class WtbsBusinessUtils {
    /**
     * Used only when a reflective property copy has failed fields to report.
     */
    private static final Log logger = LogFactory.getLog(WtbsBusinessUtils.class);

    /**
     * Looks up the localized text in the "wtc-wtbs-business" resource project, passing args on for
     * any placeholders in the text.
     */
    public static String loadKDString(String description, String resourceID, Object... args) {
        return ResManager.loadKDString(description, resourceID, "wtc-wtbs-business", args);
    }

    /**
     * 获取默认主实体的本地化名称
     * 样例: 我的班次模板
     */
    public static String getMainEntityDisplayName(String entityNumber) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return dataEntityType.getDisplayName().toString();
    }

    /**
     * 获取表单头的名称
     * 样例: 查看我的班次模板-按班次群组分组
     */
    public static String getFormCaption(String entityNumber, OperationStatus operationStatus, Supplier<String> targetEntityNameSupplier) {
        // VIEW and EDIT put the action name before the display name and the target name after a
        // dash; ADDNEW leaves out the target; any other status, null included, gives only the
        // display name. The supplier is called only for VIEW and EDIT, so a costly target lookup
        // is skipped in the other cases.
        if (OperationStatus.VIEW == operationStatus) {
            String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
            String targetEntityName = targetEntityNameSupplier.get();
            return String.format("%s%s-%s", WTCBaseLocalString.VIEW.getName(), mainEntityDisplayName, targetEntityName);
        } else if (OperationStatus.EDIT == operationStatus) {
            String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
            String targetEntityName = targetEntityNameSupplier.get();
            return String.format("%s%s-%s", WTCBaseLocalString.EDIT.getName(), mainEntityDisplayName, targetEntityName);
        } else if (OperationStatus.ADDNEW == operationStatus) {
            String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
            return String.format("%s%s", WTCBaseLocalString.ADDNEW.getName(), mainEntityDisplayName);
        } else {
            return getMainEntityDisplayName(entityNumber);
        }
    }

    public static String getFormCaption(String entityNumber, OperationStatus operationStatus, String targetEntityName) {
        // Wraps the fixed name in a supplier so the same status branches apply.
        return getFormCaption(entityNumber, operationStatus, () -> targetEntityName);
    }

    /**
     * Gives "display name-target name" with no action prefix, whatever the form's status.
     */
    public static String getFormCaption(String entityNumber, Supplier<String> targetEntityNameSupplier) {
        String mainEntityDisplayName = getMainEntityDisplayName(entityNumber);
        String targetEntityName = targetEntityNameSupplier.get();
        return String.format("%s-%s", mainEntityDisplayName, targetEntityName);
    }

    /**
     * Both parts come from the caller, so no entity metadata is read.
     */
    public static String getFormCaption(Supplier<String> entityNameSupplier, Supplier<String> targetEntityNameSupplier) {
        String entityName = entityNameSupplier.get();
        String targetEntityName = targetEntityNameSupplier.get();
        return String.format("%s-%s", entityName, targetEntityName);
    }

    /**
     * 静态设置字段的是否必录
     * @param view  表单页面对象
     * @param mustInput 是否必录
     * @param fieldNames 字段的名称
     */
    public static void setFieldsMustInput(IFormView view, boolean mustInput, String... fieldNames) {
        // Each named control must be a FieldEdit; any other control type throws ClassCastException
        // partway through, leaving the earlier fields already changed.
        for (String fieldName : fieldNames) {
            ((FieldEdit) view.getControl(fieldName)).setMustInput(mustInput);
        }
    }

    /**
     * 设置控件值 为 null
     * @param view  表单页面对象
     * @param fieldNames 字段的名称
     */
    public static void setFieldsSetNull(IFormView view, String... fieldNames) {
        for (String fieldName : fieldNames) {
            // Clears values through the data model one field at a time, in the order given.
            view.getModel().setValue(fieldName, null);
        }
    }

    /**
     * 根据类型，控制字段是否必录
     * @param ctrl 控件名称
     * @param view  表单页面对象
     */
    public static void setMustInputByTime(String ctrl, IFormView view) {
        // Builds a metadata patch with "mi" set to false on the control and "*" under "item", then
        // sends it to the page for the control named by ctrl.
        HashMap<String, Object> prop = new HashMap<>(1);
        prop.put("mi", Boolean.FALSE);
        Map<String, Object> editor = new HashMap<>(1);
        editor.put("mi", "*");
        prop.put("item", editor);
        view.updateControlMetadata(ctrl, prop);
    }

    /**
     * 是否是超管
     */
    public static boolean isSuperUser() {
        // Checks the user of the current request, not a user passed in.
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.isSuperUser(userId);
    }

    /**
     * 跳转到对应菜单。
     */
    public static void openMenu(IFormView view, String entityNumber, String appNumber) {
        openMenu(view, entityNumber, appNumber, null);
    }

    /**
     * 跳转到对应菜单(带参数)。
     */
    public static void openMenu(IFormView view, String entityNumber, String appNumber, Map<String, Object> customParameters) {
        // A missing app or a missing menu shows a tip and returns without opening anything.
        AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
        if (null == appInfo) {
            view.showTipNotification(ResManager.loadKDString("没有对应的应用。", "WtbsBusinessUtils_0", "wtc-wtbs-business"));
            return;
        }
        // A menu matches when entityNumber equals either its entity number or its form id; the
        // first match in the app's menu list is used.
        Optional<AppMenuInfo> appMenuInfo = AppMetadataCache.getAppMenusInfoByAppId(appInfo.getId()).stream().
                filter(aa -> entityNumber.equals(aa.getEntityNumber()) || entityNumber.equals(aa.getFormId())).findFirst();
        if (!appMenuInfo.isPresent()) {
            view.showTipNotification(ResManager.loadKDString("没有对应的菜单。", "WtbsBusinessUtils_1", "wtc-wtbs-business"));
            return;
        }
        // Opens the menu by its id within the app, passing on customParameters, which the
        // three-argument overload sets to null.
        OpenPageUtils.openMenu(view, appMenuInfo.get().getId(), appInfo.getId(), customParameters);
    }

    public static long getBaseDataId(DynamicObject dynamicObject, String baseDataKey) {
        // The field may hold a raw Long id or a referenced DynamicObject; anything else, null
        // included, gives 0, so callers can treat 0 as "no reference".
        Object obj = dynamicObject.get(baseDataKey);
        if (obj instanceof Long) {
            return (Long) obj;
        } else if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        } else {
            return 0L;
        }
    }

    public static Map<Long, String> queryIdNameMap(String pageNumber, Collection<Long> baseDataIds) {
        // Runs one query with an "in" filter; ids with no row are absent from the map, and
        // Collectors.toMap throws IllegalStateException on a repeated id and NullPointerException
        // on a null name.
        DynamicObjectCollection adminOrgDys = QueryServiceHelper.query(pageNumber, "id,name", new QFilter[]{
                new QFilter("id", "in", baseDataIds)
        });
        return adminOrgDys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name")));
    }

    public static Map<Long, Tuple<String, String>> queryIdNumberMap(String pageNumber, Collection<Long> baseDataIds) {
        DynamicObjectCollection adminOrgDys = QueryServiceHelper.query(pageNumber, "id,number,name", new QFilter[]{
                new QFilter("id", "in", baseDataIds)
        });
        // Each Tuple holds the number first and the name second, with the same toMap rules for
        // repeated ids and null values.
        return adminOrgDys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> new Tuple<>(dy.getString("number"), dy.getString("name"))));
    }

    public static String getAppId(IFormView view) {
        // The entity's own app id is used only when the app lookup throws, including a
        // NullPointerException from an unknown number; a blank app number on the show parameter
        // gives null.
        MainEntityType met = EntityMetadataCache.getDataEntityType(getEntityNumber(view));
        String appNumber = view.getFormShowParameter().getAppId();
        String appid = null;
        if (!StringUtils.isBlank(appNumber)) {
            try {
                appid = AppMetadataCache.getAppInfo(appNumber).getId();
            } catch (Exception ex) {
                appid = met.getAppId();
            }
        }

        return appid;
    }

    public static String getEntityNumber(IFormView view) {
        String entity = view.getEntityId();
        // Maps the view's form id to the entity type that the form config binds.
        entity = FormMetadataCache.getFormConfig(entity).getEntityTypeId();
        return entity;
    }

    /**
     * 拷贝实体属性
     *
     * @param object 实体对象
     * @param dynamicObject 动态实体对象
     * @return 拷贝属性失败集合
     */
    public static List<String> propertyCopyToDynamicObject(Object object, DynamicObject dynamicObject) {
        // Only fields declared on the object's own class are read, not inherited ones. Each field
        // needs a public getter named "get" plus the capitalized field name, and its value is
        // written only when the entity has a property with the lower-cased field name. Any
        // exception, such as a missing getter or a value of the wrong type, adds the field name to
        // the returned list.
        List<String> errorFieldList = new ArrayList<>();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            try {
                //过滤属性
                if (getFilterSet().contains(fieldName)) {
                    continue;
                }
                Method method = object.getClass().getMethod("get"+getMethodName(fieldName));
                MainEntityType mainEntityType = (MainEntityType) dynamicObject.getDynamicObjectType();
                String property = fieldName == null ? null : fieldName.toLowerCase(Locale.ROOT);
                Map<String, IDataEntityProperty> fieldMap = mainEntityType.getAllFields();
                if (fieldMap.get(property) != null) {
                    dynamicObject.set(property, method.invoke(object));
                }
            }catch (Exception e){
                errorFieldList.add(fieldName);
            }
        }

        if(!CollectionUtils.isEmpty(errorFieldList)){
            // Logs the failed field names as JSON, and only when there are any.
            logger.info("dynamicObject property error{}", JSON.toJSONString(errorFieldList));
        }
        return errorFieldList;
    }

    private static String getMethodName(String fieldName) {
        // Only an ASCII lower-case first letter is raised; for example "shiftName" becomes
        // "ShiftName", while a first letter that is not a–z stays as it is.
        char[] carr = fieldName.toCharArray();
        final char head = carr[0];
        if (head >= 'a' && head <= 'z') {
            carr[0] = (char) (head - 'a' + 'A');
        }
        return new String(carr);
    }

    private static Set<String> getFilterSet(){
        // A new set is built on each call, and serialVersionUID is the only field skipped.
        Set<String> set = Sets.newHashSet();
        set.add("serialVersionUID");
        return set;
    }

    /**
     * 获取分录行
     * @param view 页面view
     * @param entityName 实体名称
     */
    public static List<DynamicObject> getEntryEntityDynamicObjects(IFormView view, String entityName) {
        // The list is a fixed-size view over the grid's array, so adding or removing rows throws
        // UnsupportedOperationException.
        EntryGrid entryGrid = view.getControl(entityName);
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntity = entryData.getDataEntitys();
        return Arrays.asList(dataEntity);
    }

    private static void openApp(IFormView view, Map<String, Object> customParameters, String appNumber) {
        // On a missing app this shows a tip and returns, but the calling openTarget methods still
        // go on to show their form.
        AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
        if (null == appInfo) {
            view.showTipNotification(ResManager.loadKDString("没有对应的应用。", "WtbsBusinessUtils_0", "wtc-wtbs-business"));
            return;
        }
        OpenPageUtils.openApp(appInfo.getNumber(), null, customParameters, view);
    }

    /**
     * 打开表单视图
     * @param appNumber 应用标识
     */
    public static void openTargetFormView(IFormView view, FormShowParameter formShowParameter, String appNumber) {
        // Opens the app before setting the app id on the parameter and showing the form.
        openApp(view, null, appNumber);
        formShowParameter.setAppId(appNumber);
        view.showForm(formShowParameter);
    }


    /**
     * 打开列表视图
     * @param appNumber 应用标识
     */
    public static void openTargetListFormView(IFormView view, ListShowParameter listShowParameter, String appNumber) {
        // Same steps as openTargetFormView, for a list page.
        openApp(view, null, appNumber);
        listShowParameter.setAppId(appNumber);
        view.showForm(listShowParameter);
    }

    /**
     * QFilter 拆包，取出各 QFilter 的嵌套过滤条件
     */
    public static List<QFilter> getQFilters(List<QFilter> qFilters) {
        // Collects only the filters taken from each input's getNests(true), in input order; the
        // list is sized to the input count but grows as needed.
        List<QFilter> res = new ArrayList<>(qFilters.size());
        for (QFilter qFilter : qFilters) {
            List<QFilter> filters = qFilter.getNests(true)
                    .stream().map(nest -> nest.getFilter())
                    .collect(Collectors.toList());
            res.addAll(filters);
        }
        return res;
    }



}
