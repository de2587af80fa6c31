package top.bravelix.app.iplay.bean;

import java.util.Map;

/**
 * Opens and closes pages by their id or name.
 */
public interface INavigator {
    void pushPage(int pageId, Map<String, Object> params);

    void pushPage(String page, Map<String, Object> params);

    void popPage();
}
