/*
 * Drives a search screen by holding its UI state in a StateFlow, turning typed keywords into
 * debounced searches and paging through the app store's results 30 items at a time. performSearch
 * resets the result list and the paging cursor, then loadNextPage makes one request per call and
 * appends what comes back, while scroll position asks for further pages through
 * loadNextPageIfNeeded. Site validity gates both searching and suggestions. A fetch is skipped
 * when suggestions already exist, unless it is forced. Navigation is published as a nullable event
 * that stays set until the UI calls clearNavigationEvent.
 */
package top.bravelix.app.iplay.ex.ui.page.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.common.type.MediaLayoutType
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore

private val log by logger()

class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val appStore = Bean.XGET(IAppStore::class.java)
    
    // Pagination constants
    private val pageSize = 30
    // Distance from the end of the list at which the next page is requested. With 30 results,
    // lastIndex is 29, so seeing index 17 or later triggers a load.
    private val loadThreshold = 12
    // Together with nextStartIndex, this marks the search being paged, and the getItems callback
    // compares both to drop stale responses.
    private var activeKeyword: String = ""
    private var nextStartIndex: Int = 0
    
    private val _searchUiState = MutableStateFlow(SearchUiState())
    val searchUiState: StateFlow<SearchUiState> = _searchUiState.asStateFlow()
    
    // 导航事件
    private val _navigationEvents = MutableStateFlow<SearchNavigationEvent?>(null)
    val navigationEvents: StateFlow<SearchNavigationEvent?> = _navigationEvents.asStateFlow()

    // 用于防抖搜索的Flow
    private val _keywordFlow = MutableStateFlow("")

    // The state is refreshed first so that hasValidSite reflects the store before deciding whether
    // to load suggestions.
    init {
        updateSiteValidity()
        if (_searchUiState.value.hasValidSite) {
            fetchSearchSuggestion()
        }

        // 设置防抖搜索
        viewModelScope.launch {
            // debounce waits for 300 ms with no change. Blank keywords are ignored, so clearing
            // the field leaves old results in place. A StateFlow also skips a value equal to the
            // current one, so setting the same keyword again starts no new search.
            _keywordFlow
                .debounce(300) // 300ms防抖
                .collect { keyword ->
                    if (keyword.isNotBlank()) {
                        performSearch(keyword)
                    }
                }
        }
    }

    fun refresh() {
        fetchSearchSuggestion(true)
    }

    fun updateKeyword(keyword: String) {
        _searchUiState.value = _searchUiState.value.copy(keyword = keyword)
        // The visible keyword updates at once, and the flow starts the search only after typing
        // pauses.
        _keywordFlow.value = keyword
    }

    fun submitSearch(keyword: String) {
        if (keyword.isBlank()) return

        _searchUiState.value = _searchUiState.value.copy(keyword = keyword)
        // Runs immediately instead of waiting for the debounce.
        performSearch(keyword)
    }

    private fun performSearch(keyword: String) {
        if (keyword.isBlank()) return

        val hasValidSite = appStore.hasValidSite()
        if (!hasValidSite) {
            _searchUiState.value = _searchUiState.value.copy(isLoading = false, hasValidSite = false)
            return
        }
        
        viewModelScope.launch {
            // Resetting the cursor to 0 makes loadNextPage treat the request as a first page. It
            // also makes callbacks from an earlier search fail their staleness check.
            activeKeyword = keyword.trim()
            nextStartIndex = 0
            
            // Reset state for new search
            _searchUiState.value = _searchUiState.value.copy(
                searchResults = emptyList(),
                isLoading = true,
                isLoadingMore = false,
                hasMore = true,
                error = null
            )
            
            // The reset just above sets hasMore to true and isLoadingMore to false, so
            // loadNextPage's guard lets this first page through.
            loadNextPage()
        }
    }

    /**
     * Called by the UI when scrolling.
     * Triggers next page load if we are close to the end of the list.
     */
    fun loadNextPageIfNeeded(lastVisibleIndex: Int) {
        val state = _searchUiState.value
        if (state.searchResults.isEmpty()) return
        
        val thresholdIndex = state.searchResults.lastIndex - loadThreshold
        if (lastVisibleIndex >= thresholdIndex) {
            loadNextPage()
        }
    }

    fun loadNextPage() {
        val currentState = _searchUiState.value
        
        // Nothing loads without a search, while a later page is loading, or after an empty page
        // has ended paging.
        if (activeKeyword.isBlank() || currentState.isLoadingMore || !currentState.hasMore) return
        
        viewModelScope.launch {
            // The first page shows the full loading indicator, and later pages show only
            // isLoadingMore.
            val isFirstPage = (nextStartIndex == 0)
            
            _searchUiState.value = _searchUiState.value.copy(
                isLoading = isFirstPage,
                isLoadingMore = !isFirstPage
            )
            
            // These values are captured so the callback can tell whether its request is still
            // current.
            val keywordToSearch = activeKeyword
            val currentStartIndex = nextStartIndex
            val params = mapOf(
                "SearchTerm" to keywordToSearch,
                "Limit" to pageSize.toString(),
                "IncludeItemTypes" to "Series,Movie,Episode",
                "StartIndex" to currentStartIndex.toString(),
                "SortBy" to "SortName",
                "GroupProgramsBySeries" to "true"
            )
            
            try {
                // If the keyword or cursor changed while this request was pending, the result is
                // discarded. For example, when a search for "a" at 0 is still pending and "b" is
                // submitted, the "a" items are never appended.
                appStore.getItems(params) { result ->
                    if (keywordToSearch != activeKeyword || currentStartIndex != nextStartIndex) return@getItems

                    // A null result counts as an empty page, which sets hasMore to false and stops
                    // further paging.
                    val items = result ?: emptyList()
                    items.forEach { it.layoutType = MediaLayoutType.Backdrop }
                    
                    // Form new list
                    val currentItems = _searchUiState.value.searchResults
                    val newItems = currentItems + items
                    
                    // Update pagination cursor
                    nextStartIndex += items.size
                    
                    _searchUiState.value = _searchUiState.value.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        searchResults = newItems,
                        hasMore = items.isNotEmpty(),
                        error = null
                    )
                }
            } catch (e: Exception) {
                log.error("Error performing search", e)
                _searchUiState.value = _searchUiState.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    error = e.message
                )
            }
        }
    }

    fun fetchSearchSuggestion(force: Boolean = false) {
        val hasValidSite = appStore.hasValidSite()
        if (!hasValidSite) {
            _searchUiState.value = _searchUiState.value.copy(isLoading = false, hasValidSite = false)
            return
        }

        // Unless forced, existing suggestions are kept and no request is made.
        if (!force && _searchUiState.value.suggestions.isNotEmpty()) return

        viewModelScope.launch {
            _searchUiState.value = _searchUiState.value.copy(isLoading = true)
            try {
                appStore.searchSuggestion {
                    // This isLoading flag is shared with search, so whichever finishes last
                    // decides what the indicator shows.
                    _searchUiState.value = _searchUiState.value.copy(suggestions = it ?: emptyList(), isLoading = false)
                }
            } catch (e: Exception) {
                log.error("Error fetching suggestions", e)
                _searchUiState.value = _searchUiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun toggleSuggestion() {
        _searchUiState.value = _searchUiState.value.copy(isSuggestionVisible = !_searchUiState.value.isSuggestionVisible)
    }

    fun onSuggestionClick(suggestionText: String) {
        _searchUiState.value = _searchUiState.value.copy(keyword = suggestionText)
        performSearch(suggestionText)
    }

    fun onSiteUpdate() {
        updateSiteValidity()
        // After the state is refreshed, a lost site clears suggestions so none from the old site
        // remain.
        val isValid = appStore.hasValidSite()
        if (!isValid) {
            _searchUiState.value = _searchUiState.value.copy(
                suggestions = emptyList(),
                isLoading = false,
                hasValidSite = false
            )
            return
        }

        // Old suggestions are cleared before a forced fetch, and a non-blank keyword is searched
        // again against the new site.
        _searchUiState.value = _searchUiState.value.copy(suggestions = emptyList())
        fetchSearchSuggestion(force = true)

        val keyword = _searchUiState.value.keyword
        if (keyword.isNotBlank()) {
            performSearch(keyword)
        }
    }

    private fun updateSiteValidity() {
        _searchUiState.value = _searchUiState.value.copy(hasValidSite = appStore.hasValidSite())
    }

    // 媒体点击处理 - 触发导航事件
    fun navigateToMedia(mediaId: String, title: String, mediaType: String) {
        // The event stays in the flow until clearNavigationEvent sets it back to null.
        _navigationEvents.value = SearchNavigationEvent.NavigateToMedia(mediaId, title, mediaType)
    }
    
    // 清除导航事件
    fun clearNavigationEvent() {
        _navigationEvents.value = null
    }
    
    fun clearError() {
        _searchUiState.value = _searchUiState.value.copy(error = null)
    }

    companion object {
        /**
         * Supplies the Application that AndroidViewModel needs, since the default factory cannot
         * pass it.
         */
        fun factory(application: Application) = viewModelFactory {
            initializer {
                SearchViewModel(application)
            }
        }
    }
}
