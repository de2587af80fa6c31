/*
 * Per-user state of a media item; the boxed numbers can be null when unset, while isFavorite
 * defaults to false.
 */
package top.bravelix.app.iplay.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@With
public class MediaUserData {
    public boolean isFavorite;
    public Long playbackPositionTicks;
    public Long unplayedItemCount;
    public Double playedPercentage;
}
