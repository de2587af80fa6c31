/*
 * Wraps one URL as a Source.Media entry; the class alone marks its role, and of passes a null url
 * through unchanged.
 */
package top.bravelix.app.iplay.view.player.media;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;
import top.bravelix.app.iplay.view.player.Source;

@Data
@With
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DanmukuHttpMedia implements Source.Media {
    String url;

    public static DanmukuHttpMedia of(String url) {
        return DanmukuHttpMedia.builder().url(url).build();
    }
}
