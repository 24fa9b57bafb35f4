/*
 * Runs each plug-in through Example.run with inline JSON and asserts on the returned output and
 * store. QueryServiceHelper.STORE is static and Example.run clears it only at its start, so later
 * steps in one test can read what the run before them left. Every single quote is swapped for a
 * double quote before parsing, so no value in these inputs may contain an apostrophe.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bd.master.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Each job run through Example as the host runs it; JSON inputs are written with single quotes.
 */
public class ExampleTest {
    /**
     * The ids the status whitelists are expected to hold; assertEquals boxes them to Long, so the
     * output's fbasedataid_id must be a Long, not an Integer or a string.
     */
    private static final long CUSTOMER_STATUS = 1122390034075371520L;
    private static final long SUPPLIER_STATUS = 880835462149703680L;

    private static JSONObject run(Class<?> plugin, String input) throws Exception {
        return Example.run(plugin.getName(), JSON.parseObject(input.replace('\'', '"')));
    }

    private static JSONObject saveExample() throws Exception {
        // Parses a fresh copy on each call, so the second half of the save test can build its own
        // DynamicObjects from it.
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/billopcontrol-save.json")), "UTF-8"));
    }

    private static List<Object> ids(JSONArray records) {
        // Collects each record's id in order, to compare with Arrays.asList of Integers, which is
        // what fastjson gives for small whole numbers.
        return records.stream().map(record -> ((JSONObject) record).get("id")).collect(Collectors.toList());
    }

    private static Object status(JSONObject record, String whitelist) {
        // The id in the first row of the named whitelist; a missing whitelist or an empty one
        // throws rather than giving null.
        return record.getJSONArray(whitelist).getJSONObject(0).get("fbasedataid_id");
    }

    @Test
    public void importDropsBadRowsAndCompletesTheRest() throws Exception {
        // Rows 1 to 3 name a customer, a supplier or both, each with a create org. Row 4 names
        // neither, row 5's customer is the string 'null' and row 6 has no create org. Rows are
        // numbered from 1, so these last three are the ones expected to fail.
        JSONObject out = run(AddressDataImportOp.class, "{'data':[{'customer':{},'createorg':{'n':'O1'},'admindivision':'11'},"
                + "{'supplier':{},'createorg':{}},{'customer':{},'supplier':{},'createorg':{}},{'createorg':{}},"
                + "{'customer':'null','createorg':{}},{'customer':{}}]}");
        JSONObject failed = out.getJSONObject("failed");
        // Failed keys come out as strings, so the sort is by text; with single digits that matches
        // numeric order.
        assertEquals("[4, 5, 6]", failed.keySet().stream().sorted().collect(Collectors.toList()).toString());
        assertTrue(failed.getString("5").contains("归属于哪个供应商或者客户"));
        assertTrue(failed.getString("6").contains("创建组织需要必录"));
        // The data of the first batch's ApiResult, expected to hold just the three rows that did
        // not fail.
        JSONArray saved = out.getJSONArray("saved").getJSONObject(0).getJSONArray("data");
        assertEquals(3, saved.size());
        JSONObject customer = saved.getJSONObject(0);
        assertEquals("1", customer.get("isCustomer"));
        // The customer row's create org is expected to be copied into its customer object, and
        // admindivision '11' into admindivisiondata.id.
        assertEquals("O1", customer.getJSONObject("customer").getJSONObject("createorg").get("n"));
        assertEquals("11", customer.getJSONObject("admindivisiondata").get("id"));
        assertEquals("1", saved.getJSONObject(1).get("isSupplier"));
        // Row 3 names both; the two flags joined must read "01", so that row counts as a supplier
        // only.
        assertEquals("01", saved.getJSONObject(2).getString("isCustomer") + saved.getJSONObject(2).get("isSupplier"));
        // With no rows, importRows still calls save once, and that result is expected to be null.
        assertNull(run(AddressDataImportOp.class, "{'data':[]}").getJSONArray("saved").get(0));
    }

    @Test
    public void lifecycleControlSaveSetsStatusAndWhitelists() throws Exception {
        JSONObject saved = Example.run(BillOpControlSaveOp.class.getName(), saveExample()).getJSONArray("data")
                .getJSONObject(0);
        assertEquals("C", saved.get("status"));
        JSONArray entries = saved.getJSONArray("entryentity");
        JSONObject customer = entries.getJSONObject(0);
        // conditionjson must be present with a null value, which the JSONObject keeps as a key,
        // rather than being absent.
        assertTrue(customer.containsKey("conditionjson") && customer.get("conditionjson") == null);
        assertEquals(CUSTOMER_STATUS, status(customer, "cuswhitelist"));
        assertTrue(customer.getJSONArray("supwhitelist").isEmpty());
        JSONObject supplier = entries.getJSONObject(1);
        assertEquals("{\"x\":1}", supplier.get("conditionjson"));
        assertEquals(SUPPLIER_STATUS, status(supplier, "supwhitelist"));
        assertTrue(supplier.getJSONArray("cuswhitelist").isEmpty());
        // The third entry is expected to gain no customer whitelist at all.
        assertFalse(entries.getJSONObject(2).containsKey("cuswhitelist"));

        JSONObject input = saveExample();
        List<DynamicObject> data = Example.objects(input.getJSONArray("data"), "bd_billopcontrol");
        // Replaces the first entry's customer whitelist with a detached collection, on which the
        // stub's addNew throws; the saved entry must still end up with the customer status.
        data.get(0).getDynamicObjectCollection("entryentity").get(0).set("cuswhitelist", new DynamicObjectCollection());
        // Calls operate directly and skips run, so the store is not cleared and the records are
        // the ones built above.
        customer = Example.operate(new BillOpControlSaveOp(), input, data).getJSONArray("data").getJSONObject(0)
                .getJSONArray("entryentity").getJSONObject(0);
        assertEquals(CUSTOMER_STATUS, status(customer, "cuswhitelist"));
    }

    @Test
    public void queryControlSaveSetsLifecycleByBaseDataType() throws Exception {
        // No entity or operation is given, so nothing is saved to the store; only the changed
        // records are checked.
        JSONArray data = run(BillquerycontrolSavePlugin.class, "{'data':[{'basedatatype':'bd_customer',"
                + "'supwhitelist':[{}]},{'basedatatype':'bd_supplier'},{'basedatatype':'bd_material'}]}").getJSONArray("data");
        JSONObject customer = data.getJSONObject(0);
        assertEquals("客户状态", customer.get("lifecycle"));
        assertEquals("customerstatus", customer.get("lifecycleproperty"));
        assertEquals(CUSTOMER_STATUS, status(customer, "cuswhitelist"));
        // The customer row's stray supplier whitelist row is expected to be cleared while the
        // customer status is added.
        assertTrue(customer.getJSONArray("supwhitelist").isEmpty());
        JSONObject supplier = data.getJSONObject(1);
        assertEquals("supplier_status", supplier.get("lifecycleproperty"));
        assertEquals(SUPPLIER_STATUS, status(supplier, "supwhitelist"));
        // A base data type other than customer or supplier gets status C but no lifecycle.
        assertEquals("C", data.getJSONObject(2).get("status"));
        assertFalse(data.getJSONObject(2).containsKey("lifecycle"));
    }

    @Test
    public void lifecycleControlDeleteTakesItsBillsRuleSetsOnlyWhenSuccessful() throws Exception {
        // The store holds controls 1 (bill pm) and 2 (bill sm), plus rule sets 11 and 12 for pm,
        // 21 for sm and 31 for im; only control 1 is deleted.
        JSONObject store = run(BillOpControldeleteOp.class, "{'entity':'ctl','store':{'ctl':[{'id':1,'object':"
                + "{'id':'pm'}},{'id':2,'object':{'id':'sm'}}],'bos_opbizruleset':[{'id':11,'object':{'id':'pm'}},"
                + "{'id':12,'object':{'id':'pm'}},{'id':21,'object':{'id':'sm'}},{'id':31,'object':{'id':'im'}}]},"
                + "'data':[{'id':1,'object':{'id':'pm'}}]}").getJSONObject("store");
        // operate removes control 1 from the store by id, and the plug-in is expected to remove
        // pm's rule sets 11 and 12.
        assertEquals(Arrays.asList(2), ids(store.getJSONArray("ctl")));
        assertEquals(Arrays.asList(21, 31), ids(store.getJSONArray("bos_opbizruleset")));

        // A second plug-in whose result reports failure ends a transaction for control 2, which is
        // still in the store; sm's rule set 21 must survive, leaving two.
        BillOpControldeleteOp failed = new BillOpControldeleteOp();
        failed.setOperationResult(new OperationResult(false));
        failed.endOperationTransaction(new EndOperationTransactionArgs(
                QueryServiceHelper.records("ctl").toArray(new DynamicObject[0])));
        assertEquals(2, QueryServiceHelper.records("bos_opbizruleset").size());
    }

    @Test
    public void queryControlDeleteKeepsOneWhoseBillHasALifecycleControl() throws Exception {
        String records = "[{'id':1,'object':{'id':'pm','name':'采购订单'}},{'id':2,'object':{'id':'sm'}}]";
        // Both query controls are in the store and in the data; only bill pm has a lifecycle
        // control.
        JSONObject out = run(BillQueryControlDeleteOP.class, "{'entity':'qc','store':{'qc':" + records
                + ",'bd_billopcontrol':[{'object':{'id':'pm'}}]},'data':" + records + "}");
        JSONObject rejected = out.getJSONArray("rejected").getJSONObject(0);
        // Control 1 is rejected with its bill's name filled in, so only control 2 reaches the
        // delete and control 1 stays stored.
        assertEquals(1, rejected.get("id"));
        assertEquals("单据“采购订单”已设置生命周期管控，不能删除查询管控。", rejected.get("message"));
        assertEquals(Arrays.asList(2), ids(out.getJSONArray("data")));
        assertEquals(Arrays.asList(1), ids(out.getJSONObject("store").getJSONArray("qc")));
    }
}
