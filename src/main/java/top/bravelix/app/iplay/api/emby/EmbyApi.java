/*
 * Exposes an Emby media server as an IDataSourceApi by forwarding each data call to an
 * EmbyApiAdapter and handing results back through Consumer callbacks. The adapter is either
 * injected through a constructor or built by setSite from the site's endpoint, which wires up a
 * Retrofit service, a repository and a coroutine scope on the IO dispatcher. While no adapter
 * exists, each call completes at once with null, or 0 for counts, instead of failing. Login is a
 * static helper that needs no instance.
 */
package top.bravelix.app.iplay.api.emby;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.bravelix.app.iplay.common.api.IDataSourceApi;
import top.bravelix.app.iplay.common.type.MediaPlayState;
import top.bravelix.app.iplay.model.AlbumModel;
import top.bravelix.app.iplay.model.MediaModel;
import top.bravelix.app.iplay.model.SiteModel;

@With
@Builder
@NoArgsConstructor
@Setter
@EqualsAndHashCode
public class EmbyApi implements IDataSourceApi {
   private static final Logger log = LoggerFactory.getLogger(EmbyApi.class);

   /**
    * Stays null until it is injected or built by setSite; every data method checks it first.
    */
   private EmbyApiAdapter adapter = null;
   private SiteModel site;

    public EmbyApi(EmbyApiAdapter adapter) {
        this.adapter = adapter;
    }

    public EmbyApi(EmbyApiAdapter adapter, SiteModel site) {
        this.adapter = adapter;
        this.site = site;
        // Goes through setSite so that an injected adapter receives the site, or a missing one is
        // built from it.
        this.setSite(site);
    }

    // Builds a default adapter for the site's endpoint when none was supplied.
    public void setSite(SiteModel site) {
       this.site = site;
       // An adapter is built only once: a later call with a different endpoint keeps the existing
       // adapter and just updates its site model. A null site or a site without an endpoint leaves
       // adapter null.
       if (adapter == null && site != null && site.getEndpoint() != null) {
          EmbyApiService service = EmbyRetrofitConfig.INSTANCE.createEmbyApiService(site.getEndpoint().getBaseUrl());
          EmbyApiRepository repository = new EmbyApiRepository(service);
          repository.setSiteModel(site);
          // The adapter is given a coroutine scope backed by Dispatchers.IO, the Kotlin dispatcher
          // meant for blocking I/O.
          CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
          adapter = new EmbyApiAdapter(repository, scope);
          adapter.setSiteModel(site);
       } else if (adapter != null && site != null) {
          adapter.setSiteModel(site);
       }
    }

   /**
    * Static, so it works before any EmbyApi or adapter exists; the Companion login reports its
    * outcome through completion.
    */
   public static void login(String server, String username, String password, Consumer<Object> completion) {
      EmbyApiAdapter.Companion.login(server, username, password, completion);
   }

   @Override
   public void getAlbums(Consumer<List<AlbumModel>> completion) {
      // Without an adapter, completion still runs synchronously with null, so the caller is always
      // called back.
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getAlbums(completion);
   }

   @Override
   public void getAlbumLatestMedias(String id, Consumer<List<MediaModel>> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getAlbumLatestMedias(id, completion);
   }

   @Override
   public void getMediasCount(Map<String, String> query, Consumer<Integer> completion) {
      if (adapter == null) {
         // Counts fall back to 0 rather than null, the only guard here with a non-null default.
         completion.accept(0);
         return;
      }
      adapter.getMediasCount(query, completion);
   }

   @Override
   public void getAllMedias(Map<String, String> query, Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getAllMedias(query, completion);
   }

   @Override
   public void getMedias(Map<String, String> query, Consumer<List<MediaModel>> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getMedias(query, completion);
   }

   @Override
   public void getSeasons(String seriesId, Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getSeasons(seriesId, completion);
   }

   @Override
   public void getEpisodes(String seriesId, String seasonId, Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getEpisodes(seriesId, seasonId, completion);
   }

   @Override
   public void getPlayback(String id, Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getPlayback(id, completion);
   }

   @Override
   public void getSimilar(String id, Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getSimilar(id, completion);
   }

   @Override
   public void getResume(Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getResume(completion);
   }

   @Override
   public void markFavorite(String id, boolean isFavorite, Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.markFavorite(id, isFavorite, completion);
   }

   @Override
   public void getRecommendations(Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getRecommendations(completion);
   }

   @Override
   public void trackPlay(MediaPlayState state, EmbyModel.EmbyPlaybackData data, Consumer<Object> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.trackPlay(state, data, completion);
   }

   @Override
   public void getDetail(String id, Consumer<MediaModel> completion) {
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getDetail(id, completion);
   }

   @Override
   public void getSiteInfo(Consumer<Object> completion) {
      // Like the other guards, this returns null when no adapter was injected or built from a site
      // endpoint.
      if (adapter == null) {
         completion.accept(null);
         return;
      }
      adapter.getSiteInfo(completion);
   }
}
