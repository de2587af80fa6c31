package top.bravelix.app.iplay.view.player;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A span of the stream the kernel holds in its cache, in seconds.
 */
@Data
@AllArgsConstructor
public class PlayerCacheRange {
    Double start;
    Double end;
}
