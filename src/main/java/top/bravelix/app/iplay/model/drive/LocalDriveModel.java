/*
 * Points a Drive at a local path; JSON tagged "local" maps to it, and Lombok builds the accessors,
 * builder, all-field equality and @With copies.
 */
package top.bravelix.app.iplay.model.drive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;
import top.bravelix.app.iplay.common.type.ServerType;

@EqualsAndHashCode
@AllArgsConstructor
@With
@Builder
@NoArgsConstructor
@Data
public class LocalDriveModel implements Drive {

    @Setter
    String remark;
    String path;

    @Override
    public ServerType getType() {
        return ServerType.Local;
    }

    @Override
    public String getRemark() {
        // Returns null when no remark was set, not the empty Drive default.
        return remark;
    }
}
