/*
 * Jackson-mapped release asset. @JsonProperty binds the snake_case keys browser_download_url and
 * content_type, and the other fields match JSON keys with the same names.
 */
package top.bravelix.app.iplay.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@With
public class GitHubAsset {
    @JsonProperty("browser_download_url")
    String browserDownloadUrl;

    @JsonProperty("content_type")
    String contentType;

    String name;

    long size;

    String state;

    String url;
}
