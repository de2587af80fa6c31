package top.bravelix.app.iplay.model.drive;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import top.bravelix.app.iplay.common.type.ServerType;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "type"
)
@JsonSubTypes({
    // These names go into the "type" property of stored JSON. Renaming one stops saved drives of
    // that kind from being read back.
    @JsonSubTypes.Type(name = "onedrive", value = OneDriveModel.class),
    @JsonSubTypes.Type(name = "cloud189", value = Cloud189Model.class),
    @JsonSubTypes.Type(name = "webdav", value = WebDAVModel.class),
    @JsonSubTypes.Type(name = "alist", value = AlistDriveModel.class),
    @JsonSubTypes.Type(name = "local", value = LocalDriveModel.class),
})
public interface Drive {

    // Reached only by implementations that do not override it. Not written as a property: the
    // type name above already fills "type".
    @JsonIgnore
    default ServerType getType() {
        return ServerType.None;
    }

    default String getRemark() {
        return "";
    }
}
