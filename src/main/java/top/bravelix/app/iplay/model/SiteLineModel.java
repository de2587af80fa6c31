/*
 * Pairs a site endpoint with a remark under fixed JSON keys, plus two display flags that stay out
 * of JSON.
 */
package top.bravelix.app.iplay.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;
import top.bravelix.app.iplay.common.model.SiteEndpointModel;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@With
public class SiteLineModel {

    @JsonProperty("endpoint")
    SiteEndpointModel endpoint;

    @JsonProperty("remark")
    String remark;

    /**
     * Jackson neither writes nor reads this flag, so a model read from JSON starts with it false.
     */
    @JsonIgnore
    boolean showDelay;

    @JsonIgnore
    boolean showUrl;
}
