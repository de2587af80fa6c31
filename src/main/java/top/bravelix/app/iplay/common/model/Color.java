/*
 * Holds border, background and text colors as hex strings and converts each one to an Android
 * color int when it is asked for.
 */
package top.bravelix.app.iplay.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
public class Color {
    String border;
    String background;
    String color;

    @JsonIgnore
    public static int of(String hexVal) {
        return android.graphics.Color.parseColor(hexVal);
    }

    @JsonIgnore
    public int borderColor() {
        return of(this.border);
    }

    @JsonIgnore
    public int backgroundColor() {
        return of(this.background);
    }

    @JsonIgnore
    public int textColor() {
        return of(this.color);
    }
}
