/*
 * Option with no fields, so @Data gives only equality and toString.
 */
package top.bravelix.app.iplay.view.player.option;

import lombok.Data;
import top.bravelix.app.iplay.view.player.Source;

@Data
public class PlayerOption implements Source.Option {}
