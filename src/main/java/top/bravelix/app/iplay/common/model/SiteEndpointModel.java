package top.bravelix.app.iplay.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

/**
 * One address of a site: protocol, host, port and path, with a display remark.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@With
public class SiteEndpointModel {

    @JsonProperty("protocol")
    String protocol;

    @JsonProperty("host")
    String host;

    @JsonProperty("port")
    Integer port;

    @JsonProperty("path")
    String path;

    @JsonProperty("remark")
    String remark;

    /**
     * For example "https://media.lan:8920/emby". Null without a host; a missing protocol is taken as
     * https, a missing port is left out, and the path is appended as stored.
     */
    @JsonIgnore
    public String getBaseUrl() {
        if (host == null || host.isEmpty()) return null;
        StringBuilder url = new StringBuilder();
        url.append(protocol == null ? "https" : protocol).append("://").append(host);
        if (port != null) url.append(':').append(port);
        if (path != null && !path.isEmpty()) {
            if (!path.startsWith("/")) url.append('/');
            url.append(path);
        }
        return url.toString();
    }
}
