/*
 * Reads typed values from one JSON config object by key. Most getters fall back to a neutral value
 * when the key is absent: false for booleans, 0 for numbers and colors, null for strings and an
 * empty list for lists. hasKey is the shared guard and also tolerates a null config object, which
 * the constructor logs but still stores.
 */
package de.rennemex.mlfbase.types;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.ACKColorUtility;
import de.rennemex.mlfbase.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfigModule {
    private JsonObject configObject;

    public ConfigModule(JsonObject moduleObject){
        if (moduleObject == null) {
            // A null object is only logged, not rejected. hasKey then reports every key as
            // missing, so getBool, both list getters and getColorAsInt return their fallbacks.
            Logger.LogError("Parameter configObject is empty (null)");
        }

        configObject = moduleObject;
    }

    public boolean getBool(String paramName){
        if (!hasKey(paramName)) return false;
        return configObject.get(paramName).getAsBoolean();
    }

    public boolean getBoolOrDefault(String paramName, boolean defaultValue){
        if (!hasKey(paramName)) return defaultValue;
        return getBool(paramName);
    }
    public boolean getBoolOrDefault(String paramName){
        return getBoolOrDefault(paramName,false);
    }
    public String getString(String paramName){
        // A missing key and an explicit JSON null both give null, with a warning. Any other value
        // is converted to text and trimmed.
        if(configObject.get(paramName) == null || configObject.get(paramName).isJsonNull()) {
            Logger.LogWarning("PEConfigReader : Parameter " + paramName + " is not defined in config");
            return null;
        }
        return configObject.get(paramName).getAsString().trim();

    }

    public List<String> getStringListOrNew(String paramName){
        List<String> returnList = new ArrayList<>();
        if(!hasKey(paramName)) return returnList;
        String value = getString(paramName);
        if(TextUtils.isEmpty(value)) return returnList;
        // Items are split on commas without trimming, so "a, b" yields "a" and " b". String.split
        // drops trailing empty items, so "a,b," yields two entries.
        String[] values =  value.split(",");
        for (String sValue:values) {
            returnList.add(sValue);
        }
        return returnList;
    }

    public List<String> getStringList(String paramName){
        List<String> returnList = new ArrayList<>();
        if(!hasKey(paramName)) return returnList;
        // Unlike getStringListOrNew, this splits the raw text without getString's JSON-null check
        // or trimming.
        String[] values =  configObject.get(paramName).getAsString().split(",");
        for (String sValue:values) {
            returnList.add(sValue);
        }
        return returnList;
    }

    public int getInt(String paramName){
        return configObject.has(paramName) ? configObject.get(paramName).getAsInt() : 0;
    }

    public long getLong(String paramName){
        return configObject.has(paramName) ? configObject.get(paramName).getAsLong() : 0l;
    }

    public float getFloat(String paramName){
        return configObject.get(paramName).getAsFloat();
    }

    public int getColorAsInt(String paramName){
        if(!hasKey(paramName)) return 0;
        return ACKColorUtility.processColorFromRGBAString(configObject.get(paramName).getAsString());
    }

    public int getAlphaFromColor(String paramName){
        String fullColorString = configObject.get(paramName).getAsString();
        // Takes the fourth comma-separated component as a 0..1 fraction, scales it to 0..255 and
        // truncates it, so "1,1,1,0.5" gives 127.
        return (int) (Float.parseFloat(fullColorString.split(",")[3])*255);
    }

    public boolean hasKey(String paramName) {
        return configObject != null && configObject.has(paramName);
    }
}
