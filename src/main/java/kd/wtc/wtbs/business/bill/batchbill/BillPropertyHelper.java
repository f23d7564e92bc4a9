/*
 * Copies field values from a source data object into a target bill data model. setModelDataValue
 * first flattens both entity types into property records at header, entry and sub-entry level. It
 * then pairs each target field with a source field, drops target fields that have no pair, and
 * writes the values by the level of the target field. With selectToEditIndex at 0 or more, values
 * come from one chosen source entry row. Otherwise target rows are appended and filled one-to-one
 * with source rows, or a single target row is filled when writeToIndex is set. Call setPropertyMap
 * before setModelDataValue, because the pairing step reads propertyMap.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 单据属性赋值复写辅助类
 */
public class BillPropertyHelper {
	private IDataModel targetModel;
	/**
	 * Data entity of targetModel; the code reads only its entity type, and every write goes
	 * through targetModel.
	 */
	private DynamicObject targetDy;
	private DynamicObject sourceDy;
	/**
	 * Row of the source entry to read from; -1 selects the one-to-one branch in setBillModelValue,
	 * and 0 or more selects the indexed branch.
	 */
	private int selectToEditIndex;
	/**
	 * Target entry row to overwrite; -1 means rows are appended in the one-to-one branch, and 0 or
	 * more writes into that existing row instead of creating entry rows.
	 */
	private int writeToIndex;
	/**
	 * Maps a target property name to a source property name; setValueRelationShip uses it as one
	 * of its two pairing rules.
	 */
	private Map<String, String> propertyMap;

	/**
	 * Leaves both indexes at -1, so setBillModelValue takes the one-to-one branch unless
	 * setWriteToIndex is called.
	 */
	public BillPropertyHelper(IDataModel targetModel, DynamicObject sourceDy) {
		this.targetModel = targetModel;
		this.targetDy = targetModel.getDataEntity();
		this.sourceDy = sourceDy;
		this.selectToEditIndex = -1;
		this.writeToIndex = -1;
	}

	/**
	 * A selectToEditIndex of 0 or more makes setBillModelValue use the indexed branch; it must be
	 * a valid row of the source entry.
	 */
	public BillPropertyHelper(IDataModel targetModel, DynamicObject sourceDy, int selectToEditIndex) {
		this.targetModel = targetModel;
		this.targetDy = targetModel.getDataEntity();
		this.sourceDy = sourceDy;
		this.selectToEditIndex = selectToEditIndex;
		this.writeToIndex = -1;
	}

	public void setPropertyMap(Map<String, String> propertyMap) {
		this.propertyMap = propertyMap;
	}

	public void setWriteToIndex(int writeToIndex) {
		this.writeToIndex = writeToIndex;
	}

	/**
	 * The steps must run in this order: pairing needs both property lists, the check removes
	 * unpaired target fields, and only then are values written.
	 */
	public void setModelDataValue() {

		// 修改单收集目标单据属性
		List<DataEntityPropInfo> targetPropInfos = new ArrayList<>(16);
		// Entry and sub-entry fields are flattened into the same list as header fields, each
		// tagged with its level and parent names.
		collectProps(targetDy.getDataEntityType(), targetPropInfos);

		// 原单收集属性
		List<DataEntityPropInfo> sourcePropInfos = new ArrayList<>(16);
		collectProps(sourceDy.getDataEntityType(), sourcePropInfos);

		// 寻找属性对应关系
		setValueRelationShip(targetPropInfos, sourcePropInfos);

		// 校验属性对应关系
		checkValueRelationShip(targetPropInfos);

		// 实际给单据赋值
		setBillModelValue(targetPropInfos);
	}

	/**
	 * Splits the paired target fields by their own level. collectProps never marks a field as both
	 * entry and sub-entry, so each field lands in exactly one list.
	 */
	private void setBillModelValue(List<DataEntityPropInfo> propInfos) {

		// A修改单收集单据主属性
		List<DataEntityPropInfo> modelProps = new ArrayList<>(propInfos.size());
		// B修改单收集单据单据体属性
		List<DataEntityPropInfo> entryProps = new ArrayList<>(propInfos.size());
		// C修改单收集单据单据体的子项属性
		List<DataEntityPropInfo> subEntryProps = new ArrayList<>(propInfos.size());
		// 收集
		for (DataEntityPropInfo propInfo : propInfos) {
			if (!propInfo.isEntry() && !propInfo.isSubEntry()) {
				modelProps.add(propInfo);
				continue;
			}
			if (propInfo.isEntry()) {
				entryProps.add(propInfo);
				continue;
			}
			if (propInfo.isSubEntry()) {
				subEntryProps.add(propInfo);
			}
		}
		// The header list is handled before the entry list, and the entry list before the
		// sub-entry list. The sub-entry step locates its target rows from the entry rows that the
		// entry step has just created.
		if (this.selectToEditIndex >= 0){
			// 直辖主属性逻辑（处理单据头）
			setModelValueIndex(modelProps);
			// 直辖单据体属性逻辑
			setEntryValueIndex(entryProps);
			// 直辖单据体子项属性逻辑
			setSubEntryIndex(subEntryProps);
		}else{
			// A按照一行处理（处理单据头）
			setModelValue(modelProps);
			// B按照一一对应处理（处理单据体）
			setEntryValue(entryProps);

			// C按照一一对应处理（处理子项）
			setSubEntry(subEntryProps);
		}


	}

	/**
	 * 直辖打开才生效
	 * A直辖逻辑  按照修改单中选择的数据行数，根据选择进入的Index顺序对单据头对应字段进行赋值
	 * @param modelProps  当前单据头修改的字段
	 */
	private void setModelValueIndex(List<DataEntityPropInfo> modelProps) {
		// Each target header field takes its value from a source header field, from row
		// selectToEditIndex of a source entry, or from the first sub-entry row under that entry
		// row. If that sub-entry is empty, the field is left unchanged.
		for (DataEntityPropInfo propInfo : modelProps) {
			// 根据字段过滤关系,如果属性找不到对应关系，跳过
			DataEntityPropInfo valueProp = propInfo.getValueProp();
			if (valueProp == null) {
				continue;
			}
			// 单据头字段
			if (!valueProp.isEntry() && !valueProp.isSubEntry()) {
				// 单据头字段直接取源单对应字段的值
				targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()));
			}else {
				// 单据体或子项字段 起码需要先传index
				if (selectToEditIndex >= 0){
					// 单据体
					if (valueProp.isEntry()) {
						// For an entry field, getParent is the name of the entry that owns it.
						DynamicObjectCollection entryColl = sourceDy.getDynamicObjectCollection(valueProp.getParent());
						// 拿到对应index的数据
						DynamicObject entryDy = entryColl.get(selectToEditIndex);
						targetModel.setValue(propInfo.getPropName(), entryDy.get(valueProp.getPropName()));
					}
					
					if (valueProp.isSubEntry()) {
						// For a sub-entry field, getParentParent names the entry that holds the
						// sub-entry, and getParent names the sub-entry itself.
						DynamicObjectCollection entryColl = sourceDy.getDynamicObjectCollection(valueProp.getParentParent());
						// 拿到对应index的数据
						DynamicObject entryDy = entryColl.get(selectToEditIndex);
						DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(valueProp.getParent());
						if (!subEntryColl.isEmpty()) {
							targetModel.setValue(propInfo.getPropName(), subEntryColl.get(0).get(valueProp.getPropName()));
						}
					}
				}
			}
		}
	}

	/**
	 * 直辖打开才生效
	 * B直辖逻辑  按照修改单中选择的数据行数，根据选择进入的Index顺序对单据体单据字段对应字段进行赋值
	 * @param entryProps  当前单据体修改的字段信息
	 */
	private void setEntryValueIndex(List<DataEntityPropInfo> entryProps) {
		// 去掉找不到对应关系或对应的不是单据体、子项字段的属性
		entryProps.removeIf(item -> item.getValueProp() == null || (!item.getValueProp().isEntry() && !item.getValueProp().isSubEntry()));
		// An empty list returns here, so no target entry row is created.
		if (WTCCollections.isEmpty(entryProps)) {
			return;
		}

		// Supplies the name of the target entry to which one new row is added.
		Optional<DataEntityPropInfo> any = entryProps.stream().filter(item -> HRStringUtils.isNotEmpty(item.getParent())).findAny();

		if (any.isPresent()) {
			// 先新增一行
			targetModel.createNewEntryRow(any.get().getParent());
			// 再赋值
			for (DataEntityPropInfo propInfo : entryProps) {
				// 根据字段过滤关系,如果属性找不到对应关系，跳过
				DataEntityPropInfo valueProp = propInfo.getValueProp();
				if (valueProp == null) {
					continue;
				}
				// 单据体字段
				if (valueProp.isEntry()){
					// 从原单找到单据体集合
					DynamicObjectCollection entryColl = sourceDy.getDynamicObjectCollection(valueProp.getParent());
					// 根据index取值
					DynamicObject entryDy = entryColl.get(selectToEditIndex);
					// Values are written to row 0 of the target entry, not to the index of the row
					// just created.
					targetModel.setValue(propInfo.getPropName(), entryDy.get(valueProp.getPropName()), 0);
				}
				
				if (valueProp.isSubEntry()){
					// 从原单找到子项集合
					DynamicObjectCollection entryColl = sourceDy.getDynamicObjectCollection(valueProp.getParentParent());
					// 根据index取值
					DynamicObject entryDy = entryColl.get(selectToEditIndex);
					DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(valueProp.getParent());
					if (!subEntryColl.isEmpty()) {
						// A source sub-entry field gives the value of its first sub-entry row
						// under the chosen source entry row.
						targetModel.setValue(propInfo.getPropName(), subEntryColl.get(0).get(valueProp.getPropName()), 0);
					}
				}

			}
		}
	}
	
	/**
	 * 直辖打开才生效
	 * C直辖逻辑  按照修改单中选择的数据行数，根据选择进入的Index顺序对单据体子项单据字段对应字段进行赋值
	 * 判断当前字段是不是子项的字段，直接取源数据的值
	 * @param subEntryProps  当前子项修改的字段信息
	 */
	private void setSubEntryIndex(List<DataEntityPropInfo> subEntryProps) {
		// In the indexed branch, only sub-entry fields paired with source sub-entry fields are
		// kept. Sub-entry fields paired with header or entry fields are dropped.
		subEntryProps.removeIf(item -> item.getValueProp() == null ||
				(!item.getValueProp().isSubEntry()));

		if (!(WTCCollections.isEmpty(subEntryProps)) && selectToEditIndex >= 0) {
			// 子项集合
			// 取第一个子项字段(上面已过滤掉无对应关系的字段)
			DataEntityPropInfo propInfo0 = subEntryProps.get(0);
            // The first remaining field decides which source sub-entry is read, and so how many
            // rows are created for all the fields.
            DataEntityPropInfo valueProp0 = propInfo0.getValueProp();
			// 将当前单据体行切换回第一行（后面setValue的index都是按照第0行对应）
	        targetModel.setEntryCurrentRowIndex(propInfo0.getParentParent(), 0);
			// 从原单找到子项集合并按照当前index取数
			DynamicObjectCollection entryColl = sourceDy.getDynamicObjectCollection(valueProp0.getParentParent());
			// 根据index取值
			DynamicObject entryDy = entryColl.get(selectToEditIndex);
            DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(valueProp0.getParent());

			// 批量创建当前item对应的子项行
            targetModel.batchCreateNewEntryRow(propInfo0.getParent(), subEntryColl.size());
			// 再赋值
			for (DataEntityPropInfo propInfo : subEntryProps) {
				DataEntityPropInfo valueProp = propInfo.getValueProp();
				if (valueProp == null) {
					continue;
				}
				// 循环每一个item
				for (int index = 0; index < subEntryColl.size(); index++){
					DynamicObject valueEntry = subEntryColl.get(index);
					// 子项字段
					if (valueProp.isSubEntry()){
						// The arguments are the value, the sub-entry row, and the parent entry
						// row, which is always 0 here.
						targetModel.setValue(propInfo.getPropName(), valueEntry.get(valueProp.getPropName()), index,
								0);
					}

				}
			}
		}

	}

	/**
	 * A按照一行处理（处理单据头）
	 *
	 * @param modelProps 项修改的单据头字段
	 */
	private void setModelValue(List<DataEntityPropInfo> modelProps) {

		// In the one-to-one branch, only header fields paired with source header fields are
		// written. Header fields paired with entry or sub-entry fields are ignored.
		for (DataEntityPropInfo propInfo : modelProps) {
			// 根据字段过滤关系,如果属性找不到对应关系，跳过
			DataEntityPropInfo valueProp = propInfo.getValueProp();
			if (valueProp == null) {
				continue;
			}
			// 单据头字段
			if (!valueProp.isEntry() && !valueProp.isSubEntry()) {
				targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()));
			}

		}
	}

	/**
	 * B按照一一对应处理（处理单据体）     valueEntryEntity.size才是对应源数据的一对一关系
	 * @param entryProps 此项修改的单据体信息
	 */
	private void setEntryValue(List<DataEntityPropInfo> entryProps) {

		if (WTCCollections.isEmpty(entryProps)) {
			return;
		}
		// 如果配置了关系，取第一个字段的源entry数据量作为对照创建可用的单据体id
		List<DataEntityPropInfo> fromEntryProps = entryProps.stream().filter(item -> item.getValueProp() != null && item.getValueProp().isEntry()).collect(Collectors.toList());
		// This is true only when setEntryFromEntry batch-created rows, which needs a non-empty
		// list and writeToIndex below 0.
		boolean isCreatedRow = setEntryFromEntry(fromEntryProps);
		// 赋值操作中的最大行数
		int valueEntrySize = 0;
		// 目标单据体写值的起始行
		int startIndex;
		// 已按单据体一一对应创建了行，或写入指定行
		if (isCreatedRow || writeToIndex >= 0){
			// 源数据的行数
			valueEntrySize = fromEntryProps.isEmpty() ? 0 : sourceDy.getDynamicObjectCollection(fromEntryProps.get(0).getValueProp().getParent()).size();
			// 目标单据体的行数
			int modelEntrySize = targetModel.getEntryRowCount(entryProps.get(0).getParent());
			// This gives the first of the appended rows. Example: the target had 2 rows and the
			// source has 3, so 3 rows are added, the count is 5, and startIndex is 5 - 3 = 2.
			startIndex = modelEntrySize - valueEntrySize;
		}else{
			// With no entry-to-entry pairs, the row count before the append is the index of the
			// single new row. Example: 2 existing rows give startIndex 2.
			startIndex = targetModel.getEntryRowCount(entryProps.get(0).getParent());
			// 新增一行
			targetModel.createNewEntryRow(entryProps.get(0).getParent());
		}
		// 配置过属性关系的单据体字段进行写值
		for (DataEntityPropInfo propInfo : entryProps) {
			// 根据字段过滤关系
			DataEntityPropInfo valueProp = propInfo.getValueProp();
			// 单据体字段，或未配置关系，跳过
			if (valueProp == null || (valueProp.isEntry() || valueProp.isSubEntry())) {
				// Fields paired with entry fields were written in setEntryFromEntry. Fields paired
				// with sub-entry fields are not written at all in this branch.
				continue;
			}
			// 两条腿  非配置单据体关系的赋值直接单独处理
			if (writeToIndex < 0){
				// 未从单据体一对一处理
				if (!isCreatedRow) {
					// Only the single row created above receives the header value.
					targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()), startIndex);
				}else {
					// 从单据体一对一处理
					for (int index = 0; index < valueEntrySize; index++) {
						// 每一行都写入同一个单据头的值
						targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()), startIndex + index);
					}
				}
			}else {
				// The header value is written into the chosen existing row, and no row is created.
				targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()), writeToIndex);

			}


		}

	}

	/**
	 * 按单据体对应关系给单据体赋值
	 *
	 * @param fromEntryProps 从单据体赋值的单据体关系字段
	 * @return 通过本关系，是否能一一对应且已存值
	 */
	private boolean setEntryFromEntry(List<DataEntityPropInfo> fromEntryProps) {
		if (WTCCollections.isEmpty(fromEntryProps)) {
			return false;
		}
		// Rows are created once, for the first pair only. Every later pair writes into the same
		// block, offset by entrySize.
		boolean isCreatedRow = false;
		int entrySize = 0;
		for (DataEntityPropInfo propInfo : fromEntryProps) {
			DataEntityPropInfo valueProp = propInfo.getValueProp();
			if (valueProp != null && valueProp.isEntry()) {
				DynamicObjectCollection valueEntryEntity = sourceDy.getDynamicObjectCollection(valueProp.getParent());
				DynamicObjectCollection billEntryEntity = targetModel.getEntryEntity(propInfo.getParent());
				// 批量创建行且赋值
				if (!isCreatedRow  && writeToIndex < 0) {
					// The row count taken before the batch create is the index of the first new
					// row.
					entrySize = billEntryEntity.size();
					// Creates as many rows as the source entry has; an empty source entry adds
					// none but still marks the rows as created.
					targetModel.batchCreateNewEntryRow(propInfo.getParent(), valueEntryEntity.size());
					isCreatedRow = true;
				}
				// 两条腿  里边配置了源数据关系的数据
				if (writeToIndex < 0){
					for (int index = 0; index < valueEntryEntity.size(); index++) {
						// 源单据体逐行对应新建的行
						targetModel.setValue(propInfo.getPropName(), valueEntryEntity.get(index).get(valueProp.getPropName()), entrySize + index);
					}
				}else {
					// 写入指定行时，直接写入原数据的第一条数据
					targetModel.setValue(propInfo.getPropName(), valueEntryEntity.get(0).get(valueProp.getPropName()), writeToIndex);
				}



			}

		}
		// The result is false whenever writeToIndex is set, which makes setEntryValue skip the
		// appended-row handling.
		return isCreatedRow;

	}

	/**
	 * C按照一一对应处理（处理子项）会按照第一个配置子项的字段，为源数据的每一个单据体批量创建索引为0的子项行
	 * 简而言之：子项只在生成的时候按照配置结构来，但是填值不一定按照这个来，整个分录下的子项都填写一样的值
	 * @param subEntryProps 此项修改的单据体信息
	 */
	private void setSubEntry(List<DataEntityPropInfo> subEntryProps) {

		if (WTCCollections.isEmpty(subEntryProps)) {
			return;
		}
		// 目标单据体的行数
		int entrySize = targetModel.getEntryEntity("entryentity").size();
		// 源数据的单据体
		DynamicObjectCollection valueEntryEntity = sourceDy.getDynamicObjectCollection("entryentity");
		// 源数据单据体的行数
		int valueEntrySize = valueEntryEntity.size();
		// 目标单据体中对应源数据第一行的行号
		int startSize = entrySize - valueEntrySize;
		// 分离出只和子项分录有关的配置项
		List<DataEntityPropInfo> fromSubEntryProps = subEntryProps.stream().filter(item -> item.getValueProp() != null && item.getValueProp().isSubEntry()).collect(Collectors.toList());
		// Creates and fills the sub-entry rows for sub-entry-to-sub-entry pairs. It returns true
		// whenever that list is not empty.
		boolean isCreatedRow = setSubEntryFromSubEntry(fromSubEntryProps);
		
		// 未配置子项映射时，按照当前需要修改的子项字段的第一个进行创建（为源单据体每一个创建一行）
		if (!isCreatedRow  && writeToIndex < 0) {
			DataEntityPropInfo propInfo = subEntryProps.get(0);
			for (int index = 0; index < valueEntryEntity.size(); index++) {
				// 切换目标单据体当前行
				targetModel.setEntryCurrentRowIndex(propInfo.getParentParent(), startSize + index);
				// 只创建一行
				targetModel.createNewEntryRow(propInfo.getParent());
			}
		}
		// 再精确修改内部的每一个配置完成的字段
		for (DataEntityPropInfo propInfo : subEntryProps) {
			// 根据字段过滤关系
			DataEntityPropInfo valueProp = propInfo.getValueProp();
			// 未配置关系，跳过
			if (valueProp == null) {
				continue;
			}

			// Each target entry row from startSize onward gets values from the source entry row at
			// the same offset.
			if (writeToIndex < 0){
				// 一个个填写分录
				for (int index = 0; index < valueEntryEntity.size(); index++) {
					// 切换目标单据体当前行
					targetModel.setEntryCurrentRowIndex(propInfo.getParentParent(), startSize + index);
					// 源数据的单据体
					DynamicObject valueEntry = valueEntryEntity.get(index);
					// 初始化子项集合size
					int subEntrySize = 0;
					// 未配置子项对应关系
					if (!isCreatedRow) {
						// 单据头字段取源单值，单据体字段取源单据体当前行的值，写入第0行子项
						if (!valueProp.isEntry() && !valueProp.isSubEntry()) {
							targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()), 0,
									startSize + index);
						} else if (valueProp.isEntry()) {
							targetModel.setValue(propInfo.getPropName(), valueEntry.get(valueProp.getPropName()), 0,
									startSize + index);
						}

					} else {
						// 子项的源数据
						DynamicObjectCollection valueSubEntry = valueEntry.getDynamicObjectCollection(fromSubEntryProps.get(0).getValueProp().getParent());
						subEntrySize = valueSubEntry.size();
						// 按照源数据本身的子项信息依次赋值
						for (int ii = 0; ii < subEntrySize; ii++) {
							// 单据头字段
							if (!valueProp.isEntry() && !valueProp.isSubEntry()) {
								// 用当前循环的行数去循环赋值
								targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()), ii, startSize + index);
							} else if (valueProp.isEntry()) {
								// 单据体字段取源单据体当前行的值
								targetModel.setValue(propInfo.getPropName(), valueEntry.get(valueProp.getPropName()), ii, startSize + index);
							}
						}
					}
				}
			}else {
				// 单据头字段直接赋值（取第零行，也只有第零行）   子项另当别论
				if (!valueProp.isEntry() && !valueProp.isSubEntry()) {
					// With writeToIndex set, only sub-row 0 under that target entry row is
					// written, and no sub-entry rows are created here.
					targetModel.setValue(propInfo.getPropName(), sourceDy.get(valueProp.getPropName()), 0, writeToIndex);
				}else {
					if (valueProp.isEntry()) {
						// Entry-paired fields take their value from the first source entry row.
						targetModel.setValue(propInfo.getPropName(), valueEntryEntity.get(0).get(valueProp.getPropName()), 0, writeToIndex);
					}
				}
			}


		}
	}

	/**
	 * 设置单据体下子项的子项逻辑
	 * @param fromSubEntryProps 此项修改的单据体信息
	 */
	private boolean setSubEntryFromSubEntry(List<DataEntityPropInfo> fromSubEntryProps){

		if (WTCCollections.isEmpty(fromSubEntryProps)) {
			return false;
		}
		// 要改值的单据体（视作占位）
		int entrySize = targetModel.getEntryEntity("entryentity").size();
		// 源数据的单据体
		DynamicObjectCollection valueEntryEntity = sourceDy.getDynamicObjectCollection("entryentity");
		// 源数据单据体的行数
		int valueEntrySize = valueEntryEntity.size();
		// 目标单据体中对应源数据第一行的行号
		int startSize = entrySize - valueEntrySize;
		for (DataEntityPropInfo propInfo : fromSubEntryProps) {
			// 根据字段过滤关系
			DataEntityPropInfo valueProp = propInfo.getValueProp();
			// 配置了子项关系的字段需要批量创建子项
			if (valueProp != null && valueProp.isSubEntry()){
				// 是否已经创建过当前字段对应的行（写入指定行时只需要创建一次，否则每个单据体行都创建）
				boolean isCreatedRow = false;
				// 单据体逐行处理
				for (int index = 0; index < valueEntryEntity.size(); index++) {
					// 设置单据体当前行信息
					targetModel.setEntryCurrentRowIndex("entryentity", startSize + index);
					// 源数据单据体的当前行
					DynamicObject valueEntry = valueEntryEntity.get(index);
					// 源数据
					DynamicObjectCollection valueSubEntry = valueEntry.getDynamicObjectCollection(valueProp.getParent());
					// 单据体当前行下的分录size数量
					int subEntrySize = valueSubEntry.size();
					// With writeToIndex below 0, rows are created under every entry row. With
					// writeToIndex set, rows are created only on the first pass.
					if (!isCreatedRow || writeToIndex < 0) {
						targetModel.batchCreateNewEntryRow(propInfo.getParent(), subEntrySize);
						isCreatedRow = true;
					}
					// 两条腿  已处理逐条赋值
					if (writeToIndex < 0) {
						for (int ii = 0; ii < subEntrySize; ii++) {
							// 对应的字段取到值,保持索引即可
							targetModel.setValue(propInfo.getPropName(), valueSubEntry.get(ii).get(valueProp.getPropName()), ii, startSize + index);
						}
					}else {
						// Each source entry row writes the same cell in turn, so the value left is
						// from the last source entry row.
						targetModel.setValue(propInfo.getPropName(), valueSubEntry.get(0).get(valueProp.getPropName()), 0, writeToIndex);
					}
				}
			}
		}
		// Returns true for any non-empty list, even if the source entry has no rows and nothing
		// was created.
		return true;
	}

	/**
	 * 收集单据属性
	 *
	 * @param dataEntityType 单据
	 * @param propInfos      属性收集
	 */
	private void collectProps(IDataEntityType dataEntityType, List<DataEntityPropInfo> propInfos) {
		// Walks the properties of the type. For an entry property it recurses into the row type,
		// so fields of nested sub-entries are collected too.
		DataEntityPropertyCollection properties = dataEntityType.getProperties();
		for (IDataEntityProperty property : properties) {
			if (property instanceof EntryProp) {
				collectProps(((EntryProp) property).getItemType(), propInfos);
				continue;
			}
			// Skips the id and seq properties and any property whose name ends in "_id", so they
			// are never paired or written.
			if (property.getName().equals("id") || property.getName().equals("seq") || property.getName().endsWith("_id")) {
				continue;
			}
			DataEntityPropInfo propInfo = new DataEntityPropInfo();
			// The parent is the type that owns the property: the bill for header fields, and the
			// entry or sub-entry for the others.
			propInfo.setParent(property.getParent().getName());
			propInfo.setPropName(property.getName());
			propInfo.setEntry(property.getParent() instanceof EntryType && !(property.getParent() instanceof SubEntryType));
			propInfo.setSubEntry(property.getParent() instanceof SubEntryType);
			if (propInfo.isSubEntry()){
				// 给子项设置DyName
				propInfo.setParentParent(property.getParent().getParent().getName());
			}
			propInfos.add(propInfo);
		}
	}

	/**
	 * For each target field, source fields are scanned in collection order, and the first match
	 * under either rule wins. Because pairing is by name only, the first source field with a given
	 * name is used, whatever its level.
	 */
	private void setValueRelationShip(List<DataEntityPropInfo> propInfos, List<DataEntityPropInfo> valuePropInfos) {
		for (DataEntityPropInfo propInfo : propInfos) {
			for (DataEntityPropInfo valuePropInfo : valuePropInfos) {
				// 领域实体自定义字段
				if (valuePropInfo.getPropName().contains("_kxt")
						&& propInfo.getPropName().startsWith(valuePropInfo.getPropName())) {
					propInfo.setValueProp(valuePropInfo);
					break;
				}

				// 设置好的映射关系
				String propName = propInfo.getPropName();
				// Second rule: the mapped source name must equal the candidate's name exactly; an
				// empty mapping pairs nothing.
				String sourcePropName = propertyMap.get(propName);
				if (HRStringUtils.isNotEmpty(sourcePropName) && valuePropInfo.getPropName().equals(sourcePropName)) {
					propInfo.setValueProp(valuePropInfo);
					break;
				}
			}
		}
	}

	private void checkValueRelationShip(List<DataEntityPropInfo> propInfos) {
		// After this, every remaining target field has a paired source field, and only these
		// fields are written.
		propInfos.removeIf(item -> item.getValueProp() == null);
	}

}
