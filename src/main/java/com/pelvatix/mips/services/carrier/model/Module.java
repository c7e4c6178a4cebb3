/*
 * Gson data holder for one module entry: an id plus a list of SubModule entries, read from and
 * written to the JSON keys "id" and "submodules".
 */
package com.pelvatix.mips.services.carrier.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Module {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Starts as an empty list rather than null; Gson or setSubModules can replace it, including
     * with null.
     */
    @SerializedName("submodules")
    @Expose
    private List<SubModule> submodules = new ArrayList<SubModule>();

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The submodules
     */
    public List<SubModule> getSubModules() {
        return submodules;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @param modules
     *     The submodules
     */
    public void setSubModules(List<SubModule> modules) {
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // through getSubModules.
        this.submodules = modules;
    }

}
