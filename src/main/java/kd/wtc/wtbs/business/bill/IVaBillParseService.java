/*
 * Declares one call that parses leave bills by shifts from a VaBillParseParam into a list of
 * VaBillWithTimeVo.
 */
package kd.wtc.wtbs.business.bill;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.va.VaBillParseParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;

/**
 * 休假单按班次解析服务
 */
public interface IVaBillParseService {

    List<VaBillWithTimeVo> parseVaBillByShifts(VaBillParseParam params);
}
