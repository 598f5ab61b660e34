/*
 * Pairs a style code with its description; both are set once in the constructor and only read
 * afterwards.
 */
package com.example.hakunamatata.shoesticket.model;

public class StyleCodeData {
    private String styleCode, description;

    public StyleCodeData(String styleCode, String description) {
        this.styleCode = styleCode;
        this.description = description;
    }

    public String getStyleCode() {
        return styleCode;
    }

    public String getDescription() {
        return description;
    }
}
