/*
 * Gson reads four top-level JSON arrays (Grid, Colors, Settings and UpdateObjects) into the lists
 * this configuration holds. The getters return those same lists, so a list whose array is absent
 * from the JSON stays null.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppConfiguration implements Serializable {

    @SerializedName("Grid")
    private List<NavTab> grid;

    @SerializedName("Colors")
    private List<MetadataTag> colors;

	@SerializedName("Settings")
	private List<NameValuePair> settings;

    @SerializedName("UpdateObjects")
    private List<TopicItem> updateObjects;

    public List<NavTab> getNavTabs() {
        return grid;
    }

    /**
     * Replaces the whole Grid list that getNavTabs returns.
     */
    public void setNavTabs(List<NavTab> grid) {
        this.grid = grid;
    }

    public List<MetadataTag> getColors() {
        return colors;
    }

    public List<NameValuePair> getNameValuePairs() {
        return settings;
    }

    public List<TopicItem> getTopicItems() {
        return updateObjects;
    }
}
