/*
 * Maps a flat JSON object onto a plain class by reflection.
 */
package cn.torsalio.sdk.util;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class JSONHelper {
    /**
     * Makes a T with its no-argument constructor and fills each field from the JSON member of the
     * same name. String fields take any member as text; members with no field are ignored.
     */
    public static <T> T parseObject(String json, Class<T> clazz) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        T object = clazz.getDeclaredConstructor().newInstance();
        // Only the fields declared on clazz itself are filled; inherited fields stay unset.
        for (Field field : clazz.getDeclaredFields()) {
            if (!jsonObject.has(field.getName())) {
                continue;
            }
            Object value = jsonObject.get(field.getName());
            field.setAccessible(true);
            // Non-String fields take the raw JSON value, so a mismatch such as a Long into an int
            // field throws. A JSON null becomes the text "null" in a String field.
            field.set(object, field.getType() == String.class ? String.valueOf(value) : value);
        }
        return object;
    }
}
