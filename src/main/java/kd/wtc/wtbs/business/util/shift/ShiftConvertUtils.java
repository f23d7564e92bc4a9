/*
 * Converts a shift evaluation object into its SDK DTO form. Top-level fields are bean-copied
 * first, and the nested parts are then converted one by one: detail lists, flexible shift, middle
 * rule, and take-card rule with its time sequences. Copy failures are logged as warnings and never
 * rethrown, so callers always get a DTO back, though it may be only partly filled.
 */
package kd.wtc.wtbs.business.util.shift;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.common.dto.shift.BaseDataDto;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDetailDto;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftMiddleRuleDto;
import kd.sdk.wtc.wtbs.common.dto.shift.TakeCardRuleDto;
import kd.sdk.wtc.wtbs.common.dto.shift.TimeSeqDto;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.wtc.wtbs.common.model.evaluation.BaseDataVo;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.third.util.BeanUtils;

/**
 * shift VO和DTO之间转换
 */
public class ShiftConvertUtils {
    /**
     * Single logger that receives every swallowed copy exception from the conversion helpers.
     */
    private static final Log LOG = LogFactory.getLog(ShiftConvertUtils.class);

    /**
     * 功能描述: 班次VO转换成Dto对象
     *
     * @param shift shift对象
     * @return kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto
     */
    public static ShiftDto convertShift(Shift shift) {
        ShiftDto shiftDto = new ShiftDto();
        // If the bean copy throws, only a warning is logged and the nested conversions below still
        // run on the same DTO.
        try {
            BeanUtils.copyProperties(shiftDto, shift);
        } catch (Exception ex) {
            LOG.warn("复制属性shiftmiddlerule异常。", ex);
        }

        // The nested parts are set explicitly after the bulk copy, so whatever the copy put in
        // these properties is replaced by DTO-typed conversions.
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        shiftDto.setShiftDetailDtoList(convertShiftDetails(shiftDetailList));

        List<ShiftDetail> flexShift = shift.getFlexShift();
        shiftDto.setFlexShiftDto(convertShiftDetails(flexShift));

        // The middle rule always comes back as a DTO, empty when the source has none, while the
        // take-card rule comes back as null in that case.
        shiftDto.setShiftMiddleRuleDto(convertShiftMiddleRule(shift.getShiftMiddleRule()));

        shiftDto.setTakeCardRuleDto(convertTakeCardRule(shift.getTakeCardRule()));
        return shiftDto;
    }

    /**
     * A null list maps to null and an empty list to an empty list. Each detail is mapped field by
     * field without reflection, and only the shift period goes through copyBaseData.
     */
    private static List<ShiftDetailDto> convertShiftDetails(List<ShiftDetail> shiftDetails) {
        if (shiftDetails == null) {
            return null;
        }
        List<ShiftDetailDto> result = new ArrayList<>(shiftDetails.size());
        for (ShiftDetail shiftDetail : shiftDetails) {
            ShiftDetailDto shiftDetailDto = new ShiftDetailDto();
            shiftDetailDto.setShiftPeriod(copyBaseData(shiftDetail.getShiftPeriod()));
            shiftDetailDto.setCheckDate(shiftDetail.getCheckDate());
            shiftDetailDto.setShiftStartDate(shiftDetail.getShiftStartDate());
            shiftDetailDto.setShiftEndDate(shiftDetail.getShiftEndDate());
            shiftDetailDto.setShiftStartDateStr(shiftDetail.getShiftStartDateStr());
            shiftDetailDto.setShiftEndDateStr(shiftDetail.getShiftEndDateStr());
            shiftDetailDto.setRefStartDay(shiftDetail.getRefStartDay());
            shiftDetailDto.setRefEndDay(shiftDetail.getRefEndDay());
            shiftDetailDto.setOutWorkType(shiftDetail.getOutWorkType());
            shiftDetailDto.setEndPunchCardPointEntryId(shiftDetail.getEndPunchCardPointEntryId());
            shiftDetailDto.setStartPunchCardPointEntryId(shiftDetail.getStartPunchCardPointEntryId());
            shiftDetailDto.setWorkTimeStart(shiftDetail.isWorkTimeStart());
            shiftDetailDto.setWorkTimeEnd(shiftDetail.isWorkTimeEnd());
            shiftDetailDto.setWorkTime(shiftDetail.getWorkTime());
            result.add(shiftDetailDto);
        }
        return result;
    }

    /**
     * A null source gives null. A copy failure gives a DTO that is empty or only partly filled.
     */
    private static BaseDataDto copyBaseData(BaseDataVo baseDataVo) {
        if (baseDataVo == null) {
            return null;
        }
        BaseDataDto baseDataDto = new BaseDataDto();
        try {
            BeanUtils.copyProperties(baseDataDto, baseDataVo);
        } catch (Exception ex) {
            LOG.warn("复制属性basedatavo异常.", ex);
        }
        return baseDataDto;
    }

    /**
     * The ref date type is taken from the code of the middle reference date. If that reference
     * date is null, the resulting exception is caught and logged, and the DTO keeps only what the
     * bean copy had already set.
     */
    private static ShiftMiddleRuleDto convertShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        ShiftMiddleRuleDto shiftMiddleRuleDto = new ShiftMiddleRuleDto();
        if (shiftMiddleRule != null) {
            try {
                BeanUtils.copyProperties(shiftMiddleRuleDto, shiftMiddleRule);
                shiftMiddleRuleDto.setRefDateType(RefDateType.of(shiftMiddleRule.getMiddleRefDate().code));
            } catch (Exception ex) {
                LOG.warn("复制属性shiftmiddlerule异常。", ex);
            }
        }
        return shiftMiddleRuleDto;
    }

    /**
     * The time sequence conversion sits in the same try as the bean copy, so a failed copy leaves
     * the time sequence list unset.
     */
    private static TakeCardRuleDto convertTakeCardRule(TakeCardRule takeCardRule) {
        if (takeCardRule == null) {
            return null;
        }
        TakeCardRuleDto takeCardRuleDto = new TakeCardRuleDto();
        try {
            BeanUtils.copyProperties(takeCardRuleDto, takeCardRule);
            takeCardRuleDto.setTimeSeqDtoList(convertTimeSeqs(takeCardRule.getTimeSeqList()));
        } catch (Exception ex) {
            LOG.warn("复制属性takecardrule异常。", ex);
        }
        return takeCardRuleDto;
    }

    /**
     * Every source element adds one DTO even when its copy fails, so the output always has the
     * same length as the input.
     */
    private static List<TimeSeqDto> convertTimeSeqs(List<TimeSeq> timeSeqList) {
        if (timeSeqList == null) {
            return null;
        }
        List<TimeSeqDto> timeSeqDtos = new ArrayList<>(timeSeqList.size());
        for (TimeSeq timeSeq : timeSeqList) {
            TimeSeqDto timeSeqDto = new TimeSeqDto();
            try {
                BeanUtils.copyProperties(timeSeqDto, timeSeq);
            } catch (Exception ex) {
                LOG.warn("复制属性timeseq异常。", ex);
            }
            timeSeqDtos.add(timeSeqDto);
        }
        return timeSeqDtos;
    }
}
