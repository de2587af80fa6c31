/*
 * Value record for a file entry: name, path, type and size, plus untyped extra and reference
 * slots.
 */
package top.bravelix.app.iplay.api.file;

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
public class File {
    String name;
    String path;
    FileType type;
    Long size;
    Object extra;
    Object ref;
}
