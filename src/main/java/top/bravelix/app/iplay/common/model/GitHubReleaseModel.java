/*
 * Jackson-mapped release record with its asset list. published_at and tag_name are bound to
 * snake_case keys, and how publishedAt's text is parsed depends on the mapper's date settings.
 */
package top.bravelix.app.iplay.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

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
public class GitHubReleaseModel {
    @JsonProperty("published_at")
    Date publishedAt;

    String body;

    @JsonProperty("tag_name")
    String tagName;

    String name;

    List<GitHubAsset> assets;
}
