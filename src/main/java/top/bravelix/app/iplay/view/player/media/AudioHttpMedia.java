/*
 * Wraps one URL as a Source.Media entry; SourceSupport.audioHttpUrl returns the url of the first
 * such entry in a source.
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
public class AudioHttpMedia implements Source.Media {
    String url;

    public static AudioHttpMedia of(String url) {
        return AudioHttpMedia.builder().url(url).build();
    }
}
