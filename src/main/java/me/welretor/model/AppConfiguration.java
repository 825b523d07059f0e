package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * App setup read from JSON: grid tabs, colours, settings and update objects. Any list that is
 * absent from the JSON stays null.
 */
public class AppConfiguration implements Serializable {

    @SerializedName("Grid")
    private List<NavTab> grid;

    @SerializedName("Colors")
    private List<MetadataTag> colors;

	@SerializedName("Settings")
	private List<NameValuePair> settings;

    @SerializedName("UpdateObjects")
    private List<TopicItem> updateObjects;

    public List<NavTab> getGrid() {
        return grid;
    }

    public void setGrid(List<NavTab> grid) {
        this.grid = grid;
    }

    public List<MetadataTag> getColors() {
        return colors;
    }

    public List<NameValuePair> getSettings() {
        return settings;
    }

    public List<TopicItem> getUpdateObjects() {
        return updateObjects;
    }
}
