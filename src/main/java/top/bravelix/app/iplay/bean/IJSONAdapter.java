/*
 * The TypeReference overload reads generic types, such as a list of models, which a Class cannot
 * express.
 */
package top.bravelix.app.iplay.bean;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Reads and writes JSON.
 */
public interface IJSONAdapter {
    <T> T fromJSON(String json, Class<T> type);

    <T> T fromJSON(String json, TypeReference<T> type);

    String toJSON(Object value);
}
