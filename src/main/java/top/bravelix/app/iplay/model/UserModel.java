package top.bravelix.app.iplay.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

/**
 * The account a site was logged in with. siteId is the server's own id and names the site in the
 * store.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@With
public class UserModel {

    @JsonProperty("id")
    String id;

    @JsonProperty("site_id")
    String siteId;

    @JsonProperty("username")
    String username;

    @JsonProperty("password")
    String password;

    @JsonProperty("access_token")
    String accessToken;
}
