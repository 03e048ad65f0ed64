/*
 * Bike request whose kind defaults to Normal. This class declares its own kind field, which hides
 * the one in Bike, so Bike.instance writes a different field.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.annotation.BikeKind;

public class BikeWithKind extends Bike{

    public int kind = BikeKind.Normal;

    public static BikeWithKind newInstance(@BikeKind int kind){
        BikeWithKind model = new BikeWithKind();
        model.kind = kind;
        return model;
    }
}
