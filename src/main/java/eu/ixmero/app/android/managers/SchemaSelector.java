package eu.ixmero.app.android.managers;

import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Auxiliary class for selecting a schema from a list of schemas.
 * Static function findBestSchema selects the most appropriate schema.
 */
public final class SchemaSelector {

    // Find the best schema
    public static SchemaWidgetInfo.Schema findBestSchema(Set<String> uids, List<SchemaWidgetInfo.Schema> schemas) {
        if (schemas == null || uids.isEmpty() || schemas.isEmpty()) {
            return null;
        }
        Map<SchemaWidgetInfo.Schema, Integer> schemaMap = new HashMap<>();
        for (SchemaWidgetInfo.Schema schema : schemas) {
            schemaMap.put(schema, 0);
        }

        // Count valid uids for every schema
        for (SchemaWidgetInfo.Schema schema : schemas) {
            // Each button uid of a schema counts once if it is among the requested uids.
            for (String schemaUid : Collections.unmodifiableMap(schema.buttons).keySet()) {
                if (uids.contains(schemaUid)) {
                    schemaMap.put(schema, schemaMap.get(schema) + 1);
                }
            }
        }

        // Use schema with most hits; on a tie prefer the one with fewer buttons
        SchemaWidgetInfo.Schema max = schemas.get(0);
        // With uids {a, b}, schema {a, b, c} and schema {a, b} both score 2, and the smaller one
        // wins. On a full tie the earlier schema in the list stays.
        for (SchemaWidgetInfo.Schema schema : schemas) {
            if (schemaMap.get(max) < schemaMap.get(schema)) {
                max = schema;
            }
            if (schemaMap.get(max).equals(schemaMap.get(schema))) {
                if (max.buttons.size() > schema.buttons.size()) {
                    max = schema;
                }
            }
        }

        if (schemaMap.get(max) == 0) {
            return null;
        }
        return max;
    }
}
