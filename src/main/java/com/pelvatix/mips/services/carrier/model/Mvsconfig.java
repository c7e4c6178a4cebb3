/*
 * Gson data holder for one configuration entry: string lists under the keys makeinfo, modelinfo,
 * mcc, mnc, gid1 and gid2, plus a nested list of Module entries under "module". Each getter hands
 * back the stored list itself rather than a copy, so a caller that adds to it changes this object.
 * The setters replace a list wholesale with the caller's reference. Nothing here matches or checks
 * values; the code that reads these lists decides what they mean.
 */
package com.pelvatix.mips.services.carrier.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Mvsconfig {

    /**
     * Each list field starts as an empty ArrayList, so a key missing from the JSON leaves an empty
     * list, while a key present with an explicit null still ends up null; the SerializedName
     * values, not the camel-case method names such as getMakeInfo, fix the JSON keys.
     */
    @SerializedName("makeinfo")
    @Expose
    private List<String> makeinfo = new ArrayList<String>();
    @SerializedName("modelinfo")
    @Expose
    private List<String> modelinfo = new ArrayList<String>();
    @SerializedName("mcc")
    @Expose
    private List<String> mcc = new ArrayList<String>();
    @SerializedName("mnc")
    @Expose
    private List<String> mnc = new ArrayList<String>();
    @SerializedName("gid1")
    @Expose
    private List<String> gid1 = new ArrayList<String>();
    @SerializedName("gid2")
    @Expose
    private List<String> gid2 = new ArrayList<String>();
    /**
     * The JSON key is the singular "module" although it holds a list; renaming the field is safe
     * only while the SerializedName stays as is, or existing JSON stops binding.
     */
    @SerializedName("module")
    @Expose
    private List<Module> module = new ArrayList<Module>();

    /**
     * 
     * @return
     *     The gid1
     */
    public List<String> getGid1() {
        // Returns the live list, so edits made by the caller land in this object.
        return gid1;
    }

    /**
     * 
     * @return
     *     The gid2
     */
    public List<String> getGid2() {
        return gid2;
    }

    /**
     * 
     * @return
     *     The makeinfo
     */
    public List<String> getMakeInfo() {
        return makeinfo;
    }

    /**
     * 
     * @return
     *     The mcc
     */
    public List<String> getMcc() {
        return mcc;
    }

    /**
     * 
     * @return
     *     The mnc
     */
    public List<String> getMnc() {
        return mnc;
    }

    /**
     * 
     * @return
     *     The modelinfo
     */
    public List<String> getModelInfo() {
        return modelinfo;
    }

    /**
     * 
     * @return
     *     The module
     */
    public List<Module> getModule() {
        return module;
    }

    /**
     * 
     * @param gid1
     *     The gid1
     */
    public void setGid1(List<String> gid1) {
        this.gid1 = gid1;
    }

    /**
     * 
     * @param gid2
     *     The gid2
     */
    public void setGid2(List<String> gid2) {
        this.gid2 = gid2;
    }

    /**
     * 
     * @param makeinfo
     *     The makeinfo
     */
    public void setMakeInfo(List<String> makeinfo) {
        this.makeinfo = makeinfo;
    }

    /**
     * 
     * @param mcc
     *     The mcc
     */
    public void setMcc(List<String> mcc) {
        this.mcc = mcc;
    }

    /**
     * 
     * @param mnc
     *     The mnc
     */
    public void setMnc(List<String> mnc) {
        this.mnc = mnc;
    }

    /**
     * 
     * @param modelinfo
     *     The modelinfo
     */
    public void setModelInfo(List<String> modelinfo) {
        this.modelinfo = modelinfo;
    }

    /**
     * 
     * @param module
     *     The module
     */
    public void setModule(List<Module> module) {
        this.module = module;
    }
}
