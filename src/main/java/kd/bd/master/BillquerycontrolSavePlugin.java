/*
 * Fills in lifecycle data for query control records as the save transaction begins. Each record is
 * marked with status C. A customer or supplier base data type also sets the lifecycle name, loaded
 * from a localised resource, and the lifecycle property key, seeds an empty whitelist of that
 * party with a default status id and clears the other party's whitelist. Records of any other base
 * data type only get the status.
 */
package kd.bd.master;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class BillquerycontrolSavePlugin extends AbstractOperationServicePlugIn {

	/**
	 * Default status ids used as the single row of an empty supplier or customer whitelist.
	 */
	private static final Long DEFAULT_SUPPLIERSTATUS = 880835462149703680L;
	private static final Long DEFAULT_CUSTOMERSTATUS = 1122390034075371520L;

	@Override
	public void onPreparePropertys(final PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("status"); 
		e.getFieldKeys().add("basedatatype");
		e.getFieldKeys().add("lifecycle");
		e.getFieldKeys().add("lifecycleproperty");
		e.getFieldKeys().add("cuswhitelist");
		e.getFieldKeys().add("supwhitelist");
	}
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		//设置生命周期
		for (DynamicObject data : e.getDataEntities()) {
			// basedatatype is read as a string here and compared directly with the entity numbers.
			String basedatatype=data.getString("basedatatype");
			data.set("status", "C");
			if("bd_customer".equals(basedatatype)) {
				data.set("lifecycle", ResManager.loadKDString("客户状态","BillquerycontrolFormPlugin_0", "bd-master-formplugin", new Object[0]));
				// Customer records point at the customerstatus property; supplier records below
				// use supplier_status.
				data.set("lifecycleproperty", "customerstatus");
				IDataEntityProperty prop =	data.getDataEntityType().getProperties().get("cuswhitelist");				
				DynamicObjectCollection cuswhitelist=data.getDynamicObjectCollection(prop);
				 // Only an empty, non-null whitelist is seeded, so existing rows are never
				 // replaced.
				 if (cuswhitelist!=null&&cuswhitelist.isEmpty()) {
					 // A collection missing its type or parent is cleared from storage and read
					 // again before the default row is added.
					 if (cuswhitelist.getDynamicObjectType() == null || cuswhitelist.getParent() == null) {
	                        data.getDataStorage().setLocalValue(prop,null);
	                        cuswhitelist=data.getDynamicObjectCollection(prop);
	                    }
	                 DynamicObject cuswhite=cuswhitelist.addNew();
		             cuswhite.set("fbasedataid_id",DEFAULT_CUSTOMERSTATUS);
		          }
				 IDataEntityProperty supprop =	data.getDataEntityType().getProperties().get("supwhitelist");
					DynamicObjectCollection supwhitelist=data.getDynamicObjectCollection(supprop);
					// Clearing the supplier whitelist leaves a customer record with only its
					// customer whitelist.
					if (supwhitelist!=null&&supwhitelist.size()>0) {
	                 supwhitelist.clear();
		          }
			} else if("bd_supplier".equals(basedatatype)) {
				data.set("lifecycle", ResManager.loadKDString("供应商状态","BillquerycontrolFormPlugin_1", "bd-master-formplugin", new Object[0]));
				data.set("lifecycleproperty", "supplier_status");
				// Same steps as the customer branch, with supplier and customer swapped.
				IDataEntityProperty prop =	data.getDataEntityType().getProperties().get("supwhitelist");
				DynamicObjectCollection supwhitelist=data.getDynamicObjectCollection(prop);
				if (supwhitelist!=null&&supwhitelist.isEmpty()) {
					if (supwhitelist.getDynamicObjectType() == null 
							|| supwhitelist.getParent() == null) {
	                        data.getDataStorage().setLocalValue(prop,null);
	                        supwhitelist=data.getDynamicObjectCollection(prop);
	                    }
	                	 DynamicObject supwhite=supwhitelist.addNew();
		                 supwhite.set("fbasedataid_id",DEFAULT_SUPPLIERSTATUS);
		             }
				    IDataEntityProperty cusprop =	data.getDataEntityType().getProperties().get("cuswhitelist");
					DynamicObjectCollection cuswhitelist=data.getDynamicObjectCollection(cusprop);
					if (cuswhitelist!=null&&cuswhitelist.size()>0) {
		                 cuswhitelist.clear();
			          }
			}
		}
	}
}
