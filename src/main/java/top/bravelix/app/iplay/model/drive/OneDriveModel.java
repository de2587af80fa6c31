/*
 * Wraps a OneDriveAuth and a remark as a Drive that JSON tagged "onedrive" maps to; Lombok adds
 * accessors, a builder and @With copies, and its equality compares the auth through OneDriveAuth's
 * own equals.
 */
package top.bravelix.app.iplay.model.drive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;
import top.bravelix.app.iplay.api.onedrive.OneDriveAuth;
import top.bravelix.app.iplay.common.type.ServerType;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@Data
@With
public class OneDriveModel implements Drive {

    @Setter
    String remark;

    OneDriveAuth auth;

    @Override
    public ServerType getType() {
        return ServerType.OneDrive;
    }

    @Override
    public String getRemark() {
        // Returns null when unset, unlike the Drive default of an empty string.
        return remark;
    }
}
