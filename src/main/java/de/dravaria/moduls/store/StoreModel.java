/*
 * Holds the display text for one store card as plain strings. Counts, the price and the expiry are
 * kept already formatted as text.
 */
package de.dravaria.moduls.store;

/**
 * Only StoreFragment.getList fills these, with fixed sample values such as "20 meets" and "Price:
 * 3€". The real product data travels in StoreSendModel.
 */
public class StoreModel {
    private String daysExprice;
    private String icon;
    private String meets;
    private String megaMeets;
    private String prices;
    private String textDescription;
    private String title;

    public String getDaysExprice() {
        return daysExprice;
    }

    public void setDaysExprice(String daysExprice) {
        this.daysExprice = daysExprice;
    }

    public String getMeets() {
        return meets;
    }

    public void setMeets(String meets) {
        this.meets = meets;
    }

    public String getMegaMeets() {
        return megaMeets;
    }

    public void setMegaMeets(String megaMeets) {
        this.megaMeets = megaMeets;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
