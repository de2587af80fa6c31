/*
 * Holds a map of named colors and a gradient list loaded from the bundled color.json asset. The
 * shared instance is built during static initialization, so Bean must already provide the
 * Application and an IJSONAdapter when the class is first used. An IOException is rethrown as a
 * RuntimeException, which makes class initialization fail.
 */
package top.bravelix.app.iplay.common.model;

import android.app.Application;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;
import top.bravelix.app.iplay.bean.IJSONAdapter;
import top.bravelix.app.iplay.module.Bean;
import top.bravelix.app.iplay.util.PathUtil;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@With
public class ColorScheme {
    public Map<String, Color> scheme;
    public List<Gradient> gradient;

    @JsonIgnore
    public static ColorScheme shared = getShared();

    // Loads the color scheme from the bundled color.json asset
    static ColorScheme getShared() {
        ColorScheme sharedScheme;
        Application application = Bean.XGET(Application.class);
        try {
            InputStream inputStream = application.getAssets().open("color.json");
            String json = PathUtil.getContent(inputStream);
            // Reached only when reading succeeds; the stream is not closed if getContent throws.
            inputStream.close();
            IJSONAdapter jsonAdapter = Bean.XGET(IJSONAdapter.class);
            sharedScheme = jsonAdapter.fromJSON(json, ColorScheme.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sharedScheme;
    }

    public Color randomColor() {
        // Math.random() is in [0,1), so index runs from 0 to length-1; with 5 colors, 0.73 gives
        // index 3. An empty scheme throws ArrayIndexOutOfBoundsException.
        Object[] colors = scheme.values().toArray();
        int index = (int)(Math.random() * colors.length);
        return (Color) colors[index];
    }
}
