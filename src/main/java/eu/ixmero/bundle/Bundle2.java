/*
 * A cloud configuration plus the list of resources it uses, stored as JSON through
 * BundleSerializer. save and the load methods pass the bundle through validate, which rejects a
 * bundle whose config lacks a cloud id or a parsed config, or which has no resource list. For
 * resource names the config needs but the list lacks, validate only logs a warning. Every entry
 * point catches exceptions, logs them and reports failure as false or null instead of throwing.
 * loadFromFile can instead run a lighter check on the raw config data.
 */
package eu.ixmero.bundle;

import eu.ixmero.cloudaccess.api2.CloudConfig;
import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.Serializer;
import eu.ixmero.util.json.JsonFileStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.log4j.Level;

public class Bundle2 {

    public CloudConfig cloudConfig;

    public List<CloudResource> cloudResources;


    //PERSISTENCE
    private boolean validate() {
        if(null == this.cloudConfig || !DeviceIds.isCloudId(this.cloudConfig.id) || null == this.cloudConfig.getParsedConfig()) {
            AppLog.log(Level.ERROR, "Bundle does not contain a valid configuration");
            return false;
        }
        if(null == this.cloudResources) {
            AppLog.log(Level.ERROR, "Bundle does not contain a valid resource list");
            return false;
        }
        // Resources are compared by their toString form against the names the parsed config
        // collects. Example: required names {a, b} and resources {a} leave {b}, which is logged as
        // a JSON array while the bundle still counts as valid.
        Collection<String> resources = CollectionUtils.collect(this.cloudResources, ResourceStringTransformer.getInstance());
        Set<String> requiredResources = this.cloudConfig.getParsedConfig().collectNames();
        requiredResources.removeAll(resources);
        if(!requiredResources.isEmpty()) {
            AppLog.warn("Bundle does not contain all resources, missing: " + GlobalContext.gson.toJson(requiredResources));
        }
        return true;
    }

    /**
     * Binds the generic JSON store to Bundle2, so saveTo, fromString and fromReader write and read
     * this type.
     */
    public static final class BundleSerializer extends JsonFileStore<Bundle2> {
        public BundleSerializer() {
            super(Bundle2.class);
        }
    }


    public final boolean save(String filename) {
        try {
            // Only a validated bundle is written; the result is true only when both validation and
            // saveTo succeed.
            if(this.validate()) {
                BundleSerializer serializer = new BundleSerializer();
                if(serializer.saveTo(this, new File(filename))) {
                    AppLog.info("Bundle saved to " + filename);
                    return true;
                } else {
                    AppLog.warn("Bundle not saved to " + filename);
                    return false;
                }
            } else {
                AppLog.warn("Bundle not saved to " + filename + " (failed validation)");
                return false;
            }
        } catch(Exception ex) {
            // Any exception from validation or from writing is logged and turned into false.
            AppLog.warn("Bundle not saved to " + filename, ex);
            return false;
        }
    }



    public static Bundle2 load(String filename) {
        // Loads with the full validate check.
        return loadFromFile(filename, true);
    }

    public static Bundle2 loadFromFile(String filename, boolean replaceCloudIds) {
        try {
            BundleSerializer jsonManager = new BundleSerializer();
            Bundle2 bundle = jsonManager.fromString(Serializer.readStringFromFile(filename, null));
            if(null != bundle) {

                // true runs validate, which needs a parsed config and compares resource names.
                // false only needs a cloud id, non-null raw data and a resource list, and compares
                // no names.
                if(replaceCloudIds) {
                    if(bundle.validate()) {
                        AppLog.info("Bundle " + bundle + " loaded from " + filename);
                        return bundle;
                    }
                } else {
                    if(null != bundle.cloudConfig && DeviceIds.isCloudId(bundle.cloudConfig.id) && null != bundle.cloudConfig.data) {

                        if(null == bundle.cloudResources) {
                            AppLog.error("Bundle does not contain a valid resource list");
                        } else {
                            AppLog.info("Bundle " + bundle.toString() + " loaded from " + filename);
                            return bundle;
                        }
                    } else {
                        AppLog.error("Bundle does not contain a valid id or has no data");
                    }
                }
            }
            // Every failed check falls through to this warning and the method returns null.
            AppLog.warn("Bundle not loaded from " + filename + " (failed validation)");
        } catch(Exception ex) {
            AppLog.warn("Bundle not loaded from " + filename, ex);
        }
        return null;
    }

    public static Bundle2 loadFromString(String serialized, boolean replaceCloudIds) {
        try {
            BundleSerializer jsonManager = new BundleSerializer();
            // The string is decoded to bytes by Serializer.decodeToBytes and read as UTF-8 JSON,
            // and the result then goes through validate, just as with load.
            Bundle2 bundle2 = jsonManager.fromReader(new InputStreamReader(new ByteArrayInputStream(Serializer.decodeToBytes(serialized)), "UTF-8"));
            if(null != bundle2) {

                if(bundle2.validate()) {
                    AppLog.info("Bundle " + bundle2 + " loaded from string");
                    return bundle2;
                }
            }
            AppLog.warn("Bundle not loaded from string (failed validation)");
        } catch(Exception ex) {
            AppLog.warn("Bundle not loaded from string", ex);
        }
        return null;
    }


    @Override
    public String toString() {
        // Produces id@modified, the form shown in the load log lines, or a placeholder when there
        // is no config.
        StringBuilder s = new StringBuilder();
        if(null != this.cloudConfig) {
            s.append(this.cloudConfig.id);
            s.append("@");
            s.append(this.cloudConfig.modified);
        } else {
            s.append("(bundle without config)");
        }
        return s.toString();
    }
}
