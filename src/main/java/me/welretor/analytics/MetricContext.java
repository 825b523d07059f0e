/*
 * Holds the identifier, version number and optional metadata map that describe a metric,
 * serialized by Gson under the annotated keys.
 */
package me.welretor.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class MetricContext implements Serializable {
    @SerializedName("Identifier")
    String identifier;
    @SerializedName("MetricVersion")
    int metricVersion;
    @SerializedName("MetaData")
    Map<String, Object> metaData;

    /**
     * Sets only the version and identifier. metaData stays null until setMetaData is called.
     */
    protected MetricContext(int metricVersion, String identifier) {
        this.metricVersion = metricVersion;
        this.identifier = identifier;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MetricContext{");
        sb.append("identifier='").append(identifier).append('\'');
        sb.append(", metricVersion=").append(metricVersion);
        sb.append(", metaData=").append(metaData);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Stores the caller's map by reference, so later changes the caller makes to that map are seen
     * here too.
     */
    protected void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }
}
