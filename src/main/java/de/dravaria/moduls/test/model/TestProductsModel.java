/*
 * A mutable data holder describing a product. It has one private field and one getter and setter
 * per property, with no checks or derived values. That shape suits reflection-based mapping such
 * as Gson's, where field names become the JSON keys.
 */
package de.dravaria.moduls.test.model;

public class TestProductsModel {
    private String id;
    private String name;
    private String description;
    private String productType;
    /**
     * The meet fields and the megaMeet fields form two parallel groups with the same layout: a
     * count, a start and end as longs, and a string. Each group is read and written on its own.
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
     * A plain double with no rounding here, so decimal prices may not be stored exactly. Numeric
     * fields left unset read as zero and String fields read as null.
     */
    private double price;
    private String currency;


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

    /**
     * The setter stores the value as given, with no check against the price or any list of
     * currencies.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
