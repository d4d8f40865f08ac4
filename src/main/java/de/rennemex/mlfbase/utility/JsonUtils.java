package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Search json object with article guid string
	 *
	 * @param articles     Json object with all articles
	 * @param articleGuid  Article guid to search
	 * @return             JsonObject if found else an empty JsonObject
	 **/
	public static JsonObject findItemByArticleGuid(JsonArray articles, String articleGuid) {
		// Returns an empty JsonObject, never null, when nothing matches, so callers test for the
		// key rather than for null. The first match wins.
		String jsonKey = "ArticleGuid";
		JsonObject searchResult = new JsonObject();

		for (JsonElement element : articles) {
			if (!element.getAsJsonObject().has(jsonKey))
				continue;

			if (element.getAsJsonObject().get(jsonKey).getAsString().equals(articleGuid)) {
				searchResult = element.getAsJsonObject();
				break;
			}
		}

		return searchResult;
	}

	/**
	 * Return index of json object containing the given article number.
	 *
	 * @param articles       Json object with all articles
	 * @param articleNumber  Article number to search
	 * @return               Index if found in json array else -1
	 */
	public static int findItemIndexByArticleNumber(JsonArray articles, String articleNumber) {
		// Every element must be a JSON object; otherwise getAsJsonObject throws. A null array or
		// key value is not guarded here.
		String jsonKey = "ArticleNumber";

		int idx = -1;
		boolean found = false;

		for (JsonElement element : articles) {
			// Incremented before the checks so idx is always the position of the current element,
			// including skipped ones. The found flag keeps the last index from leaking out when
			// nothing matches; an empty array gives -1.
			++idx;

			if (!element.getAsJsonObject().has(jsonKey))
				continue;

			if (element.getAsJsonObject().get(jsonKey).getAsString().equals(articleNumber)) {
				found = true;
				break;
			}
		}

		return found ? idx : -1;
	}

	public static int findItemIndexByField(JsonArray articles, String key, String value) {
		int idx = -1;

		// A null array or an empty key or value always yields -1 without scanning.
		if (articles == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
			return idx;

		boolean found = false;

		for (JsonElement element : articles) {
			++idx;

			// JSON null values are skipped because getAsString on a JsonNull throws.
			if (!element.getAsJsonObject()
				.has(key) || element.getAsJsonObject().get(key).isJsonNull())
				continue;

			if (value.equals(element.getAsJsonObject().get(key).getAsString())) {
				found = true;
				break;
			}
		}

		return found ? idx : -1;
	}

	/**
	 * Search json object with article number string
	 *
	 * @param articles   Json object with all articles
	 * @param articleNum  Article number to search
	 * @return           JsonObject if found else null
	 */
	public static JsonObject findItemByArticleNumber(JsonArray articles, String articleNum) {
		int idx = findItemIndexByArticleNumber(articles, articleNum);

		// Unlike findItemByArticleGuid, this returns null when the number is absent.
		return (idx > -1) ? articles.get(idx).getAsJsonObject() : null;
	}


	// ---------------
	// getters

	/**
	 * Safe way to get string values from json objects
	 *
	 * @param jsonObject Object to get key
	 * @param key        Key of property
	 * @return           Value or null
	 */
	public static String getString(JsonObject jsonObject, String key) {
		JsonElement element = getJsonElement(jsonObject, key);
		// A missing key, an empty key and an explicit JSON null all map to null instead of
		// throwing.
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	/**
	 * Safe way to get string values from json objects
	 *
	 * @param jsonObject Object to get key
	 * @param key        Key of property
	 * @param defaultVal Value if json is null or key not existing
	 * @return           Value or defaultVal
	 */
	public static String getString(JsonObject jsonObject, String key, String defaultVal) {
		String val = getString(jsonObject, key);
		return val != null ? val : defaultVal;
	}

	public static String getString(JsonElement jsonElement, String key, String defaultVal) {
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		return getString(jsonObject, key, defaultVal);
	}

	public static String getString(JsonArray jsonArr, int idx, String key, String defaultVal) {
		// JsonArray.get throws for an index outside 0..size()-1.
		JsonElement element = jsonArr.get(idx);
		return getString(element, key, defaultVal);
	}

	public static String getString(JsonArray jsonArr, int idx, String key) {
		return getString(jsonArr, idx, key, null);
	}

	/**
	 * Method to fetch 'ArticleGuid' from json
	 */
	public static String getArticleGuid(JsonArray articles, int idx) {
		return articles.get(idx).getAsJsonObject().get("ArticleGuid").getAsString();
	}

	/**
	 * Method to fetch 'ArticleGuid' from json element
	 */
	public static String getArticleGuid(JsonElement jsonElement) {
		return jsonElement.getAsJsonObject().get("ArticleGuid").getAsString();
	}

	/**
	 * Method to fetch 'ArticleNumber' from json
	 */
	public static String getArticleNumber(JsonArray articles, int idx) {
		return articles.get(idx).getAsJsonObject().get("ArticleNumber").getAsString();
	}

	/**
	 * Get boolean key from json object
	 */
	public static boolean getBool(JsonObject jsonObject, String key) {
		JsonElement element = getJsonElement(jsonObject, key);
		// A missing or null value reads as false.
		if(element==null || element.isJsonNull()) return false;
		return element.getAsBoolean();
	}

	/**
	 * Remove validity expired items from product array
	 */
	public static JsonArray cleanUpExpiredItems(JsonArray jsonArr, String moduleStr, String validityFrom, String validityUntil) {
		// get module
		ConfigModule module = PEConfigReader.getModuleByString(moduleStr);

		// read out config options
		String dateFrom = module.getString(validityFrom);
		// The module config holds the field names of the date properties, not the dates
		// themselves.
		String dateUntil = module.getString(validityUntil);

		JsonArray cleanedArray = new JsonArray();

		for (JsonElement element : jsonArr) {
			// parse strings and compare in milliseconds
			try {
				// get date values
				String dateFromStr = element.getAsJsonObject().get(dateFrom).getAsString();
				String dateUntilStr = element.getAsJsonObject().get(dateUntil).getAsString();

				// 86,400,000 ms. The until date parses to midnight at the start of that day, so
				// adding a day minus 1 ms keeps the item valid through the last millisecond of its
				// final day.
				final long mstosomeDays = 60 * 60 * 24 * 1000L; // calc of one day in milliseconds
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
				Long dateFromMilli = simpleDateFormat.parse(dateFromStr).getTime();
				Long dateUntilMilli = simpleDateFormat.parse(dateUntilStr).getTime();
				Long todayMilli = System.currentTimeMillis();

				// Both bounds are inclusive. An item whose dates are missing or fail to parse is
				// caught below and left out of the result.
				if (dateFromMilli <= todayMilli && dateUntilMilli + mstosomeDays-1 >= todayMilli) {
					cleanedArray.add(element);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cleanedArray;
	}

	/**
	 * Remove all products without image identifier from array.
	 *
	 * @param jsonArr  Products of current page
	 * @param moduleID ID of current module
	 * @return         Cleaned array
	 */
	public static JsonArray cleanUpItemsWithMissingFlyerImageIdentifier(JsonArray jsonArr, String moduleID) {
		JsonArray cleanedArray = new JsonArray();

		// read out config options
		ConfigModule module = PEConfigReader.getModuleByString(moduleID);
		String imageIdentifier = PEImageUrlGenerator.getImageIdentifier(module, Feature.Flyer);

		// An empty image identifier drops every item, returning an empty array.
		if (!TextUtils.isEmpty(imageIdentifier)) {
			for (JsonElement element : jsonArr) {
				if(element.getAsJsonObject() == null) {
					continue;
				}

				JsonElement jsonElement = element.getAsJsonObject().get(imageIdentifier);
				// Only items whose identifier field is present, not null and non-empty are kept.
				if (jsonElement == null || jsonElement.isJsonNull() || TextUtils.isEmpty(jsonElement.getAsString())) {
					continue;
				}

				cleanedArray.add(element);
			}
		}

		return cleanedArray;
	}

	public static String findDataInArticleItems(JsonArray articleItems, String key, boolean replaceNullWithEmpty) {
		if (TextUtils.isEmpty(key))
			return replaceNullWithEmpty ? StringUtils.emptyIfNull(null) : null;

		// Each element must carry "Name" and "Data". The first element whose Name equals key
		// supplies the value.
		for (JsonElement element : articleItems) {
			if (element.getAsJsonObject().get("Name").getAsString().equals(key)) {
				final String value = element.getAsJsonObject().get("Data").getAsString();
				return replaceNullWithEmpty ? StringUtils.emptyIfNull(value) : value;
			}
		}

		return replaceNullWithEmpty ? StringUtils.emptyIfNull(null) : null;
	}

	public static JsonArray sort(JsonArray jsonArr, final String sortKey) {
		return sort(jsonArr, sortKey, true);
	}

	/**
	 * Defaults to ascending order.
	 */
	private static JsonArray sort(JsonArray jsonArr, final String sortKey, final boolean ignoreCase) {
		return sort(jsonArr, sortKey, ignoreCase, true);
	}

	public static JsonArray sort(
		JsonArray jsonArr,
		final String sortKey,
		final boolean ignoreCase,
		final boolean ascending
	) {

		// These early returns hand back the same instance. Every other path returns a newly built
		// array.
		if (jsonArr == null || jsonArr.isJsonNull() || jsonArr.size() == 0 || TextUtils.isEmpty(sortKey)) {
			return jsonArr;
		}


		Gson gson = new Gson();

		// convert to list
		ArrayList<JsonElement> asArrayList = gson.fromJson(jsonArr, new TypeToken<List<JsonElement>>() {
		}.getType());

		// fire sort algo
		Collections.sort(asArrayList, (element, otherElement) -> {
			try {
				// An element without sortKey sorts as the empty string, which puts it first in
				// ascending order.
				String elementStr = element.getAsJsonObject().has(sortKey) ? element.getAsJsonObject()
					.get(sortKey)
					.getAsString() : "";
				String otherElementStr = otherElement.getAsJsonObject().has(sortKey) ? otherElement.getAsJsonObject()
					.get(sortKey)
					.getAsString() : "";

				// Removing accents lets accented letters sort next to their base letters.
				elementStr = StringUtils.removeAccents(elementStr);
				otherElementStr = StringUtils.removeAccents(otherElementStr);


				if (ignoreCase) {
					// Integer.compare against 0 normalises the result to -1, 0 or 1. Descending
					// order is obtained by swapping the operands.
					return Integer.compare(ascending ? elementStr.compareToIgnoreCase(otherElementStr) : otherElementStr
						.compareToIgnoreCase(elementStr), 0);
				}

				return Integer.compare(ascending ? elementStr.compareTo(otherElementStr) : otherElementStr.compareTo(
					elementStr), 0);
			} catch (JsonParseException | NullPointerException | UnsupportedOperationException ignored) {
			}

			// A value that cannot be read as a string makes the pair compare equal.
			// Collections.sort is stable, so such pairs keep their input order.
			return 0;
		});

		// go from list to array
		JsonArray asJsonArray = (JsonArray) gson.toJsonTree(asArrayList, new TypeToken<List<JsonElement>>() {
		}.getType());

		return asJsonArray;
	}

	public static JsonArray sort(
		JsonArray jsonArr,
		Map<String, String> keys
	) {
		if (CollectionUtils.isEmpty(jsonArr) || jsonArr.isJsonNull() || CollectionUtils.isEmpty(
			keys
		)) {
			return jsonArr;
		}


		Gson gson = new Gson();

		// convert to list
		ArrayList<JsonElement> asArrayList = gson.fromJson(jsonArr, new TypeToken<List<JsonElement>>() {
		}.getType());

		// fire sort algo
		Collections.sort(asArrayList, (element, otherElement) -> {
			try {
				// Each element picks its own sort field by looking up its TEXT19 value in keys.
				// Two elements may therefore be compared on different fields.
				final String sortKey = keys.getOrDefault(element.getAsJsonObject().has("TEXT19") ? element.getAsJsonObject()
					.get("TEXT19")
					.getAsString() : "", "");
				// An unmapped TEXT19 yields an empty key, for which getString returns null. Any
				// NullPointerException that follows is caught and the pair compares equal.
				String elementStr = getString(element.getAsJsonObject()
					, sortKey
				);
				elementStr = StringUtils.removeAccents(elementStr);


				final String otrherSortKey = keys.getOrDefault(otherElement.getAsJsonObject()
					.has("TEXT19") ? otherElement.getAsJsonObject()
					.get("TEXT19")
					.getAsString() : "", "");
				String otherElementStr = getString(otherElement.getAsJsonObject()
					, otrherSortKey
				);
				otherElementStr = StringUtils.removeAccents(otherElementStr);


				// The comparison always ignores case and is ascending only.
				return Integer.compare(elementStr.compareToIgnoreCase(otherElementStr), 0);

			} catch (JsonParseException | NullPointerException | UnsupportedOperationException ignored) {
			}

			return 0;
		});

		// go from list to array
		JsonArray asJsonArray = (JsonArray) gson.toJsonTree(asArrayList, new TypeToken<List<JsonElement>>() {
		}.getType());

		return asJsonArray;

	}

	/**
	 * Return a new array with at most the first maxItems elements.
	 *
	 * @param articles Source array
	 * @param maxItems Maximum number of elements to keep
	 * @return         Sliced array
	 */
	public static JsonArray slice(JsonArray articles, int maxItems) {
		int counter = 0;
		JsonArray slice = new JsonArray();

		for (JsonElement element : articles) {
			// Pre-increment: with maxItems 2, elements 0 and 1 are copied and the third stops the
			// loop. Zero or a negative value gives an empty array.
			if (++counter > maxItems) {
				break;
			}
			// Non-object elements throw here.
			slice.add(element.getAsJsonObject());
		}
		return slice;
	}

	// -------------------
	// private

	private static JsonElement getJsonElement(JsonObject jsonObject, String key) {
		if (!TextUtils.isEmpty(key) && jsonObject.has(key)) {
			return jsonObject.get(key);
		}
		return null;
	}



	/**
	 * Convert json object to map.
	 *
	 * @param jsonObject Json object to convert.
	 * @return Internal representation of json object as map.
	 * @throws JSONException
	 */
	public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
		Map<String, Object> map = new HashMap<>();
		// Compares against the JSONObject.NULL sentinel, which becomes an empty map.
		if(jsonObject != JSONObject.NULL) {
			map = toMap(jsonObject);
		}
		return map;
	}

	/**
	 * Convert json object to map.
	 *
	 * @param object    Json object to convert.
	 * @return          Internal representation of json object as map.
	 * @throws JSONException
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<>();

		Iterator<String> keysItr = object.keys();
		while(keysItr.hasNext()) {
			String key = keysItr.next();
			// Nested arrays and objects are converted recursively. Other values, including
			// JSONObject.NULL, are stored as they are. Key order is not kept in the HashMap.
			Object value = object.get(key);

			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Convert json array to list.
	 *
	 * @param array     Json array to convert.
	 * @return          Internal representation of json array as list.
	 * @throws JSONException
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<>();
		for(int i = 0; i < array.length(); i++) {
			// Element order is preserved, and nested values are converted the same way as in
			// toMap.
			Object value = array.get(i);
			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}
}
