/*
 * Holds the display data for one semi-native ad, together with the ad object and ids it came from,
 * and turns that data into JSON. Instances are created only through the nested Builder, whose
 * setters each store one value and return the builder for chaining; build copies every value into
 * a new entry. getJSONObject turns the numeric action type and show mode into string labels. The
 * IAdEntry getters expose the id, ad object, placement ids, provider and ext value.
 */
package io.dcloud.feature.ad.gdt;

import io.dcloud.feature.ad.IAdEntry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 半原生广告数据
 */

public class SemiNativeAdEntry implements IAdEntry {

    /**
     * No field has a setter, so each one keeps the value copied at build time, whether or not it
     * is declared final.
     */
    private final List<String> imgs;
    private final String img;
    private final String buttonText;
    private final float imgWidth;
    private final float imgHeight;
    private final String provider;
    private String sourceIcon;
    private int sourceId;
    private String title;
    private String description;
    private String logo;
    private int actionType;
    /**
     * Returned by get__id and written to the JSON unchanged.
     */
    private int __id;
    private int showMode;
    private String adpid;
    private String dcloudAdpid;
    /**
     * The provider's ad object, stored untyped and returned as-is by getAd.
     */
    private Object ad;
    /**
     * Source of getExt; it is not included in the JSON output.
     */
    private JSONObject options;

    private SemiNativeAdEntry(Builder builder){
        // The list is copied by reference, so later changes to the list given to the builder also
        // show up in this entry.
        this.imgs = builder.imgs;
        this.img = builder.img;
        this.buttonText = builder.buttonText;
        this.imgWidth = builder.imgWidth;
        this.imgHeight = builder.imgHeight;
        this.provider = builder.provider;
        this.sourceIcon = builder.sourceIcon;
        this.sourceId = builder.sourceId;
        this.title = builder.title;
        this.description = builder.description;
        this.logo = builder.logo;
        this.actionType = builder.actionType;
        this.__id = builder.__id;
        this.showMode = builder.showMode;
        this.adpid = builder.adpid;
        this.dcloudAdpid = builder.dcloudAdpid;
        this.ad = builder.ad;
        this.options = builder.options;
    }

    @Override
    public int get__id() {
        return __id;
    }

    @Override
    public Object getAd() {
        return ad;
    }
    @Override
    public String getAdpid() {
        return this.adpid;
    }
    @Override
    public String getDcloudAdpid() {
        return this.dcloudAdpid;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getExt() {
        // Yields an empty string both when options is null and when it has no "ext" key.
        return options!=null?options.optString("ext"):"";
    }

    public JSONObject getJSONObject(){
        JSONObject jBean = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null list or a null string
            // field leaves that key out instead of writing JSON null.
            jBean.put("imgs",imgs == null ? null : new JSONArray(imgs));
            jBean.put("img",img);
            jBean.put("buttonText",buttonText);
            // The float is widened to double. A NaN or infinite value makes put throw, which ends
            // the try early, and only the keys written so far are returned.
            jBean.put("imgWidth",imgWidth);
            jBean.put("imgHeight",imgHeight);
            jBean.put("provider",provider);
            jBean.put("sourceIcon",sourceIcon);
            jBean.put("sourceId",sourceId);
            jBean.put("title",title);
            jBean.put("description",description);
            jBean.put("logo",logo);
            // Only 1 maps to "download"; any other value, including the unset default 0, becomes
            // "other".
            if(actionType!=1){
                jBean.put("actionType","other");
            }else{
                jBean.put("actionType","download");
            }
            jBean.put("__id",__id);
            // For example, 2 gives "video"; an unset showMode of 0, or any value outside 1 to 4,
            // falls to "other".
            switch (showMode) {
                case 1:
                    jBean.put("showMode","large");
                    break;
                case 2:
                    jBean.put("showMode","video");
                    break;
                case 3:
                    jBean.put("showMode","multiple");
                    break;
                case 4:
                    jBean.put("showMode","small");
                    break;
                default:
                    jBean.put("showMode","other");
                    break;
            }

        } catch (JSONException e) {
            // The exception is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return jBean;
    }


    /**
     * Every field starts at its Java default (null, 0 or 0f) until its setter runs. Calling build
     * again gives a separate entry that shares the same list, ad and options references.
     */
    public static class Builder{
        private List<String> imgs;
        private String img;
        private String buttonText;
        private float imgWidth;
        private float imgHeight;
        private String provider;
        private String sourceIcon;
        private int sourceId;
        private String title;
        private String description;
        private String logo;
        private int actionType;
        private int __id;
        private int showMode;
        private String adpid;
        private String dcloudAdpid;
        private Object ad;
        private JSONObject options;

        /**
         * The options set here are later read only by getExt.
         */
        public Builder setOptions(JSONObject options) {
            this.options = options;
            return this;
        }

        public Builder setAd(Object ad) {
            this.ad = ad;
            return this;
        }

        public Builder showMode(int showMode){
            this.showMode=showMode;
            return this;
        }
        public Builder imgs(List<String> imgs){
            this.imgs=imgs;
            return this;
        }
        public Builder img(String img){
            this.img=img;
            return this;
        }
        public Builder buttonText(String buttonText){
            this.buttonText=buttonText;
            return this;
        }
        public Builder imgWidth(float imgWidth){
            this.imgWidth=imgWidth;
            return this;
        }
        public Builder imgHeight(float imgHeight){
            this.imgHeight=imgHeight;
            return this;
        }
        public Builder provider(String provider){
            this.provider=provider;
            return this;
        }
        public Builder sourceIcon(String sourceIcon){
            this.sourceIcon=sourceIcon;
            return this;
        }
        public Builder sourceId(int sourceId){
            this.sourceId=sourceId;
            return this;
        }
        public Builder title(String title){
            this.title=title;
            return this;
        }
        public Builder description(String description){
            this.description=description;
            return this;
        }
        public Builder logo(String logo){
            this.logo=logo;
            return this;
        }
        public Builder actionType(int actionType){
            this.actionType=actionType;
            return this;
        }
        public Builder __id(int __id){
            this.__id=__id;
            return this;
        }

        public Builder adpid(String adpid){
            this.adpid=adpid;
            return this;
        }
        public Builder dcloudAdpid(String dcloudAdpid){
            this.dcloudAdpid=dcloudAdpid;
            return this;
        }
        /**
         * Nothing is checked, so an entry can be built with null ids, a null provider or no
         * images.
         */
        public SemiNativeAdEntry build(){
            return new SemiNativeAdEntry(this);
        }
    }


}
