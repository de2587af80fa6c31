/*
 * Carries one Alist server entry (address, login, token) as a Drive; JSON under the type name
 * "alist" maps to it, and Lombok supplies accessors, builder and @With copies.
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
public class AlistDriveModel implements Drive {

    @Setter
    String remark;
    String server;
    String username;
    String password;
    String token;

    @Override
    public ServerType getType() {
        return ServerType.Alist;
    }

    @Override
    public String getRemark() {
        // Returns null when unset, unlike the empty-string default in Drive.
        return remark;
    }
}
