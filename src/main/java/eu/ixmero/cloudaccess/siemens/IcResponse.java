/*
 * Gson data classes for the remote API's JSON replies, mapping its capitalized keys onto
 * lower-case fields; Result carries the success flag that both reply types share.
 */
package eu.ixmero.cloudaccess.siemens;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IcResponse {

    public static class Result {
        @Expose @SerializedName("Success")
        public Boolean success;
    }

    public static class LoginResponse {
        @Expose @SerializedName("Result")
        public Result result;
        @Expose @SerializedName("SessionId")
        public String sessionId;
    }

    public static class ListSitesResponse {
        @Expose @SerializedName("Result")
        public Result result;
        @Expose @SerializedName("Sites")
        public List<Site> sites;
    }

    public static class Site {
        @Expose @SerializedName("Type")
        public String type;
        @Expose @SerializedName("Name")
        public String name;
        @Expose @SerializedName("SerialNr")
        public String serialNr;
        @Expose @SerializedName("Uri")
        public String uri;
        @Expose @SerializedName("SiteId")
        public String siteId;

        @Override
        public String toString() {
            // Shows only the part of the site ID before its first hyphen, e.g. type X, serial 42,
            // name Plant and site ID ab12-cd34 give [X #42] Plant (ab12…).
            return "[" + type + " #" + serialNr + "] " + name + (siteId != null ? (" (" + siteId.split("-")[0] + "…)") : "");
        }
    }

}
