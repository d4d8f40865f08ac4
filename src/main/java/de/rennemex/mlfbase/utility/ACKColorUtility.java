/*
 * Converts comma-separated RGBA strings with 0..1 components into packed Android color ints and
 * hex strings.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Color;

public class ACKColorUtility {

    public static String fromRGBAtoHex(String rgba)
    {
        int color = processColorFromRGBAString(rgba);
        // Masking with 0xFFFFFF drops the alpha byte: "1,0,0,1" becomes 0xFFFF0000 and then
        // "#FF0000".
        String hexString = String.format("#%06X", (0xFFFFFF & color));

        return hexString;
    }


    public static int processColorFromRGBAString(String rgba, float alphaF){
        if(rgba == null){
            return processColorFromRGBAString(rgba);
        }
        String[] rgbaSplit = rgba.split(",");
        // A null string, or one without exactly four parts, is passed on unchanged, so the alpha
        // override is ignored and the result is 0.
        if(rgbaSplit.length != 4){
            return processColorFromRGBAString(rgba);
        }
        rgbaSplit[3] = String.valueOf(alphaF);
        String newRGBA = String.format("%s,%s,%s,%s",  rgbaSplit[0],rgbaSplit[1], rgbaSplit[2],rgbaSplit[3]);
        return processColorFromRGBAString(newRGBA);
    }

    public static int processColorFromRGBAString(String rgba){
        if(rgba == null){
            return 0;
        }
        String[] rgbaSplit = rgba.split(",");
        if(rgbaSplit.length != 4){
            return 0;
        }
        // Each component is multiplied by 255 and truncated, so 0.5 becomes 127.
        int alpha = (int)(Float.parseFloat(rgbaSplit[3])*255);
        int red = (int)(Float.parseFloat(rgbaSplit[0])*255);
        int green = (int)(Float.parseFloat(rgbaSplit[1])*255);
        int blue = (int)(Float.parseFloat(rgbaSplit[2])*255);

        return Color.argb(alpha,red,green,blue);
    }
}
