/*
 * Turns a JSON array of objects into places, reading latitude, longitude and title from field
 * names given at construction and measuring each item's straight-line distance from the given
 * current location. create checks its inputs and maps each element through createSingle, keeping
 * input order. createSingle starts from a placeholder with no location, no title and distance 0,
 * and keeps that placeholder whenever there is no current location, a coordinate is empty, or
 * parsing fails.
 */
package de.rennemex.mlfbase.utility.branches;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceCreator
{
    /**
     * Field names to read from each item; if any of the three is empty, create returns an empty
     * list.
     */
    private String longField;
    private String latField;
    private String titleField;
    /**
     * Reference point for every distance; when null, each place stays a placeholder.
     */
    private Location currentLocation;

    public PlaceCreator(String latField, String longField, String titleField, Location currentLocation)
    {
        this.longField = longField;
        this.latField = latField;
        this.titleField = titleField;
        this.currentLocation = currentLocation;
    }

    public List<Place> create(JsonArray items) {
        List<Place> result = new ArrayList<>();
        // An empty input array gives an empty list, not null.
        if (CollectionUtils.isEmpty(items))
        {
            return result;
        }
        // Missing field names give an empty list rather than one placeholder per item.
        if (TextUtils.isEmpty(this.longField) || TextUtils.isEmpty(this.latField) || TextUtils.isEmpty(this.titleField))
        {
            return result;
        }
        for (JsonElement item : items)
        {
            // Each element is cast to a JsonObject; this cast is outside createSingle's try, so a
            // non-object element stops the whole call with an exception.
            result.add(createSingle((JsonObject) item));
        }
        return result;
    }

    private Place createSingle(JsonObject item)
    {
        // Placeholder returned on every early exit and on any exception below, so the result list
        // keeps one entry per input item.
        Place result = new Place(item, null, null, 0);
        // With no reference point no distance can be measured, so even items with valid
        // coordinates come back without location or title.
        if (this.currentLocation == null)
        {
            return result;
        }
        try
        {
            String lat = JsonUtils.getString(item, this.latField);
            String lon = JsonUtils.getString(item, this.longField);
            String title = JsonUtils.getString(item, this.titleField);
            // if the value contains more than one dot, drop the last one
            if (lat != null)
            {
                // Example: "51.234.5" has its first dot at index 2 and its last at index 7, so
                // index 7 is removed, giving "51.2345".
                final int lastIndexOfLat = lat.lastIndexOf(".");
                if  (lat.indexOf(".") != lastIndexOfLat)
                {
                    lat =  new StringBuilder(lat).replace(lastIndexOfLat, lastIndexOfLat + 1, "").toString();
                }

            }

            if (lon != null)
            {
                final int lastIndexOfLon = lon.lastIndexOf(".");
                if  (lon.indexOf(".") != lastIndexOfLon)
                {
                    lon = new StringBuilder(lon).replace(lastIndexOfLon, lastIndexOfLon + 1, "").toString();
                }

            }
            // Checked after the cleanup; an item lacking either coordinate becomes a placeholder,
            // and its title is dropped as well.
            if (TextUtils.isEmpty(lat)  || TextUtils.isEmpty(lon))
            {
                return result;
            }
            // The provider string is only a label on the Location; the object just carries
            // coordinates for distanceTo.
            Location location = new Location("new");
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lon));
            // distanceTo gives meters as a float, and the cast truncates it, e.g. 1234.9 m becomes
            // 1234.
            result = new Place(item,
                               location,
                               title,
                               (int) currentLocation.distanceTo(location));
        }
        catch (Exception ignored)
        {
        }
        // A NumberFormatException from parseDouble lands in the empty catch, so unparsable
        // coordinates silently yield the placeholder.
        return result;
    }
}
