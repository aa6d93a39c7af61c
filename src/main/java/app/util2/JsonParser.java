/*
 * Wraps Gson to turn JSON into objects, lists and the Rslt and RsltCs wrappers, and to turn
 * objects back into JSON. Two shared instances are built once: both use DateDeserializer for Date
 * fields, and the second also skips every field that lacks the Expose annotation. Generic targets
 * such as Rslt<List<T>> are described at run time with ParameterizedTypeImpl and handed to Gson.
 * Every parse method returns null instead of throwing when Gson fails.
 */
package app.util2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import telvebex.model.system.Rslt;
import telvebex.model.system.RsltCs;

public class JsonParser {
    private static final JsonParser DEFAULT_INSTANCE;
    private static final JsonParser EXPOSE_INSTANCE;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        DEFAULT_INSTANCE = new JsonParser(gsonBuilder);

        GsonBuilder exposeGsonBuilder = new GsonBuilder();
        exposeGsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        exposeGsonBuilder.excludeFieldsWithoutExposeAnnotation();
        EXPOSE_INSTANCE = new JsonParser(exposeGsonBuilder);
    }

    private Gson gson;

    public JsonParser(GsonBuilder gsonBuilder) {
        // Each parser creates its own Gson from the builder at construction, so later changes to
        // the builder do not affect it.
        this.gson = gsonBuilder.create();
    }

    public static JsonParser defaultExcludeFieldsWithoutExposeAnnotationInstance() {
        return EXPOSE_INSTANCE;
    }

    public static JsonParser defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // T is erased at run time, so the element type comes in as a Class.
    public static <T> Type getDeserializeListType(Class<T> tClass) {
        Class aclass = List.class;
        Type[] typeArguments = {TypeToken.get(tClass).getType()};
        return new ParameterizedTypeImpl(aclass, typeArguments);
    }

    public static <T> Type getDeserializeType(Class<T> tClass) {
        // For a plain class this returns the class itself, with no type arguments.
        Type type = TypeToken.get(tClass).getType();
        return type;
    }

    public <T> T fromJson(String json, Class<T> tClass) {
        try {
            return gson.fromJson(json, tClass);
        } catch (Exception ex) {
            return null;
        }
    }

    public <T> List<T> fromJsonArray(String json, Class<T> tClass) {
        try {
            // Describes List<T>, e.g. List<User> for User.class, so Gson builds elements of that
            // class instead of generic maps.
            ParameterizedType type = new ParameterizedTypeImpl(List.class, new Class[]{tClass});
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            return null;
        }
    }

    public <T> Rslt<List<T>> fromJsonRsltArray(String json, Class<T> tClass) {
        try {
            Class rawClass = Rslt.class;
            Type[] subType = new Type[1];
            // The inner List<T> becomes the single type argument of Rslt, giving Rslt<List<T>>.
            subType[0] = new ParameterizedTypeImpl(List.class, new Class[]{tClass});
            ParameterizedType type = new ParameterizedTypeImpl(rawClass, subType);
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            return null;
        }
    }


    public <T> RsltCs<List<T>> fromJsonRsltCsArray(String json, Class<T> tClass) {
        try {
            Class rawClass = RsltCs.class;
            Type[] subType = new Type[1];
            subType[0] = new ParameterizedTypeImpl(List.class, new Class[]{tClass});
            ParameterizedType type = new ParameterizedTypeImpl(rawClass, subType);
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            return null;
        }
    }

    public <T> RsltCs<T> fromJsonRsltCsObject(String json, Class<T> tClass) {
        try {
            ParameterizedType type = new ParameterizedTypeImpl(RsltCs.class, new Class[]{tClass});
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            return null;
        }
    }

    public <T> Rslt<T> fromJsonRsltObject(String json, Class<T> tClass) {
        try {
            ParameterizedType type = new ParameterizedTypeImpl(Rslt.class, new Class[]{tClass});
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            return null;
        }
    }


    public String toJson(Object object) {
        if(object == null) {
            // A null object gives the empty string rather than the JSON text "null".
            return StringUtils.emptyString();
        }
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception ex) {
            return null;
        }
    }
}
