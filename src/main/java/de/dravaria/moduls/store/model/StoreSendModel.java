/*
 * Holds one store product as the app reads it, with a getter and setter per field. It is
 * Serializable so it can travel in an Intent or Bundle extra. Its toString lists every field
 * except nameDe and descriptionDe.
 */
package de.dravaria.moduls.store.model;

import java.io.Serializable;

public class StoreSendModel implements Serializable {
    /**
     * StoreAdapter uses this as the product path segment in the image download URL.
     */
    private String id;
    private String name;
    /**
     * Display price text including its currency part; the adapter adds a space after the currency
     * by removing the digits-dot-digits run.
     */
    private String playStorePrice;
    /**
     * Shown instead of name when the default display language does not end in "English".
     */
    private String nameDe;
    /**
     * May contain the placeholder token that the adapter replaces with the price text;
     * descriptionDe is handled the same way.
     */
    private String description;
    private String descriptionDe;
    private String productType;
    /**
     * StoreAdapter hides the line when this is 0 and shows the unlimited label from 1000 up;
     * megaMeetCount follows the same rules.
     */
    private int meetCount;
    private long meetStart;
    private long meetEnd;
    private String meetCrone;
    private int megaMeetCount;
    private long megaMeetStart;
    private long megaMeetEnd;
    private String megaMeetCrone;
    private String playStoreId;
    private String appStoreId;
    /**
     * A numeric price kept apart from playStorePrice; the adapter displays only playStorePrice.
     */
    private double price;
    private String currency;

    public String getPlayStorePrice() {
        return playStorePrice;
    }

    public void setPlayStorePrice(String playStorePrice) {
        this.playStorePrice = playStorePrice;
    }

    public String getNameDe() {
        return nameDe;
    }

    public void setNameDe(String nameDe) {
        this.nameDe = nameDe;
    }

    public String getDescriptionDe() {
        return descriptionDe;
    }

    public void setDescriptionDe(String descriptionDe) {
        this.descriptionDe = descriptionDe;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getMeetCount() {
        return meetCount;
    }

    public void setMeetCount(int meetCount) {
        this.meetCount = meetCount;
    }

    public long getMeetStart() {
        return meetStart;
    }

    public void setMeetStart(long meetStart) {
        this.meetStart = meetStart;
    }

    public long getMeetEnd() {
        return meetEnd;
    }

    public void setMeetEnd(long meetEnd) {
        this.meetEnd = meetEnd;
    }

    public String getMeetCrone() {
        return meetCrone;
    }

    public void setMeetCrone(String meetCrone) {
        this.meetCrone = meetCrone;
    }

    public int getMegaMeetCount() {
        return megaMeetCount;
    }

    public void setMegaMeetCount(int megaMeetCount) {
        this.megaMeetCount = megaMeetCount;
    }

    public long getMegaMeetStart() {
        return megaMeetStart;
    }

    public void setMegaMeetStart(long megaMeetStart) {
        this.megaMeetStart = megaMeetStart;
    }

    public long getMegaMeetEnd() {
        return megaMeetEnd;
    }

    public void setMegaMeetEnd(long megaMeetEnd) {
        this.megaMeetEnd = megaMeetEnd;
    }

    public String getMegaMeetCrone() {
        return megaMeetCrone;
    }

    public void setMegaMeetCrone(String megaMeetCrone) {
        this.megaMeetCrone = megaMeetCrone;
    }

    public String getPlayStoreId() {
        return playStoreId;
    }

    public void setPlayStoreId(String playStoreId) {
        this.playStoreId = playStoreId;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "StoreSendModel{" +
                "playStorePrice='" + playStorePrice + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", productType='" + productType + '\'' +
                ", meetCount=" + meetCount +
                ", meetStart=" + meetStart +
                ", meetEnd=" + meetEnd +
                ", meetCrone='" + meetCrone + '\'' +
                ", megaMeetCount=" + megaMeetCount +
                ", megaMeetStart=" + megaMeetStart +
                ", megaMeetEnd=" + megaMeetEnd +
                ", megaMeetCrone='" + megaMeetCrone + '\'' +
                ", playStoreId='" + playStoreId + '\'' +
                ", appStoreId='" + appStoreId + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                '}';
    }
}
