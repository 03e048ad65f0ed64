/*
 * Holds the raw attribute strings of one opening gobikefont tag. It sits in the text as a
 * zero-width mark span until the closing tag turns it into styling spans.
 */
package com.renladex.bike.html;

public class GoBikeFont {

    public String color;
    public String size;
    public String face;
    public String image;
    public String imageShow;
    public String imagelocation;

    public GoBikeFont(String color, String size, String face, String image, String imageShow, String imagelocation) {
        this.color = color;
        this.size = size;
        this.face = face;
        this.image = image;
        this.imageShow = imageShow;
        this.imagelocation = imagelocation;
    }
}
