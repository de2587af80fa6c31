/*
 * Carries HTTP headers as a Source.Option; of copies the given map into a LinkedHashMap so
 * insertion order holds, and headerFields flattens it into one string.
 */
package top.bravelix.app.iplay.view.player.option;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.With;
import top.bravelix.app.iplay.view.player.Source;

@Data
@With
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class HttpOption implements Source.Option {
    Map<String, String> headers;

    public static HttpOption of(Map<String, String> headers) {
        // A null argument becomes an immutable empty map, so headers is non-null when built
        // through of.
        Map<String, String> fields = headers == null ?
                Collections.emptyMap() : new LinkedHashMap<>(headers);
        return HttpOption.builder().headers(fields).build();
    }

    // Joins headers as "Key: value" pairs separated by commas, escaping commas inside values
    public String headerFields() {
        if (headers == null || headers.isEmpty()) {
            return "";
        }
        return headers.entrySet().stream()
                .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                .map(entry -> entry.getKey() + ": " + entry.getValue().replace(",", "\\,"))
                .collect(Collectors.joining(","));
    }
}
