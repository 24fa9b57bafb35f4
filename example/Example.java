// The host's part: runs one plug-in the way the platform does, on a JSON file, and prints the result.
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.*;
import kd.bos.entity.plugin.args.*;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.*;
import kd.bos.orm.query.*;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * Usage: Example &lt;plug-in class&gt; &lt;input.json&gt;; README.md gives the input.
 */
public class Example {

    /**
     * args[0] is the plug-in's class name and args[1] the input file path, read as UTF-8.
     * OrderedField keeps keys in file order, so records and their properties come out in the same
     * order.
     */
    public static void main(String[] args) throws Exception {
        String input = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        JSONObject output = run(args[0], JSON.parseObject(input, Feature.OrderedField));
        // WriteMapNullValue prints properties that are set to null, such as a cleared field,
        // instead of dropping them.
        System.out.println(JSON.toJSONString(output, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
    }

    /**
     * Fills the store, runs the plug-in on the data and gives the result with the store afterwards.
     */
    static JSONObject run(String pluginClass, JSONObject input) throws Exception {
        // The plug-in class needs an accessible no-argument constructor; reflection failures
        // propagate out of main.
        Object plugin = Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        // STORE is static and outlives a run, so it is emptied first; otherwise records from an
        // earlier run in the same JVM would remain.
        QueryServiceHelper.STORE.clear();
        JSONObject store = input.containsKey("store") ? input.getJSONObject("store") : new JSONObject();
        // Each key of the optional "store" is an entity name, and its array holds that entity's
        // records, which must be JSON objects.
        store.forEach((entity, records) -> QueryServiceHelper.records(entity).addAll(objects((List<?>) records, entity)));
        JSONArray data = input.getJSONArray("data");
        // An import plug-in gets the raw JSON rows; any other class is cast to an operation
        // plug-in, which gets the rows as DynamicObjects of the input's "entity" type. "data" must
        // be present, since a missing array is null.
        JSONObject output = plugin instanceof BatchImportPlugin ? importRows((BatchImportPlugin) plugin, data)
                : operate((AbstractOperationServicePlugIn) plugin, input, objects(data, input.getString("entity")));
        // Dumped after the plug-in has run, so it shows what the operation deleted or saved.
        output.put("store", toJson(QueryServiceHelper.STORE));
        return output;
    }

    /**
     * Hands the rows, numbered from 1, to the import plug-in.
     */
    static JSONObject importRows(BatchImportPlugin plugin, JSONArray data) {
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Numbers start at 1, so the first row is row 1 in the failed map.
            rows.add(new ImportBillData(data.getJSONObject(i), i + 1));
        }
        ImportLogger logger = new ImportLogger();
        // true makes the JSONObject keep insertion order.
        JSONObject output = new JSONObject(true);
        // One ApiResult per batch, and always at least one, even for an empty array.
        output.put("saved", toJson(plugin.importRows(rows, logger)));
        // A TreeMap, so failed rows are listed by ascending number; toJson turns the Integer keys
        // into strings.
        output.put("failed", toJson(logger.getFailed()));
        // ImportBillData keeps the very row objects, so changes the plug-in makes to them in place
        // show here.
        output.put("data", data);
        return output;
    }

    /**
     * Runs the operation's hooks in the platform's order; records a validator rejects are dropped.
     */
    static JSONObject operate(AbstractOperationServicePlugIn plugin, JSONObject input, List<DynamicObject> data) {
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        // Validators run one after another, in the order the plug-in added them, each over the
        // records still left.
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);
        JSONArray rejected = new JSONArray();
        for (AbstractValidator validator : validators.getValidators()) {
            // Wrapped afresh from data for each validator, so a record dropped by an earlier
            // validator is not checked again.
            validator.setDataEntities(data.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            validator.getErrors().forEach((entity, message) -> {
                // The loop iterates the error map, not data, so removing here is allowed; removal
                // is by identity, since DynamicObject keeps equals from Object.
                data.remove(entity.getDataEntity());
                JSONObject record = (JSONObject) toJson(entity.getDataEntity());
                record.put("message", message);
                rejected.add(record);
            });
        }
        // Taken after validation, so both transaction hooks see only accepted records.
        DynamicObject[] entities = data.toArray(new DynamicObject[0]);
        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(entities));
        String entity = input.getString("entity");
        // Records without an id cannot match a stored one, so they are left out, and the delete
        // removes every stored record that shares an id with the data. Example: stored ids 1 and 2
        // with data id 1 leave only 2.
        List<Object> ids = data.stream().map(DynamicObject::getPkValue).filter(Objects::nonNull).collect(Collectors.toList());
        DeleteServiceHelper.delete(entity, new QFilter[] { new QFilter("id", QCP.in, ids) });
        // Only a save puts the records back, so a save replaces stored records with the same id
        // and any other operation just deletes them. The same objects are stored, so changes the
        // plug-in makes later show in the store output.
        if ("save".equals(input.getString("operation"))) {
            QueryServiceHelper.records(entity).addAll(data);
        }
        // Success means no record was rejected; it is set before endOperationTransaction so the
        // plug-in can check it there.
        plugin.setOperationResult(new OperationResult(rejected.isEmpty()));
        plugin.endOperationTransaction(new EndOperationTransactionArgs(entities));
        JSONObject output = new JSONObject(true);
        output.put("rejected", rejected);
        // Only the accepted records, with the plug-in's changes.
        output.put("data", toJson(data));
        return output;
    }

    /**
     * JSON objects become DynamicObjects of the given type, arrays collections bound to their parent.
     */
    static List<DynamicObject> objects(List<?> records, String entity) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Object record : records) {
            // Each record must be a JSON object, and each gets its own type object carrying the
            // entity name.
            objects.add(toObject((Map<?, ?>) record, new DynamicObjectType(entity)));
        }
        return objects;
    }

    /**
     * Nested objects become single DynamicObjects and arrays become collections, both typed by
     * their property name; other values are stored as parsed. Example: {'object':{'id':'pm'}}
     * gives an object property whose getPkValue is "pm", which a QFilter on "object" then matches.
     */
    private static DynamicObject toObject(Map<?, ?> json, DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        json.forEach((key, value) -> {
            String name = (String) key;
            if (value instanceof Map) {
                object.set(name, toObject((Map<?, ?>) value, new DynamicObjectType(name)));
            } else if (value instanceof List) {
                // Bound to its parent with a type, so addNew works on it, unlike on a detached
                // collection.
                DynamicObjectCollection collection = new DynamicObjectCollection(new DynamicObjectType(name), object);
                collection.addAll(objects((List<?>) value, name));
                object.set(name, collection);
            } else {
                object.set(name, value);
            }
        });
        return object;
    }

    private static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            // The live values map is only read; the JSON built below is a separate copy.
            value = ((DynamicObject) value).getValues();
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject(true);
            ((Map<?, ?>) value).forEach((key, item) -> json.put(String.valueOf(key), toJson(item)));
            return json;
        }
        if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            ((Collection<?>) value).forEach(item -> json.add(toJson(item)));
            return json;
        }
        // Other values go through fastjson: numbers and strings stay as they are, null stays null,
        // and a bean such as ApiResult becomes an object of its getter properties.
        return JSON.toJSON(value);
    }
}
