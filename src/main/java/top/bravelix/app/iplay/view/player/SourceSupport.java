/*
 * Static lookups over a Source: each scans one list in order and returns the first entry of the
 * wanted type, or null when the source, list or match is absent. httpHeaders builds on option to
 * read HttpOption headers, falling back to an empty map.
 */
package top.bravelix.app.iplay.view.player;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import top.bravelix.app.iplay.view.player.media.AudioHttpMedia;
import top.bravelix.app.iplay.view.player.media.VideoHttpMedia;
import top.bravelix.app.iplay.view.player.option.HttpOption;

public final class SourceSupport {

    private SourceSupport() {}

    public static String videoHttpUrl(Source source) {
        if (source == null || source.getMedias() == null) {
            return null;
        }
        // Only the first VideoHttpMedia counts, so list order decides which url wins.
        for (Source.Media media : source.getMedias()) {
            if (media instanceof VideoHttpMedia) {
                return ((VideoHttpMedia) media).getUrl();
            }
        }
        return null;
    }

    public static String audioHttpUrl(Source source) {
        if (source == null || source.getMedias() == null) {
            return null;
        }
        for (Source.Media media : source.getMedias()) {
            if (media instanceof AudioHttpMedia) {
                return ((AudioHttpMedia) media).getUrl();
            }
        }
        return null;
    }

    /**
     * isInstance also matches subclasses, so asking for Source.Option returns the first option of
     * any kind.
     */
    public static <T extends Source.Option> T option(Source source, Class<T> type) {
        if (source == null || source.getOptions() == null || type == null) {
            return null;
        }
        for (Source.Option option : source.getOptions()) {
            if (type.isInstance(option)) {
                return type.cast(option);
            }
        }
        return null;
    }

    public static Map<String, String> httpHeaders(Source source) {
        HttpOption httpOption = option(source, HttpOption.class);
        if (httpOption == null || httpOption.getHeaders() == null) {
            return Collections.emptyMap();
        }
        // The LinkedHashMap copy keeps header order and lets callers edit the result without
        // changing the option, while the fallback branch returns an immutable empty map.
        return new LinkedHashMap<>(httpOption.getHeaders());
    }
}
