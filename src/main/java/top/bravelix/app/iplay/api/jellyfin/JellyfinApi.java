/*
 * Adapts a Jellyfin server to the app's IDataSourceApi by forwarding each call to a delegate API
 * that the factory builds from a SiteModel. Most queries become delegate.getAllMedias calls with a
 * fixed parameter map: collection folders, a parent's latest 16 items, a series' seasons, a
 * season's episodes, and resumable items. Some methods reshape the reply, turning album data into
 * AlbumModel or a list into its size. setSite, the builder or setDelegate must supply a delegate
 * first; until then each delegated call answers null, or 0 for the count.
 */
package top.bravelix.app.iplay.api.jellyfin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import top.bravelix.app.iplay.api.emby.EmbyAlbumModel;
import top.bravelix.app.iplay.api.emby.EmbyModel;
import top.bravelix.app.iplay.common.api.IDataSourceApi;
import top.bravelix.app.iplay.common.type.MediaPlayState;
import top.bravelix.app.iplay.model.AlbumModel;
import top.bravelix.app.iplay.model.MediaModel;
import top.bravelix.app.iplay.model.SiteModel;

/**
 * Lombok's generated equals compares both fields, delegate and site, so two instances with the
 * same site but different delegates are not equal.
 */
@NoArgsConstructor
@EqualsAndHashCode
public class JellyfinApi implements IDataSourceApi {
  
  /**
   * Every server call goes through this field; while it is null, the query methods answer the
   * callback at once without making a request.
   */
  private IDataSourceApi delegate;
  private SiteModel site;
  
  public static JellyfinApiBuilder builder() {
    return new JellyfinApiBuilder();
  }
  
  public void setSite(SiteModel site) {
    this.site = site;
    // A fresh delegate is built for each non-null site; passing null clears site but leaves any
    // earlier delegate in place.
    if (site != null) {
      delegate = JellyfinApiFactory.INSTANCE.createJellyfinApi(site);
    }
  }
  
  /**
   * Static, so it needs no site or delegate; the adapter's login result goes straight to the
   * callback.
   */
  public static void login(String url, String username, String password, Consumer<Object> callback) {
    JellyfinApiAdapter.login(url, username, password, callback);
  }
  
  @Override
  public void getAlbums(Consumer<List<AlbumModel>> callback) {
    if (delegate != null) {
      delegate.getAllMedias(
          Map.of("IncludeItemTypes", "CollectionFolder"),
          data -> {
            // The delegate's result is untyped; elements that are not EmbyAlbumModel are skipped,
            // so a list of three with one other item yields two albums.
            if (data instanceof List) {
              List<EmbyAlbumModel> albums = (List) data;
              List<AlbumModel> models = new ArrayList<>();
              for (Object album : albums) {
                if (album instanceof EmbyAlbumModel) {
                  EmbyAlbumModel embyAlbum = (EmbyAlbumModel) album;
                  // The backdrop is the primary image when an image set exists, otherwise null.
                  models.add(AlbumModel.builder()
                                 .id(embyAlbum.getId())
                                 .title(embyAlbum.getName())
                                 .type(embyAlbum.getCollectionType())
                                 .backdrop(embyAlbum.getImage() != null ? embyAlbum.getImage().getPrimary() : null)
                                 .build());
                }
              }
              callback.accept(models);
            } else {
              callback.accept(null);
            }
          });
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getAlbumLatestMedias(String id, Consumer<List<MediaModel>> callback) {
    if (delegate != null) {
      // Map.of rejects null values, so id must be non-null; the limit is given as the string 16
      // because every parameter is a string.
      delegate.getAllMedias(
          Map.of(
              "ParentId", id,
              "Limit", "16"
          ),
          data -> {
            if (data instanceof List) {
              // The cast is unchecked: the elements are whatever the delegate produced and are not
              // converted here.
              callback.accept((List<MediaModel>) data);
            } else {
              callback.accept(null);
            }
          });
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getMediasCount(Map<String, String> params, Consumer<Integer> callback) {
    if (delegate != null) {
      delegate.getAllMedias(
          params,
          data -> {
            if (data instanceof List) {
              // The count is the size of the list in this reply; for example, a reply with 5 items
              // gives 5, and a non-list reply gives 0.
              callback.accept(((List) data).size());
            } else {
              callback.accept(0);
            }
          });
    } else {
      callback.accept(0);
    }
  }
  
  @Override
  public void getMedias(Map<String, String> params, Consumer<List<MediaModel>> callback) {
    if (delegate != null) {
      delegate.getAllMedias(
          params,
          data -> {
            if (data instanceof List) {
              callback.accept((List<MediaModel>) data);
            } else {
              callback.accept(null);
            }
          });
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getAllMedias(Map<String, String> params, Consumer<Object> callback) {
    if (delegate != null) {
      // Raw pass-through: the callback receives the delegate's untyped result unchanged.
      delegate.getAllMedias(params, callback);
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getSeasons(String seriesId, Consumer<Object> callback) {
    if (delegate != null) {
      // Seasons are the Season items whose parent is the series.
      delegate.getAllMedias(
          Map.of(
              "ParentId", seriesId,
              "IncludeItemTypes", "Season"
          ),
          callback
      );
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getEpisodes(String seriesId, String seasonId, Consumer<Object> callback) {
    if (delegate != null) {
      delegate.getAllMedias(
          Map.of(
              "ParentId", seasonId,
              "IncludeItemTypes", "Episode"
          ),
          callback
      );
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getPlayback(String id, Consumer<Object> callback) {
    if (delegate != null) {
      delegate.getPlayback(id, callback);
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getResume(Consumer<Object> callback) {
    if (delegate != null) {
      // The resume list is the set of items the server matches with its IsResumable filter.
      delegate.getAllMedias(Map.of("Filters", "IsResumable"), callback);
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void markFavorite(String id, boolean favorite, Consumer<Object> callback) {
    callback.accept(null);
  }
  
  @Override
  public void getRecommendations(Consumer<Object> callback) {
    if (delegate != null) {
      delegate.getRecommendations(callback);
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void trackPlay(MediaPlayState state, EmbyModel.EmbyPlaybackData data, Consumer<Object> callback) {
    callback.accept(null);
  }
  
  @Override
  public void getSimilar(String seriesId, Consumer<Object> callback) {
    if (delegate != null) {
      delegate.getSimilar(seriesId, callback);
    } else {
      callback.accept(null);
    }
  }
  
  @Override
  public void getSiteInfo(Consumer<Object> callback) {
    if (delegate != null) {
      delegate.getSiteInfo(callback);
    } else {
      callback.accept(null);
    }
  }
  
  /**
   * Replaces the delegate directly and leaves site unchanged, so the two can refer to different
   * sources.
   */
  public void setDelegate(IDataSourceApi delegate) {
    this.delegate = delegate;
  }
  
  public static class JellyfinApiBuilder {
    private SiteModel site;
    
    public JellyfinApiBuilder site(SiteModel site) {
      this.site = site;
      return this;
    }
    
    // goes through setSite so the delegate is created for the site
    public JellyfinApi build() {
      JellyfinApi api = new JellyfinApi();
      // Without a site, the built instance has no delegate and each delegated call answers null.
      if (site != null) {
        api.setSite(site);
      }
      return api;
    }
  }
}
