/*
 * Stores a WebDAV endpoint URL and login as a Drive that JSON tagged "webdav" maps to; Lombok
 * generates accessors, a builder, all-field equality and @With copies.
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

@NoArgsConstructor
@AllArgsConstructor
@With
@Builder
@EqualsAndHashCode
@Data
public class WebDAVModel implements Drive {

    @Setter
    String remark;
    String serverUrl;
    String username;
    String password;

    @Override
    public ServerType getType() {
        return ServerType.WebDAV;
    }

    @Override
    public String getRemark() {
        // Returns null when no remark is set, not the empty Drive default.
        return remark;
    }
}
