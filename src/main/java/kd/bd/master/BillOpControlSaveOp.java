/*
 * Prepares lifecycle control records inside the save transaction. onPreparePropertys ensures the
 * entries, base data type, status, enable and both whitelist fields are loaded, and
 * beginOperationTransaction then marks every record with status C and normalises each entry row.
 * Rows with no condition text lose their condition JSON. Rows whose base data type is customer or
 * supplier get a default whitelist row when that party's whitelist is empty, and the other party's
 * whitelist is cleared.
 */
package kd.bd.master;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 单据生命周期管控保存
 */
public class BillOpControlSaveOp extends AbstractOperationServicePlugIn {

	/**
	 * Base data ids written as the single default row of an empty supplier or customer whitelist.
	 */
	private static final Long DEFAULT_SUPPLIERSTATUS = 880835462149703680L;
	private static final Long DEFAULT_CUSTOMERSTATUS = 1122390034075371520L;

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("entryentity");
		e.getFieldKeys().add("basedatatype");
		e.getFieldKeys().add("status");
		e.getFieldKeys().add("enable");
		e.getFieldKeys().add("cuswhitelist");
		e.getFieldKeys().add("supwhitelist");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// 设置单据状态
		for (DynamicObject data : e.getDataEntities()) {
			// Set before the entry check, so records without entries are still marked C.
			data.set("status", "C");

			DynamicObjectCollection collection = data.getDynamicObjectCollection("entryentity");
			if (collection == null || collection.size() <= 0)
				continue;

			for (DynamicObject entry : collection) {
				//条件为空则条件json设置为空
				String condition = entry.getString("condition");
				// Both the JSON and its tag are cleared, so no condition data remains once the
				// text is blank.
				if (StringUtils.isEmpty(condition)) {
					entry.set("conditionjson", null);
					entry.set("conditionjson_tag", null);
				}
				DynamicObject basedatatype = entry.getDynamicObject("basedatatype");
				// Entries without a base data type keep their whitelists; the condition clearing
				// above has already run for them.
				if (basedatatype == null) continue;
				//基础资料类型为客户时,客户白名单为空则设置默认状态,并清空供应商白名单
				if ("bd_customer".equals(basedatatype.getString("number"))) {
					IDataEntityProperty prop = entry.getDataEntityType().getProperties()
							.get("cuswhitelist");
					DynamicObjectCollection cuswhitelist = entry.getDynamicObjectCollection(prop);
					// An empty customer whitelist receives one row pointing to
					// DEFAULT_CUSTOMERSTATUS; a null collection or one that already has rows is
					// left unchanged.
					if (cuswhitelist != null && cuswhitelist.isEmpty()) {
						// A collection with no type or parent is dropped from the entry's storage
						// and read again, and the new row is added to the collection obtained
						// after that reset.
						if (cuswhitelist.getDynamicObjectType() == null || cuswhitelist.getParent() == null) {
							entry.getDataStorage().setLocalValue(prop, null);
							cuswhitelist = entry.getDynamicObjectCollection(prop);
						}

						DynamicObject cuswhite = cuswhitelist.addNew();
						cuswhite.set("fbasedataid_id", DEFAULT_CUSTOMERSTATUS);
					}
					IDataEntityProperty supprop = entry.getDataEntityType().getProperties()
							.get("supwhitelist");
					DynamicObjectCollection supwhitelist = entry.getDynamicObjectCollection(supprop);
					if (supwhitelist != null && supwhitelist.size() > 0) {
						// A customer entry keeps no supplier whitelist rows.
						supwhitelist.clear();
					}
				} else if ("bd_supplier".equals(basedatatype.getString("number"))) {
					// Mirrors the customer branch with the roles swapped; base data types other
					// than these two leave both whitelists as they are.
					IDataEntityProperty prop = entry.getDataEntityType().getProperties()
							.get("supwhitelist");
					DynamicObjectCollection supwhitelist = entry.getDynamicObjectCollection(prop);
					if (supwhitelist != null && supwhitelist.isEmpty()) {
						if (supwhitelist.getDynamicObjectType() == null || supwhitelist.getParent() == null) {
							entry.getDataStorage().setLocalValue(prop, null);
							supwhitelist = entry.getDynamicObjectCollection(prop);
						}

						DynamicObject supwhite = supwhitelist.addNew();
						supwhite.set("fbasedataid_id", DEFAULT_SUPPLIERSTATUS);
					}
					IDataEntityProperty cusprop = entry.getDataEntityType().getProperties()
							.get("cuswhitelist");
					DynamicObjectCollection cuswhitelist = entry.getDynamicObjectCollection(cusprop);
					if (cuswhitelist != null && cuswhitelist.size() > 0) {
						cuswhitelist.clear();
					}
				}
			}
		}
	}
}
