package top.bravelix.app.iplay.common.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entry of color.json's "gradient" list. Nothing reads its members yet, so it declares none;
 * unknown keys are skipped by the JSON adapter.
 */
@Data
@NoArgsConstructor
public class Gradient {
}
