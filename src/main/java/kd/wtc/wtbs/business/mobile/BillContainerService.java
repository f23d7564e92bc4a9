/*
 * Opens a floating mobile container form, "wtbs_billcontainer", that hosts attendance bill pages,
 * and moves the user between pages inside it. openContainer packs the bill type, change flag,
 * apply type, bill id, app id and original form id into the container's custom params. checkRight
 * and getCaption read those params back to check the user's permission on a mapped PC entity and
 * to choose a title, and openBill(IFormView) shows the real bill in the container panel. The later
 * moves (success, view, edit and change pages) find the container through the current view's
 * parent page id, show the next form there and send the container's action back. returnHome and
 * returnSource close views up the parent chain.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/** 
 * @description 移动端—单据通用容器服务
 */
public class BillContainerService {
    
    /**
     * 获取该类的实例
     */
    public static BillContainerService getInstance() {
        // The holder class is initialised only on first access, and the JVM's class initialisation
        // makes the single instance creation thread-safe without locking.
        return BillContainerService.Instance.INSTANCE;
    }
    
    private static class Instance {
        private static BillContainerService INSTANCE = new BillContainerService();
    }
    
    /**
     * Filled once in the static block. judeSource uses them to classify where a chain of parent
     * views started: a form id in TEAM_SET gives page type "1", one in MYSELF_SET gives "0".
     */
    private static final Set<String> TEAM_SET = Sets.newHashSetWithExpectedSize(2);
    private static final Set<String> MYSELF_SET = Sets.newHashSetWithExpectedSize(2);
    
    static {
        TEAM_SET.add("wtss_teamhomepage_m");
        TEAM_SET.add("wtss_mobileotherbill");
        MYSELF_SET.add("wtss_mobilehomepage");
        MYSELF_SET.add("wtss_mobilebill");
    }
    
    /**
     * 打开单据通用容器-新建页面 
     * @param appId,传统数据，可以为空
     * @param customParams
     * @param formId 新建页面的表单标识
     * @param view 当前所在的页面
     */
    public void openContainer(String appId, Map<String, Object> customParams, String formId, IFormView view) {
        // Create path: the null pkId means no "billpkid" is written, so the container later opens
        // the bill as new, and no close callback is registered.
        this.openContainer(appId, null, customParams, formId, view, null);
    }

    /**
     * 打开单据通用容器-编辑页面、查看页面
     *
     * @param appId  ， 可为空
     * @param pkId   ， 可为空
     * @param customParams
     * @param formId 新建页面的表单标识，一般为查看页面的表单标识
     * @param view   当前所在的页面
     * @param plugin 容器关闭后的回调插件
     */
    public void openContainer(String appId, Long pkId, Map<String, Object> customParams, String formId,
                              IFormView view, IFormPlugin plugin){
        // Callers may pass null. A non-null map belongs to the caller and is changed in place by
        // the puts below.
        if(customParams == null){ customParams = new HashMap<>(4); }
        //新建动态：页面标题固定
        customParams.putIfAbsent("billType", this.getBillType(formId));
        customParams.putIfAbsent("isChange", Boolean.FALSE);
        customParams.putIfAbsent("billapplyType", 0);
        //编辑动态和查看动态：页面标题固定
        if(pkId != null && pkId != 0){
            customParams.put("billpkid", String.valueOf(pkId));
        }
        //记录原始反跳页面标识
        if(HRStringUtils.isNotEmpty(formId)){
            // openBill(IFormView) later removes this entry and uses it as the form to show inside
            // the container.
            customParams.put("billformid", formId);
        }

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_billcontainer");
        // When MobileCommonServiceHelper reports formId as an other form id and the app id is
        // empty, "hssc" or "wtss", the container opens under "wtam". checkRightAppId is also set,
        // so checkRight checks permission against "wtam".
        boolean otherFormId = MobileCommonServiceHelper.getInstance().isOtherFormId(formId);
		boolean changeRightAppId = HRStringUtils.isEmpty(appId) || HRStringUtils.equals("hssc", appId) || HRStringUtils.equals("wtss", appId);
        if (otherFormId && changeRightAppId) {
        	showParameter.setAppId("wtam");
			 //缓存里就检查wtam权限，新建一个参数传递checkRightAppId
			 appId = "wtam";
			showParameter.setCustomParam("checkRightAppId", appId);
        }
        // Records the app id, possibly replaced above. checkRight falls back to it when no
        // checkRightAppId was set.
        customParams.put("billappid", appId);
        showParameter.setHasRight(Boolean.TRUE);
        if(plugin != null){
            // The action id lets the plugin tell this container's close apart from other forms in
            // its close callback.
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "actionid_billcontainer"));
        }
        // Copied last so that every default and override above reaches the container.
        customParams.forEach((key, value) -> {
            showParameter.setCustomParam(key, value);
        });
        view.showForm(showParameter);
    }

    /**
     * Returns null when no params are present or permission is granted, otherwise a localised "no
     * right" message. It maps the params to a PC entity, then checks one permission item on that
     * entity with org id 0 for the current user. Only a checkPermission result of 1 counts as
     * granted.
     */
    public String checkRight(FormShowParameter formShowParameter){
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams == null || customParams.isEmpty()){
            return null;
        }
        Integer billType = (Integer) customParams.get("billType");
        Boolean isChange = (Boolean) customParams.get("isChange");
        Integer applyType = (Integer) customParams.get("billapplyType");
        // Example: billType 2, isChange false and applyType 0 give "wtabm_vaapplyself", the entity
        // whose permission is checked.
        String targetEntityId = this.getBillTypePage(billType, isChange, applyType);
        //校验权限，无查看权限报错，无数据权限报错，
        String pkIdStr = (String) customParams.get("billpkid");
        String permissionItemId;
        // A bill id in the params means an existing bill and selects the first item id. A new bill
        // uses the second.
        if (HRStringUtils.isNotEmpty(pkIdStr)){//查看权限项
            permissionItemId = "47150e89000000ac";
        }else {
            permissionItemId = "47156aff000000ac";
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(targetEntityId);
        PermissionControlType permissionControlType = mainEntityType.getPermissionControlType();
        String dimType = permissionControlType.getDimension();
        // Entities without a configured permission dimension are checked along the "DIM_ORG"
        // dimension.
        if(HRStringUtils.isEmpty(dimType)) {
            dimType = "DIM_ORG";
        }
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // The app id forced by openContainer wins. Otherwise the app id recorded in "billappid" is
        // used.
        String checkRightAppId = (String) formShowParameter.getCustomParam("checkRightAppId");
        if(HRStringUtils.isEmpty(checkRightAppId)) {
        checkRightAppId = (String) customParams.get("billappid");
        }
        long userId = RequestContext.get().getCurrUserId();
        int result = permissionService.checkPermission(userId, dimType, 0L,checkRightAppId,
                targetEntityId, permissionItemId);
        if(result != 1) {
			// The message names both the entity's display name and the permission item, so the
			// user sees what is missing.
			String otherCaption = EntityMetadataCache.getDataEntityType(targetEntityId).getDisplayName().getLocaleValue();
			String permissionName = PermItemHelper.getPermItemNameById(permissionItemId);
			//提示权限不足
			return BillContainerKDStringHelper.notRight(otherCaption, permissionName);
        }
        return null;
    }

    /**
     * An explicit "billcaption" param takes priority. Without params the result is the empty
     * string; otherwise the caption comes from the bill type, change flag and apply type.
     */
    public String getCaption(FormShowParameter formShowParameter){
        String caption = "";
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams == null || customParams.isEmpty()){
            return caption;
        }
        Object obj = customParams.get("billcaption");
        if (!HRObjectUtils.isEmpty(obj)){
            return (String) obj;
        }

        Integer billType = (Integer) customParams.get("billType");
        Boolean isChange = (Boolean) customParams.get("isChange");
        Integer applyType = (Integer) customParams.get("billapplyType");
        //获取标题，目前就固定的
        return this.getBillCaption(billType, isChange, applyType);
    }

    /**
     * 打开单据容器动态页面或XXTmp页面
     */
    public void openBill(IFormView view){
        BillUnifyService.getUserId(view);
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        //页面标识
        String formId = (String) customParams.get("billformid");
        // The single-argument variant always places the bill in the container's "flexpanelap_bill"
        // panel.
        MobileBillShowParameter showParameter = this.getDefaultMobileBill(formId);
        showParameter.setHasRight(true);
        // Removing the entry from the container's own params stops it being copied on to the bill
        // page below. The same holds for "billpkid".
        if(HRStringUtils.isNotEmpty(formId)){
            customParams.remove("billformid");
        }
        String pkIdStr = (String) customParams.get("billpkid");
        // With a bill id the bill opens in VIEW status for that id, and Long.parseLong requires a
        // numeric string. Without one, the parameter keeps its default status.
        if(HRStringUtils.isNotEmpty(pkIdStr)){
            //查看打开
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setPkId(Long.parseLong(pkIdStr));
            customParams.remove("billpkid");
        }
        customParams.forEach((key, value) -> {
            showParameter.setCustomParam(key, value);
        });
        view.showForm(showParameter);
    }


    /**
     * 以查看状态打开已保存的单据
     */
    @Deprecated
    public void OpenDetailPageOfSave(IFormView billView, String targetFormId, long pkId,
                                 Map<String, Object> customParams){
        // Same behaviour as openDetailPageOfSave: the bill opens in view status in the container.
        this.openBill(billView, targetFormId, pkId, customParams, BillOperationStatus.VIEW);
    }

    /**
     * 以查看状态打开已保存的单据
     *
     */
    public void openDetailPageOfSave(IFormView billView, String targetFormId, long pkId,
                                     Map<String, Object> customParams){
        this.openBill(billView, targetFormId, pkId, customParams, BillOperationStatus.VIEW);
    }

    /**
     * 打开成功页
     *
     */
    public void openSuccessPage(IFormView billView, String applyName,
                                String applyFormId, long applyPkId){
        //获取容器页
        IFormView containerView = billView.getViewNoPlugin(billView.getFormShowParameter().getParentPageId());
        // Without a reachable parent page there is no container to navigate in, so nothing
        // happens.
        if (containerView == null){return;}

        //跳转到成功页

		MobileFormShowParameter showParameter =
				this.getDefaultMobileForm("wtbs_submitfeedback", billView);
		// Tells the success page whether the user came from team pages ("1") or their own pages
		// ("0").
		showParameter.setCustomParam("wtc_mob_target_open_page_type", this.judeSource(billView));
		//成功页标题
		showParameter.setCustomParam("name", applyName);
		// openDetailPageOfView reads "applyFormId" and "applyPkid" back from these params, and the
		// id is stored as a String.
		showParameter.setCustomParam("applyPkid", String.valueOf(applyPkId));
		showParameter.setCustomParam("applyFormId", applyFormId);
		showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);

		showParameter.setCaption(applyName); // 标题
		// Carries checkRightAppId, SOURCE and sourceApp forward when non-empty, so later
		// permission checks keep the same app.
		setCustomParam(billView, showParameter);
        // The form is shown through the container view. The container's pending action is then
        // sent through the bill view, the current request.
        containerView.showForm(showParameter);
		//关闭前页
		billView.sendFormAction(containerView);
    }


    /**
     * If the parent is not the container, only that parent is closed, when it exists. Otherwise
     * views are collected from billView upward until a home form id or the top. Example: bill,
     * container, X, "wtss_mobilehomepage" closes X, then the container, then the bill, and the
     * home page stays open.
     */
    public void returnHome(IFormView billView){
    	if (billView == null) {
		    return;
	    }
        IFormView bilContainView = billView.getViewNoPlugin(
                billView.getFormShowParameter().getParentPageId());
        if (bilContainView == null || !HRStringUtils.equals("wtbs_billcontainer",
                bilContainView.getFormShowParameter().getFormId())) {
            if (bilContainView != null) {
	            bilContainView.close();
	            billView.sendFormAction(bilContainView);
            }
	        return;
        }
		//关闭前页
        Stack<IFormView> stack = new Stack<>();
        Set<String> homeSet = new HashSet<>(2);
        homeSet.add("wtss_teamhomepage_m");
        homeSet.add("wtss_mobilehomepage");
        IFormView parentView = billView;
        while(parentView != null && !homeSet.contains(parentView.getFormShowParameter().getFormId())){
            stack.push(parentView);
            parentView = parentView.getParentView();
        }
        //关闭页面
        while(!stack.empty()){
            IFormView pop = stack.pop();
            pop.close();
            billView.sendFormAction(pop);
        }
    }

    /**
     * 查看页
     */
    public void openDetailPageOfView(IFormView successPageView) {
        //获取容器页
        IFormView containerView = successPageView.getViewNoPlugin(
                successPageView.getFormShowParameter().getParentPageId());
        if (containerView == null) {
            return;
        }
        //页号标识 + id
		Map<String, Object> customParams =
				successPageView.getFormShowParameter().getCustomParams();
        // Written by openSuccessPage. applyPkid stays a String and is passed to the String
        // overload of setPkId.
        String applyFormId = (String) customParams.get("applyFormId");
        String applyPkId = (String) customParams.get("applyPkid");
        MobileBillShowParameter showParameter =
                this.getDefaultMobileBill(applyFormId, successPageView);
		showParameter.setPkId(applyPkId);
		// The detail page is opened in view status with the workflow flag set to false.
		showParameter.setCustomParam("flagWorkFlow", Boolean.FALSE);
		showParameter.setBillStatus(BillOperationStatus.VIEW);
        // The three-argument variant also forces checkRightAppId "wtam" when applyFormId is an
        // other form id.
        setCustomParam(successPageView, showParameter, applyFormId);
		containerView.showForm(showParameter);
		//关闭前页
		successPageView.sendFormAction(containerView);
    }

    /**
     * 变更页
     */
    public void openChangePage(IFormView view, String formId,
                               Map<String, Object> customParams){
        //获取容器页
        IFormView containerView = view.getViewNoPlugin(
                view.getFormShowParameter().getParentPageId());
        // Without a container the change page cannot be shown, so nothing happens.
        if (containerView == null) {
            return;
        }
        MobileBillShowParameter showParameter =
                this.getDefaultMobileBill(formId, view);
        // customparams取值
        if (customParams != null && !customParams.isEmpty()) {
            // Caller params are copied first. setCustomParam runs afterwards, so its non-empty
            // checkRightAppId, SOURCE and sourceApp values replace caller entries with the same
            // keys.
            customParams.forEach((key, value) -> showParameter.setCustomParam(key, value));
        }
        // 传入checkRightAppId
        setCustomParam(view, showParameter, formId);
        containerView.showForm(showParameter);
        //关闭前页
        view.sendFormAction(containerView);
    }


    /**
     * 编辑页 customParams里传入标题新参数
     */
    public void openEditPage(IFormView view, String formId, long applyPkId,
                               Map<String, Object> customParams){
        // Opens the bill in edit status. Unlike view, it sets no "requestBeforeClose" client
        // param.
        this.openBill(view, formId, applyPkId, customParams, BillOperationStatus.EDIT);
    }

    /**
     * 返回
     */
    public void returnSource(IFormView billView){
    	if (billView == null) {
		    return;
	    }
        IFormView billContainView = billView.getViewNoPlugin(
                billView.getFormShowParameter().getParentPageId());
        //父页面是容器时关闭容器
        if (billContainView != null) {
        	String parentFormId = billContainView.getFormShowParameter().getFormId();
			    if (HRStringUtils.equals("wtbs_billcontainer", parentFormId)) {
                billContainView.close();
                billView.sendFormAction(billContainView);
      		  }
        }

    }

    /**
     * 查看页
     */
    public void openDetailPage(IFormView billView, String targetFormId, long applyPkId,
                               Map<String, Object> customParams){
        // Same call as openDetailPageOfSave: the bill opens in view status with the given id and
        // params.
        this.openBill(billView, targetFormId, applyPkId, customParams, BillOperationStatus.VIEW);
    }

    /**
     * Walks parent page ids starting from the view's parent, and the first form id found in either
     * set decides the result. Example: parent container, then "wtss_teamhomepage_m", gives "1".
     * Reaching the top with no match leaves "0".
     */
    private String judeSource(IFormView view){
        IFormView parentView = view.getViewNoPlugin(
                view.getFormShowParameter().getParentPageId());
        String targetPageType = "0";
        if (parentView == null){return targetPageType;}

        while(parentView != null){
            String parentViewFormId = parentView.getFormShowParameter().getFormId();
            if (TEAM_SET.contains(parentViewFormId)){
                targetPageType = "1";
                break;
            }else if(MYSELF_SET.contains(parentViewFormId)){
                targetPageType = "0";
                break;
            }else {
                parentView = parentView.getViewNoPlugin(
                        parentView.getFormShowParameter().getParentPageId());
            }
        }
        return targetPageType;
    }

    /**
     * Uses the text before the first underscore of formId: wtam gives 1, wtabm 2, wtom 3, wtpm 4
     * and wts 5. For example, "wtpm_x" gives 4, and any other prefix gives 0.
     */
    private int getBillType(String formId){
        String appNumber = StringUtils.substring(formId, 0,
                StringUtils.indexOf(formId, "_"));
        int billType = 0;
        //考勤
        if (StringUtils.equals(appNumber, "wtam")) {
            billType = 1;
        } else if (StringUtils.equals(appNumber, "wtabm")) {
            billType = 2;
        } else if (StringUtils.equals(appNumber, "wtom")) {
            billType = 3;
        } else if (StringUtils.equals(appNumber, "wtpm")) {
            billType = 4;
        } else if (StringUtils.equals(appNumber, "wts")) {
			billType = 5;
        }
        return billType;
    }

    /**
     * 根据单据类型、是否变更和申请类型获取PC端表单标识
     */
    private String getBillTypePage(Integer bileType, boolean isChange, Integer applyType) {
        String formIdOfPC = "";
        boolean isChangePage = (bileType == 1 || bileType == 2 || bileType == 3)&&isChange;
		if (isChangePage) {
			//自助
			if (1 == bileType && 0 == applyType) {//考勤
				formIdOfPC = "wtam_busiselfbillchange";
			} else if (2 == bileType && 0 == applyType) {//假勤
				formIdOfPC = "wtabm_vaupdateself";
			} else if (3==bileType && 0 == applyType) {//加班
				formIdOfPC = "wtom_otselfbillchange";
			}
			//代申请校验代申请权限
			 else if (1 == bileType && 1 == applyType) {//考勤
				formIdOfPC = "wtam_busibillchange";
			} else if (2 == bileType && (1 == applyType||2 == applyType)) {//假勤
				formIdOfPC = "wtabm_vaupdate";
			} else if (3==bileType && 1 == applyType) {//加班
				formIdOfPC = "wtom_otbillchange";
			}
		} else {
			if (1 == bileType && 0 == applyType) {//考勤
				formIdOfPC = "wtam_busitripselfbill";
			} else if (2 == bileType && 0 == applyType) {//假勤
				formIdOfPC = "wtabm_vaapplyself";
			} else if (3==bileType && 0 == applyType) {//加班
				formIdOfPC = "wtom_otbillself";
			} else if (4 == bileType && 0 == applyType) {//补卡
				formIdOfPC = "wtpm_supsignself";
			}
			else if (5 == bileType && 0 == applyType) {//换班
				formIdOfPC = "wts_swshiftselfbill";
			}
			//代申请权限
			 else if (1 == bileType && 1 == applyType) {//考勤
				formIdOfPC = "wtam_busitripbill";
			} else if (2 == bileType && (1 == applyType||2 == applyType)) {//假勤
				formIdOfPC = "wtabm_vaapply";
			} else if (3==bileType && 1 == applyType) {//加班
				formIdOfPC = "wtom_overtimeapplybill";
			} else if (4 == bileType && 1 == applyType) {//补卡
				formIdOfPC = "wtpm_supsignpcqueryconf";
			}else if (5 == bileType && 1 == applyType) {//换班
				formIdOfPC = "wts_swshiftbill";
			}
		}
        return formIdOfPC;
    }

	/**
	 * 将当前页面的checkRightAppId、SOURCE、sourceApp参数传给目标页面
	 */
    private void setCustomParam(IFormView billView, MobileFormShowParameter showParameter) {
    	// 传入checkRightAppId
		String checkRightAppId = (String) billView.getFormShowParameter().getCustomParam("checkRightAppId");
		if (HRStringUtils.isNotEmpty(checkRightAppId)) {
			showParameter.setCustomParam("checkRightAppId", checkRightAppId);
		}
		// 传入wf
		String wf = (String) billView.getFormShowParameter().getCustomParam("SOURCE");
		if (HRStringUtils.isNotEmpty(wf)) {
			showParameter.setCustomParam("SOURCE", wf);
		}
		//sourceApp
		String source = (String) billView.getFormShowParameter().getCustomParam("sourceApp");
		if (HRStringUtils.isNotEmpty(source)) {
			showParameter.setCustomParam("sourceApp", source);
		}
	}
    /**
     * Same copying as the two-argument version. The "wtam" override comes after the copied
     * checkRightAppId, so for an other form id it always wins.
     */
    private void setCustomParam(IFormView billView, MobileBillShowParameter showParameter, String targetFormId) {
		// 传入checkRightAppId
		String checkRightAppId = (String) billView.getFormShowParameter().getCustomParam("checkRightAppId");
		if (HRStringUtils.isNotEmpty(checkRightAppId)) {
			showParameter.setCustomParam("checkRightAppId", checkRightAppId);
		}
		// 传入wf
		String wf = (String) billView.getFormShowParameter().getCustomParam("SOURCE");
		if (HRStringUtils.isNotEmpty(wf)) {
			showParameter.setCustomParam("SOURCE", wf);
		}
		boolean otherFormId = MobileCommonServiceHelper.getInstance().isOtherFormId(targetFormId);
		if (otherFormId) {
			showParameter.setCustomParam("checkRightAppId", "wtam");
		}
		//sourceApp
		String source = (String) billView.getFormShowParameter().getCustomParam("sourceApp");
		if (HRStringUtils.isNotEmpty(source)) {
			showParameter.setCustomParam("sourceApp", source);
		}
	}

    /**
     * VIEW sets both bill and operation status plus "requestBeforeClose". EDIT sets both statuses
     * to edit. Any other status leaves only the id set.
     */
    private void openBill(IFormView billView, String targetFormId, long applyPkId, Map<String, Object> customParams,
                          BillOperationStatus status){
        //获取容器页
        IFormView containerView = billView.getViewNoPlugin(
                billView.getFormShowParameter().getParentPageId());
        if (containerView == null) {
            return;
        }
        //页号标识 + id
        MobileBillShowParameter showParameter =
                this.getDefaultMobileBill(targetFormId, billView);
        // The id is set before the status branch, so it applies to every status.
        showParameter.setPkId(applyPkId);
        if(BillOperationStatus.VIEW == status){
            showParameter.setBillStatus(status);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        }else if(BillOperationStatus.EDIT == status){
            showParameter.setBillStatus(status);
            showParameter.setStatus(OperationStatus.EDIT);
        }
        // customparams取值
        if (customParams != null && !customParams.isEmpty()) {
            // Copied before setCustomParam, so the propagated permission and source params take
            // precedence over caller entries with the same keys.
            customParams.forEach((key, value) -> showParameter.setCustomParam(key, value));
        }
		// 传checkRightAppId进去
		setCustomParam(billView, showParameter, targetFormId);
		containerView.showForm(showParameter);
        //关闭前页
        billView.sendFormAction(containerView);
    }

    /**
     * Used when the container itself opens the first bill, so the target is fixed to the
     * container's panel rather than inherited.
     */
    private MobileBillShowParameter getDefaultMobileBill(String targetFormId){
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap_bill");
        showParameter.setFormId(targetFormId);
        return showParameter;
    }

    /**
     * Inherits the current view's show type and target key, so the next page opens in the same
     * slot inside the container.
     */
    private MobileBillShowParameter getDefaultMobileBill(String targetFormId, IFormView curView){
        OpenStyle openStyle = curView.getFormShowParameter().getOpenStyle();
        ShowType showType = openStyle.getShowType();
        String targetKey = openStyle.getTargetKey();
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(targetFormId);
        return showParameter;
    }

	/**
	 * Same inheritance as getDefaultMobileBill, but builds a plain mobile form parameter for
	 * non-bill pages such as the success page.
	 */
	private MobileFormShowParameter getDefaultMobileForm(String targetFormId, IFormView billView) {
		OpenStyle openStyle = billView.getFormShowParameter().getOpenStyle();
		ShowType showType = openStyle.getShowType();
		String targetKey = openStyle.getTargetKey();
		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		showParameter.getOpenStyle().setShowType(showType);
		showParameter.getOpenStyle().setTargetKey(targetKey);
		showParameter.setFormId(targetFormId);
		return showParameter;
	}


    private String getBillCaption(Integer bileType, boolean isChange, Integer applyType) {
		String formIdOfPC = "";
		//批量假勤
		if (2 == applyType && bileType == 2) {
			if (isChange) {
				formIdOfPC = BatchBillKDString.batchVaChange();
			} else {
				formIdOfPC = BatchBillKDString.batchVa();
			}
			return formIdOfPC;
		}
		// Change captions cover types 1 to 4, one more than getBillTypePage. They choose the
		// "other" caption when applyType's text equals BillApplyTypeEnum.OTHER's code.
		boolean isChangePage = (bileType == 1 || bileType == 2 || bileType == 3 || bileType == 4) && isChange;
		if (isChangePage) {
			//变更
			formIdOfPC = HRStringUtils.equals(BillApplyTypeEnum.OTHER.getCode(), applyType + "")
					? BillContainerKDStringHelper.billChangeOther() : BillContainerKDStringHelper.billChange();
		} else {
			// Apply type 0 selects the self-service caption and 1 the on-behalf one. Any other
			// combination returns the empty string.
			if (1 == bileType && 0 == applyType) {//考勤
				formIdOfPC = BillContainerKDStringHelper.tpBill();
			} else if (2 == bileType && 0 == applyType) {//假勤
				formIdOfPC = BillContainerKDStringHelper.vaBill();
			} else if (3==bileType && 0 == applyType) {//加班
				formIdOfPC = BillContainerKDStringHelper.otBill();
			} else if (4 == bileType && 0 == applyType) {//补卡
				formIdOfPC = BillContainerKDStringHelper.adBill();
			}
			else if (5 == bileType && 0 == applyType) {//换班
				formIdOfPC = BillContainerKDStringHelper.swBill();
			}
			//代申请权限
			else if (1 == bileType && 1 == applyType) {//考勤
				formIdOfPC = BillContainerKDStringHelper.tpOtherBill();
			} else if (2 == bileType && 1 == applyType) {//假勤
				formIdOfPC = BillContainerKDStringHelper.vaOtherBill();
			} else if (3==bileType && 1 == applyType) {//加班
				formIdOfPC = BillContainerKDStringHelper.otOtherBill();
			} else if (4 == bileType && 1 == applyType) {//补卡
				formIdOfPC = BillContainerKDStringHelper.adOtherBill();
			}
			else if (5 == bileType && 1 == applyType) {//换班
				formIdOfPC = BillContainerKDStringHelper.swOtherBill();
			}

		}
		return formIdOfPC;
	}
}
