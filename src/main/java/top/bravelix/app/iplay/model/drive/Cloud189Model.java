/*
 * Holds a Cloud189 account (login plus cookie) as a Drive that JSON tagged "cloud189" maps to;
 * Lombok generates accessors, a builder, equality over all fields and @With copies.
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
public class Cloud189Model implements Drive {

    @Setter
    String remark;
    String username;
    String password;
    String cookie;

    @Override
    public ServerType getType() {
        // The type is a constant, so it does not depend on any field.
        return ServerType.Cloud189;
    }

    @Override
    public String getRemark() {
        return remark;
    }

}
