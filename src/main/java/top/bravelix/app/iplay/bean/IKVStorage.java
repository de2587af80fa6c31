package top.bravelix.app.iplay.bean;

/**
 * A persistent key-value store of strings and JSON objects.
 */
public interface IKVStorage {
    String get(String key);

    <T> T getObject(String key, Class<T> type);

    void setObject(String key, Object value);
}
