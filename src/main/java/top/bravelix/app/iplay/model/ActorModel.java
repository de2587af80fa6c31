/*
 * Mutable data record for an actor with public, non-final fields; Lombok generates accessors,
 * equality, a builder and with-copies.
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
public class ActorModel {
    String id;
    String name;
    ImageModel image;
    String role;
    String description;
}
