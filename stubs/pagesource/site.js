// Handlers of the stand-in page-source site (site.json): each fetches a JSON page of the static folder
// pages/, which the tests and the start serve on 127.0.0.1, and answers the app's result for it.
// Favourites are kept in the app's storage through the bridge.

function getJSON(url) {
  var response = JSON.parse(iPlayNative.fetch(url));
  if (!response.ok) throw new Error("HTTP " + response.status + " for " + url);
  return JSON.parse(response.text);
}

// Pages name their images relative to the site.
function withImages(request) {
  return function (media) {
    var image = media.image || {};
    Object.keys(image).forEach((key) => { image[key] = request.baseUrl + image[key]; });
    return media;
  };
}

function withFavorite(media) {
  media.userData = { isFavorite: iPlayNative.storageGet("favorites", media.id) != null };
  return media;
}

function home(request) {
  var page = getJSON(request.url);
  var images = withImages(request);
  page.recommendations.forEach(images);
  Object.keys(page.albumMedias).forEach((id) => page.albumMedias[id].forEach(images));
  return Promise.resolve(page);
}

function collections(request) {
  return getJSON(request.url).albums;
}

function collectionItems(request) {
  var items = getJSON(request.url).items.map(withImages(request));
  var end = request.startIndex + request.limit;
  return { items: items.slice(request.startIndex, end), nextPageToken: end < items.length ? String(end) : null };
}

function search(request) {
  var keyword = (request.keyword || "").toLowerCase();
  var items = getJSON(request.url).items.filter((media) => media.title.toLowerCase().indexOf(keyword) >= 0);
  return { items: items.slice(request.startIndex, request.startIndex + request.limit).map(withImages(request)) };
}

function favorites(request) {
  var ids = JSON.parse(iPlayNative.storageList("favorites"));
  var items = getJSON(request.url).items.filter((media) => ids.indexOf(media.id) >= 0);
  return { items: items.map(withImages(request)).map(withFavorite) };
}

function mark(request) {
  if (request.favorite) iPlayNative.storageSet("favorites", request.id, "1");
  else iPlayNative.storageRemove("favorites", request.id);
  return { isFavorite: request.favorite };
}

function detail(request) {
  return withFavorite(withImages(request)(getJSON(request.url)));
}

function seasons(request) {
  return { items: getJSON(request.url).items.map(withImages(request)) };
}

function episodes(request) {
  return { items: getJSON(request.url).items.map(withImages(request)) };
}

function playback(request) {
  var page = getJSON(request.url);
  return {
    id: request.id,
    title: page.title,
    videoUrl: request.baseUrl + page.video,
    danmakuUrl: page.danmaku ? request.baseUrl + page.danmaku : null,
    // A logged-in user's name goes along to the player.
    headers: request.credentials.username ? { Referer: request.baseUrl, "X-User": request.credentials.username } : { Referer: request.baseUrl },
    subtitles: (page.subtitles || []).map((s) => ({ title: s.title, language: s.language, url: request.baseUrl + s.file })),
  };
}
