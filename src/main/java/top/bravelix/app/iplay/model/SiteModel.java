package top.bravelix.app.iplay.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;
import top.bravelix.app.iplay.common.model.SiteEndpointModel;
import top.bravelix.app.iplay.common.type.ServerType;

/**
 * A media site the user logged in to: where it is, who logged in and what kind of server it is.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@With
@JsonIgnoreProperties(ignoreUnknown = true)
public class SiteModel {

    @JsonProperty("endpoint")
    SiteEndpointModel endpoint;

    @JsonProperty("endpoints")
    List<SiteLineModel> endpoints;

    @JsonProperty("user")
    UserModel user;

    @JsonProperty("server_type")
    ServerType serverType;

    @JsonProperty("remark")
    String remark;

    @JsonProperty("avatar")
    String avatar;

    @JsonProperty("sync")
    boolean sync;

    @JsonProperty("show_sensitive")
    @Builder.Default
    Boolean showSensitive = false;

    /**
     * The site's id is its user's siteId, which the store keeps unique across sites.
     */
    @JsonIgnore
    public String getId() {
        return user == null ? null : user.getSiteId();
    }

    /**
     * Edits write the remark on the endpoint, so the endpoint's remark wins over the one given at
     * login.
     */
    public String getRemark() {
        if (endpoint != null && endpoint.getRemark() != null) return endpoint.getRemark();
        return remark;
    }

    /**
     * The iPlay server takes the Basic credential kept as the user's access token.
     */
    @JsonIgnore
    public String getAccessToken() {
        return user == null ? null : user.getAccessToken();
    }
}
