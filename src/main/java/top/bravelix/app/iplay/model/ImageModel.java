/*
 * Holds the image URLs of an item under fixed JSON keys, with Lombok adding accessors, a builder
 * and copy-with methods; getAllBackdrops folds the backdrop list and the single backdrop into one
 * list.
 */
package top.bravelix.app.iplay.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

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
public class ImageModel {

    @JsonProperty("primary")
    public String primary;

    @JsonProperty("backdrop")
    public String backdrop;

    @JsonProperty("logo")
    public String logo;

    @JsonProperty("thumb")
    public String thumb;

    @JsonProperty("fallback")
    public List<String> fallback;

    @JsonProperty("backdrops")
    public List<String> backdrops;

    // Uses the backdrop list when present, otherwise the single backdrop if set
    public List<String> getAllBackdrops() {
        // Builds a new list on each call, so a caller that edits the result leaves both backdrop
        // fields unchanged.
        var backdrops = new ArrayList<String>();
        // An empty list counts as absent: with backdrops empty and backdrop "a", the result is
        // ["a"]; with both unset or empty it is [].
        if (this.backdrops == null || this.backdrops.isEmpty()) {
            if (this.backdrop != null && !this.backdrop.isEmpty()) {
                backdrops.add(this.backdrop);
            }
        } else {
            // The single backdrop is ignored here, even if set.
            backdrops.addAll(this.backdrops);
        }
        return backdrops;
    }
}
