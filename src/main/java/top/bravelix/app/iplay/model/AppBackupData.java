/*
 * Backup payload for the app, serialized by Jackson as an object whose "sites" key holds the list
 * of per-site entries.
 */
package top.bravelix.app.iplay.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;
import top.bravelix.app.iplay.common.model.SiteEndpointModel;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@With
public class AppBackupData {

    @JsonProperty("sites")
    List<SiteBackupData> sites;

    /**
     * One site in the backup; each field maps to the JSON key of the same name, and it carries
     * both a single endpoint and an endpoint list, plus the user.
     */
    @Data
    @Setter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @With
    public static class SiteBackupData {
        @JsonProperty("type")
        String type;

        @JsonProperty("remark")
        String remark;

        @JsonProperty("endpoint")
        SiteEndpointModel endpoint;

        @JsonProperty("endpoints")
        List<SiteEndpointModel> endpoints;

        @JsonProperty("user")
        UserModel user;
    }

}
