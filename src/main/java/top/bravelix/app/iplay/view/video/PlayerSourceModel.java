package top.bravelix.app.iplay.view.video;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One thing handed to the player for a title: its name, artwork, or a video, audio, subtitle or
 * danmaku stream. url is the stream address; value carries a label such as the language or an
 * image address.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PlayerSourceModel {
    String id;
    String name;
    String value;
    String url;
    PlayerSourceType type;

    public enum PlayerSourceType {
        None,
        Title,
        PosterImage,
        LogoImage,
        Video,
        Audio,
        Subtitle,
        Danmaku
    }
}
