/*
 * Groups the media and option lists for playback; outside this package, instances come from the
 * builder or from with-copies.
 */
package top.bravelix.app.iplay.view.player;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.With;

@Data
@With
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class Source {
    List<Media> medias;
    List<Option> options;

    public interface Media {}
    public interface Option {}
}
