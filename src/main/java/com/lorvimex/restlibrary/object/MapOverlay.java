/*
 * Describes an image to place over a map between a north-west and a south-east corner, each given
 * as latitude and longitude doubles.
 */
package com.lorvimex.restlibrary.object;

public class MapOverlay
{
    private String imagePath = "";

    /**
     * All four bounds start at -1 and the image path at the empty string until set. No setter
     * checks the values or whether the corners are in order.
     */
    private double boundNWlat = -1;
    private double boundNWlon = -1;
    private double boundSElat = -1;
    private double boundSElon = -1;

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public double getBoundNWlat()
    {
        return boundNWlat;
    }

    public void setBoundNWlat(double boundNWlat)
    {
        this.boundNWlat = boundNWlat;
    }

    public double getBoundNWlon()
    {
        return boundNWlon;
    }

    public void setBoundNWlon(double boundNWlon)
    {
        this.boundNWlon = boundNWlon;
    }

    public double getBoundSElat()
    {
        return boundSElat;
    }

    public void setBoundSElat(double boundSElat)
    {
        this.boundSElat = boundSElat;
    }

    public double getBoundSElon()
    {
        return boundSElon;
    }

    public void setBoundSElon(double boundSElon)
    {
        this.boundSElon = boundSElon;
    }
}
