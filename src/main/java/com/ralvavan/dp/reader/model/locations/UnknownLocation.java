/*
 * A Location2 with type code -2 that keeps whatever location text it is given in its own field,
 * apart from the base text.
 */
package com.ralvavan.dp.reader.model.locations;

public class UnknownLocation extends Location2 {

    private String text2;

    public UnknownLocation() {
        super(-2);
    }

    @Override
    public void setLocationText(String text2) {
        this.text2 = text2;
    }

    @Override
    public String getLocationText() {
        return text2;
    }


}
