/*
 * Wraps each value as a JSON object that holds the name of its runtime class under "type" and its
 * serialized fields under "data". Reading loads the class from that name and deserializes "data"
 * into it. The result is the same concrete class even where the declared type is an interface, so
 * deserialize only accepts the shape that serialize writes.
 */
package cz.valnovia.decko.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Stores an interface typed value together with the name of its class, so that the same class is restored.
 */
final class GsonInterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    private static final String TYPE = "type";
    private static final String DATA = "data";

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty(TYPE, src.getClass().getName());
        // Passing the runtime class, not typeOfSrc, serializes the concrete class's fields rather
        // than only what the declared type exposes.
        json.add(DATA, context.serialize(src, src.getClass()));
        return json;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        try {
            // A class name that cannot be loaded is rethrown as a JsonParseException.
            return context.deserialize(object.get(DATA), Class.forName(object.get(TYPE).getAsString()));
        } catch (ClassNotFoundException ex) {
            throw new JsonParseException(ex);
        }
    }
}
