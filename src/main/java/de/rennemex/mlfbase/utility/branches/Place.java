/*
 * Holds one JSON item together with an optional location, a title and a distance in meters, and
 * orders places by that distance. The distance is fixed at construction, so a list of places can
 * be sorted nearest first, either by their natural order or by passing any instance as a
 * Comparator.
 */
package de.rennemex.mlfbase.utility.branches;

import android.location.Location;

import com.google.gson.JsonElement;

import java.util.Comparator;

public class Place implements Comparable<Place>, Comparator<Place>
{
    private Location location;
    private String title;
    private JsonElement item;
    /**
     * Set only by the constructor and never recomputed, so it stays tied to the reference point
     * used when the place was created.
     */
    private int distanceInMeters;

    public Location getLocation()
    {
        return location;
    }

    public boolean hasLocation()
    {
        return location != null;
    }

    public Double getLatitude()
    {
        // Returns 0.0 both when no location is set and when the latitude really is zero; call
        // hasLocation to tell the two apart.
        return hasLocation() ? location.getLatitude() : 0.0;
    }

    public Double getLongitude()
    {
        return hasLocation() ? location.getLongitude() : 0.0;
    }

    public String getTitle()
    {
        return title;
    }

    public Place(JsonElement item, Location location, String title, int distanceInMeters)
    {
        this.item = item;
        this.location = location;
        this.title = title;
        this.distanceInMeters = distanceInMeters;
    }

    public int getDistanceInMeters()
    {
        return distanceInMeters;
    }

    public JsonElement getItem()
    {
        return item;
    }

    @Override
    public int compare(Place p1, Place p2)
    {
        // Ignores the receiver and orders the two arguments by distance ascending, e.g. a place at
        // 120 m sorts before one at 450 m.
        return Double.compare(p1.distanceInMeters, p2.distanceInMeters);
    }

    @Override
    public int compareTo(Place p)
    {
        // Gives the same ascending order as compare, so natural sorting and comparator sorting
        // agree.
        return Float.compare(distanceInMeters, p.distanceInMeters);
    }

    @Override
    public String toString()
    {
        return "Place{" +
               ", title='" + title + '\'' +
               ", item=" + item +
               ", distanceInMeters=" + distanceInMeters +
               ", location=" + location +
               '}';
    }
}
