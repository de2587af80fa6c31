package top.bravelix.app.iplay.api.onedrive;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

/**
 * Holds token fields named in the snake_case of an OAuth 2.0 token response; Lombok adds
 * accessors, with-copies, a builder and both constructors.
 */
@Data
@With
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OneDriveAuth {
  String refresh_token;
  String scope;
  Integer ext_expires_in;
  String token_type;
  Integer expires_in;
  String access_token;
  Integer expires_at;
}
