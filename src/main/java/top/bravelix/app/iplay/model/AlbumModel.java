/*
 * Mutable data record for an album with public fields and Lombok-generated accessors, builder and
 * with-copies.
 */
package top.bravelix.app.iplay.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;
import lombok.experimental.FieldDefaults;

@Setter
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PUBLIC, makeFinal = false)
@With
public class AlbumModel {
    String id;
    String url;
    String title;
    String type;
    String backdrop;

    /**
     * Compares with the constant first, so a null type yields false rather than throwing.
     */
    public boolean isMusic() {
        return "music".equals(type);
    }
}
