/*
 * Area entry read by Gson from id, areaName and areaParentId, or built by hand from an id and a
 * name. Children are attached later with setChildList, which also rebuilds the matching array of
 * child names. Both are transient, so they never come from or go into JSON.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceArea {
    @SerializedName("id")
    private int id;
    @SerializedName("areaName")
    private String name;
    @SerializedName("areaParentId")
    private int parentId;

    public ServiceArea(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ServiceArea() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    private transient List<ServiceArea> childList;
    private transient String[] childAreaNames;

    public List<ServiceArea> getChildList() {
        return childList;
    }

    /**
     * Names are kept in childList order, so an index picked from getChildAreaNames selects the
     * matching child. A null or empty list gives an empty array, never null.
     */
    public void setChildList(List<ServiceArea> childList) {
        this.childList = childList;
        if (childList != null && childList.size() > 0) {
            childAreaNames = new String[childList.size()];
            int i = 0;
            for (ServiceArea childArea : childList) {
                childAreaNames[i] = childArea.getName();
                i++;
            }
        } else {
            childAreaNames = new String[0];
        }
    }

    /**
     * Null until setChildList has been called at least once.
     */
    public String[] getChildAreaNames() {
        return childAreaNames;
    }

}
