/*
 * Holds one shoe row from a search as sixteen Strings fixed at construction, plus a selected flag.
 * The flag is the only field with a setter, so a list of these objects records which rows the user
 * ticked. Getters cover just part of the stored fields; the rest are only kept.
 */
package com.example.hakunamatata.shoesticket.model;

import java.io.Serializable;

/**
 * A shoe of a search result. Serializable, so that the list, with each selected flag, travels to
 * CustomerActivity in a Bundle.
 */
public class SearchShoeData implements Serializable {
    private String ID, ShoeName, StockCode, StyleCode, ColorCode, StyleName, ColorName, Size, Quantity, Description;
    private String Prod_id, Prod_barcode, Prod_barcode1, Prod_barcode2, Prod_prodname, Prod_storenumber;
    /**
     * Starts false, so every freshly built result is unselected until setSelected is called. As a
     * non-transient field it is serialized with the rest, so the choice survives being passed on.
     */
    private boolean selected;

    /**
     * Sixteen positional String arguments. The order must match the caller's, since swapping two
     * Strings still compiles and silently mislabels fields.
     */
    public SearchShoeData(String ID, String shoeName, String stockCode, String styleCode, String colorCode, String styleName,
                          String colorName, String size, String quantity, String description, String prod_id, String prod_barcode,
                          String prod_barcode1, String prod_barcode2, String prod_prodname, String prod_storenumber) {
        this.ID = ID;
        ShoeName = shoeName;
        StockCode = stockCode;
        StyleCode = styleCode;
        ColorCode = colorCode;
        StyleName = styleName;
        ColorName = colorName;
        Size = size;
        Quantity = quantity;
        Description = description;
        Prod_id = prod_id;
        Prod_barcode = prod_barcode;
        Prod_barcode1 = prod_barcode1;
        Prod_barcode2 = prod_barcode2;
        Prod_prodname = prod_prodname;
        Prod_storenumber = prod_storenumber;
    }

    public String getID() {
        return ID;
    }

    public String getShoeName() {
        return ShoeName;
    }

    public String getStyleCode() {
        return StyleCode;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public String getSize() {
        return Size;
    }

    public String getQuantity() {
        return Quantity;
    }

    public String getProd_storenumber() {
        return Prod_storenumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
