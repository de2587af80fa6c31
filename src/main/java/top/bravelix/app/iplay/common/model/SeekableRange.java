package top.bravelix.app.iplay.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A span of the current media that can be seeked, in ticks; reported to Emby as {"start","end"}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SeekableRange {
    public long start;
    public long end;
}
