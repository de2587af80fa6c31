package top.bravelix.app.iplay.common.model;

/**
 * What album rows and duration badges need from a media item, whatever its source.
 */
public interface IMediaModel {
    String getId();

    String getTitle();

    /**
     * Seconds as text, or an ISO-8601 duration such as "PT3M45S"; null when unknown.
     */
    String getDuration();
}
